/*
 * Keeps an ordered stack of the app's open activities, newest last, so screens can be closed one
 * at a time or together. Activities are added and removed through addActivity and removeActivity.
 * The pop methods turn a count into a cut-off index and finish every entry above it, while exitApp
 * closes everything and ends the process.
 */
package net.melvelin.zkb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.utils.ResourceUtils;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.utils.FileUtils;

public class NaActivityManager {
    private List<BaseActivity> activities = new ArrayList<>();

    public List<BaseActivity> getActivities() {
        return activities;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes only the top entry: with 5 tracked, the index is 3, so only entry 4 is closed.
     */
    public void popActivity() {
        popToActivity(activities.size() - 2);
    }

    public void popActivity(int count) {
        popToActivity(activities.size() - (1 + count));
    }

    /**
     * Keeps entries 0 to index and finishes the rest. An empty list, a negative index, or an index
     * at or past the top leaves everything open.
     */
    public void popToActivity(int index) {
        if (activities.size() <= 0) return;
        if (index <= -1) return;
        if (index >= activities.size() - 1) return;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (i > index) {
                BaseActivity activity = activities.get(i);
                removeActivity(activity);
                activity.finish();
            }
        }
    }

    public void clearBackgroundActivity() {
        NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // walk backwards so removals don't shift the entries still to visit; the top one stays
                for (int i = activities.size() - 2; i >= 0; i--) {
                    BaseActivity activity = activities.get(i);
                    removeActivity(activity);
                    activity.finish();
                }
            }
        }, 400);
    }

    public void exitApp() {
        exitApp(null);
    }

    /**
     * Deletes the temp directory first, then finishes every tracked activity except curActivity,
     * then curActivity itself, and finally exits the process.
     */
    public void exitApp(BaseActivity curActivity) {
        FileUtils.deleteDir(new File(ResourceUtils.getTempDirectory(curActivity)));

        for (int i = activities.size() - 1; i >= 0; i--) {
            BaseActivity temp = activities.get(i);

            if (curActivity == null || curActivity != temp) {
                removeActivity(temp);
                temp.finish();
            }
        }

        if (curActivity != null) {
            curActivity.finish();
        }

        System.exit(0);
    }
}
