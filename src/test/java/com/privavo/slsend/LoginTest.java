/*
 * Drives HouGeLogin by typing into its two fields and pressing login. Success opens Main, finishes
 * the login screen, and stores the shop id 501, the token and the courier's name. Empty fields are
 * refused by the app with a toast, before any request is sent. A wrong password shows the server's
 * message and leaves no token, and a stopped backend shows a ToastDialog that names
 * ConnectException.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.Constants;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.widgets.dialog.ToastDialog;
import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    /**
     * Both fields are set before the click, so each call is one complete login attempt.
     */
    private static void type(HouGeLogin login, String userName, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void aCourierLogsInAndMainOpens() throws Exception {
        HouGeLogin login = start(HouGeLogin.class, new Intent());
        type(login, COURIER, PASSWORD);
        Main main = next(login, Main.class);
        assertTrue(login.isFinishing());
        RecyclerView orders = main.findViewById(R.id.swipe_target);
        // The first page of orders for this courier holds ten rows.
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 10);
        assertEquals("501", Constants.MID);
        assertTrue(Constants.wzsl().endsWith("managerId=501"));
        assertTrue(App.getInstance().getToken().length() > 0);
        // A new UserPrivacyHougeModule reads back what login saved, so this checks stored data,
        // not the screen.
        assertEquals("张三", new UserPrivacyHougeModule(new Handler()).Load().getName());
    }

    @Test
    public void emptyFieldsAreRejected() {
        HouGeLogin login = start(HouGeLogin.class, new Intent());
        type(login, "", PASSWORD);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, COURIER, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // With no parts given, every login request is counted, so zero proves that no request was
        // sent.
        assertTrue(requests("/sendPerson/login.do") == 0);
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        HouGeLogin login = start(HouGeLogin.class, new Intent());
        type(login, COURIER, "wrong");
        waitFor(() -> withText("账号或密码错误") != null);
        // A refused login must leave the token empty, and the login screen must still be present.
        assertEquals("", App.getInstance().getToken());
        assertNotNull(login.findViewById(R.id.login));
    }

    @Test
    public void anUnreachableServerIsNamed() throws Exception {
        HouGeLogin login = start(HouGeLogin.class, new Intent());
        // The backend is stopped before the click, so the request fails to connect.
        backend.stop();
        type(login, COURIER, PASSWORD);
        waitFor(() -> shown(ToastDialog.class) != null);
        String message = ((TextView) shown(ToastDialog.class).findViewById(R.id.tv_toast)).getText().toString();
        assertTrue(message, message.contains("ConnectException"));
    }
}
