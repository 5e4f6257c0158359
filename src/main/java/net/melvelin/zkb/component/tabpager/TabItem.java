/*
 * Draws one bottom-tab entry for the pagerbottomtabstrip library as an icon and a title.
 * initialize stores the two drawables and two text colors for the unselected and selected states,
 * and setChecked swaps between them whenever the strip changes selection. The setters only change
 * the stored values, so a change shows the next time setChecked runs.
 */
package net.melvelin.zkb.component.tabpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import net.melvelin.zkb.R;

public class TabItem extends BaseTabItem {
    private ImageView mIcon;
    private TextView mTitle;

    //标题
    private String title;
    //默认字体颜色
    private int defaultTextColor;
    //被选中是的字体颜色
    private int selectedTextColor;
    //默认图标
    private Drawable defaultDrawable = null;
    //被选中时的图标
    private Drawable selectedDrawable = null;

    public TabItem(@NonNull Context context) {
        this(context, null);
    }

    public TabItem(@NonNull Context context, @Nullable AttributeSet atts) {
        this(context, atts, 0);
    }

    public TabItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this view itself, so the icon and title are found directly on
        // it below.
        LayoutInflater.from(context).inflate(R.layout.layout_tab_pager_item, this, true);

        mIcon = (ImageView) findViewById(R.id.tab_pager_icon);
        mTitle = (TextView) findViewById(R.id.tab_pager_title);
    }

    /**
     * Call before the item is shown; it paints the unselected state and returns this for chaining.
     * For example, new TabItem(ctx).initialize("Home", a, b, gray, blue) starts with icon a and
     * gray text.
     */
    public TabItem initialize(String title, Drawable defaultDrawable, Drawable selectedDrawable, int defaultTextColor, int selectedTextColor) {
        this.title = title;
        this.defaultDrawable = defaultDrawable;
        this.selectedDrawable = selectedDrawable;
        this.defaultTextColor = defaultTextColor;
        this.selectedTextColor = selectedTextColor;

        mIcon.setImageDrawable(this.defaultDrawable);
        mTitle.setTextColor(this.defaultTextColor);
        mTitle.setText(this.title);

        return this;
    }

    /**
     * 是否选中
     */
    @Override
    public void setChecked(boolean checked) {
        // Before initialize, both drawables are null and both colors are 0, so the icon clears and
        // the text becomes fully transparent.
        mIcon.setImageDrawable(checked ? selectedDrawable : defaultDrawable);
        mTitle.setTextColor(checked ? selectedTextColor : defaultTextColor);
    }

    @Override
    public String getTitle() {
        // An empty or null title falls back to "标签".
        return TextUtils.isEmpty(title) ? "标签" : title;
    }


    /**
     * 消息数量提示，未使用
     */
    @Override
    public void setMessageNumber(int num) {

    }

    /**
     * 消息提示，未使用
     */
    @Override
    public void setHasMessage(boolean hasMessage) {

    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    /**
     * Takes effect on the next setChecked call; the text shown now is not repainted.
     */
    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public Drawable getDefaultDrawable() {
        return defaultDrawable;
    }

    /**
     * Like the color setters, the new drawable is only used on the next setChecked call.
     */
    public void setDefaultDrawable(Drawable defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public Drawable getSelectedDrawable() {
        return selectedDrawable;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }
}
