/*
 * Shows any BaseFragment class the caller names, under an action bar styled from intent extras.
 * Every Jump overload fills in defaults and ends in the nine-argument version, which writes the
 * extras; onCreate reads them back. onCreate then hides or styles the action bar, creates the
 * fragment by reflection, and places it in rl_body. Both the back key and the up arrow are offered
 * to the first managed fragment's onKeyBack before the default handling runs.
 */
package net.melvelin.zkb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.base.BaseFragment;

public class MainBusiActivity extends BaseActivity {

    /**
     * Uses an empty dataId and a shown header.
     */
    public static void Jump(Context context, Class thisClass, String title, String data){
        MainBusiActivity.Jump(context, thisClass, title, "", data);
    }
    public static void Jump(Context context, Class thisClass, String title, String dataId, String data){
        MainBusiActivity.Jump(context, thisClass, title, dataId, data, true);
    }

    /**
     * Uses an empty dataId, the default header color, white title text and the white back icon.
     */
    public static void Jump(Context context, Class thisClass, String title, String data, boolean showHeader){
        MainBusiActivity.Jump(context, thisClass, title, "", data, showHeader, R.color.colorHeader, R.color.colorWhite, R.mipmap.ic_back_white);
    }

    public static void Jump(Context context, Class thisClass, String title, String dataId, String data, boolean showHeader){
        MainBusiActivity.Jump(context, thisClass, title, dataId, data, showHeader, R.color.colorHeader, R.color.colorWhite, R.mipmap.ic_back_white);
    }

    /**
     * Here the header is always shown, and the title color defaults to colorHeader.
     */
    public static void Jump(Context context, Class thisClass, String title, String dataId, String data, int headerColor){
        MainBusiActivity.Jump(context, thisClass, title, dataId, data, true, headerColor, R.color.colorHeader, R.mipmap.ic_back_white);
    }
    public static void Jump(Context context, Class thisClass, String title, String dataId, String data, int headerColor, int titleColor){
        MainBusiActivity.Jump(context, thisClass, title, dataId, data, true, headerColor, titleColor, R.mipmap.ic_back_white);
    }

    /**
     * The extra keys must match the ones onCreate reads. The Class object travels as a
     * Serializable extra.
     */
    public static void Jump(Context context, Class thisClass, String title, String dataId, String data, boolean showHeader, int headerColor, int titleColor, int backIcon){
        Intent intent = new Intent(context , MainBusiActivity.class);
        intent.putExtra("CLASS", thisClass);
        intent.putExtra("TITLE", title);
        intent.putExtra("DATA", data);
        intent.putExtra("DATAID", dataId);
        intent.putExtra("ACTIONBAR", showHeader);
        intent.putExtra("ACTIONBAR_BACK_ICON", backIcon);
        intent.putExtra("ACTIONBAR_BACK_COLOR", headerColor);
        intent.putExtra("ACTIONBAR_TITLE_COLOR", titleColor);
        // Started from the Application context (logout) it needs a task of its own.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Set in onCreate and replaceable through the setter. processKeyback does not read it; it asks
     * the fragment manager instead.
     */
    BaseFragment currentFragment;

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(BaseFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        Bundle bundle = getIntent().getExtras();

        // Every Jump overload sets these extras, so the defaults apply only to intents built some
        // other way.
        int backIcon = bundle.getInt("ACTIONBAR_BACK_ICON", R.mipmap.ic_back_black);
        int headerColor = bundle.getInt("ACTIONBAR_BACK_COLOR", R.color.colorWhite);
        int titleColor = bundle.getInt("ACTIONBAR_TITLE_COLOR", R.color.colorBlack);

        setTitle(bundle.getString("TITLE"), titleColor);

        boolean showHeader = bundle.getBoolean("ACTIONBAR", true);

        // When the header is hidden, the status bar takes titleColor. Swipe-back is turned off in
        // both branches.
        if(!showHeader){
            getSupportActionBar().hide();
            setSwipeBackEnable(false);
            setStatusColor(titleColor);
        }else{
            setSwipeBackEnable(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(backIcon);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, headerColor)));
            setStatusColor(headerColor);
        }


        try {
            FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction ft = manager
                    .beginTransaction();

            // The class needs an accessible no-argument constructor and must be a BaseFragment.
            // Any failure, including a wrong type, shows the exception message and finishes the
            // activity.
            currentFragment = (BaseFragment)(((Class)bundle.get("CLASS")).newInstance());

            ft.replace(R.id.rl_body, currentFragment);

            ft.commit();
        } catch (Exception e) {
            T.s(e.getMessage());
            e.printStackTrace();
            finish();
        }
        checkUpdate(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is consumed only when the fragment handles it; otherwise it falls through
        // to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(processKeyback())
                    return true;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(processKeyback()){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setTitle(String title, int titleColor){
        // The title is drawn at 18dp, bold, in the given color resource, across its whole length.
        SpannableString centerTitle = new SpannableString(title);

        centerTitle.setSpan(new AbsoluteSizeSpan(18, true), 0, centerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centerTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, centerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centerTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, titleColor)), 0, centerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        getSupportActionBar().setTitle(centerTitle);
    }

    private boolean processKeyback() {
        // Only the first fragment in the manager is asked. The result is true only when that
        // fragment is a BaseFragment whose onKeyBack returns true; an empty list gives false.
        return (getSupportFragmentManager().getFragments().size() > 0)
				&& (getSupportFragmentManager().getFragments().get(0) instanceof BaseFragment)
                && ((BaseFragment) getSupportFragmentManager().getFragments().get(0)).onKeyBack();
    }
}
