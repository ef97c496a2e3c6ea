/*
 * Checks two shared rules. The first is how the saved user is merged and then cleared through
 * UserPrivacyHougeModule, read back via Load, App's token and the shared preferences. The second
 * is how Main parses a location broadcast's result string into App's location fields and its
 * title. The same action is sent once through LocalBroadcastManager and once as a global
 * broadcast, and only the local one's values are expected to take effect.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.mode.intercepter.UserHougePrivacy;
import com.privavo.slsend.module.main.Main;

import org.junit.Test;

public class RulesTest extends AppTestCase {

    @Test
    public void theSavedUserKeepsOldValuesForEmptyOnesAndClears() throws Exception {
        UserPrivacyHougeModule module = new UserPrivacyHougeModule(new Handler());
        module.save("13800000001", "123456", "11", "", "501", "1", "t", "", "张三", "", "", "", "", "");
        // In this second save only the sixth argument is non-empty, and the asserts show that the
        // empty strings leave the earlier account, name and token in place.
        module.save("", "", "", "", "", "0", "", "", "", "", "", "", "", "");
        UserHougePrivacy privacy = module.Load();
        assertEquals("13800000001", privacy.getUserName());
        assertEquals("张三", privacy.getName());
        // The seventh save argument becomes App's token.
        assertEquals("t", App.getInstance().getToken());
        // After both saves, the preferences hold no PASSWORD entry.
        assertFalse(app().getSharedPreferences(UserPrivacyHougeModule.USER_CONTEXT, 0).contains(UserPrivacyHougeModule.PASSWORD));

        // The clear runs later, so waitFor polls until the account is empty; the name and token
        // are then empty as well.
        new UserPrivacyHougeModule(new Handler()).execute(UserPrivacyHougeModule.CLEAR_USER_CACHE);
        waitFor(() -> new UserPrivacyHougeModule(new Handler()).Load().getUserName().isEmpty());
        assertEquals("", new UserPrivacyHougeModule(new Handler()).Load().getName());
        assertEquals("", App.getInstance().getToken());
    }

    @Test
    public void mainReadsEachPartOfALocationBroadcast() throws Exception {
        logIn(COURIER, PASSWORD);
        Main main = start(Main.class, new Intent());
        // The result string is split at the markers LAT, LNG, ADDRESS and POI. Here that gives lat
        // 34.25, lng 108.95, the address 西安市未央路 and the POI 大明宫, which becomes the title text.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(Main.RECEIVER_ACTION).putExtra("result", "LAT34.25LNG108.95ADDRESS西安市未央路POI大明宫"));
        idle();
        // This global broadcast carries different values, and the asserts below show they were not
        // applied.
        app().sendBroadcast(new Intent(Main.RECEIVER_ACTION).putExtra("result", "LAT1.5LNG2.5ADDRESS别处POI别处"));
        idle();
        assertEquals("34.25", App.getInstance().getLat());
        assertEquals("108.95", App.getInstance().getLng());
        assertEquals("西安市未央路", App.getInstance().getLocationAddress());
        assertEquals("大明宫", ((TextView) main.findViewById(R.id.tv_title_address)).getText().toString());
        // The new latitude also reaches the server in an updateXy request.
        waitFor(() -> requests("/sendPerson/updateXy.do", "lat=34.25") > 0);
    }
}
