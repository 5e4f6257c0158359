package net.melvelin.zkb.component.dialog;

import android.support.v7.app.AlertDialog;

import net.melvelin.zkb.activity.base.BaseActivity;

/**
 * 升级提示对话框
 */
public class UpgradeDialog {

    /**
     * setTitle / setMessage / setNegativeButton / setPositiveButton / create 与 AlertDialog.Builder 相同
     */
    public static class Builder extends AlertDialog.Builder {

        public Builder(BaseActivity activity) {
            super(activity);
        }
    }
}
