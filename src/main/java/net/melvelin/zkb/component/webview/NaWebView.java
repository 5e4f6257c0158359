/*
 * WebView subclass that keeps its own stack of URLs, pushed on each loadUrl call and used by
 * pageBack and canGoBack. The stack skips empty URLs, javascript: URLs, URLs containing PRIZE_JUMP
 * and URLs already present, so each URL appears at most once. The back key is consumed while
 * BlockKeyBack is true. During a drag, the view keeps the gesture from its parent while the page
 * can still scroll that way, and hands it back at the top or bottom edge.
 */
package net.melvelin.zkb.component.webview;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.Stack;

import net.melvelin.zkb.log.Logger;

/**
 * 自定义WebView
 */
public class NaWebView extends WebView {

    /**
     * 日志
     */
    private static final Logger log = Logger.getLogger(NaWebView.class);

    /**
     * 当前 URL 页面栈
     */
    private Stack<String> UrlStack = new Stack<String>();

    /**
     * 是否拦截返回按键
     */
    private boolean BlockKeyBack = true;

    /**
     * 滚动事件
     */
    private boolean ScrollEnable = true;

    /**
     * 滚动位置
     */
    PointF PointCurrent = new PointF();

    //--------------------------------------------  构造函数

    public NaWebView(Context context) {
        super(context);
    }

    //-------------------------------------------  getter/setter

    /**
     * 获取 URL 页面栈
     * @return
     */
    public Stack<String> getUrlStack() {
        // Returns the live stack, not a copy; NaWebChromeClient reads its first element as the
        // origin for prompt checks.
        return UrlStack;
    }

    /**
     * 将 URL 压入栈
     * @param url
     */
    public void pushUrl(String url) {
        if (shouldPushToStack(url)) {
            this.UrlStack.push(url);
        }
    }

    /**
     * 是否拦截返回按键
     * @param blockKeyBack
     */
    public void setBlockKeyBack(boolean blockKeyBack) {
        BlockKeyBack = blockKeyBack;
    }

    /**
     * 弹出一个 URL（当前页）
     * @return
     */
    public String popUrl() {
        return UrlStack.empty() ? null : UrlStack.pop();
    }

    /**
     * 页面返回
     * @param reload    是否重新加载
     */
    public void pageBack(boolean reload) {
        // Popping first makes the previous page the top. With reload, loadUrl does not push it
        // again because it is already on the stack. Without reload, goBack uses WebView's own
        // history, which is kept apart from this stack.
        popUrl();  // 弹出当前页
        if (reload) {
            if (!UrlStack.empty()) {
                NaWebView.this.loadUrl(UrlStack.peek());  //通过peek方法取得栈顶的元素，再通过load来重新载入这个网页。
            }
        } else {
            goBack();
        }
    }

    @Override
    public boolean canGoBack() {
        // True only with two or more entries, i.e. a page below the current one: a stack of [A, B]
        // gives true, [A] gives false.
        return UrlStack != null && UrlStack.size() > 1;
    }

    @Override
    public void loadUrl(String url) {
        pushUrl(url);
        super.loadUrl(url);  //加载；已在栈中的 url 不会重复入栈
    }

    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent keyEvent) {
        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so it does not reach the activity while
                // blocking is on.
                return BlockKeyBack;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;//     true为不要系统给你的手势，   false为接受系统给你的手势
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ScrollEnable = true;
                PointCurrent.x = event.getX();
                PointCurrent.y = event.getY();
                // On touch-down, record the start point and take the gesture from the parent
                // before any scrolling decision is made.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                ScrollEnable = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the Y of the last pointer and compares it with the touch-down Y saved in
                // PointCurrent.
                float currentY = event.getY(event.getPointerCount() - 1);
                if (isBottom()) {
                    ScrollEnable = false;
                }
                // At the bottom, a finger moving down scrolls content back up, so the view keeps
                // the gesture: start 500, now 520 gives 500-520 = -20 < 0.
                if (isBottom() && (PointCurrent.y - currentY < 0)) {
                    ScrollEnable = true;
                }
                if (isTop()) {
                    ScrollEnable = false;
                }
                // The top checks run after the bottom checks, so on a page that is at both top and
                // bottom they decide the result.
                if (isTop() && (PointCurrent.y - currentY > 0)) {
                    ScrollEnable = true;
                }
                // Passing false lets the parent take over the drag once the page can't scroll
                // further that way.
                getParent().requestDisallowInterceptTouchEvent(ScrollEnable);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 判断WebView是否滚动到底
     * @return
     */
    public boolean isBottom(){
        // Content height times scale gives the content's pixel height; less than 1 px left counts
        // as the bottom, e.g. 1000×1.5 = 1500 against height 800 + scrollY 700 = 1500 gives 0.
        return ((this.getContentHeight()*this.getScale()) - (this.getHeight() + this.getScrollY())) < 1.0F;
    }
    /**
     * 判断WebView是否滚动到顶
     * @return
     */
    public boolean isTop(){
        return this.getScrollY() == 0;
    }

    /**
     * 判断是否应该将当前 Url 加入页面栈
     * @param url
     * @return
     */
    private boolean shouldPushToStack(String url) {
        // contains() scans the whole stack, and this check is what keeps each URL on the stack
        // only once.
        return !TextUtils.isEmpty(url) && !this.UrlStack.contains(url) && !url.startsWith("javascript:") && !url.contains("PRIZE_JUMP");
    }

}
