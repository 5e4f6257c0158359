/*
 * Binds DispatchDetailFragment's view fields to the views of its layout and routes their clicks to
 * its onViewClicked, then undoes both on unbind. The constructor looks up each id in the source
 * view, casts it to the field's type and stores it on the target. Five clickable views also get a
 * debouncing click listener, and they are kept in private fields so that unbind can remove those
 * listeners. unbind clears the target reference, nulls every bound field and detaches the
 * listeners; a second call throws IllegalStateException.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;

import net.melvelin.zkb.R;

public class DispatchDetailFragment_ViewBinding implements Unbinder {
  private DispatchDetailFragment target;

  /**
   * Kept only so unbind can detach the listeners; btn_not_contract and btn_contract have no field
   * on the target at all.
   */
  private View btnGiveUpView;
  private View btnPayView;
  private View btnNoneView;
  private View btnNotContractView;
  private View btnContractView;

  /**
   * Runs on the UI thread. A missing id or a view of the wrong type makes the find call throw, and
   * the description string names the field or method involved.
   */
  @UiThread
  public DispatchDetailFragment_ViewBinding(final DispatchDetailFragment target, View source) {
    this.target = target;

    // Each lookup searches the source view tree for the id and casts the result to the field's
    // declared class before assigning it.
    target.tv_cat_color = Utils.findRequiredViewAsType(source, R.id.tv_cat_color, "field 'tv_cat_color'", TextView.class);
    target.tv_cat_text = Utils.findRequiredViewAsType(source, R.id.tv_cat_text, "field 'tv_cat_text'", TextView.class);
    target.tv_dispatch_time = Utils.findRequiredViewAsType(source, R.id.tv_dispatch_time, "field 'tv_dispatch_time'", TextView.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    target.lv_tags = Utils.findRequiredViewAsType(source, R.id.lv_tags, "field 'lv_tags'", LabelsView.class);
    target.ll_tag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'll_tag'", LinearLayout.class);
    target.tv_now_price = Utils.findRequiredViewAsType(source, R.id.tv_now_price, "field 'tv_now_price'", TextView.class);
    target.tv_origin_price = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'tv_origin_price'", TextView.class);
    target.ll_price = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'll_price'", LinearLayout.class);
    target.tv_room_area = Utils.findRequiredViewAsType(source, R.id.tv_room_area, "field 'tv_room_area'", TextView.class);
    target.tv_room_type = Utils.findRequiredViewAsType(source, R.id.tv_room_type, "field 'tv_room_type'", TextView.class);
    target.tv_region = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tv_region'", TextView.class);
    target.tv_community = Utils.findRequiredViewAsType(source, R.id.tv_community, "field 'tv_community'", TextView.class);
    target.ll_info = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'll_info'", LinearLayout.class);
    target.tv_demand_type = Utils.findRequiredViewAsType(source, R.id.tv_demand_type, "field 'tv_demand_type'", TextView.class);
    target.tv_demand_style = Utils.findRequiredViewAsType(source, R.id.tv_demand_style, "field 'tv_demand_style'", TextView.class);
    target.tv_demand_budget = Utils.findRequiredViewAsType(source, R.id.tv_demand_budget, "field 'tv_demand_budget'", TextView.class);
    target.tv_demand_reserve_time = Utils.findRequiredViewAsType(source, R.id.tv_demand_reserve_time, "field 'tv_demand_reserve_time'", TextView.class);
    target.tv_project_time = Utils.findRequiredViewAsType(source, R.id.tv_project_time, "field 'tv_project_time'", TextView.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    target.ll_remark = Utils.findRequiredViewAsType(source, R.id.ll_remark, "field 'll_remark'", LinearLayout.class);
    target.ll_demand = Utils.findRequiredViewAsType(source, R.id.ll_demand, "field 'll_demand'", LinearLayout.class);
    target.tv_contract_name = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'tv_contract_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.ll_phone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'll_phone'", LinearLayout.class);
    target.tv_wechat = Utils.findRequiredViewAsType(source, R.id.tv_wechat, "field 'tv_wechat'", TextView.class);
    target.ll_wechat = Utils.findRequiredViewAsType(source, R.id.ll_wechat, "field 'll_wechat'", LinearLayout.class);
    target.ll_contract = Utils.findRequiredViewAsType(source, R.id.ll_contract, "field 'll_contract'", LinearLayout.class);
    View view;
    // Found as a plain View first so that one lookup serves both the cast to Button and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_give_up, "field 'btn_give_up' and method 'onViewClicked'");
    target.btn_give_up = Utils.castView(view, R.id.btn_give_up, "field 'btn_give_up'", Button.class);
    btnGiveUpView = view;
    // The debouncing listener ignores clicks that arrive before its re-enable runs on the main
    // thread, so a quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btn_pay' and method 'onViewClicked'");
    // btn_pay is a LinearLayout in the layout, so it is cast to that type rather than to Button.
    target.btn_pay = Utils.castView(view, R.id.btn_pay, "field 'btn_pay'", LinearLayout.class);
    btnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_none, "field 'btn_none' and method 'onViewClicked'");
    target.btn_none = Utils.castView(view, R.id.btn_none, "field 'btn_none'", Button.class);
    btnNoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ll_deal_dispatch = Utils.findRequiredViewAsType(source, R.id.ll_deal_dispatch, "field 'll_deal_dispatch'", LinearLayout.class);
    target.ll_content = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'll_content'", RelativeLayout.class);
    target.ll_pay_success = Utils.findRequiredViewAsType(source, R.id.ll_pay_success, "field 'll_pay_success'", RelativeLayout.class);
    // Gets a listener but no field, because the fragment uses this id only in onViewClicked's
    // switch.
    view = Utils.findRequiredView(source, R.id.btn_not_contract, "method 'onViewClicked'");
    btnNotContractView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contract, "method 'onViewClicked'");
    btnContractView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DispatchDetailFragment target = this.target;
    // The target is nulled right after this check, so any second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views after onDestroyView.
    target.tv_cat_color = null;
    target.tv_cat_text = null;
    target.tv_dispatch_time = null;
    target.ll_title = null;
    target.lv_tags = null;
    target.ll_tag = null;
    target.tv_now_price = null;
    target.tv_origin_price = null;
    target.ll_price = null;
    target.tv_room_area = null;
    target.tv_room_type = null;
    target.tv_region = null;
    target.tv_community = null;
    target.ll_info = null;
    target.tv_demand_type = null;
    target.tv_demand_style = null;
    target.tv_demand_budget = null;
    target.tv_demand_reserve_time = null;
    target.tv_project_time = null;
    target.tv_remark = null;
    target.ll_remark = null;
    target.ll_demand = null;
    target.tv_contract_name = null;
    target.tv_phone = null;
    target.ll_phone = null;
    target.tv_wechat = null;
    target.ll_wechat = null;
    target.ll_contract = null;
    target.btn_give_up = null;
    target.tv_price = null;
    target.btn_pay = null;
    target.btn_none = null;
    target.ll_deal_dispatch = null;
    target.ll_content = null;
    target.ll_pay_success = null;

    // Each listener holds the target; removing them drops that reference from views that may
    // outlive the binding.
    btnGiveUpView.setOnClickListener(null);
    btnGiveUpView = null;
    btnPayView.setOnClickListener(null);
    btnPayView = null;
    btnNoneView.setOnClickListener(null);
    btnNoneView = null;
    btnNotContractView.setOnClickListener(null);
    btnNotContractView = null;
    btnContractView.setOnClickListener(null);
    btnContractView = null;
  }
}
