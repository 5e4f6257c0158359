/*
 * Connects FragComplaintsList to its layout. The constructor looks up four required views by ID
 * into the fragment's fields and routes btn_add clicks to addComplaint, and unbind undoes both
 * steps. The fragment creates it through ButterKnife.bind in onCreateView and calls unbind in
 * onDestroyView.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import net.melvelin.zkb.R;

public class FragComplaintsList_ViewBinding implements Unbinder {
  private FragComplaintsList target;

  /**
   * Kept so that unbind can still remove the click listener after the fragment's field is nulled.
   */
  private View btnAddView;

  @UiThread
  public FragComplaintsList_ViewBinding(final FragComplaintsList target, View source) {
    this.target = target;

    target.lv_complaints = Utils.findRequiredViewAsType(source, R.id.lv_complaints, "field 'lv_complaints'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btn_add' and method 'addComplaint'");
    target.btn_add = Utils.castView(view, R.id.btn_add, "field 'btn_add'", Button.class);
    btnAddView = view;
    // Clicks pass through DebouncingOnClickListener, which ignores further clicks until it
    // re-enables itself, and then reach addComplaint.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addComplaint();
      }
    });
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RefreshLayout.class);
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmpty'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragComplaintsList target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_complaints = null;
    target.btn_add = null;
    target.rl_content = null;
    target.llEmpty = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
