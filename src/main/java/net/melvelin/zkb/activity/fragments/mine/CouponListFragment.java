/*
 * Shows the user's coupon draws as a cursor-paged list. The first page loads when the activity is
 * created, and load-more stays off until a response reports further pages. Pull-to-refresh resets
 * the cursor and the list and then reloads from the first page, while load-more requests the next
 * page with the stored cursor. The fragment is registered for "RECEIVER_COUPON_CONSUMED" from
 * onActivityCreated until onDestroy, and onConsumed triggers a refresh. Tapping a row opens
 * CouponDetailFragment with that row's draw id.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.CouponDetailBean;
import net.melvelin.zkb.component.CouponDrawListAdapter;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.CouponModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class CouponListFragment extends BaseFragment implements RecyclerItemClickedListener {

    LinearLayout mLayoutNodata;
    RefreshLayout mRefreshLayout;
    RecyclerView mListView;
    /**
     * The server-issued cursor for the next page; it is null before the first response and again
     * after each refresh.
     */
    String mListViewStartIndex;
    /**
     * This list is shared with CouponDrawListAdapter, so it must only be changed in place.
     */
    List<CouponDetailBean> mDataList = new ArrayList<>();
    CouponDrawListAdapter mAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mer_mine_coupon_list, container, false);
        mLayoutNodata = (LinearLayout) rootView.findViewById(R.id.mLayoutNodata);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        mListView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same action string is unregistered in onDestroy, so both calls must stay in step.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_COUPON_CONSUMED");
        // Load-more stays off until the first response's hasMorePage turns it on.
        mRefreshLayout.setEnableLoadMore(false);
        mAdapter = new CouponDrawListAdapter(getBaseActivity(), mDataList);
        mAdapter.setOnItemClickedListener(this);
        mListView.setAdapter(mAdapter);
        setupListeners();
        requestCouponList();
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_COUPON_CONSUMED");
        super.onDestroy();
    }

    @Override
    public void onRecyclerItemClicked(View view, int viewId, int position) {
        // The tapped row's draw id is passed on with the page title.
        MainBusiActivity.Jump(getBaseActivity(), CouponDetailFragment.class, "代金券详情", mDataList.get(position).getDraw().getDrawId());
    }

    private void setupListeners() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing the cursor makes the next request fetch the first page. Clearing the
                // list first keeps that page from being appended after the old rows. It also makes
                // any pending reply for a later page fail the cursor check and get dropped.
                mListViewStartIndex = null;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                requestCouponList();
                // The spinner is closed after 400 ms whether or not the response has arrived yet.
                refreshLayout.finishRefresh(400);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The stored cursor is left untouched, so the returned page is appended after the
                // rows already shown.
                requestCouponList();
                refreshLayout.finishLoadMore(400);
            }
        });
    }

    /**
     * 请求代金券列表
     */
    private void requestCouponList() {
        // Cursor paging: a null mListViewStartIndex asks for the first page, and each response
        // stores the cursor for the next request. A response to a cursor that a refresh or another
        // page has since replaced is dropped.
        final String start = mListViewStartIndex;
        CouponModel.list(getBaseActivity(), start, new ModelListCallback<CouponDetailBean>() {
            @Override
            public void call(List<CouponDetailBean> list, String startIndex, boolean hasMorePage) {
                // TextUtils.equals treats two nulls as equal. Example: a request is sent with
                // start "A", and a refresh then sets the cursor to null; the reply for "A"
                // compares "A" with null and returns without touching the list.
                if (!TextUtils.equals(start, mListViewStartIndex))
                    return;
                mListViewStartIndex = startIndex;
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // Load-more is enabled only while the server reports more pages. Auto-load is
                // switched off, so the next page loads only on an explicit pull-up.
                mRefreshLayout.setEnableLoadMore(hasMorePage);
                mRefreshLayout.setEnableAutoLoadMore(false);
                // The placeholder is shown only when no rows have been loaded at all.
                mLayoutNodata.setVisibility(mDataList.size() != 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    //代金券消费后刷新列表
    public void onConsumed(String value) {
        // autoRefresh plays the refresh animation and fires the onRefresh listener from
        // setupListeners, which resets the cursor and reloads from the first page.
        mRefreshLayout.autoRefresh();
    }
}
