/*
 * Shows a fixed consumed-coupon layout. When it appears, it clears the coupon-showing screens from
 * the activity list kept by NaApplication's activity manager, then announces the consumption with
 * the RECEIVER_COUPON_CONSUMED broadcast.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.ShowCouponActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.utils.ReceiverUtils;

public class CouponConsumedFragment extends BaseFragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_coupon_consumed, container,
                false);
        return rootView;
    }

    /**
     * 根据当前Activity（消耗方），找到上一级Activity（提供方），结束掉其，并通知提供方，来结束掉后面的Activity
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The value this returns is not used; the list below comes from the static
        // getActivityManager.
        getBaseActivity().getNaApplication();
        // Positions are counted from the end of this list, so its order decides which activities
        // get finished.
        List<BaseActivity> activities = NaApplication.getActivityManager().getActivities();
        // Nothing happens unless the activity second from the end of the list is a
        // ShowCouponActivity. Then it and the one before it, if any, are finished before
        // RECEIVER_COUPON_CONSUMED is sent.
        if(activities.size() > 1 && activities.get(activities.size() -2) instanceof ShowCouponActivity){
            // Example: with the list A, B, C, D, E, where D is a ShowCouponActivity, D and C are
            // finished and A, B and E remain; with only D and E, just D is finished.
            activities.get(activities.size() -2).finish();
            if(activities.size() > 2)
                activities.get(activities.size() -3).finish();

            ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_COUPON_CONSUMED", "onConsumed", null);
        }
    }
}
