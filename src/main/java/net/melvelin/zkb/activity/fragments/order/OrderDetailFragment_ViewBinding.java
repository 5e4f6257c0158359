/*
 * Binds the annotated view fields of OrderDetailFragment. The constructor finds each id in the
 * source view and writes the result into the target's matching field, and unbind nulls those same
 * fields and drops the target. OrderDetailFragment gets this object from ButterKnife.bind in
 * onCreateView and calls unbind in onDestroyView. The fourteen fields written here are exactly the
 * fragment's fourteen @BindView fields, so adding or removing an annotation there must be matched
 * here.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;

import net.melvelin.zkb.R;

public class OrderDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks bindings that are already cleared.
   */
  private OrderDetailFragment target;

  @UiThread
  public OrderDetailFragment_ViewBinding(OrderDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and the
    // quoted field description goes into that error's message.
    target.imgFirst = Utils.findRequiredViewAsType(source, R.id.img_first, "field 'imgFirst'", ImageView.class);
    target.imgSecond = Utils.findRequiredViewAsType(source, R.id.img_second, "field 'imgSecond'", ImageView.class);
    target.imgThird = Utils.findRequiredViewAsType(source, R.id.img_third, "field 'imgThird'", ImageView.class);
    target.llAttach = Utils.findRequiredViewAsType(source, R.id.ll_attach, "field 'llAttach'", ConstraintLayout.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.lv_tags = Utils.findRequiredViewAsType(source, R.id.lv_tags, "field 'lv_tags'", LabelsView.class);
    target.ll_tag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'll_tag'", LinearLayout.class);
    target.tv_price = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tv_price'", TextView.class);
    target.ll_contract = Utils.findRequiredViewAsType(source, R.id.ll_contract, "field 'll_contract'", LinearLayout.class);
    target.tv_contract_name = Utils.findRequiredViewAsType(source, R.id.tv_contract_name, "field 'tv_contract_name'", TextView.class);
    target.ll_phone = Utils.findRequiredViewAsType(source, R.id.ll_phone, "field 'll_phone'", LinearLayout.class);
    target.ll_wechat = Utils.findRequiredViewAsType(source, R.id.ll_wechat, "field 'll_wechat'", LinearLayout.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_complaint = Utils.findRequiredViewAsType(source, R.id.tv_complaint, "field 'tv_complaint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailFragment target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, and the local copy is used to reach them.
    this.target = null;

    // Nulling the fields drops references to the destroyed view hierarchy, so a fragment that
    // outlives its view keeps no old views.
    target.imgFirst = null;
    target.imgSecond = null;
    target.imgThird = null;
    target.llAttach = null;
    target.tvMore = null;
    target.lv_tags = null;
    target.ll_tag = null;
    target.tv_price = null;
    target.ll_contract = null;
    target.tv_contract_name = null;
    target.ll_phone = null;
    target.ll_wechat = null;
    target.tv_status = null;
    target.tv_complaint = null;
  }
}
