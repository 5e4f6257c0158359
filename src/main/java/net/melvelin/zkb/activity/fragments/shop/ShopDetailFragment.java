/*
 * Shows one shop's header (picture, name, address with distance, map and call actions) and its
 * coupon list, both fetched by one ShopModel.detail call keyed by the host activity's getData()
 * value. requestShopsDetail fills the header through setShopDetail and appends the coupons through
 * setShopCoupons into mDataList, the list the adapter renders. Pull-to-refresh clears the list and
 * fetches again; load-more stays disabled because coupons come in one batch. Tapping a coupon asks
 * for confirmation and then draws it with ShopModel.draw.
 */
package net.melvelin.zkb.activity.fragments.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.coproject.component.CouponBean;
import net.melvelin.coproject.component.ShopBean;
import net.melvelin.coproject.component.ShopDetailBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.jsaction.JsActionBean;
import net.melvelin.coproject.utils.jsaction.JsActionService;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.ShopCouponListAdapter;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.ShopModel;
import net.melvelin.zkb.component.model.SystemModel;

public class ShopDetailFragment extends BaseFragment implements RecyclerItemClickedListener {
    RecyclerView mListView;
    View mLayoutActions,mLayoutCheckMap,mLayoutContactShop;
    RefreshLayout mRefreshLayout;
    LinearLayout mLayoutNodata;
    ShopCouponListAdapter mAdapter;
    TextView mTxtShopName,mTxtShopAddr;
    ImageView mImgShop,mImgAddr,mImgShopMobile;
    String mListViewStartIndex;
    /**
     * The adapter is built on this same list instance, so changes must be followed by
     * notifyDataSetChanged.
     */
    List<CouponBean> mDataList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_shops_detail, container, false);

        mLayoutNodata = (LinearLayout)view.findViewById(R.id.mLayoutNodata);
        mRefreshLayout = (RefreshLayout)view.findViewById(R.id.mRefreshLayout);
        mListView = (RecyclerView)view.findViewById(R.id.mRecyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        mImgShop = view.findViewById(R.id.mImgShop);
        mTxtShopName = view.findViewById(R.id.mTxtShopName);
        mTxtShopAddr = view.findViewById(R.id.mTxtShopAddr);
        mImgAddr = view.findViewById(R.id.mImgAddr);
        // The address and phone icons in the shared header layout are hidden on this page.
        mImgAddr.setVisibility(View.GONE);
        mImgShopMobile = view.findViewById(R.id.mImgShopMobile);
        mImgShopMobile.setVisibility(View.GONE);
        mLayoutActions = view.findViewById(R.id.mLayoutActions);
        mLayoutCheckMap = view.findViewById(R.id.mLayoutCheckMap);
        mLayoutContactShop = view.findViewById(R.id.mLayoutContactShop);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshLayout.setEnableLoadMore(false);//优惠卷不分页
        //setup adapter
        mAdapter = new ShopCouponListAdapter(getBaseActivity(), mDataList);
        mAdapter.setOnItemClickedListener(this);
        mListView.setAdapter(mAdapter);
        //setup-listeners
        setupListeners();
        //fetch data
        requestShopsDetail();
    }

    @Override
    public void onRecyclerItemClicked(View view, int viewId, final int dataIndex) {
        // dataIndex is final so the dialog listener can read it; the coupon is looked up only once
        // the user confirms.
        getBaseActivity().alertConfirm("确定领取此代金券?", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The coupon id comes from mDataList at the tapped position, the same list the
                // adapter shows.
                ShopModel.draw(getBaseActivity(), mDataList.get(dataIndex).getCouponId(), new ModelCallback<SystemModel>() {
                    @Override
                    public void call(SystemModel bean, String code, String message) {
                    getBaseActivity().alertMessage("已领取，请到我-我的代金券查看使用!");
                    }
                });
            }
        });
    }

    private void setupListeners() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing the rows before refetching keeps setShopCoupons from appending a second
                // copy of the coupons.
                mListViewStartIndex = null;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                requestShopsDetail();
                // The indicator closes after 400 ms whether or not the detail response has
                // arrived.
                refreshlayout.finishRefresh(400);
            }
        });
    }

    private void setShopDetail(final ShopBean shop){
        // The builder starts with the plain address; the distance part is added after it only when
        // the shop has a distance.
        SpannableStringBuilder ssb = new SpannableStringBuilder(shop.getAddress());
        if(!TextUtils.isEmpty(shop.getDistance())) {
            ssb.append(" | 距离您" + shop.getDistance());
            int color = ContextCompat.getColor(getBaseActivity(), R.color.colorMiddGray);
            // The span covers only the appended part. For example, address "A Road 5" (8 chars)
            // and distance "2km" give " | 距离您2km" (9 chars) after it, so the gray span runs from 8
            // to 17.
            int start = shop.getAddress().length();
            int end = ssb.length();
            ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Loading through the application context ties the Glide request to the application's
        // lifecycle rather than the activity's.
        Glide.with( getBaseActivity().getApplicationContext() ).load(shop.getAvatar()).into( mImgShop );
        mTxtShopName.setText(shop.getName());
        mTxtShopAddr.setText(ssb);

        // Listeners are set again on each detail response, replacing earlier ones, so they always
        // capture the newest shop.
        mLayoutCheckMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop is passed to the map page as JSON; ShopMapFragment parses it back from
                // its activity data with GsonUtils.fromJson.
                MainBusiActivity.Jump(getBaseActivity(), ShopMapFragment.class, "门店地址", GsonUtils.toJson(shop));
            }
        });

        mLayoutContactShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> p = new HashMap<>();
                // Builds a tel: link from the shop contact and hands it to the JsActionService
                // "openLink" action as the JSON object {"url": "tel:..."}.
                p.put("url", "tel:" + shop.getContact());
                JsActionService jsaService = new JsActionService(getBaseActivity());
                jsaService.action(new JsActionBean("openLink", null, GsonUtils.toJson(p)));
            }
        });
    }

    private void setShopCoupons(List<CouponBean> list){

        // Appends rather than replaces; on first load the list is empty and on refresh the
        // listener has already cleared it.
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();

        mRefreshLayout.setEnableLoadMore(false);//优惠卷不分页
        mRefreshLayout.setEnableAutoLoadMore(false);
        // The empty view shows only when the shop has no coupons at all.
        mLayoutNodata.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);

    }

    private void requestShopsDetail() {
        ShopModel.detail(getBaseActivity(), getBaseActivity().getData(), new ModelCallback<ShopDetailBean>() {
            public void call(ShopDetailBean data, String code, String message) {
                // A null response leaves the header as it was and the list empty, so after a
                // refresh the empty view is not updated either.
                if(data != null) {
                    setShopDetail(data.getShop());
                    setShopCoupons(data.getCoupons());
                }
            }
        });

    }
}
