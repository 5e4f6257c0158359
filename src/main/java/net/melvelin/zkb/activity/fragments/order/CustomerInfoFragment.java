package net.melvelin.zkb.activity.fragments.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.CustomerDispatchOrderAdapter;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class CustomerInfoFragment extends BaseFragment implements RecyclerItemClickedListener {

    RecyclerView mRecyclerMessageList;
    SmartRefreshLayout mRefreshLayout;
    LinearLayout mLayoutNodata;
    int PAGE_NUM_CURRENT = 1;
    CustomerDispatchOrderAdapter mMessageDataAdapter;
    ArrayList<DispatchOrderBean> mMessageDataArray = new ArrayList<>();
    String sessionId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_message_list, container, false);
        mLayoutNodata = rootView.findViewById(R.id.mLayoutNodata);
        mRecyclerMessageList = rootView.findViewById(R.id.mRecyclerMessageList);
        mRecyclerMessageList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRefreshLayout = rootView.findViewById(R.id.mRefreshLayout);
        // The reply holds all of the customer's orders at once, so there is no page to load more of.
        mRefreshLayout.setEnableLoadMore(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionId = getActivity().getIntent().getStringExtra("DATA");
        L.i("sessionId="+sessionId);
        requestMessageList();
        setupListener();
    }

    @Override
    public void onRecyclerItemClicked(View view, int viewId, int position) {
        String id = mMessageDataArray.get(position).getOrder().getOrderId();
        MainBusiActivity.Jump(getBaseActivity(), OrderDetailFragment.class, "订单详情", id , "");
    }

    private void setupListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mMessageDataArray.clear();
                // the adapter only exists after the first successful response
                if (null != mMessageDataAdapter) {
                    mMessageDataAdapter.notifyDataSetChanged();
                }
                PAGE_NUM_CURRENT = 1;
                refreshLayout.finishRefresh(0);
                requestMessageList();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                PAGE_NUM_CURRENT++;
                refreshLayout.finishLoadmore(0);
                requestMessageList();
            }
        });
    }

    private void requestMessageList() {
        Map<String, String> params = new HashMap<>(2);
        params.put("uid", String.valueOf(sessionId));
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/list/demand/by_customer/", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    mMessageDataArray.addAll(GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("orders")), new TypeToken<ArrayList<DispatchOrderBean>>() {
                    }));
                    try {
                        mLayoutNodata.setVisibility(null != mMessageDataArray && mMessageDataArray.size() != 0 ? View.GONE : View.VISIBLE);
                        mRefreshLayout.setEnableLoadMore(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null == mMessageDataAdapter) {
                        mMessageDataAdapter = new CustomerDispatchOrderAdapter(getBaseActivity(), mMessageDataArray);
                        mMessageDataAdapter.setOnItemClickedListener(CustomerInfoFragment.this);
                        mRecyclerMessageList.setAdapter(mMessageDataAdapter);
                    } else {
                        mMessageDataAdapter.notifyDataSetChanged();
                    }
                } else {
                    mLayoutNodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
