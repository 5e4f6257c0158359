package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.gpsFix;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.post;
import static net.melvelin.zkb.AppTestSupport.smsCode;
import static net.melvelin.zkb.AppTestSupport.startServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.time.Duration;

import com.google.gson.reflect.TypeToken;

import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.activity.LaunchActivity;
import net.melvelin.zkb.activity.MainBusiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would (NaApplication, then LaunchActivity with its permissions granted)
 * against the backend stand-in, follows each screen it opens and prints what shows. With -Dphone the
 * account logs in first (with the SMS code -Dcode, or the one its own stand-in prints: the runner starts
 * one in this process when none listens on the port). With -Dgps=latitude,longitude the device's GPS reports
 * that fix. With -DunknownSources=true the device lets the app install updates. Each alert that shows is printed
 * with its texts. With -Dscreen (an activity, or a fragment that
 * MainBusiActivity hosts; a name under net.melvelin.zkb may leave that off) the screen is then started by
 * intent, with each -Dextra.NAME=value as an extra ("true"/"false" as booleans). The last screen is saved
 * as target/screen.png. Not part of the test run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        grantLaunchPermissions();
        String phone = System.getProperty("phone");
        if (phone != null && !login(phone, System.getProperty("code"))) return;
        if (Boolean.getBoolean("unknownSources")) shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        String gps = System.getProperty("gps");
        if (gps != null) gpsFix(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1]));
        Activity shown = follow(Robolectric.buildActivity(LaunchActivity.class).setup().get(), 10);
        String screen = System.getProperty("screen");
        if (screen != null) {
            Class<?> cls = Class.forName(screen.startsWith("net.") ? screen : "net.melvelin.zkb." + screen);
            Intent intent = new Intent(app(), Activity.class.isAssignableFrom(cls) ? cls : MainBusiActivity.class);
            if (!Activity.class.isAssignableFrom(cls)) intent.putExtra("CLASS", cls);
            for (String name : System.getProperties().stringPropertyNames()) {
                if (!name.startsWith("extra.")) continue;
                String value = System.getProperty(name);
                if (value.equals("true") || value.equals("false")) intent.putExtra(name.substring(6), Boolean.parseBoolean(value));
                else intent.putExtra(name.substring(6), value);
            }
            shown = follow(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get(), 4);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        Bitmap bitmap = draw(shown);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + png.getAbsolutePath());
    }

    /** Logs the account in as the login screen does; false (after the code is sent) when the code must be given. */
    private static boolean login(String phone, String code) throws Exception {
        try (Socket probe = new Socket("127.0.0.1", 8900)) {
            if (code == null) {
                post("/system/verify/code/send/", "phone_num", phone);
                System.out.println("SMS code sent to " + phone + ": run again with -Dcode=<the code the stand-in printed>");
                return false;
            }
        } catch (ConnectException none) {
            startServer();
            System.out.println("backend stand-in started in this process");
        }
        if (code == null) post("/system/verify/code/send/", "phone_num", phone);
        String reply = post("/manager/login/code/", "phone_num", phone, "code", code == null ? smsCode(phone) : code);
        UserBean user = GsonUtils.fromJson(GsonUtils.toJson(GsonUtils.fromJson(reply, new TypeToken<OkHttpApiResponse>() {}).getData()), new TypeToken<UserBean>() {});
        if (user == null || user.getToken() == null) throw new AssertionError("login refused: " + reply);
        NaApplication.setUser(user);
        return true;
    }

    /**
     * Runs the main looper for the seconds given, its clock along with the wall clock as a device's (the AMap location
     * client works on its own threads), draws the screen each second as the display does and starts each activity the
     * app asks for; the last one shown.
     */
    private static Activity follow(Activity shown, int seconds) throws Exception {
        print(shown);
        for (int second = 0; second < seconds; second++) {
            draw(shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(shown);
            } else if (next != null) {
                System.out.println("asks Android for: " + next);
            }
        }
        return shown;
    }

    /** The texts that show in a view and its children, in order. */
    private static String texts(View view) {
        if (view instanceof TextView) return view.isShown() && ((TextView) view).length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** Draws the screen as the display draws a frame: Robolectric draws none itself, and the map loads and moves on its frames. */
    private static Bitmap draw(Activity shown) {
        View screenView = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void print(Activity activity) {
        CharSequence title = activity.getTitle();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        StringBuilder line = new StringBuilder("shows: " + activity.getClass().getSimpleName() + " \"" + title + "\"");
        if (activity instanceof AppCompatActivity) {
            for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                line.append(" / ").append(fragment.getClass().getSimpleName());
            }
        }
        System.out.println(line);
    }
}
