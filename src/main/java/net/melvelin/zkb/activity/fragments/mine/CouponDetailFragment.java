/*
 * Shows one drawn coupon's details and the list of shops it applies to. onCreateView binds the
 * views. onActivityCreated styles the header, turns off both refresh gestures, attaches the shop
 * adapter and then makes a single detail request. Its callback fills the text fields, shows the
 * consume section for unused draws and appends the shops to mDataList, the list the adapter draws
 * from. Tapping a shop opens the shop detail page for that shop's id.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.coproject.component.ShopBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.ShowCouponActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.fragments.shop.ShopDetailFragment;
import net.melvelin.zkb.component.CouponDetailBean;
import net.melvelin.zkb.component.CouponShopListAdapter;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.CouponModel;

public class CouponDetailFragment extends BaseFragment implements RecyclerItemClickedListener {

    LinearLayout mLayoutNodata;
    private View mLayoutTop;
    TextView mTxtTitle;
    TextView mTxtDesc;
    TextView mTxtTimesup;
    Button mBtnGet;
    TextView mTxtNote;
    ImageView mImgNote;
    View mLayoutCousume;
    Button mBtnConsume;
    RefreshLayout mRefreshLayout;
    RecyclerView mListView;
    /**
     * This is the same list object handed to CouponShopListAdapter, so it must be changed in place
     * and followed by notifyDataSetChanged, never reassigned.
     */
    List<ShopBean> mDataList = new ArrayList<>();
    CouponShopListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mer_mine_coupon_detail, container, false);
        mLayoutNodata = (LinearLayout) rootView.findViewById(R.id.mLayoutNodata);
        mLayoutTop = rootView.findViewById(R.id.mLayoutTop);
        mTxtTitle = (TextView) rootView.findViewById(R.id.mTxtTitle);
        mTxtDesc = (TextView) rootView.findViewById(R.id.mTxtDesc);
        mTxtTimesup = (TextView) rootView.findViewById(R.id.mTxtTimesup);
        mBtnGet = (Button) rootView.findViewById(R.id.mBtnGet);
        mTxtNote = (TextView) rootView.findViewById(R.id.mTxtNote);
        mImgNote = (ImageView) rootView.findViewById(R.id.mImgNote);
        mLayoutCousume = rootView.findViewById(R.id.mLayoutCousume);
        mBtnConsume = (Button) rootView.findViewById(R.id.mBtnConsume);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.mRefreshLayout);
        mListView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both pull gestures are off because this page loads its data once and has no reload path.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);
        mLayoutTop.setBackgroundResource(R.drawable.shape_coupon_preview_top);
        mTxtDesc.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorOrange));
        mTxtNote.setVisibility(View.VISIBLE);
        mImgNote.setImageResource(R.mipmap.ic_mine_arrow_up);
        mAdapter = new CouponShopListAdapter(getBaseActivity(), mDataList);
        mAdapter.setOnItemClickedListener(this);
        mListView.setAdapter(mAdapter);
        // The draw id is whatever the host activity returns from getData(). The views and mAdapter
        // must be set up before this call, since the callback writes into all of them.
        requestShopsDetail(getBaseActivity().getData());
    }

    @Override
    public void onRecyclerItemClicked(View view, int viewId, int position) {
        // position indexes mDataList directly because the adapter renders that same list; the shop
        // id goes to the new page along with its title.
        MainBusiActivity.Jump(getBaseActivity(), ShopDetailFragment.class, "门店详情", mDataList.get(position).getShopId());
    }

    /**
     * Each text field is overwritten only when the server value is non-empty, so the layout's
     * default text stays otherwise. The consume section is shown for unused draws and is never
     * hidden again, which works because this runs once per fragment.
     */
    private void setupData(final CouponDetailBean bean) {
        if (!TextUtils.isEmpty(bean.getCoupon().getName()))
            mTxtTitle.setText(bean.getCoupon().getName());
        if (!TextUtils.isEmpty(bean.getCoupon().getCouponModeText()))
            mTxtDesc.setText(bean.getCoupon().getCouponModeText());
        if (!TextUtils.isEmpty(bean.getDraw().getExpireTime()))
            mTxtTimesup.setText(bean.getDraw().getExpireTime());
        if (!TextUtils.isEmpty(bean.getCoupon().getNote()))
            mTxtNote.setText(bean.getCoupon().getNote());
        if (bean.getDraw().isUnUsed()) {
            mLayoutCousume.setVisibility(View.VISIBLE);
            mBtnConsume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener captures the final bean and hands the draw to
                    // ShowCouponActivity as a JSON string.
                    ShowCouponActivity.Jump(getBaseActivity(), GsonUtils.toJson(bean.getDraw()));
                }
            });
        }
    }

    private void requestShopsDetail(String drawId) {
        CouponModel.detail(getBaseActivity(), drawId, new ModelCallback<CouponDetailBean>() {
            @Override
            public void call(CouponDetailBean bean, String code, String message) {
                setupData(bean);
                // Shops are appended rather than replaced; since the detail is requested only
                // once, the list ends up holding exactly this response's shops.
                mDataList.addAll(bean.getShops());
                mAdapter.notifyDataSetChanged();
                // The no-data placeholder shows only when the response carried zero shops.
                mLayoutNodata.setVisibility(mDataList.size() != 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
