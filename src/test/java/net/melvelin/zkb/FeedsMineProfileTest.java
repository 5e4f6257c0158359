/*
 * Tests the profile editor in both of its hosts: ChatSettingsFragment inside MainBusiActivity,
 * opened from the mine tab, and ChatSettingsActivity, opened as the order detail opens it. The
 * first test answers the image picker by registering PNG bytes under a content URI and returning
 * that URI as the activity result. It then retries the confirm button until the upload is
 * accepted, and checks the manager record saved in the application. The second test checks that an
 * empty nickname blocks the save and that tapping the background closes the panel.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.loginAs;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.startNext;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.melvelin.coproject.component.UserManagerBean;
import net.melvelin.zkb.activity.ChatSettingsActivity;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.mine.ChatSettingsFragment;
import net.melvelin.zkb.component.nim.NimManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile (个人信息): the manager's avatar and nickname, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedsMineProfileTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        NimManage.logOut(); // the IM session belongs to the process: none is carried into the next test
        settle();
    }

    /**
     * Toasts are reset before the click, so the asserted text can only come from this click and
     * not from an earlier toast.
     */
    private static void confirmShows(Activity screen, String toast) {
        ShadowToast.reset();
        screen.findViewById(R.id.mBtnConfirm).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMineTabProfileUploadsTheAvatarAndSavesTheNickname() throws Exception {
        loginAs("13900009001"); // a new account: no nickname, no avatar yet
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((com.jpeng.jptabbar.JPTabBar) index.findViewById(R.id.tab_layout)).setSelectTab(3);
        index.findViewById(R.id.mLayoutChatSettings).performClick();
        Intent intent = nextStarted(MainBusiActivity.class);
        // The CLASS extra names the fragment that MainBusiActivity will host.
        assertEquals(ChatSettingsFragment.class, intent.getSerializableExtra("CLASS"));
        MainBusiActivity profile = Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
        // Confirm is tried only after the manager record has loaded; with no avatar yet, it must
        // stop at the upload prompt.
        waitFor(() -> profile.getNaApplication().getCurrentUserManager() != null);
        confirmShows(profile, "请上传头像");

        profile.findViewById(R.id.mImgChatIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 从相册选择
        // Consumes the picker intent that the second dialog item started; the same intent is
        // passed back in receiveResult so the result matches the request.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 60x40 RGB image is encoded to PNG in memory, so the app reads real image bytes
        // from the registered URI.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/9001");
        shadowOf(app().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        ((EditText) profile.findViewById(R.id.mEdtChatNickname)).setText("陈设计");
        // The upload runs in the background, so each retry resets the toasts and taps confirm
        // again; the loop ends on the first tap that gets past the avatar check.
        waitFor(() -> {
            ShadowToast.reset();
            profile.findViewById(R.id.mBtnConfirm).performClick();
            return !"请上传头像".equals(ShadowToast.getTextOfLatestToast()); // once the upload is back
        });
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(profile::isFinishing);
        // The nickname is polled because the saved manager record in the application is updated
        // after the activity starts finishing.
        waitFor(() -> "陈设计".equals(profile.getNaApplication().getCurrentUserManager().getManagerNick()));
        UserManagerBean saved = profile.getNaApplication().getCurrentUserManager();
        assertTrue(saved.isUpdated());
        // The saved avatar is a URL under the release API host's /files/ path, so the upload reply
        // replaced the local content URI.
        assertTrue(saved.getManagerAvatar().startsWith(app().getString(R.string.api_host_release) + "/files/"));
    }

    @Test
    public void theOrderDetailPanelDoesNotSaveAProfileWithoutANickname() throws Exception {
        loginAs("13800000004");
        // Started from a bare activity; startNext builds the ChatSettingsActivity that Jump asked
        // for.
        ChatSettingsActivity.Jump(Robolectric.buildActivity(Activity.class).setup().get()); // as the order detail does
        ChatSettingsActivity panel = startNext(ChatSettingsActivity.class);
        EditText nickname = panel.findViewById(R.id.mEdtChatNickname);
        // The field is cleared only after the loaded nickname shows, so the empty value is what
        // confirm checks.
        waitFor(() -> "李总".equals(nickname.getText().toString()));

        nickname.setText("");
        confirmShows(panel, "请输入昵称");
        // A rejected save leaves the panel open; only the background tap below finishes it.
        assertFalse(panel.isFinishing());

        panel.findViewById(R.id.mLayoutBackground).performClick();
        assertTrue(panel.isFinishing());
    }
}
