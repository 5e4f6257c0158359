package net.melvelin.coproject.component;

import android.text.TextUtils;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * The account's customer-service profile (chat nickname and avatar) from /manager/info/.
 */
public class UserManagerBean extends ModelBean {

    private String managerNick;
    private String managerAvatar;

    public String getManagerNick() {
        return managerNick;
    }

    public String getManagerAvatar() {
        return managerAvatar;
    }

    /**
     * 客服资料是否已设置: both avatar and nickname are set.
     */
    public boolean isUpdated() {
        return !TextUtils.isEmpty(managerAvatar) && !TextUtils.isEmpty(managerNick);
    }
}
