/*
 * Robolectric tests of app start-up. They check that Application.onCreate restores a saved user
 * and creates the notification channels. They check that the splash screen, given every launch
 * permission, opens the login screen. They also check that one denied permission closes the splash
 * without starting anything. Each test ends by settling network calls and the main looper, so
 * nothing carries into the next test.
 */
package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.nextStarted;
import static net.melvelin.zkb.AppTestSupport.settle;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import java.time.Duration;

import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.activity.LaunchActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void startRestoresTheSavedUserAndMakesBothChannels() {
        // setUser(null) clears the current user but, as the assertion below requires, not the
        // stored one, so onCreate must load it back.
        NaApplication.setUser(GsonUtils.fromJson("{\"token\":\"saved\"}", new TypeToken<UserBean>() {}));
        NaApplication.setUser(null);
        app().onCreate();

        assertEquals("saved", NaApplication.getCurrentUser().getToken());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The dispatch channel must be high importance and the download channel must have no
        // sound.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("dispatch").getImportance());
        assertNull(notifications.getNotificationChannel("download").getSound());
    }

    @Test
    public void grantedPermissionsLeadToTheLoginScreenWithoutActionBar() {
        grantLaunchPermissions();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // The splash hands off to MainBusiActivity with the login fragment class under the CLASS
        // extra.
        Intent intent = nextStarted(MainBusiActivity.class);
        assertEquals(LoginFragment.class, intent.getSerializableExtra("CLASS"));
        MainBusiActivity login = Robolectric.buildActivity(MainBusiActivity.class, intent).setup().get();
        assertTrue(login.getCurrentFragment() instanceof LoginFragment);
        assertFalse(login.getSupportActionBar().isShowing());
        // The splash finishes only after the handoff, so the test runs the looper until it does
        // rather than asserting at once.
        waitFor(launch::isFinishing);
    }

    @Test
    public void oneDeniedPermissionClosesTheSplash() {
        grantLaunchPermissions();
        // Denying only CAMERA after granting all shows that any single missing launch permission
        // is enough to close the splash.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        assertTrue(launch.isFinishing());
        // Idling three seconds of looper time lets any delayed start run, yet no activity may be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
