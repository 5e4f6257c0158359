/*
 * Runs the merchant home screen: three tabs over a pager holding home, orders and mine fragments.
 * onCreate first sets up the pager, then builds the fragment list and adapter in setupPagers, then
 * attaches the tab bar to that pager in setupTabs. Swiping between pages is turned off, so the tab
 * bar is the way to change pages. The back key is taken over: the app exits only when back is
 * pressed twice within two seconds.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.tabpager.TabViewPager;

public class IndexMerActivity extends BaseActivity {

    JPTabBar tabView;
    TabViewPager pagerView;

    /**
     * Puts the string under the "Data" extra and starts this activity from the given context.
     */
    public static void Jump(Context context, String data) {
        Intent targetIntent = new Intent(context, IndexMerActivity.class);
        targetIntent.putExtra("Data", data);
        context.startActivity(targetIntent);
    }

    /**
     * JPTabBar reads these three annotated arrays for tab titles and icons. Each array's order
     * must match the fragment order in setupPagers, so index 1 is always the orders tab.
     */
    @Titles
    private static final String[] mTitles = {"首页", "订单", "我的"};
    @NorIcons
    private static final int[] mNormalIcons = {R.mipmap.ic_tab_mer_home_normal, R.mipmap.ic_tab_mer_orders_normal, R.mipmap.ic_tab_mer_mine_normal};
    @SeleIcons
    private static final int[] mSeleIcons = {R.mipmap.ic_tab_mer_home_pressed, R.mipmap.ic_tab_mer_orders_pressed, R.mipmap.ic_tab_mer_mine_pressed};


    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press
     * differ from now by the whole epoch time, so the first press can never exit.
     */
    private long FIRST_KEYBACK_TIMESTAMP = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(R.color.colorHeader);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_index_normal);

        this.tabView = (JPTabBar) findViewById(R.id.tab_layout);
        this.pagerView = (TabViewPager) findViewById(R.id.pager_layout);
        // A limit of 5 is above the page count minus one (3 - 1 = 2), so all three fragments stay
        // alive while the user switches tabs.
        this.pagerView.setOffscreenPageLimit(5);
        this.pagerView.setScrollble(false);

        bindReceiver();

        setupPagers();
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        unbindReceiver();
        super.onDestroy();
    }

    private void setupPagers() {
        final List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new MerTabHomeFragment());
        fragments.add(new MerTabOrdersFragment());
        fragments.add(new MerTabMineFragment());

        // The adapter returns the prebuilt instances from the list, so each tab keeps the same
        // fragment object and no new one is made per lookup.
        this.pagerView.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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
        this.pagerView.setVisibility(View.VISIBLE);
        this.tabView.setVisibility(View.VISIBLE);
        this.tabView.setSelectedColor(ContextCompat.getColor(this, R.color.colorAccent));
        this.tabView.setNormalColor(ContextCompat.getColor(this, R.color.colorMiddGray));
        // Runs after setupPagers, so the pager already has its adapter when the tab bar is bound
        // to it.
        this.tabView.setContainer(this.pagerView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final long THIS_KEYBACK_TIMESTAMP = new Date().getTime();
            // Example: a toast press at 10,000 ms and a next press at 11,500 ms differ by 1,500 <
            // 2000, so the app exits. A next press at 12,500 ms only shows the toast again and
            // resets the timestamp.
            if (THIS_KEYBACK_TIMESTAMP - FIRST_KEYBACK_TIMESTAMP < 2000L) {
                getNaApplication().getActivityManager().exitApp(IndexMerActivity.this);
            } else {
                Toast.makeText(IndexMerActivity.this, "再次点击返回退出应用", Toast.LENGTH_SHORT).show();
                FIRST_KEYBACK_TIMESTAMP = THIS_KEYBACK_TIMESTAMP;
            }
            // Returning true for back in both branches keeps the default back handling from
            // finishing the activity.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    private void bindReceiver() {

    }

    private void unbindReceiver() {

    }
}
