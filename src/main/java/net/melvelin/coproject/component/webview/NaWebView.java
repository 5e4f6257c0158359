/*
 * WebView that keeps its own stack of loaded URLs, which loadUrl feeds and pageBack and canGoBack
 * read instead of WebView history. While blocking is on, it also swallows the back key. Its touch
 * handling tells the parent whether to leave touches alone, so the page keeps scrolling until it
 * reaches its top or bottom edge.
 */
package net.melvelin.coproject.component.webview;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Stack;

public class NaWebView extends WebView {

    /**
     * Holds distinct URLs only. Its first element is the page NaWebChromeClient uses to decide
     * same-origin prompts.
     */
    private Stack<String> UrlStack = new Stack<String>();
    private boolean BlockKeyBack = true, ScrollEnable = true;
    PointF PointCurrent = new PointF();

    public NaWebView(Context context) {
        super(context);
    }

    public Stack<String> getUrlStack() {
        return UrlStack;
    }

    public void pushUrl(String url) {
        if (this.shouldPushToStack(url)) {
            UrlStack.push(url);
        }
    }

    public void setBlockKeyBack(boolean blockKeyBack) {
        BlockKeyBack = blockKeyBack;
    }

    public String popUrl() {
        if (!UrlStack.empty()) {
            return UrlStack.pop();
        }
        return null;
    }

    /**
     * Pops the current URL first. With reload, the new top is loaded again but not re-pushed,
     * because it is still on the stack; if the stack is empty, nothing loads.
     */
    public void pageBack(boolean reload) {
        popUrl();
        if (reload) {
            if (!UrlStack.empty()) loadUrl(UrlStack.peek());
        } else {
            goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        if (UrlStack != null && UrlStack.size() > 1) {
            return true;
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        pushUrl(url);
        super.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, meaning consumed, for the back key while BlockKeyBack is set, and false
        // otherwise, without calling super.
        return KeyEvent.KEYCODE_BACK == keyCode && BlockKeyBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float yt = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 拦击 touch 事件
                ScrollEnable = true;
                PointCurrent.x = event.getX();
                PointCurrent.y = event.getY();
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                ScrollEnable = false;
                break;
            // Compares the newest pointer's y with the ACTION_DOWN y. At the bottom, only a finger
            // moving down keeps the parent out; at the top, only a finger moving up does. Mid-page
            // the flag keeps its ACTION_DOWN value.
            case MotionEvent.ACTION_MOVE:
                yt = event.getY(event.getPointerCount() - 1);
                if (this.isBottom()) ScrollEnable = false;
                if (this.isBottom() && PointCurrent.y - yt < 0) ScrollEnable = true;
                if (this.isTop()) ScrollEnable = false;
                if (this.isTop() && PointCurrent.y - yt > 0) ScrollEnable = true;
                this.getParent().requestDisallowInterceptTouchEvent(ScrollEnable);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isBottom() {
        return this.getContentHeight() * this.getScale() - (this.getHeight() + this.getScrollY()) < 1;
    }

    public boolean isTop() {
        return this.getScrollY() == 0;
    }

    private boolean shouldPushToStack(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (UrlStack.contains(url)) {
            return false;
        }
        if (url.startsWith("javascript:")) {
            return false;
        }
        if (url.contains("PRIZE_JUMP")) {
            return false;
        }
        return true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims every touch for this view before any child sees it.
        return true;
    }


}
