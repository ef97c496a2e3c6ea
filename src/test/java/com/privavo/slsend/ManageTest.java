/*
 * Drives Main's manage screen through logout and checks the account display when the screen starts
 * as type "1". The first test switches the work label, opens the screen from the title button and
 * confirms the logout dialog. It then checks that HouGeLogin opens, both screens finish, and the
 * token, saved user and server exit call all show the logout. The second test saves a short
 * account directly and starts the screen itself.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.Manage;

import org.junit.Test;

public class ManageTest extends AppTestCase {

    @Test
    public void aRestingCourierLogsOut() throws Exception {
        logIn(COURIER, PASSWORD);
        Main main = startMain();
        TextView work = main.findViewById(R.id.tv_open_close_work);
        // The label must read 收工 before the click, and the wait for 开工 keeps the screen from being
        // opened while that switch is still under way.
        waitFor(() -> "收工".equals(work.getText().toString()));
        work.performClick();
        waitFor(() -> "开工".equals(work.getText().toString()));
        main.findViewById(R.id.ll_title_left).performClick();
        Manage manage = next(main, Manage.class);
        assertEquals("张三", ((TextView) manage.findViewById(R.id.name)).getText().toString());
        // The account appears masked here, with its first three and last three digits around four
        // asterisks; the second test shows that a five-character account is left whole.
        assertEquals("138****001", ((TextView) manage.findViewById(R.id.username)).getText().toString());

        manage.findViewById(R.id.btn_logout).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确认退出？"));
        latestDialog().findViewById(R.id.tv_ok).performClick();
        next(manage, HouGeLogin.class);
        assertTrue(manage.isFinishing() && main.isFinishing());
        // The token is already empty, but the saved user is cleared later, so the check on it goes
        // through waitFor.
        assertEquals("", App.getInstance().getToken());
        waitFor(() -> new UserPrivacyHougeModule(new Handler()).Load().getUserName().isEmpty());
        assertTrue(requests("/sendPerson/exit.do") > 0);
    }

    @Test
    public void whileWorkingThereIsNoLogoutAndShortAccountsStayWhole() {
        // save takes fourteen positional strings; the first comes back as the account and the
        // ninth as the display name.
        new UserPrivacyHougeModule(new Handler()).save("12345", "", "", "", "", "", "", "", "小王", "", "", "", "", "");
        // With the type extra "1", the screen hides its logout button.
        Manage manage = start(Manage.class, new Intent().putExtra("type", "1"));
        assertEquals("12345", ((TextView) manage.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, manage.findViewById(R.id.btn_logout).getVisibility());
    }
}
