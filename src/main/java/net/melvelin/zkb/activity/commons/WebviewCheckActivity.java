/*
 * Shows a web page in a swipe-back screen whose action-bar title follows the loaded page. Jump
 * passes a title and URL as extras, and onCreate shows that title and builds the web view through
 * setWebView. The page callbacks share the NET_ERROR flag: onPageStarted clears it and shows the
 * progress layout, and onPageError sets it. onPageFinished hides the progress and then shows
 * either the page with its title or the no-network layout. The back key and the home arrow step
 * back through web history before leaving, and a close item appears once there is history.
 */
package net.melvelin.zkb.activity.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class WebviewCheckActivity extends BaseActivity {

    /**
     * Set by onPageError for the current load and cleared when the next one starts.
     */
    private boolean NET_ERROR = false;

    /**
     * Title and URL travel as the "TITLE" and "URL" extras that onCreate reads back.
     */
    public static void Jump(Activity activity, String title, String contentUrl){

        Intent intent = new Intent(activity, WebviewCheckActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", contentUrl);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_third_link);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The white back icon is applied only above API level 19; older versions keep the default
        // indicator.
        if(android.os.Build.VERSION.SDK_INT > 19){
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back_white);
        }
        setSwipeBackEnable(true);

        Bundle bundle = getIntent().getExtras();

        // Missing extras fall back to a placeholder loading title and about:blank.
        setTitle(bundle.getString("TITLE", "页面加载中.."));
        setWebView(bundle.getString("URL", "about:blank"), false);
    }

    private final int MENU_GROUP_ID = 100;
    private final int MENU_ITEM_CLOSE = 1001;

    private Menu Menus;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(MENU_GROUP_ID, MENU_ITEM_CLOSE, 0, "关闭").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Added but hidden; checkCloseMenu reveals it once the web view has back history.
        menu.findItem(MENU_ITEM_CLOSE).setVisible(false);

        // Kept for checkCloseMenu; until the menu is created this is null and the toggle is
        // skipped.
        this.Menus = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow mirrors the back key in onKeyDown: step back one page when possible,
        // otherwise close.
        if (item.getItemId() == android.R.id.home) {

            if(null != bodyWebView && bodyWebView.canGoBack()){
                bodyWebView.pageBack(false);
            }else{
                finish();
            }

            return true;
        }

        if(item.getItemId() == MENU_ITEM_CLOSE){

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setWebView(String contentUrl, boolean isLocal) {

        bodyWebView = bodyWebViewComponent.create(this, contentUrl, isLocal);
        bodyWebView.setBlockKeyBack(false);

        findViewById(R.id.rl_third_link_parent).setVisibility(View.VISIBLE);
        ((ViewGroup) findViewById(R.id.rl_third_link_parent)).addView(bodyWebView);
    }

    @Override
    public void onPageStarted(final String title, final String url) {

        // Clearing here keeps an error from an earlier load from hiding a later successful page.
        NET_ERROR = false;
        showLoadingDialog(true);
    }

    @Override
    public void onPageFinished(final String title, final String url) {

        showLoadingDialog(false);

        // The outcome is decided 200 ms later on the UI thread handler, from whatever NET_ERROR
        // holds at that point, including an error flagged during the delay.
        NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!NET_ERROR) {

                    setTitle(title);

                    // With history the close item appears, giving one tap to leave instead of
                    // stepping back page by page.
                    checkCloseMenu(bodyWebView.canGoBack());

                    findViewById(R.id.rl_third_link_parent).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_third_link_parent_no_network).setVisibility(View.GONE);
                }else{

                    setTitle("网页无法打开");

                    findViewById(R.id.rl_third_link_parent).setVisibility(View.GONE);
                    findViewById(R.id.rl_third_link_parent_no_network).setVisibility(View.VISIBLE);
                }
            }
        } , 200);
    }

    @Override
    public void onPageError(int errorCode) {

        NET_ERROR = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed only while history exists; otherwise the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != bodyWebView && bodyWebView.canGoBack()) {

            bodyWebView.pageBack(false);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setTitle (String titleText) {

        SpannableString span = new SpannableString(titleText);

        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new TypefaceSpan("serif"), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // With dip set to true, 18 is in density-independent pixels, so the title scales with
        // screen density.
        span.setSpan(new AbsoluteSizeSpan(18, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(span);
    }

    private void checkCloseMenu(boolean canGoBack){

        if(this.Menus != null){
            this.Menus.findItem(MENU_ITEM_CLOSE).setVisible(canGoBack);
        }
    }

    private void showLoadingDialog(boolean visible){

        // INVISIBLE keeps the progress layout's space, unlike GONE.
        findViewById(R.id.mLayoutProgress).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
