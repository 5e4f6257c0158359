/*
 * Adds one title-bar button to one-to-one chat screens. The button opens CustomerInfoFragment in
 * MainBusiActivity for the session's id.
 */
package net.melvelin.zkb.component.nim;

import android.content.Context;
import android.view.View;

import com.netease.nim.uikit.api.model.session.SessionCustomization;

import java.util.ArrayList;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.order.CustomerInfoFragment;

public class NimP2PSessionCustomization  extends SessionCustomization{
    public NimP2PSessionCustomization() {
        // 定制顶部操作栏的图标，点击打开客户信息
        SessionCustomization.OptionsButton titleRightButton = new SessionCustomization.OptionsButton() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                // The session id is handed to the fragment as its data; the click does nothing if
                // C.isEmpty(sessionId) is true.
                if (!C.isEmpty(sessionId)) {
                    MainBusiActivity.Jump(context, CustomerInfoFragment.class, "客户信息", sessionId);
                }
            }
        };
        titleRightButton.iconId = R.mipmap.ic_user_white_01;
        // A new list replaces any buttons set before, so this is the only title-bar button.
        buttons = new ArrayList<>();
        buttons.add(titleRightButton);
    }
}
