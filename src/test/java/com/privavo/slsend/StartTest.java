/*
 * Follows Welcome through its start-up branches. With location granted and a fix, it goes to
 * HouGeLogin when no valid login is saved. With a valid login it goes to Main, which sets the shop
 * id. Offline, or with location permission denied, Welcome shows a panel with a message and a
 * settings button. The offline case switches the network back on and reloads.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.Constants;
import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.splash.Welcome;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void withoutSavedLoginTheFixLeadsToLogin() throws Exception {
        grantLocation();
        giveFix(34.3, 108.9);
        Welcome welcome = start(Welcome.class, new Intent());
        next(welcome, HouGeLogin.class);
        // The fix's latitude is stored on App as text.
        assertEquals("34.3", App.getInstance().getLat());
    }

    @Test
    public void aValidSavedLoginOpensMainWithTheShop() throws Exception {
        logIn(COURIER, PASSWORD);
        // MID is emptied first, so the assert shows it was filled during start-up.
        Constants.MID = "";
        grantLocation();
        giveFix(34.3, 108.9);
        next(start(Welcome.class, new Intent()), Main.class);
        assertEquals("501", Constants.MID);
    }

    @Test
    public void aSavedLoginTheServerNoLongerKnowsLeadsToLogin() throws Exception {
        // The backend doesn't know this token, so Welcome goes to login. No fix is given here.
        App.getInstance().setToken("expired");
        grantLocation();
        next(start(Welcome.class, new Intent()), HouGeLogin.class);
    }

    @Test
    public void offlineShowsThePanelAndReloadRetries() throws Exception {
        grantLocation();
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Welcome welcome = start(Welcome.class, new Intent());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_set_network).getVisibility());
        assertEquals("网络未连接~请联网使用~", ((TextView) welcome.findViewById(R.id.tv_message)).getText().toString());
        Button settings = welcome.findViewById(R.id.open_network);
        assertEquals("去  设  置", settings.getText().toString());
        settings.performClick();
        // While offline, the settings button opens the wireless settings.
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());

        // A connected Wi-Fi network is restored so that reload finds a connection.
        shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Button reload = welcome.findViewById(R.id.again_refresh);
        assertEquals("重新加载", reload.getText().toString());
        reload.performClick();
        // Reload hides the panel at once and goes on to login.
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_set_network).getVisibility());
        next(welcome, HouGeLogin.class);
    }

    @Test
    public void aDeniedPermissionShowsThePanel() throws Exception {
        org.robolectric.android.controller.ActivityController<Welcome> controller =
                org.robolectric.Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = controller.get();
        // setup runs the activity to resume, and by then it has asked for permission with request
        // code 0.
        assertEquals(0, shadowOf(welcome).getLastRequestedPermission().requestCode);
        // Denies both location permissions as the result of that request.
        welcome.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Pausing and resuming makes Welcome check again, and this time it shows the panel.
        controller.pause().resume();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_set_network).getVisibility());
        assertEquals("定位服务未打开~", ((TextView) welcome.findViewById(R.id.tv_message)).getText().toString());
        ((Button) welcome.findViewById(R.id.open_network)).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        // In the permission case the same button opens this app's details settings instead.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(settings.getData().toString().endsWith("com.privavo.slsend"));
    }
}
