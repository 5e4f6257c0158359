/*
 * Shows one dispatched customer demand received as JSON and lets the user give it up or buy it.
 * Jump starts the screen with the JSON and an isNew flag. onCreate and onNewIntent both run
 * parseIntent, which fills the shared dispatch field, and then refreshUI, which copies the demand
 * into the bound views and picks which action buttons to show. Buying runs a confirm dialog, then
 * createOrder, then payOrder, then showSuccess, and each step starts the next from a server
 * callback. Every finish, including the one onPause forces, slides the screen out downward.
 */
package net.melvelin.zkb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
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

import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.SoundUitl;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.activity.fragments.order.OrderDetailFragment;
import net.melvelin.zkb.component.DispatchBean;
import net.melvelin.zkb.component.DispatchOrderOrdBean;
import net.melvelin.zkb.component.model.DispatchModel;
import net.melvelin.zkb.component.model.DispatchOrderModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class DispatchDetailActivity extends BaseActivity {
	/**
	 * Current dispatch. It is null until parseIntent succeeds and is replaced whole by onNewIntent
	 * or requestNewOne; refreshUI and every click path read it.
	 */
	DispatchBean dispatch = null;
	/**
	 * Set by ButterKnife.bind in onCreate and released in onDestroy; after unbind the bound view
	 * fields are null.
	 */
	Unbinder unbinder;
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
	@BindView(R.id.btn_contract)
	Button btn_contract;
	@BindView(R.id.ll_pay_success)
	RelativeLayout ll_pay_success;
	@BindView(R.id.mTxtProgress)
	TextView mTxtProgress;
	@BindView(R.id.mLayoutProgress)
	RelativeLayout mLayoutProgress;

	/**
	 * Opens the screen without the sound cue, the same as passing isNew as false.
	 */
	public static void Jump(Context context,String content){
		Jump(context,content,false);
	}
	/**
	 * The JSON travels under the key DATA and the flag under isNew, and parseIntent reads both
	 * back from the intent.
	 */
	public static void Jump(Context context,String content,boolean isNew) {
		Intent intent = new Intent(context, DispatchDetailActivity.class);
		intent.putExtra("DATA",content);
		intent.putExtra("isNew",isNew);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_detail);
		unbinder = ButterKnife.bind(this);
		// Swipe-back is turned off here and again in setUpTitle, so the screen can only be left
		// through its buttons, back or finish.
		setSwipeBackEnable(false);

		// parseIntent may call finish and leave dispatch null; refreshUI still runs but stops
		// after the title when dispatch or its demand is null.
		parseIntent();
		refreshUI();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// parseIntent reads getIntent(), so the new dispatch must replace the one first opened.
		setIntent(intent);
		parseIntent();
		refreshUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every bound view field and detaches the click listeners that bind installed in
		// onCreate.
		unbinder.unbind();
	}

	private void parseIntent() {
		// Defaults to false when the extra is absent; the flag only decides whether the sound
		// plays.
		boolean isNew = getIntent().getBooleanExtra("isNew",false);
		// 播放声音
		if(isNew) SoundUitl.play(1);
		// 解析json
		dispatch = GsonUtils.fromJson(getData(), new TypeToken<DispatchBean>(){});
		// A null result means the JSON did not become a DispatchBean, so a toast saying the
		// details cannot be loaded appears and the screen closes before any notifications are
		// cleared.
		if(dispatch==null){
			T.s("无法获取派单详情");
			finish();
			return;
		}
		// 清除通知
		PushServiceFactory.getCloudPushService().clearNotifications();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every exit path, including parse failure and onPause, so each close uses the
		// slide-out animation with no enter animation.
		overridePendingTransition(0,R.anim.slide_bottom_out);
	}

	private void refreshUI(){
		// Title setup is kept separate so that an exception there, such as getSupportActionBar
		// returning null, does not stop the demand fields from being filled.
		try{
			setUpTitle();
		}catch (Exception e){
			e.printStackTrace();
		}
		if(dispatch==null||dispatch.getDemand()==null) return;
		tv_cat_text.setText(dispatch.getDemand().getCatText());
		tv_dispatch_time.setText(dispatch.getDemand().getCreateTime());
		tv_now_price.setText(dispatch.getDemand().getPrice());
		// Example: an original price of 100 is shown as 原价:100喵豆.
		tv_origin_price.setText("原价:"+dispatch.getDemand().getOriginPrice()+"喵豆");
		// Strike-through is added to the paint's flags, so anti-aliasing and the others stay.
		tv_origin_price.getPaint().setFlags(tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		tv_region.setText(dispatch.getDemand().getLocationName());
		tv_community.setText(dispatch.getDemand().getCommunity());
		// The square value gets a square-metre suffix, so 90 becomes 90㎡.
		tv_room_area.setText(dispatch.getDemand().getSquare()+"㎡");
		tv_room_type.setText(dispatch.getDemand().getRoomText());
		tv_demand_type.setText(dispatch.getDemand().getModeText());
		tv_demand_style.setText(dispatch.getDemand().getStyleText());
		tv_demand_budget.setText(dispatch.getDemand().getBudget());
		tv_demand_reserve_time.setText(dispatch.getDemand().getReserveTimeText());
		tv_project_time.setText(dispatch.getDemand().getProjectTimeText());
		tv_contract_name.setText(dispatch.getDemand().getCustomerName());
		tv_phone.setText(dispatch.getDemand().getPhoneNum());
		tv_price.setText(dispatch.getDemand().getPrice()+"喵豆");
		btn_none.setText(dispatch.getButtonText());

		// Only the exact string 0 marks the dispatch unavailable and leaves btn_none alone; any
		// other value, null included, offers give-up and pay instead.
		if("0".equals(dispatch.getAvailable())){
			btn_give_up.setVisibility(View.GONE);
			btn_pay.setVisibility(View.GONE);
			btn_none.setVisibility(View.VISIBLE);
		}else{
			btn_give_up.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.VISIBLE);
			btn_none.setVisibility(View.GONE);
		}

		// 备注
		if(!C.isEmpty(dispatch.getDemand().getNote())){
			tv_remark.setText(dispatch.getDemand().getNote());
			ll_remark.setVisibility(View.VISIBLE);
		}else{
			ll_remark.setVisibility(View.GONE);
		}
		// 标签
		if(dispatch.getDemand().getTags()!=null&&dispatch.getDemand().getTags().length>0){
			String[] labels = dispatch.getDemand().getTags();
			// Old labels are removed first because refreshUI runs again for each new dispatch on
			// the same views.
			lv_tags.removeAllViews();
			ArrayList<String> arrayList=new ArrayList<>();
			for (String label : labels) {
				arrayList.add(label);
			}
			lv_tags.setLabels(arrayList);
			ll_tag.setVisibility(View.VISIBLE);
		}else{
			// A null or empty tag array hides the whole tag row.
			ll_tag.setVisibility(View.GONE);
		}


	}
	private void setUpTitle(){
		// The title is styled across its full length with spans: 18 units with the dip flag set,
		// bold, and white.
		SpannableString content = new SpannableString("业主需求");
		content.setSpan(new AbsoluteSizeSpan(18,true),0,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.colorWhite)), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getSupportActionBar().setTitle(content);
		setSwipeBackEnable(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.colorHeader)));
		setStatusColor(R.color.colorHeader);
	}


	@Override
	protected void onPause() {
		super.onPause();
		L.i("dispatch detail onpause");
		// Any pause closes the screen, so opening the recharge or order-detail screen from here
		// also ends this one.
		finish();
	}

	/**
	 * 放弃派单
	 */
	private void giveupDispatch() {
		// Marks the dispatch as given up through DispatchBean and then closes at once.
		dispatch.updateMark(getBaseActivity(),DispatchBean.STATUS_GIVEUP);
		finish();
	}

	private void createOrder(String dispatch_id){
		// First step of buying: the server creates an order for the dispatch id. A non-null order
		// moves straight on to payment; a null one shows the returned code and message.
		DispatchOrderModel.createOrder(getBaseActivity(), dispatch_id, new ModelCallback<DispatchOrderOrdBean>() {
			@Override
			public void call(DispatchOrderOrdBean order, String code, String msg) {
				if(order!=null){
					payOrder(order.getOrderId());
				}else{
					alertNetworkError(code,msg);
				}
			}
		});
	}
	private void payOrder(final String orderId){
		L.i("支付订单，id=orderId");
		DispatchOrderModel.payOrder(getBaseActivity(), orderId, new ModelCallback<DispatchOrderOrdBean>() {
			@Override
			public void call(DispatchOrderOrdBean v, String code, String msg) {
				if(v!=null){
					// On success, listeners are told the coin balance changed and which dispatch
					// was bought before the success panel appears.
					ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_COIN_UPDATED","onCoinUpdated",null);
					// The payload joins the dispatch id and the order id with a comma, so dispatch
					// 12 and order 34 give 12,34.
					ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_DISPATCH_BUYED","onDispatchBuyed",dispatch.getDispatchId()+","+orderId);
					showSuccess(orderId);
				}else {
					// Code 3001 triggers a dialog that reports a low balance and offers to open
					// the recharge screen; every other failure shows the generic error.
					if("3001".equals(code)){
						alertConfirm("喵豆余额不足，立即充值？",null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MainBusiActivity.Jump(getBaseActivity(), BeansChargeFragment.class,"充值",null);
							}
						});
					}else{
						alertNetworkError(code,msg);
					}
				}
			}
		});
	}

	/**
	 * Switches the action row to the single btn_none state, shows the success panel and asks order
	 * lists to refresh.
	 */
	private void showSuccess(final String orderId) {
		L.i("订单支付成功");
		btn_give_up.setVisibility(View.GONE);
		btn_pay.setVisibility(View.GONE);
		btn_none.setVisibility(View.VISIBLE);
		ll_pay_success.setVisibility(View.VISIBLE);

		ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_REFRESH_ORDERLIST","onOrderListChange",null);
		// This listener is set here rather than in onViewClicked because it needs the orderId of
		// this purchase.
		btn_contract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainBusiActivity.Jump(getBaseActivity(), OrderDetailFragment.class,"订单详情",orderId,"");
			}
		});
	}

	@OnClick({R.id.btn_give_up, R.id.btn_pay,R.id.btn_none,R.id.btn_not_contract})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_give_up:
				giveupDispatch();
				break;
			// btn_none follows the same give-up path as btn_give_up.
			case R.id.btn_none:
				giveupDispatch();
				break;
			case R.id.btn_pay:
				// Payment starts only after the user confirms the price shown in the dialog.
				getBaseActivity().alertConfirm("确定支付"+dispatch.getDemand().getPrice()+"喵豆购买这张订单?", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						L.i("开始抢单");
						createOrder(dispatch.getDispatchId());
					}
				});

				break;
			case R.id.btn_not_contract:
				// Hides the success panel and then closes the screen.
				ll_pay_success.setVisibility(View.GONE);
				finish();
				break;
		}
	}

	/**
	 * 从服务端拉取最新的那一张，代替现在的dispatch
	 */
	private void requestNewOne(){
		// Fetches the newest dispatch from the server. A non-null result replaces dispatch and
		// redraws the screen; a null one closes it.
		DispatchModel.getNewestPull(getBaseActivity(), new ModelCallback<DispatchBean>() {
			@Override
			public void call(DispatchBean d, String code, String msg) {
				if(d!=null){
					dispatch = d;
					refreshUI();
				}else{
					finish();
				}
			}
		});
	}

}
