// Stand-in for SwipeBack (me.majiajie.swipeback.SwipeBackActivity): an AppCompat activity that a
// swipe to the right, started at the left edge, closes while swipe-back is enabled.
package me.majiajie.swipeback;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends AppCompatActivity {

    private boolean swipeBackEnable = true;
    private float downX = -1;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int width = getWindow().getDecorView().getWidth();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = swipeBackEnable && ev.getX() < width / 20f ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0 && ev.getX() - downX > width / 3f) {
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
