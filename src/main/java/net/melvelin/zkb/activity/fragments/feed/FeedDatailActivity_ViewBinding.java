/*
 * Binds the activity's layout views to its fields by id, routes clicks on the play icon and the
 * status image to changeStatue and on the full-screen button to changeOrientation, and keeps those
 * three clicked views so unbind can detach their listeners. unbind nulls every bound field and
 * refuses to run twice.
 */
package net.melvelin.zkb.activity.fragments.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.melvelin.zkb.R;

public class FeedDatailActivity_ViewBinding implements Unbinder {
  private FeedDatailActivity target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View view2131296491;

  private View view2131296515;

  private View view2131296501;

  /**
   * Uses the window's decor view as the root, so ids are looked up across the whole activity
   * layout.
   */
  @UiThread
  public FeedDatailActivity_ViewBinding(FeedDatailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedDatailActivity_ViewBinding(final FeedDatailActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw an exception naming the field when the id is missing or the view has
    // another type.
    target.mSurfaceViewContainer = Utils.findRequiredViewAsType(source, R.id.mSurfaceViewContainer, "field 'mSurfaceViewContainer'", RelativeLayout.class);
    target.imgBg = Utils.findRequiredViewAsType(source, R.id.imgBg, "field 'imgBg'", ImageView.class);
    target.llControl = Utils.findRequiredViewAsType(source, R.id.ll_control, "field 'llControl'", LinearLayout.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_total_time, "field 'tvTotalTime'", TextView.class);
    // The play icon is both a field and a click target, so it is found untyped, cast, and stored
    // for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_play_icon, "field 'mPlayIcon' and method 'changeStatue'");
    target.mPlayIcon = Utils.castView(view, R.id.iv_play_icon, "field 'mPlayIcon'", ImageView.class);
    view2131296515 = view;
    // The debouncing listener drops further clicks that arrive before the first one is handled, so
    // a double tap toggles once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeStatue();
      }
    });
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.mBtnBack, "field 'mBtnBack'", ImageView.class);
    target.mMorebtn = Utils.findRequiredViewAsType(source, R.id.mMorebtn, "field 'mMorebtn'", ImageView.class);
    // The status image also calls changeStatue, so both views share one toggle.
    view = Utils.findRequiredView(source, R.id.img_status, "field 'mImageStatus' and method 'changeStatue'");
    target.mImageStatus = Utils.castView(view, R.id.img_status, "field 'mImageStatus'", ImageView.class);
    view2131296501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeStatue();
      }
    });
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.video_textureview, "field 'mTextureView'", TextureView.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.mDelete, "field 'mDeleteBtn'", ImageView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.img_icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'img_icon'", ImageView.class);
    target.tv_author = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tv_author'", TextView.class);
    // The full-screen button gets a listener but no field, since the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.img_full_screen, "method 'changeOrientation'");
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeOrientation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedDatailActivity target = this.target;
    // A second unbind throws instead of quietly succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurfaceViewContainer = null;
    target.imgBg = null;
    target.llControl = null;
    target.tvCurrentTime = null;
    target.tvTotalTime = null;
    target.mPlayIcon = null;
    target.mBtnBack = null;
    target.mMorebtn = null;
    target.mImageStatus = null;
    target.mTextureView = null;
    target.mDeleteBtn = null;
    target.seekbar = null;
    target.img_icon = null;
    target.tv_author = null;

    // Listeners are removed so the views no longer hold the activity through them.
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296501.setOnClickListener(null);
    view2131296501 = null;
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
  }
}
