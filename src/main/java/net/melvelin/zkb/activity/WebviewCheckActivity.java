/*
 * Hosts a web page inside the app, with a styled action-bar title, a hidden close action and a
 * no-network view. Jump passes a title and a URL as extras, and onCreate shows the title and
 * builds the web view through setWebView. The page callbacks share the NET_ERROR flag:
 * onPageStarted clears it and shows the progress layout, onPageError sets it, and onPageFinished
 * reads it 200 ms later to choose between the page and the error view. Both the up button and the
 * back key step back through the web history before they leave the screen.
 */
package net.melvelin.zkb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.log.Logger;

public class WebviewCheckActivity extends BaseActivity {
    private static final Logger log = Logger.getLogger(WebviewCheckActivity.class);

    public static void Jump(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebviewCheckActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        activity.startActivity(intent);
    }

    /**
     * Kept from onCreateOptionsMenu so that the close item can be shown later; it stays null until
     * the menu has been created.
     */
    private Menu Menus;
    private boolean NET_ERROR = false;
    private final int MENU_GROUP_ID = 100;
    private final int MENU_ITEM_CLOSE = 1001;

    public WebviewCheckActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The white back icon is set only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);
        }
        setSwipeBackEnable(true);
        Bundle bundle = getIntent().getExtras();
        // Falls back to a loading title and to about:blank when the extras lack these keys.
        setTitle(bundle.getString("TITLE", "页面加载中.."));
        setWebView(bundle.getString("URL", "about:blank"), false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The close item starts hidden, and checkCloseMenu shows it once the web view can go back.
        // Selecting it finishes the screen at once instead of walking back through the history.
        menu.add(MENU_GROUP_ID, MENU_ITEM_CLOSE, 0, "关闭").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(MENU_ITEM_CLOSE).setVisible(false);
        Menus = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            if (bodyWebView != null && bodyWebView.canGoBack()) {
                bodyWebView.pageBack(false);
            } else {
                finish();
            }
        } else if (item.getItemId() == MENU_ITEM_CLOSE) {
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void setWebView(String url, boolean isLocal) {
        // The created view is stored in the inherited bodyWebView field, which the up-button and
        // back-key handling both read, and is then added to the page container.
        bodyWebView = bodyWebViewComponent.create(this, url, isLocal);
        bodyWebView.setBlockKeyBack(false);
        findViewById(R.id.rl_third_link_parent).setVisibility(View.VISIBLE);
        ((ViewGroup) findViewById(R.id.rl_third_link_parent)).addView(bodyWebView);
    }

    @Override
    public void onPageStarted(String webTitle, String url) {
        // Each load starts without an error; onPageError sets it again for this load.
        NET_ERROR = false;
        showLoadingDialog(true);
    }

    @Override
    public void onPageFinished(final String title, String url) {
        showLoadingDialog(false);
        // Runs 200 ms after the page finishes. NET_ERROR is set by onPageError for this load and
        // cleared when the next one starts.
        NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NET_ERROR) {
                    setTitle(title);
                    // Example: after one link has been followed, canGoBack is true and the close
                    // item appears; on the first page it stays hidden.
                    checkCloseMenu(bodyWebView.canGoBack());
                    findViewById(R.id.rl_third_link_parent).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_third_link_parent_no_network).setVisibility(View.GONE);
                } else {
                    setTitle("网页无法打开");
                    findViewById(R.id.rl_third_link_parent).setVisibility(View.GONE);
                    findViewById(R.id.rl_third_link_parent_no_network).setVisibility(View.VISIBLE);
                }
            }
        }, 200);
    }

    @Override
    public void onPageError(int errorCode) {
        NET_ERROR = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // Same rule as the up button: the back key walks the web history first and falls through
        // to the default handling only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && super.bodyWebView != null && super.bodyWebView.canGoBack()) {
            super.bodyWebView.pageBack(false);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    private void setTitle(String title) {
        // Each of the three spans covers the whole text: white colour, serif face, and size 18
        // with dip set to true, so the size scales with screen density.
        SpannableString ss = new SpannableString(title);
        ss.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TypefaceSpan("serif"), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(18, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(ss);
    }

    private void checkCloseMenu(boolean visible) {
        // The null check covers a page that finishes before the options menu has been created.
        if (Menus != null) {
            Menus.findItem(MENU_ITEM_CLOSE).setVisible(visible);
        }
    }

    private void showLoadingDialog(boolean visible) {
        // INVISIBLE rather than GONE keeps the space of the progress layout reserved while it is
        // hidden.
        findViewById(R.id.mLayoutProgress).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
