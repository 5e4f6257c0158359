package net.melvelin.zkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.internal.DebouncingOnClickListener;

import net.melvelin.baselibrary.dialog.D;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.UnsafeOkHttpClient;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;
import net.melvelin.zkb.server.StubServer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the backend stand-in once per test JVM (on the port the app's host setting names), reads the
 * SMS codes it prints, and runs the main looper while its replies come in on OkHttp's threads.
 */
final class AppTestSupport {

    static final String[] LAUNCH_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * One stand-in for the JVM, kept where every Robolectric sandbox sees it: each sandbox (another graphics mode
     * or configuration) loads this class anew, and each copy tees the console once.
     */
    private static final String SERVER = "net.melvelin.zkb.stubServer";
    private static boolean teed;

    /**
     * Starts the stand-in, and gives the test what a new process has: no screens in the app's list (the statics
     * outlive a test), and ButterKnife's click debouncing open (a tap closes it until a post to the main looper
     * opens it again, and Robolectric drops what a test left on the looper), and the FileProvider's folders
     * unread (it keeps the storage folders of the test that first asked, and each test has its own).
     */
    static synchronized void startServer() throws IOException {
        NaApplication.getActivityManager().getActivities().clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (!teed) {
            System.setOut(new Tee(System.out));
            teed = true;
        }
        if (System.getProperties().get(SERVER) == null) {
            StubServer server = new StubServer();
            server.start(8900);
            System.getProperties().put(SERVER, (Runnable) server::stop);
        }
    }

    static synchronized void stopServer() {
        ((Runnable) System.getProperties().remove(SERVER)).run();
    }

    /** The last code the stand-in's SMS gateway printed for the phone. */
    static String smsCode(String phone) {
        String code = null;
        synchronized (printed) {
            Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(printed.toString());
            while (m.find()) code = m.group(1);
        }
        return code;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLaunchPermissions() {
        shadowOf(app()).grantPermissions(LAUNCH_PERMISSIONS);
    }

    /**
     * From now on the device's GPS reports this fix (WGS-84) every second, as a location device does;
     * the served AMap location client, once started, hands it on in its own coordinates.
     */
    static void gpsFix(final double latitude, final double longitude) {
        final LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(latitude);
                fix.setLongitude(longitude);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(fix);
                new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
            }
        });
    }

    /** Draws the view as the display draws a frame (Robolectric draws none itself): a map loads, and moves, on its frames. */
    static void drawFrame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper (its clock too) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's requests come back and the main looper run dry, so that no reply lands in the next test. */
    static void settle() {
        waitFor(() -> UnsafeOkHttpClient.init().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for the next activity the app starts and checks its class. */
    static Intent nextStarted(Class<? extends Activity> cls) {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the next activity the app asked for, as Android would. */
    static <T extends Activity> T startNext(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    /** Opens the login screen's agreement link, as a user does: the web page screen that it starts. */
    static WebviewCheckActivity openAgreementPage() {
        MainBusiActivity.Jump(app(), LoginFragment.class, "登录", null, false);
        startNext(MainBusiActivity.class).findViewById(R.id.mBtnProtocol1).performClick();
        return startNext(WebviewCheckActivity.class);
    }

    /** The message of the alert (baselibrary D) shown last, or null while none shows. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof D) || !dialog.isShowing()) return null;
        return ((TextView) dialog.findViewById(R.id.common_dialog_message_text_view)).getText().toString();
    }

    /** Taps a button of the alert, as a user can only when it shows on screen. */
    static void answer(Dialog dialog, int button) {
        assertTrue("the alert's button isn't shown", dialog.findViewById(button).isShown());
        dialog.findViewById(button).performClick();
    }

    /** Logs a seeded account in at the stand-in, as the login screen does, and keeps the user as the app does. */
    static UserBean loginAs(String phone) throws IOException {
        post("/system/verify/code/send/", "phone_num", phone);
        String reply = post("/manager/login/code/", "phone_num", phone, "code", smsCode(phone));
        UserBean user = GsonUtils.fromJson(GsonUtils.toJson(GsonUtils.fromJson(reply,
                new TypeToken<net.melvelin.coproject.utils.https.OkHttpApiResponse>() {}).getData()), new TypeToken<UserBean>() {});
        NaApplication.setUser(user);
        return user;
    }

    /** Calls the stand-in as the logged-in user and checks that it answers status "1"; the reply's data. */
    static JsonObject stand(String action, String... params) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) body.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(app().getString(R.string.api_host_release) + action)
                .header("token", NaApplication.getCurrentUser().getToken()).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(reply.toString(), "1", reply.get("status").getAsString());
            return reply.getAsJsonObject("data");
        }
    }

    /** Calls the stand-in with the user's token; its whole reply. */
    static String as(UserBean user, String action) throws IOException {
        Request request = new Request.Builder().url(app().getString(R.string.api_host_release) + action)
                .header("token", user.getToken()).post(new FormBody.Builder().build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    static String post(String action, String... params) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) body.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(app().getString(R.string.api_host_release) + action).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Runs the action; true when it ended the process, which a security manager stops here instead. */
    static boolean exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited();
            }
        });
        try {
            action.run();
            return false;
        } catch (Exited e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Thrown instead of ending the test JVM when the app exits its process. */
    private static final class Exited extends SecurityException {
    }

    /** Copies what is printed to the console and keeps it for smsCode. */
    private static final class Tee extends PrintStream {
        Tee(final PrintStream console) {
            super(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    console.write(b, off, len);
                    synchronized (printed) {
                        printed.write(b, off, len);
                    }
                }
            }, true);
        }
    }
}
