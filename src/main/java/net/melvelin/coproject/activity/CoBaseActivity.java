/*
 * Base activity with swipe-back behaviour whose page-event hooks only pass the URL or error code
 * to L.i. Its helpers queue work on the handler returned by BaseApplication.getUIThreadHandler().
 */
package net.melvelin.coproject.activity;

import me.majiajie.swipeback.SwipeBackActivity;

import net.melvelin.baselibrary.BaseApplication;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.T;

public class CoBaseActivity extends SwipeBackActivity {

    public CoBaseActivity() {

    }

    public void onPageStarted(String title, String url) {
        L.i("BaseActivity 页面开始加载:  " + url);
    }

    public void onPageFinished(String title, String url) {
        L.i("BaseActivity 页面加载完毕:  " + url);
    }

    public void onPageError(int errorCode) {
        L.i("BaseActivity 界面加载错误:  " + errorCode);
    }


    public void postDelay(Runnable runnable, long delayTime) {
        BaseApplication.getUIThreadHandler().postDelayed(runnable, delayTime);
    }

    /**
     * Posting with zero delay hands T.s to that handler's queue instead of running it inline on
     * the caller's thread.
     */
    public void t(final String msg) {
        postDelay(new Runnable() {
            @Override
            public void run() {
                T.s(msg);
            }
        },0);
    }
}
