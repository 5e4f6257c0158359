/*
 * Connects FragSubmitComplaint to its layout. The constructor fills five view fields by ID,
 * throwing if a required view is missing, and sends btn_submit clicks to onViewClicked. unbind
 * nulls those fields and removes the listener. The fragment creates it through ButterKnife.bind in
 * onCreateView and releases it in onDestroyView.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melvelin.zkb.R;

public class FragSubmitComplaint_ViewBinding implements Unbinder {
  private FragSubmitComplaint target;

  /**
   * Kept separately so that the listener can still be removed after btnSubmit is nulled.
   */
  private View btnSubmitView;

  @UiThread
  public FragSubmitComplaint_ViewBinding(final FragSubmitComplaint target, View source) {
    this.target = target;

    target.mTxtTips = Utils.findRequiredViewAsType(source, R.id.mTxtTips, "field 'mTxtTips'", TextView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onViewClicked'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    // Clicks pass through DebouncingOnClickListener before reaching onViewClicked, which starts
    // the submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.lv_select = Utils.findRequiredViewAsType(source, R.id.lv_select, "field 'lv_select'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragSubmitComplaint target = this.target;
    // Unbinding twice throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtTips = null;
    target.etInput = null;
    target.tvHint = null;
    target.btnSubmit = null;
    target.lv_select = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
  }
}
