/*
 * Base for the Robolectric tests. Before each test it starts a ShopBackend from the stubs/backend
 * folder and points every NetworkConstants URL at it. It also resets Welcome.permissonNum and
 * Constants.MID, so values left by one test do not reach the next; after each test it stops the
 * backend. Subclasses drive screens with start and next, move the main looper with idle, idleFor
 * or waitFor, and count what the backend received with requests. The dialog and view helpers
 * search shown dialogs newest first and walk view trees depth first.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.Constants;
import com.privavo.slsend.common.data.mode.NetworkConstants;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.UpdateAppDialog;
import com.privavo.slsend.module.splash.Welcome;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.ShopBackend;

/**
 * The host's part of the app under Robolectric: the backend stand-in, the device's location and
 * permissions, the main looper, and the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String COURIER = "13800000001";
    public static final String PASSWORD = "123456";
    protected ShopBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new ShopBackend(new File("stubs/backend"));
        // Integer.getInteger gives 0 when the backend.port property is unset or not a number. The
        // URL returned by start becomes the base of all four endpoints below.
        String url = backend.start(Integer.getInteger("backend.port", 0));
        NetworkConstants.HOUGE_URL = url;
        NetworkConstants.IMG_SERVE = url;
        NetworkConstants.REFUND_URL = url;
        NetworkConstants.VERSION_URL = url;
        // -1 is neither the 1 nor the 0 that CheckPermissionsActivity writes, so a test can tell
        // whether a check has run.
        Welcome.permissonNum = -1;
        Constants.MID = "";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** How many requests the backend got on the path, holding every part given. */
    protected long requests(String path, String... parts) {
        // A request matches when it starts with the path and contains every part as a substring.
        // With no parts, allMatch is true, so every request on the path counts; for example,
        // requests("/order/list.do", "pageNumber=2") counts only the page-2 list calls.
        return backend.requests.stream().filter(r -> r.startsWith(path) && Arrays.stream(parts).allMatch(r::contains)).count();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static void giveFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The fix carries the current time and is handed to the shadow LocationManager as if the
        // GPS provider had reported it.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The budget is 15 seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the looper clock by 20 ms, then sleeps 20 ms of real time. Background work
            // such as network calls can finish while posted callbacks and delayed messages still
            // run in step. The condition is checked after each idle, and the assert fails once the
            // deadline has passed.
            idleFor(20);
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that from starts, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // The lambda cannot assign a local variable, so the intent is kept in a one-element array.
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compares class names only; the failure message names the component actually started.
        assertTrue(started[0].getComponent() + " started", started[0].getComponent().getClassName().equals(expected.getName()));
        return start(expected, started[0]);
    }

    /** Logs the courier in through the app's own request and waits for the saved token. */
    protected void logIn(String userName, String password) throws Exception {
        // The Handler is bound to the main looper, so the login answer is handled only while
        // waitFor idles it. Success is judged by a non-empty saved token.
        UserModule.getInstance().loginSend(new Handler(Looper.getMainLooper()), userName, password, "");
        waitFor(() -> App.getInstance().getToken().length() > 0);
    }

    /**
     * Returns the most recently created dialog, whether or not it is still showing.
     */
    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest dialog of the type that has been shown. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end, so the newest matching dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** The newest shown dialog that holds the text. */
    protected static Dialog withText(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Compares exact text anywhere in the dialog's decor view.
            if (findText(dialogs.get(i).getWindow().getDecorView(), text) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Opens Main for the logged-in courier and puts off the update that the stand-in offers. */
    protected static Main startMain() throws Exception {
        Main main = start(Main.class, new Intent());
        // Main is expected to show UpdateAppDialog on start; the positive_cancel click closes it
        // so tests can use the screen beneath.
        waitFor(() -> shown(UpdateAppDialog.class) != null);
        shown(UpdateAppDialog.class).findViewById(R.id.positive_cancel).performClick();
        return main;
    }

    protected static View findText(View root, String text) {
        // The whole text must be equal, not just contained; the first match in depth-first order
        // is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so none of its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text wins over hint. An empty TextView with a null hint adds nothing, and an empty
        // string is never added.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.add(((TextView) view).getHint().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
