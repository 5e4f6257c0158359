/*
 * Hosts the app's main screen: four fragments in a pager that the user cannot swipe, switched by a
 * tab bar, with an unread-message badge on the last tab and a double back press to exit.
 * setupPagers builds the fragments once and gives them to the pager, and setupTabs then attaches
 * the tab bar to that pager. Two receivers are registered through ReceiverUtils in onCreate and
 * removed in onDestroy. The public on… methods refresh the badge, jump to the third tab, or
 * refresh the orders list. The badge is recomputed on every resume.
 */
package net.melvelin.zkb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;
import com.netease.nim.uikit.common.badger.Badger;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.melvelin.baselibrary.utils.SP;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.feed.FragFeedList;
import net.melvelin.zkb.activity.fragments.home.TabHomeFragment;
import net.melvelin.zkb.activity.fragments.mine.TabMineFragment;
import net.melvelin.zkb.activity.fragments.order.TabOrdersFragment;
import net.melvelin.zkb.component.tabpager.TabViewPager;
import net.melvelin.zkb.utils.ReceiverUtils;

public class IndexActivity extends BaseActivity {

    /**
     * 存储页面容器
     */
    List<Fragment> fragments;

    JPTabBar tabView;
    TabViewPager pagerView;

    /**
     * msgid is stored under "DATA", but this class never reads it.
     */
    public static void Jump(Context context, String msgid){
        Intent in = new Intent(context , IndexActivity.class);
        in.putExtra("DATA", msgid);
        context.startActivity(in);
    }

    /**
     * These three annotated arrays supply the tab bar's titles and icons. They must keep the same
     * length and order as the fragments list; index 3 is the tab that carries the badge.
     */
    @Titles
    private static final String[] mTitles = { "首页", "订单", "大学", "我的" };
    @SeleIcons
    private static final int[] mSeleIcons = { R.mipmap.ic_tab_home_pressed, R.mipmap.ic_tab_orders_pressed,
            R.mipmap.ic_tab_article_pressed, R.mipmap.ic_tab_mine_pressed };
    @NorIcons
    private static final int[] mNormalIcons = { R.mipmap.ic_tab_home_normal, R.mipmap.ic_tab_orders_normal,
            R.mipmap.ic_tab_article_normal, R.mipmap.ic_tab_mine_normal };

    /**
     * Time of the previous back press in milliseconds; 0 means no press yet.
     */
    private long FIRST_KEYBACK_TIMESTAMP = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusColor(R.color.colorBlack);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_index_normal);

        tabView = (JPTabBar) findViewById(R.id.tab_layout);
        pagerView = (TabViewPager) findViewById(R.id.pager_layout);
        // A limit of 5 is more than the four pages, so each fragment stays alive once it has been
        // created.
        pagerView.setOffscreenPageLimit(5);
        // With swiping off, pages change only through the tab bar or setCurrentItem.
        pagerView.setScrollble(false);

        bindReceiver();

        setupPagers();
        setupTabs();

        checkUpdate(false);
    }

    @Override
    protected void onResume() {
        // Recomputed on every resume, so the badge reflects messages that were read on other
        // screens.
        resetUnreadCount();
        super.onResume();
    }

    int unreadCount = 0;
    /**
     * Resets the stored pushUnreadCount and the launcher badge to 0, then reads the total unread
     * count from the IM service. Counts are capped at two digits: 150 shows "99", 7 shows "7", and
     * 0 hides the badge. Any exception is only printed, so the badge keeps its previous state.
     */
    private void resetUnreadCount(){
        try {
            SP.put("pushUnreadCount", 0);
            Badger.updateBadgerCount(0);
            unreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            if(unreadCount == 0){
                tabView.hideBadge(3);
            }else{
                String message = "";
                if(unreadCount > 99){
                    message = "99";
                }else{
                    message = "" + unreadCount;
                }

                tabView.showBadge(3, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public int getUnreadCount(){
        return unreadCount;
    }

    @Override
    protected void onDestroy() {
        unbindReceiver();
        super.onDestroy();
    }

    /**
     * The list is built only when it is null, so a repeated call reuses the same fragment
     * instances. getItem hands those instances to the pager rather than creating new ones.
     */
    private void setupPagers() {
        if(fragments == null){
            fragments = new ArrayList<>();
            fragments.add(new TabHomeFragment());
            fragments.add(new TabOrdersFragment());
            fragments.add(new FragFeedList());
            fragments.add(new TabMineFragment());
        }
        pagerView.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    private void setupTabs() {
        pagerView.setVisibility(View.VISIBLE);
        tabView.setVisibility(View.VISIBLE);

        tabView.setSelectedColor(ContextCompat.getColor(this,R.color.colorAccent));
        tabView.setNormalColor(ContextCompat.getColor(this,R.color.colorMiddGray));
        tabView.setContainer(pagerView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second press within 2000 ms exits the app; otherwise the prompt is shown and the time
        // is recorded. For example, a press at 10000 followed by one at 11500 gives a gap of 1500,
        // so the app exits. A following press at 12500 instead would give a gap of 2500, so the
        // prompt shows again and 12500 is recorded. The key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long SECOND_KEYBACK_TIMESTAMP = new Date().getTime();
            if (SECOND_KEYBACK_TIMESTAMP - FIRST_KEYBACK_TIMESTAMP < 2000) {
                getNaApplication().getActivityManager().exitApp(IndexActivity.this);
                return true;
            } else {
                T.s("再次点击返回退出应用");
                FIRST_KEYBACK_TIMESTAMP = SECOND_KEYBACK_TIMESTAMP;
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void bindReceiver(){
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_IM_MSG_RECEIVED");
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_CHAT_STARTED");
    }

    private void unbindReceiver(){
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_IM_MSG_RECEIVED");
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_CHAT_STARTED");
    }

    public void onImMsgReceived(String msgid){
        resetUnreadCount();
    }

    /**
     * Moves the pager and the tab bar together to index 2, the FragFeedList page, without
     * animation.
     */
    public void onChatStarted(String msgid){
        pagerView.setCurrentItem(2, false);
        tabView.setSelectTab(2);
    }

    public void onOrderListChange(String data){
        // More than two fragments must exist before index 1 is cast to TabOrdersFragment. Any
        // failure is printed and ignored.
        boolean isOk = (fragments != null) & (fragments.size() > 2);
        if(isOk){
            try{
                TabOrdersFragment tabOrdersFragment = (TabOrdersFragment)fragments.get(1);
                tabOrdersFragment.refreshList();

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
