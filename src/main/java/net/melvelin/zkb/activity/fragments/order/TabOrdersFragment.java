/*
 * Shows the dispatch orders as a paged RecyclerView list with pull-to-refresh and load-more.
 * onActivityCreated registers for the refresh broadcast, binds the adapter to the shared
 * mArrayOrders list and requests the first page. Each response appends its rows and stores the
 * cursor for the next page. refreshList clears both and starts again from the first page. Tapping
 * a row opens the order detail page for that order's id.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.DispatchOrderAdapter;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.DispatchOrderModel;
import net.melvelin.zkb.component.model.ZZZTestModel;
import net.melvelin.zkb.utils.ReceiverUtils;

/**
 * 配送订单列表
 */
public class TabOrdersFragment extends BaseFragment implements RecyclerItemClickedListener{
    RecyclerView mListViewOrders;
    RefreshLayout mRefreshLayout;
	LinearLayout mLayoutNodata;
    DispatchOrderAdapter mAdapterOrders;
    MagicIndicator mMagicIndicator;
    /**
     * Order type sent unchanged with every list request; nothing in this class changes it.
     */
    String mType = "1";
    /**
     * Paging cursor: null asks for the first page, each response replaces it with newStartIdx, and
     * refreshList resets it to null.
     */
    String mListViewStartIndex;
	/**
	 * The adapter is built on this same list instance, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	List<DispatchOrderBean> mArrayOrders = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_orders, container, false);

		mLayoutNodata = (LinearLayout)view.findViewById(R.id.mLayoutNodata);
        mRefreshLayout = (RefreshLayout)view.findViewById(R.id.mRefreshLayout);
        mListViewOrders = (RecyclerView)view.findViewById(R.id.mRecyclerOrders);
        mListViewOrders.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

		return view;
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister call in onDestroy under the same name string, so both strings
        // must stay identical.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_REFRESH_ORDERLIST");

        //setup adapter
        mAdapterOrders = new DispatchOrderAdapter(getBaseActivity(), mArrayOrders);
        mAdapterOrders.setOnItemClickedListener(this);
        mListViewOrders.setAdapter(mAdapterOrders);
        //setup-listeners
        setupListeners();

        //fetch data
        requestOrderList();
	}

	@Override
	public void onRecyclerItemClicked(View view, int viewId, int dataIndex) {
        // dataIndex indexes mArrayOrders directly, which works because the adapter renders this
        // same list in the same order.
        String orderId = mArrayOrders.get(dataIndex).getOrder().getOrderId();
        MainBusiActivity.Jump(getBaseActivity(),
                OrderDetailFragment.class,
                "订单详情",
                orderId,
                "");
    }

    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_REFRESH_ORDERLIST");
        super.onDestroy();
    }
    private void setupListeners() {
        // getView() is non-null here only because setupListeners runs from onActivityCreated,
        // after onCreateView returned the view.
        getView().findViewById(R.id.mLayoutTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZZZTestModel.dispatch(getBaseActivity());
            }
        });


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshList();
                // The refresh indicator is closed after a 400 ms delay right after the request is
                // issued, without waiting for the response.
                refreshlayout.finishRefresh(400);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Uses the current cursor, so the reply is the page after the rows already shown
                // and is appended to them.
                requestOrderList();
                refreshlayout.finishLoadMore(400);
            }
        });
    }

	private void requestOrderList(){
        DispatchOrderModel.list(getBaseActivity(), mListViewStartIndex, mType, new ModelListCallback<DispatchOrderBean>(){
            @Override
            public void call(List<DispatchOrderBean> list, String newStartIdx, boolean more){
                // Stored before appending so the next load-more continues after this page.
                mListViewStartIndex = newStartIdx;
                mArrayOrders.addAll(list);
                mAdapterOrders.notifyDataSetChanged();

                // When the server reports no more pages, load-more is switched off so no request
                // goes past the last page.
                mRefreshLayout.setEnableLoadMore(more);

                mRefreshLayout.setEnableAutoLoadMore(false);
                // The empty view depends on the whole list, not this page: it shows only when no
                // rows are loaded at all, e.g. a first page with zero items.
                mLayoutNodata.setVisibility(mArrayOrders.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
	}

	public void refreshList(){
        // The cursor and rows are cleared and the adapter notified before the request, so stale
        // rows disappear at once and the reply starts from the first page.
        mListViewStartIndex = null;
        mArrayOrders.clear();
        mAdapterOrders.notifyDataSetChanged();
        requestOrderList();
    }

	//订单状态有变更时
    public void onOrderListChange(String broadcastReceiverName){
        L.i("TabOrdersFragment>>receive broadcast:onOrderListChange");

        refreshList();
    }
}
