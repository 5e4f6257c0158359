/*
 * Home tab that lists dispatch entries from DispatchModel with cursor paging, opens their detail
 * screens, and reacts to app events. Once the activity exists it registers for three named events,
 * starts the IM token and device calls, builds the adapter over mArray, and asks for the first
 * page and the newest pushed dispatch. onDestroy unregisters the same three names. Paging keeps a
 * string cursor in mIndex: null asks for the first page, each reply sets the next one, and a
 * refresh clears the rows and sets it back to null. Each resume shows or hides the notification
 * notice and may open the detail for the first stored key.
 */
package net.melvelin.zkb.activity.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.SP;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.fragments.order.DispatchDetailFragment;
import net.melvelin.zkb.activity.fragments.order.OrderDetailFragment;
import net.melvelin.zkb.component.DispatchAdapter;
import net.melvelin.zkb.component.DispatchBean;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.DispatchModel;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.utils.NotificationUtils;
import net.melvelin.zkb.utils.ReceiverUtils;

public class TabHomeFragment extends BaseFragment implements RecyclerItemClickedListener {

    /**
     * Found by id in onCreateView; its refresh and load-more listeners are attached later, in
     * setupListener.
     */
    RefreshLayout mRefreshLayout;

    RecyclerView mListView;

    DispatchAdapter mAdapter;

    /**
     * Rows in server order, appended page by page and cleared on refresh; the adapter is built
     * over it and is told of each change.
     */
    ArrayList<DispatchBean> mArray = new ArrayList();

