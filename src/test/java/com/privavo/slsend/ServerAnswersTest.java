/*
 * Checks how each base class turns a VolleyError into feedback. Transport failures show a dialog
 * with a string resource, and code 60000 toasts the server's message. Code 70000 opens HouGeLogin
 * on the bases marked true, 80000 opens ReLoginDialogCommon, and an unknown code shows nothing.
 * code builds the errors, shown reads the latest dialog's texts, and checkCodes runs the code
 * cases against any base through a Consumer. BasesTest supplies the host activity and the two
 * fragment pages.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.BaseFragment;
import com.privavo.slsend.common.base.BaseFragmentNoToken;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.volley.NetworkError;
import com.privavo.slsend.common.data.volley.ParseError;
import com.privavo.slsend.common.data.volley.ServerError;
import com.privavo.slsend.common.data.volley.TimeoutError;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.widgets.dialog.ReLoginDialogCommon;
import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** What the screens do with the server's answers and the request failures. */
public class ServerAnswersTest extends AppTestCase {

    private static VolleyError code(int code) {
        // This is the text that the 60000 case must show as a toast.
        VolleyError error = new VolleyError("服务器的话");
        error.setCode(code);
        return error;
    }

    private static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null if no dialog has been shown since the last reset; otherwise it gives the
        // visible texts in list form, such as "[a, b]".
        return dialog == null ? null : visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    /** The rules every base shares: 60000 shows the server's words, 80000 asks to log in again. */
    private static void checkCodes(Activity screen, Consumer<VolleyError> checkError, boolean loginOn70000) {
        checkError.accept(code(60000));
        assertEquals("服务器的话", ShadowToast.getTextOfLatestToast());
        // Started activities are cleared first, so the 70000 check sees only what that call
        // starts.
        shadowOf(screen).clearNextStartedActivities();
        checkError.accept(code(70000));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(loginOn70000, login != null && login.getComponent().getClassName().equals(HouGeLogin.class.getName()));
        // Dialogs are reset so that shown() stays null unless the unknown code 12345 opens one.
        ShadowDialog.reset();
        checkError.accept(code(12345));
        assertNull(shown());
        checkError.accept(code(80000));
        assertTrue(latestDialog() instanceof ReLoginDialogCommon);
        // The re-login dialog shows its message with a cancel and a confirm button.
        assertEquals("[您的账号已掉线，请重新登录。, 取消, 确定]", shown());
    }

    @Test
    public void aDroppedSessionLogsInAgainClosingEveryScreen() throws Exception {
        logIn(COURIER, PASSWORD);
        // Restarting the backend after logIn leaves the saved token unrecognised, and Main answers
        // that with ReLoginDialogCommon.
        backend.stop();
        startBackend();
        Main main = startMain();
        waitFor(() -> shown(ReLoginDialogCommon.class) != null);
        shown(ReLoginDialogCommon.class).findViewById(R.id.tv_ok).performClick();
        next(main, HouGeLogin.class);
        assertTrue(main.isFinishing());
        assertEquals("", App.getInstance().getToken());
        // The saved name is cleared later, so the check polls.
        waitFor(() -> new UserPrivacyHougeModule(new Handler()).Load().getName().isEmpty());
    }

    @Test
    public void theActivityBaseShowsEachFailure() {
        HouGeLogin screen = start(HouGeLogin.class, new Intent());
        screen.checkError(new TimeoutError());
        assertEquals("[" + screen.getString(R.string.net_error_timeoutmsg) + "]", shown());
        screen.checkError(new ServerError());
        assertEquals("[" + screen.getString(R.string.net_error_servic) + "]", shown());
        screen.checkError(new NetworkError());
        assertEquals("[" + screen.getString(R.string.net_error_msg) + "]", shown());
        screen.checkError(new ParseError());
        assertEquals("[" + screen.getString(R.string.net_getdata_format_msg) + "]", shown());
        checkCodes(screen, screen::checkError, true);
        // Cancel only closes the re-login dialog and leaves the screen open.
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(!latestDialog().isShowing() && !screen.isFinishing());
    }

    @Test
    public void theFragmentActivityBaseShowsEachFailure() {
        BasesTest.Host host = BasesTest.host();
        // The fragment-activity base's checkError returns true for these errors.
        assertTrue(host.checkError(new TimeoutError()));
        assertEquals("[" + host.getString(R.string.net_error_timeoutmsg) + "]", shown());
        assertTrue(host.checkError(new ParseError()));
        assertEquals("[" + host.getString(R.string.net_getdata_format_msg) + "]", shown());
        checkCodes(host, host::checkError, true);
    }

    @Test
    public void theFragmentBasesShowEachFailure() {
        BasesTest.Host host = BasesTest.host();
        BaseFragment page = new BasesTest.Page();
        BaseFragmentNoToken noToken = new BasesTest.PageNoToken();
        // commitNow attaches both pages at once, so their checkError can reach the host right
        // away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page)
                .add(android.R.id.content, noToken).commitNow();
        // Both fragment bases show the same fixed text for ServerError.
        for (Consumer<VolleyError> checkError : new Consumer[]{(Consumer<VolleyError>) page::checkError, (Consumer<VolleyError>) noToken::checkError}) {
            checkError.accept(new ServerError());
            assertEquals("[网络连接不可用]", shown());
        }
        // BaseFragment does not open HouGeLogin on 70000, while BaseFragmentNoToken does.
        checkCodes(host, page::checkError, false);
        checkCodes(host, noToken::checkError, true);
        // Confirming the last re-login dialog, the one from the no-token page, finishes the host
        // and starts another activity.
        latestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(host.isFinishing());
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }
}
