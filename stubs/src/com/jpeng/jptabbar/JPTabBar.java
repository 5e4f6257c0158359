// Stand-in for JPTabBar (com.jpeng.jptabbar.JPTabBar): a bottom tab bar that builds its tabs from
// the @Titles, @SeleIcons and @NorIcons static fields of the activity hosting it, drives the
// ViewPager given to setContainer and follows its page changes, and shows a badge per tab.
package com.jpeng.jptabbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.lang.reflect.Field;

public class JPTabBar extends LinearLayout {

    private String[] titles = new String[0];
    private int[] seleIcons;
    private int[] norIcons;
    private ImageView[] icons;
    private TextView[] texts;
    private TextView[] badges;
    private int selectedColor = Color.BLACK;
    private int normalColor = Color.GRAY;
    private int selected;
    private ViewPager pager;

    public JPTabBar(Context context) {
        this(context, null);
    }

    /**
     * Unlike JPTabBar, which takes tab colours and sizes from XML attributes, attrs go only to
     * LinearLayout here: icons are a fixed 24dp, titles 11sp, and text is black for the selected
     * tab and grey otherwise until the setters change it.
     */
    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context host = context;
        while (!(host instanceof Activity) && host instanceof ContextWrapper) {
            host = ((ContextWrapper) host).getBaseContext();
        }
        if (host instanceof Activity) {
            readTabs(host.getClass());
        }
        float dp = getResources().getDisplayMetrics().density;
        icons = new ImageView[titles.length];
        texts = new TextView[titles.length];
        badges = new TextView[titles.length];
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setSelectTab(index));
            FrameLayout iconBox = new FrameLayout(context);
            icons[i] = new ImageView(context);
            iconBox.addView(icons[i], new FrameLayout.LayoutParams((int) (24 * dp), (int) (24 * dp), Gravity.CENTER));
            badges[i] = new TextView(context);
            badges[i].setTextColor(Color.WHITE);
            badges[i].setTextSize(9);
            badges[i].setGravity(Gravity.CENTER);
            badges[i].setMinWidth((int) (16 * dp));
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.RED);
            dot.setCornerRadius(8 * dp);
            badges[i].setBackground(dot);
            badges[i].setVisibility(GONE);
            iconBox.addView(badges[i], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (16 * dp), Gravity.TOP | Gravity.END));
            tab.addView(iconBox, new LayoutParams((int) (40 * dp), (int) (28 * dp)));
            texts[i] = new TextView(context);
            texts[i].setText(titles[i]);
            texts[i].setTextSize(11);
            tab.addView(texts[i]);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelected();
    }

    /** Reads the annotated static arrays of the host activity. */
    private void readTabs(Class<?> activityClass) {
        try {
            for (Field field : activityClass.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(Titles.class)) {
                    titles = (String[]) field.get(null);
                } else if (field.isAnnotationPresent(SeleIcons.class)) {
                    seleIcons = (int[]) field.get(null);
                } else if (field.isAnnotationPresent(NorIcons.class)) {
                    norIcons = (int[]) field.get(null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showSelected() {
        for (int i = 0; i < titles.length; i++) {
            int[] set = i == selected ? seleIcons : norIcons;
            if (set != null) {
                icons[i].setImageResource(set[i]);
            }
            texts[i].setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        showSelected();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        showSelected();
    }

    /** Tab and pager move together: a tab click turns the pager, a page change selects the tab. */
    public void setContainer(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                showSelected();
            }
        });
        setSelectTab(pager.getCurrentItem());
    }

    public void setSelectTab(int index) {
        selected = index;
        showSelected();
        if (pager != null) {
            pager.setCurrentItem(index, false);
        }
    }

    public void showBadge(int index, String text) {
        badges[index].setText(text);
        badges[index].setVisibility(VISIBLE);
    }

    public void hideBadge(int index) {
        badges[index].setVisibility(GONE);
    }
}