    /**
     * Paging cursor passed to DispatchModel.list; null means start from the beginning, and each
     * accepted reply replaces it with the start value it returns.
     */
    String mIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_home, container, false);

        mRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.mRefreshLayout);
        mListView = (RecyclerView) v.findViewById(R.id.mRecyclerDispatches);
        mListView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //  监听APP事件
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_COIN_UPDATED");
        // Each name registered here is unregistered in onDestroy, so a new event name needs a
        // matching call there.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_DISPATCH_BUYED");
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_DISPATCH_PAIDAN");

        //  IM认证
        SystemModel.neteaseIMToken(getBaseActivity());
        //  设备信息
        SystemModel.updateDevice(getBaseActivity());

        mAdapter = new DispatchAdapter(getBaseActivity(), mArray);
        mAdapter.setOnItemClickedListener(this);
        // The adapter must be set before getDispatchHistory runs, because its callback calls
        // mAdapter.notifyDataSetChanged.
        mListView.setAdapter(mAdapter);

        //  获取销单需求列表
        getDispatchHistory();
        //  获取销单需求推送
        getDispatchPush();

        setupListener();
    }

    @Override
    public void onResume() {
        // resetStatus runs on every resume, not only the first, so the notice and the stored-key
        // jump are checked again each time the tab returns.
        super.onResume();
        //  检查状态
        resetStatus();
    }

    @Override
    public void onDestroy() {
        // The same three names as onActivityCreated, removed before the parent's onDestroy runs.
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_COIN_UPDATED");
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_DISPATCH_BUYED");
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_DISPATCH_PAIDAN");
        super.onDestroy();
    }

    /**
     * 销单ITEM点击事件
     * @param view
     * @param eventCode
     * @param position
     */
    @Override
    public void onRecyclerItemClicked(View view, int eventCode, int position) {
        // isBuy picks the target: a bought entry opens the order detail by order id, any other
        // opens the dispatch detail by dispatch id with the whole bean as JSON. position indexes
        // mArray directly, so it must be in range of the current list.
        if (mArray.get(position).isBuy()) {
            //  去销单
            MainBusiActivity.Jump(getBaseActivity(), OrderDetailFragment.class, "订单详情", mArray.get(position).getOrderId(), "");
        }else {
            MainBusiActivity.Jump(getBaseActivity(), DispatchDetailFragment.class, "业主需求", mArray.get(position).getDispatchId(), GsonUtils.toJson(mArray.get(position)));
        }
    }

    /**
     *   设置监听 刷新，加载更多
     */
    private void setupListener() {
        // Refresh restarts paging through refreshData, while load-more continues from mIndex.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {     //下拉刷新
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refreshData(null);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {     //上拉加载更多
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The footer closes on a 400 ms delay, before the request answers.
                refreshLayout.finishLoadMore(400);
                getDispatchHistory();
            }
        });
    }

    /**
     * 刷新 数据
     */
    public void refreshData(String pickid) {
        // An exception from any step is printed and stops the steps after it; mIndex and mArray
        // may already be reset by then.
        try {
            L.i("刷新首页数据");
            // Setting mIndex to null restarts paging, and it makes a reply to any older request
            // fail the cursor check in getDispatchHistory.
            mIndex = null;
            mArray.clear();
            mAdapter.notifyDataSetChanged();
            mRefreshLayout.finishRefresh(400);

            //  重新获取最新销单列表
            getDispatchHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查状态
     */
    private void resetStatus() {
        boolean isOpenPush = false;
        //  检查消息通知
        if (getView().findViewById(R.id.mLayoutNotify) != null) {
            isOpenPush = NotificationUtils.isEnable(getBaseActivity());
            // Notifications enabled hides the notice; disabled shows it.
            getView().findViewById(R.id.mLayoutNotify).setVisibility(isOpenPush ? View.GONE : View.VISIBLE);
        }

        //  有没有新的订单
        List<String> pullKeys = SP.getList("SPkeys_list");
        // If stored keys exist, the first one opens after 300 ms. The list is read again inside
        // the runnable, so the key used is whatever is stored when it runs, if any is left.
        if (!pullKeys.isEmpty()) {
            getBaseActivity().postDelay(new Runnable() {
                @Override
                public void run() {
                    List<String> spKeys = SP.getList("SPkeys_list");
                    //  跳转到最新订单页面
                    if (!spKeys.isEmpty()) MainBusiActivity.Jump(getBaseActivity(), DispatchDetailFragment.class, "业主需求", spKeys.get(0), "");
                }
            }, 300L);
        }
    }

    /**
     * 获取推送
     */
    private void getDispatchPush() {
        DispatchModel.getNewestPull(getBaseActivity(), new ModelCallback<DispatchBean>() {
            @Override
            public void call(DispatchBean dispatchBean, String code, String msg) {
                // A null bean means there is no newest push, so nothing opens.
                if (dispatchBean != null) {
                    //  跳转到最新订单页面, as MainBusiActivity.Jump does, with "isNew" so that the detail plays the new-dispatch sound
                    Intent intent = new Intent();
                    intent.putExtra("CLASS", DispatchDetailFragment.class);
                    intent.putExtra("TITLE", "业主需求");
                    intent.putExtra("DATA", GsonUtils.toJson(dispatchBean));
                    intent.putExtra("DATAID", dispatchBean.getDispatchId());
                    intent.putExtra("ACTIONBAR_BACK_ICON", R.mipmap.ic_back_white);
                    intent.putExtra("ACTIONBAR_BACK_COLOR", R.color.colorHeader);
                    intent.putExtra("ACTIONBAR_TITLE_COLOR", R.color.colorWhite);
                    intent.putExtra("isNew", true);
                    BaseActivity.Jump(getBaseActivity(), MainBusiActivity.class, intent);
                }
            }
        });
    }

    /**
     * 获取销单列表
     */
    private void getDispatchHistory() {
        // Captures the cursor sent; a load-more sent with cursor X whose reply arrives after a
        // refresh set mIndex to null is dropped, because X and null differ.
        final String index = mIndex;
        DispatchModel.list(getBaseActivity(), mIndex,  new ModelListCallback<DispatchBean>() {
            @Override
            public void call(List<DispatchBean> list, String start, boolean more) {
                // A page asked for before a refresh reset the cursor belongs to the old list.
                if (!TextUtils.equals(index, mIndex)) return;
                mIndex = start;
                mArray.addAll(list);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.setEnableLoadMore(more);
                // Auto load-more is off here, so each further page needs a pull-up; load-more
                // itself follows the more flag of the reply.
                mRefreshLayout.setEnableAutoLoadMore(false);
            }
        });
    }

    /**
     * 监听订单购买. 刷新列表
     */
    public void onDispatchBuyed(String action) {
        // An empty action only redraws the rows.
        if (TextUtils.isEmpty(action)) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        // Expects two comma-separated parts, a dispatch id then an order id; any other count of
        // parts only redraws.
        String[] array = action.split(",");
        if (array == null || array.length != 2) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        //  有订单被买，找到并设置状态
        for (DispatchBean item : mArray) {
            // Only the first row with a matching dispatch id changes; for action "7,42", the first
            // row whose dispatch id is "7" gets order id "42" and is marked through setBuyed.
            if (array[0].equals(item.getDispatchId())) {
                item.setOrderId(array[1]);
                item.setBuyed(true);
                break;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 监听刷币事件
     * @param action
     */
    public void onCoinUpdated(String action) {
        // The header asks for the balance again on each rebind.
        mAdapter.notifyDataSetChanged();
    }

}
