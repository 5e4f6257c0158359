/*
 * Binds the three views of FragFeedList from an inflated layout and clears them again. The
 * constructor looks each id up as a required view of the given type and fails if it is missing or
 * of the wrong type. unbind nulls the fields and the stored target, so a second unbind throws
 * IllegalStateException.
 */
package net.melvelin.zkb.activity.fragments.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import net.melvelin.zkb.R;

public class FragFeedList_ViewBinding implements Unbinder {
  private FragFeedList target;

  @UiThread
  public FragFeedList_ViewBinding(FragFeedList target, View source) {
    this.target = target;

    target.lv_feeds = Utils.findRequiredViewAsType(source, R.id.lv_feeds, "field 'lv_feeds'", RecyclerView.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RefreshLayout.class);
    target.ll_nodata = Utils.findRequiredViewAsType(source, R.id.ll_nodata, "field 'll_nodata'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragFeedList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above rejects any later call.
    this.target = null;

    target.lv_feeds = null;
    target.rl_content = null;
    target.ll_nodata = null;
  }
}
