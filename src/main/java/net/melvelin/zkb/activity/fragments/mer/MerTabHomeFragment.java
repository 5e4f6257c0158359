/*
 * Lists the dispatches for the home tab, with pull-to-refresh and paging. On activity creation it
 * registers for RECEIVER_COIN_UPDATED, loads the first page and asks DispatchModel for the newest
 * pulled dispatch, opening its detail if one exists. It then attaches the refresh and load-more
 * listeners and runs an upgrade check. getDispatchHistory, requestRefresh and onCoinUpdated share
 * the paging cursor mListViewStartIndex and the list mArrayDispatch; the adapter is created on the
 * first accepted page and reused afterwards. Each resume updates the notification hint and opens
 * any dispatch whose id was stored under KEY_NOTIFY_DISPATCH_ID.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.DispatchDetailActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.DispatchAdapter;
import net.melvelin.zkb.component.DispatchBean;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.DispatchModel;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.NotificationUtils;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.zkb.utils.StorageUtil;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerTabHomeFragment extends BaseFragment implements RecyclerItemClickedListener {

    /**
     * The adapter starts null and is created only inside getDispatchHistory's success path; the
     * null checks elsewhere rely on that.
     */
    RecyclerView mListViewDispatch;
    DispatchAdapter mAdapterDispatch;
    RefreshLayout mRefreshLayout;

    /**
     * The paging cursor is null before the first page and after a refresh; otherwise it holds the
     * start value from the last accepted response.
     */
    String mListViewStartIndex;
    /**
     * The same list object backs the adapter, so clear, addAll and setAvailable become visible
     * after notifyDataSetChanged.
     */
    ArrayList<DispatchBean> mArrayDispatch = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into the host's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_tab_home, container, false);

        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.mRefreshLayout);
        mListViewDispatch = (RecyclerView) view.findViewById(R.id.mRecyclerDispatches);
        mListViewDispatch.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_COIN_UPDATED");

        // The history page and the newest-pull lookup are independent requests; their callbacks
        // may arrive in either order.
        getDispatchHistory();
        getDispatchPush();

        setupListener();

        SystemModel.checkUpgrade(getBaseActivity(), false);
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_COIN_UPDATED");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hint row may be absent from the layout, hence the null check. It is re-evaluated on
        // every resume, so it hides once notifications are turned on and the screen returns.
        if (getView().findViewById(R.id.mLayoutNotify) != null) {
            boolean isEnableNotify = NotificationUtils.isEnable(getBaseActivity());
            getView().findViewById(R.id.mLayoutNotify).setVisibility(isEnableNotify ? View.GONE : View.VISIBLE);
        }

        // The stored id is removed before the lookup, so a later resume does not open the same
        // dispatch again; a failed lookup is silent here.
        String dispatchId = StorageUtil.getString(getBaseActivity(), "KEY_NOTIFY_DISPATCH_ID");
        if (!TextUtils.isEmpty(dispatchId)) {
            StorageUtil.remove(getBaseActivity(), "KEY_NOTIFY_DISPATCH_ID");
            DispatchModel.detail(getBaseActivity(), dispatchId, new ModelCallback<DispatchBean>() {
                @Override
                public void call(DispatchBean bean, String errCode, String errMsg) {
                    if (bean != null) {
                        DispatchDetailActivity.Jump(getBaseActivity(), GsonUtils.toJson(bean));
                    }
                }
            });

        }
    }

    @Override
    public void onRecyclerItemClicked(View itemView, int viewId, int position) {
        // position indexes mArrayDispatch, the list the adapter shows; the detail is fetched
        // fresh, and a failure is reported to the user.
        DispatchModel.detail(getBaseActivity(), mArrayDispatch.get(position).getDispatchId(), new ModelCallback<DispatchBean>() {
            @Override
            public void call(DispatchBean bean, String errCode, String errMsg) {
                if (bean != null) {
                    DispatchDetailActivity.Jump(getBaseActivity(), GsonUtils.toJson(bean));
                } else {
                    getBaseActivity().alertNetworkError(errCode, errMsg);
                }
            }
        });
    }

    private void setupListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner is dismissed at once (delay 0) instead of waiting for the response;
                // the same applies to load-more below.
                refreshLayout.finishRefresh(0);
                requestRefresh();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(0);
                requestLoadmore();
            }
        });
    }

    private void requestRefresh() {
        // When the adapter is still null, nothing has been accepted yet, so the list is already
        // empty and the cursor already null; only the request is needed.
        if (mAdapterDispatch != null) {
            // Resetting the cursor also makes a page response still in flight fail the start check
            // and be dropped. The exception is a request that was itself sent with a null start.
            mListViewStartIndex = null;
            mArrayDispatch.clear();
            mAdapterDispatch.notifyDataSetChanged();
        }
        getDispatchHistory();
    }

    /**
     * Load-more simply requests the page after the current cursor; the same request with a null
     * cursor fetches the first page.
     */
    private void requestLoadmore() {
        getDispatchHistory();
    }

    /**
     * Opens the detail of the newest pulled dispatch when one is returned; errors are ignored.
     */
    private void getDispatchPush() {
        DispatchModel.getNewestPull(getBaseActivity(), new ModelCallback<DispatchBean>() {
            @Override
            public void call(DispatchBean bean, String errCode, String errMsg) {
                if (bean != null) {
                    DispatchDetailActivity.Jump(getBaseActivity(), GsonUtils.toJson(bean));
                }
            }
        });
    }

    private void getDispatchHistory() {
        Map<String, String> paramMap = new HashMap<>(2);
        // start is null for the first page; each successful response stores the server's next
        // start value. A response to a cursor that a refresh or another page has since replaced
        // is dropped.
        final String start = mListViewStartIndex;
        paramMap.put("start", start);
        paramMap.put("size", Constants.PAGE_SIZE_DEFAULT);
        OkHttpApiManager.postRequest(getBaseActivity(), "/demand/dispatch/list/", paramMap, true, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse apiResponse) {
                // A failed status is dropped silently here, like a stale response, leaving the
                // list and cursor unchanged.
                if ("1".equalsIgnoreCase(apiResponse.getStatus()) && TextUtils.equals(start, mListViewStartIndex)) {
                    String dispatches = GsonUtils.toJson(apiResponse.getData().get("dispatches"));
                    // Both values are read as strings; "more" equal to "1" means another page
                    // exists.
                    String startIndex = apiResponse.getData().get("start").toString();
                    String hasMore = apiResponse.getData().get("more").toString();

                    mArrayDispatch.addAll(GsonUtils.fromJson(dispatches, new TypeToken<List<DispatchBean>>(){}));
                    mListViewStartIndex = startIndex;

                    // Auto load-more stays off, and manual load-more is enabled only while "more"
                    // is "1". A last page answering "0" turns paging off until a refresh brings
                    // "1" back.
                    mRefreshLayout.setEnableAutoLoadMore(false);
                    mRefreshLayout.setEnableLoadMore("1".equals(hasMore));

                    // The first accepted response creates the adapter on the shared list. Later
                    // pages, including the first page after a refresh, only notify it.
                    if (mAdapterDispatch == null) {
                        mAdapterDispatch = new DispatchAdapter(getBaseActivity(), mArrayDispatch);
                        mAdapterDispatch.setOnItemClickedListener(MerTabHomeFragment.this);
                        mListViewDispatch.setAdapter(mAdapterDispatch);
                    } else {
                        mAdapterDispatch.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    /**
     * Receives RECEIVER_COIN_UPDATED. Non-empty data is a dispatch id, and the matching item is
     * marked unavailable with "0". Empty or null data only redraws the list, once the first page
     * has made it.
     */
    public void onCoinUpdated(String data) {
        if (!TextUtils.isEmpty(data)) {
            for (DispatchBean item : mArrayDispatch) {
                if (data.equals(item.getDispatchId())) {
                    // Only the first item with a matching id is changed; the loop stops there.
                    item.setAvailable("0");
                    break;
                }
            }
        }
        if (mAdapterDispatch != null)
            mAdapterDispatch.notifyDataSetChanged();
    }
}
