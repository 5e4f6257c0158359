/*
 * Lists the user's orders in pages, using a server-issued cursor. requestRefresh clears the list
 * and cursor and loads the first page, and requestLoadmore appends the next page. Both go through
 * requestOrderList, which advances the cursor and enables load-more only while the server reports
 * more. The adapter is created on the first successful response and shares mArrayOrders. The
 * no-data view is re-evaluated after every response.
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
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.OrderAdapter;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerTabOrdersFragment extends BaseFragment implements RecyclerItemClickedListener {
	
	LinearLayout mLayoutNodata;
	MagicIndicator mMagicIndicator;
	RecyclerView mListViewOrders;
	RefreshLayout mRefreshLayout;
	
	OrderAdapter mAdapterOrders;
	/**
	 * The cursor is null for the first page and is replaced by each accepted response's "start".
	 * mType is sent unchanged as "type".
	 */
	String mListViewStartIndex, mType = "1";
	/**
	 * The one store of orders: requestRefresh clears it, responses append to it, and the adapter
	 * and click handling read from it.
	 */
	List<DispatchOrderBean> mArrayOrders = new ArrayList<DispatchOrderBean>();
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mer_tab_orders, container, false);
		mLayoutNodata = (LinearLayout) view.findViewById(R.id.mLayoutNodata);
		mRefreshLayout = (RefreshLayout) view.findViewById(R.id.mRefreshLayout);
		mListViewOrders = (RecyclerView) view.findViewById(R.id.mRecyclerOrders);
		mListViewOrders.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load-more stays off until a response reports "more" as "1".
		mRefreshLayout.setEnableLoadMore(false);
		setupListeners();
		requestRefresh();
	}
	
	@Override
	public void onRecyclerItemClicked(View parentView, int senderId, int position) {
		// The position indexes mArrayOrders directly to get the order id for the detail screen.
		String orderId = mArrayOrders.get(position).getOrder().getOrderId();
		MainBusiActivity.Jump(getBaseActivity(), MerOrderDetailFragment.class, "订单详情", orderId);
	}
	
	private void setupListeners() {
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// The spinner is dismissed at once, so the request runs with no refresh indicator.
				refreshlayout.finishRefresh(0);
				requestRefresh();
			}
		});
		
		mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				refreshlayout.finishLoadMore(0);
				requestLoadmore();
			}
		});
	}
	
	private void requestRefresh() {
		// Before the adapter exists there is nothing to clear. Resetting the cursor to null also
		// makes any in-flight page fail the cursor check. For example, a page sent with "20" is
		// dropped once a refresh sets the cursor to null.
		if (mAdapterOrders != null) {
			mListViewStartIndex = null;
			mArrayOrders.clear();
			mAdapterOrders.notifyDataSetChanged();
		}
		
		requestOrderList();
	}
	
	private void requestLoadmore() {
		requestOrderList();
	}
	
	private void requestOrderList() {
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("size", Constants.PAGE_SIZE_DEFAULT);
		// A response to a cursor that a refresh or another page has since replaced is dropped.
		final String sent = mListViewStartIndex;
		params.put("start", sent);
		params.put("type", mType);
		OkHttpApiManager.postRequest(getBaseActivity(), "/order/list/demand/", params, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				if ("1".equalsIgnoreCase(response.getStatus()) && TextUtils.equals(sent, mListViewStartIndex)) {
					// The orders are re-serialised to JSON, then parsed into DispatchOrderBean
					// objects and appended.
					String orders = GsonUtils.toJson(response.getData().get("orders"));
					String start = response.getData().get("start").toString();
					String more = response.getData().get("more").toString();
					mArrayOrders.addAll(GsonUtils.fromJson(orders, new TypeToken<List<DispatchOrderBean>>() {}));
					mListViewStartIndex = start;
					// Auto-load is off, so the next page loads only on an explicit pull-up. For
					// example, "more" = "0" disables load-more entirely.
					mRefreshLayout.setEnableAutoLoadMore(false);
					mRefreshLayout.setEnableLoadMore("1".equals(more));
					// The adapter is created on first success, with this fragment as the
					// item-click listener; later pages only notify it.
					if (mAdapterOrders == null) {
						mAdapterOrders = new OrderAdapter(getBaseActivity(), mArrayOrders);
						mAdapterOrders.setOnItemClickedListener(MerTabOrdersFragment.this);
						mListViewOrders.setAdapter(mAdapterOrders);
					} else {
						mAdapterOrders.notifyDataSetChanged();
					}
				}
				// This runs for failed and dropped responses too, so the empty view appears
				// whenever the list stays empty.
				mLayoutNodata.setVisibility(mArrayOrders.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
	
}
