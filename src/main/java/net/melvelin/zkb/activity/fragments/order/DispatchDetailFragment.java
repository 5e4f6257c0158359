/*
 * Shows the detail of one dispatched demand and lets the user buy it with beans or give it up.
 * After onCreateView binds the views, onViewCreated runs initialize. initialize reads the id and
 * any cached JSON from the host activity, draws the screen, then asks the server for fresh detail
 * and draws again. The fields dispatch and dispatchOrder are shared state: refreshUI reads both,
 * the network callbacks replace them, and a non-null dispatchOrder switches the screen to its
 * purchased state. Buying is two chained calls, createOrder then payOrder, started only after the
 * user confirms the price dialog.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.donkingliang.labels.LabelsView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.SP;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.SoundUitl;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.component.DispatchBean;
import net.melvelin.zkb.component.DispatchOrderOrdBean;
import net.melvelin.zkb.component.model.DispatchModel;
import net.melvelin.zkb.component.model.DispatchOrderModel;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

/**
 * 描    述：派单详情页
 */
public class DispatchDetailFragment extends BaseFragment {

    /**
     * Set in onCreateView and released in onDestroyView; the bound view fields below are null
     * before binding and again after unbinding.
     */
    Unbinder unbinder;

    /**
     * Dispatch id read from the host activity; an empty value or "0" makes initIntentData show a
     * toast and close the screen.
     */
    String disptchID = null;
    /**
     * Dispatch currently shown. It is first parsed from the activity's data, then replaced by the
     * server copy in requestDetail; while it is null, refreshUI draws nothing.
     */
    DispatchBean dispatch = null;
    @BindView(R.id.tv_cat_color)
    TextView tv_cat_color;
    @BindView(R.id.tv_cat_text)
    TextView tv_cat_text;
    @BindView(R.id.tv_dispatch_time)
    TextView tv_dispatch_time;
    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    @BindView(R.id.lv_tags)
    LabelsView lv_tags;
    @BindView(R.id.ll_tag)
    LinearLayout ll_tag;
    @BindView(R.id.tv_now_price)
    TextView tv_now_price;
    @BindView(R.id.tv_origin_price)
    TextView tv_origin_price;
    @BindView(R.id.ll_price)
    LinearLayout ll_price;
    @BindView(R.id.tv_room_area)
    TextView tv_room_area;
    @BindView(R.id.tv_room_type)
    TextView tv_room_type;
    @BindView(R.id.tv_region)
    TextView tv_region;
    @BindView(R.id.tv_community)
    TextView tv_community;
    @BindView(R.id.ll_info)
    LinearLayout ll_info;
    @BindView(R.id.tv_demand_type)
    TextView tv_demand_type;
    @BindView(R.id.tv_demand_style)
    TextView tv_demand_style;
    @BindView(R.id.tv_demand_budget)
    TextView tv_demand_budget;
    @BindView(R.id.tv_demand_reserve_time)
    TextView tv_demand_reserve_time;
    @BindView(R.id.tv_project_time)
    TextView tv_project_time;
    @BindView(R.id.tv_remark)
    TextView tv_remark;
    @BindView(R.id.ll_remark)
    LinearLayout ll_remark;
    @BindView(R.id.ll_demand)
    LinearLayout ll_demand;
    @BindView(R.id.tv_contract_name)
    TextView tv_contract_name;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.tv_wechat)
    TextView tv_wechat;
    @BindView(R.id.ll_wechat)
    LinearLayout ll_wechat;
    @BindView(R.id.ll_contract)
    LinearLayout ll_contract;
    @BindView(R.id.btn_give_up)
    Button btn_give_up;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.btn_pay)
    LinearLayout btn_pay;
    @BindView(R.id.btn_none)
    Button btn_none;
    @BindView(R.id.ll_deal_dispatch)
    LinearLayout ll_deal_dispatch;
    @BindView(R.id.ll_content)
    RelativeLayout ll_content;
    @BindView(R.id.ll_pay_success)
    RelativeLayout ll_pay_success;
    /**
     * Set only by a successful payOrder. When non-null, refreshUI hides the buy and give-up
     * buttons and shows the paid panel, and the contact button opens this order.
     */
    DispatchOrderOrdBean dispatchOrder = null;

    /**
     * 初始化，可重写
     */
    protected void initialize() {
        // The id must be read first because requestDetail posts it; drawing from the cached data
        // first fills the screen before the network reply arrives.
        initIntentData();
        PushServiceFactory.getCloudPushService().clearNotifications();//发出去的消息都要自动清除
        // Draws again after initIntentData; refreshUI returns at once if parsing left dispatch
        // null.
        refreshUI();
        requestDetail();
    }

    /**
     * 请求派单详情
     */
    private void requestDetail() {
        // Capacity 1 because the request carries a single parameter.
        Map<String, String> post = new HashMap<>(1);
        post.put("dispatch_id", disptchID);
        OkHttpApiManager.postRequest(getBaseActivity(), "/demand/dispatch/detail/", post, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                // Status "1" means success; any other status closes the screen after 500 ms rather
                // than showing an error.
                if ("1".equalsIgnoreCase(response.getStatus())) {

                    // The dispatch object inside the response data is turned back into JSON and
                    // parsed again so that it becomes a typed DispatchBean.
                    String detail = GsonUtils.toJson(response.getData().get("dispatch"));
                    dispatch = GsonUtils.fromJson(detail, new TypeToken<DispatchBean>() {});
                    // The screen is redrawn with the server copy. The dispatch is then marked
                    // read, and its id is removed from the stored unread list kept under
                    // SPkeys_list.
                    refreshUI();
                    dispatch.updateMark(getBaseActivity(), DispatchBean.STATUS_READ);//标记为已读
                    SP.removeFromList("SPkeys_list", disptchID);//从未读中移除
                } else {
                    getBaseActivity().delayFinish(500L);
                }
            }
        });

    }

    //读取参数
    private void initIntentData() {
        // "0" is treated the same as an empty id: both show a toast and finish the activity.
        disptchID = getBaseActivity().getID();
        if (C.isEmpty(disptchID) || disptchID.equals("0")) {
            T.s("无法获取派单详情");
            getBaseActivity().finish();
            return;
        }
        // Sound 1 plays only when the intent carries isNew=true; without the extra the default is
        // false.
        if (getBaseActivity().getIntent().getBooleanExtra("isNew", false)) {
            SoundUitl.play(1);
        }
        // A parse failure is only logged; dispatch keeps its old value and requestDetail still
        // fills the screen later.
        try {
            dispatch = GsonUtils.fromJson(getBaseActivity().getData(), new TypeToken<DispatchBean>() {});
            refreshUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示UI
     */
    private void refreshUI() {
        // Without a dispatch and its demand nothing is drawn, so the views keep their layout
        // defaults.
        if (dispatch == null || dispatch.getDemand() == null) {
            return;
        }
        tv_cat_text.setText(dispatch.getDemand().getCatText());
        tv_dispatch_time.setText(dispatch.getDemand().getCreateTime());
        tv_now_price.setText(dispatch.getDemand().getPrice());//客户给的实际悬赏价格
        tv_origin_price.setText("原价:" + dispatch.getDemand().getOriginPrice() + "喵豆");
        // The strike-through is added to the paint's other flags, such as anti-aliasing. Example:
        // origin price 120 shows "原价:120喵豆", struck through.
        tv_origin_price.getPaint().setFlags(tv_origin_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

        //------------- 需求信息 ------------
        tv_region.setText(dispatch.getDemand().getLocationName());
        tv_community.setText(dispatch.getDemand().getCommunity());
        // The area gets a ㎡ suffix, so a square of 90 shows as 90㎡.
        tv_room_area.setText(dispatch.getDemand().getSquare() + "㎡");
        tv_room_type.setText(dispatch.getDemand().getRoomText());
        tv_demand_type.setText(dispatch.getDemand().getModeText());
        tv_demand_style.setText(dispatch.getDemand().getStyleText());
        tv_demand_budget.setText(dispatch.getDemand().getBudget());
        tv_demand_reserve_time.setText(dispatch.getDemand().getReserveTimeText());
        tv_project_time.setText(dispatch.getDemand().getProjectTimeText());
        //------------- 需求联系人 ------------
        tv_contract_name.setText(dispatch.getDemand().getCustomerName());
        tv_phone.setText(dispatch.getDemand().getPhoneNum());
        // Same price as tv_now_price, with the bean unit appended, e.g. 50 becomes 50喵豆.
        tv_price.setText(dispatch.getDemand().getPrice() + "喵豆");

        // Available "0" means the dispatch can't be bought, so only btn_none is shown, labelled
        // with the server's button text. Any other value, null included, shows give-up and pay
        // instead.
        btn_none.setText(dispatch.getButtonText());
        if ("0".equals(dispatch.getAvailable())) {
            btn_give_up.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            btn_none.setVisibility(View.VISIBLE);
        } else {
            btn_give_up.setVisibility(View.VISIBLE);
            btn_pay.setVisibility(View.VISIBLE);
            btn_none.setVisibility(View.GONE);
        }
        //-----------------

        if (!C.isEmpty(dispatch.getDemand().getNote())) {
            tv_remark.setText(dispatch.getDemand().getNote());
            ll_remark.setVisibility(View.VISIBLE);
        } else {
            ll_remark.setVisibility(View.GONE);
        }
        //-----------------

        if (dispatch.getDemand().getTags() != null && dispatch.getDemand().getTags().length > 0) {
            // The tag array is copied into a List because setLabels takes one. Old label views are
            // removed first so that a second render does not keep the earlier labels.
            String[] array = dispatch.getDemand().getTags();
            lv_tags.removeAllViews();
            List<String> tags=new ArrayList<>();
            for (String s : array) {
                tags.add(s);
            }
            lv_tags.setLabels(tags);
            ll_tag.setVisibility(View.VISIBLE);
        } else {
            ll_tag.setVisibility(View.GONE);
        }

        //--------------------- 如果已经购买成功 --------------------
        if(dispatchOrder!=null){
            btn_give_up.setVisibility(View.GONE);
            btn_pay.setVisibility(View.GONE);
            btn_none.setVisibility(View.VISIBLE);
            ll_pay_success.setVisibility(View.VISIBLE);
        }else{
            ll_pay_success.setVisibility(View.GONE);
        }


    }

    /**
     * One handler serves five views; btn_give_up and btn_none both give the dispatch up.
     */
    @OnClick({R.id.btn_give_up, R.id.btn_pay, R.id.btn_none, R.id.btn_not_contract,R.id.btn_contract})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_give_up://放弃派单
                giveUpDispatch();
                break;
            case R.id.btn_pay://抢单
                // The confirm dialog shows the price; only its positive button starts createOrder
                // with this dispatch's id.
                getBaseActivity().alertConfirm("确定支付" + dispatch.getDemand().getPrice() + "喵豆购买这张订单?", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        L.i("开始抢单");
                        createOrder(dispatch.getDispatchId());
                    }
                });
                break;
            case R.id.btn_none://放弃派单
                giveUpDispatch();
                break;
            case R.id.btn_not_contract://取消
                getBaseActivity().finish();
                break;
            case R.id.btn_contract://查看联系方式
                L.i("dispatchOrder=" + dispatchOrder + "  id=" + dispatchOrder.getOrderId());
                // Opens the order detail only for a real order id; "0" does nothing.
                if(dispatchOrder!=null && !dispatchOrder.getOrderId().equals("0")){
                    MainBusiActivity.Jump(getBaseActivity(), OrderDetailFragment.class, "订单详情", dispatchOrder.getOrderId(), "");
                }
                break;
        }
    }

    //创建订单
    private void createOrder(String dispatchId) {
        // A non-null bean means the order was created, so payOrder runs with its order id. A null
        // bean shows the error code and message and stops the purchase.
        DispatchOrderModel.createOrder(getBaseActivity(), dispatchId, new ModelCallback<DispatchOrderOrdBean>() {
            @Override
            public void call(DispatchOrderOrdBean orderBean, String errorCode, String errorMsg) {
                if (orderBean != null) { //创建成功，接着支付
                    refreshUI();
                    payOrder(orderBean.getOrderId());
                } else {
                    getBaseActivity().alertNetworkError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 购买订单
     */
    private void payOrder(String orderId) {
        L.i("支付订单，id=orderId");
        DispatchOrderModel.payOrder(getBaseActivity(), orderId, new ModelCallback<DispatchOrderOrdBean>() {
            @Override
            public void call(DispatchOrderOrdBean dispatchOrder, String errorCode, String errorMsg) {
                if (dispatchOrder != null) { //购买成功
                    L.i("订单支付成功");

                    // Three broadcasts tell other screens that the coin balance changed, that this
                    // dispatch was bought, and that the order list needs a refresh. The bought
                    // payload is "dispatchId,orderId", e.g. "12,34".
                    ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_COIN_UPDATED", "onCoinUpdated",null);

                    ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_DISPATCH_BUYED", "onDispatchBuyed",dispatch.getDispatchId() + "," + orderId);
                    ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_REFRESH_ORDERLIST", "onOrderListChange",null);
                    // The parameter shadows the field, so the outer field is set explicitly before
                    // refreshUI, which then shows the paid panel.
                    DispatchDetailFragment.this.dispatchOrder = dispatchOrder;
                    refreshUI();

                } else if ("3001".equals(errorCode)) {//余额不足
                    getBaseActivity().alertConfirm("喵豆余额不足，立即充值？", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//跳转页面
                            MainBusiActivity.Jump(getBaseActivity(), BeansChargeFragment.class, "充值",null);
                        }
                    });
                } else {
                    getBaseActivity().alertNetworkError(errorCode, errorMsg);
                }
            }
        });

    }


    //请求最新的派单
    private void requstNewestDispatch() {
        DispatchModel.getNewestPull(getBaseActivity(), new ModelCallback<DispatchBean>() {
            @Override
            public void call(DispatchBean bean, String errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 标记为放弃派单
     */
    private void giveUpDispatch() {
        // Posts the dispatch id with type STATUS_GIVEUP to the mark endpoint.
        Map<String, String> post = new HashMap<>(2);
        post.put("dispatch_id", dispatch.getDispatchId());
        post.put("type", DispatchBean.STATUS_GIVEUP);
        OkHttpApiManager.postRequest(getBaseActivity(), "/demand/dispatch/mark/", post, false, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                // On success the screen closes; on failure the error is shown and the user stays
                // on the screen.
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    getBaseActivity().finish();
                } else {
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views and the click listeners set in onCreateView.
        unbinder.unbind();
    }

    /**
     * Layout inflated by onCreateView; a subclass can override it to use another layout.
     */
    protected int getLayoutId() {
        return R.layout.fragment_dispatch_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize runs here, after binding, so that every bound view exists when refreshUI
        // first touches them.
        initialize();
    }
}
