/*
 * Covers Main after login. openMain logs in, closes the update dialog, and waits for both the
 * order list and the work-status text, since both load asynchronously. The tests then check
 * several flows: paging, refresh and search, cancel and refund of undeliverable orders, the
 * confirm and permission steps before a call, location reports while working, and the double back
 * press that exits. Backend effects are checked by counting recorded requests with the relevant
 * path and parameters.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privavo.slsend.common.widgets.dialog.DialogCommon;
import com.privavo.slsend.common.widgets.wzRecycleView.SwipeToLoadLayout;
import com.privavo.slsend.module.amap.LocationService;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.OrderDetail;
import com.privavo.slsend.module.main.bean.OrderListBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.Locale;

public class MainTest extends AppTestCase {

    private Main openMain() throws Exception {
        logIn(COURIER, PASSWORD);
        Main main = startMain();
        waitFor(() -> list(main).getAdapter() != null && ((TextView) main.findViewById(R.id.tv_open_close_work)).length() > 0);
        return main;
    }

    private static RecyclerView list(Main main) {
        return main.findViewById(R.id.swipe_target);
    }

    private long listRequests(String page) {
        return requests("/order/list.do", "pageNumber=" + page);
    }

    private static View row(Main main, int position, int id) {
        // Idles first so pending layout runs and the view holder for the position exists.
        idle();
        return list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Sends DOWN, then ten MOVE steps and an UP over 200 ms at x=100. For example, 50 to 450 moves
     * 40 pixels per step.
     */
    private static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void ordersToDeliverListSearchRefreshAndMore() throws Exception {
        Main main = openMain();
        RecyclerView list = list(main);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("未央路100号3单元", ((TextView) row(main, 0, R.id.tv_description)).getText().toString());

        SwipeToLoadLayout swipe = main.findViewById(R.id.swipeToLoadLayout);
        // A downward drag starts pull-to-refresh; afterwards page 1 has been asked for twice, once
        // by openMain and once here.
        drag(swipe, 50, 450);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(2, listRequests("1"));

        main.findViewById(R.id.tv_fresh_order).performClick();
        // The refresh button makes the third page-1 request.
        waitFor(() -> listRequests("1") == 3);

        // Up to five upward drags, each followed by one second of looper time, stopping as soon as
        // page 2 has been requested.
        for (int i = 0; i < 5 && listRequests("2") == 0; i++) {
            drag(list(main), 400, 50);
            idleFor(1000);
        }
        // Page 2 adds one order to the first ten, giving 11.
        waitFor(() -> list(main).getAdapter().getItemCount() == 11);
        assertEquals(1, listRequests("2"));

        ((EditText) main.findViewById(R.id.edit_address)).setText("凤城");
        main.findViewById(R.id.tv_select).performClick();
        // "凤城" matches exactly one pending order, while "无此地址" matches none and shows the empty
        // view with the list hidden.
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
        ((EditText) main.findViewById(R.id.edit_address)).setText("无此地址");
        main.findViewById(R.id.tv_select).performClick();
        waitFor(() -> main.findViewById(R.id.ll_order_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, swipe.getVisibility());

        ((EditText) main.findViewById(R.id.edit_address)).setText("");
        // An empty search brings back the full first page of ten.
        main.findViewById(R.id.tv_select).performClick();
        waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 10);
        // Clicks the description and then its parent; the next started activity must be
        // OrderDetail, carrying row 1's order 1002 and type 1.
        row(main, 1, R.id.tv_description).performClick();
        ((View) row(main, 1, R.id.tv_description).getParent()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", ((OrderListBean) detail.getSerializableExtra("bean")).getOrderId());
        assertEquals(1, detail.getIntExtra("type", -1));
    }

    @Test
    public void undeliverableOrdersAreCancelledOrRefunded() throws Exception {
        Main main = openMain();
        // The no-send button on the first row opens a DialogCommon asking for confirmation.
        row(main, 0, R.id.tv_no_send).performClick();
        DialogCommon dialog = (DialogCommon) latestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "确定无法送达吗?"));
        dialog.findViewById(R.id.tv_ok).performClick();
        // After doCancel for order 1001 the row is removed, so 1002 moves to position 0.
        waitFor(() -> list(main).getAdapter().getItemCount() == 9);
        assertTrue(requests("/order/doCancel.do", "orderId=1001") > 0);
        assertEquals("1002", ((OrderListBean) ((com.privavo.slsend.module.main.adapter.OrderAdapter) list(main).getAdapter()).getItem(0)).getOrderId());

        // For order 1002 the same button leads to doSendRefund instead of doCancel.
        row(main, 0, R.id.tv_no_send).performClick();
        latestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(() -> list(main).getAdapter().getItemCount() == 8);
        assertTrue(requests("/refund/doSendRefund.do", "orderId=1002") > 0);
    }

    @Test
    public void theCustomerIsCalledAfterConfirmAndPermission() throws Exception {
        Main main = openMain();
        row(main, 0, R.id.ll_phone).performClick();
        DialogCommon dialog = (DialogCommon) latestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "拨打电话"));
        assertNotNull(findText(dialog.getWindow().getDecorView(), "13700000001"));
        dialog.findViewById(R.id.tv_ok).performClick();
        // Confirming first asks for CALL_PHONE and closes the dialog; no call has started yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(dialog.isShowing());

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the permission callback is invoked directly; it shows the confirm
        // dialog again, and this time OK starts ACTION_CALL to the customer's number.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DialogCommon again = (DialogCommon) latestDialog();
        again.findViewById(R.id.tv_ok).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());
        assertFalse(again.isShowing());

        // Clears earlier intents, so the null check below concerns only the cancel path.
        shadowOf(main).clearNextStartedActivities();
        row(main, 0, R.id.ll_phone).performClick();
        latestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(latestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Reads private fields by reflection to reach the service's location client and its Geocoder.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void workingReportsThePositionAndRestingStopsIt() throws Exception {
        grantLocation();
        Main main = openMain();
        assertEquals("收工", ((TextView) main.findViewById(R.id.tv_open_close_work)).getText().toString());
        // Being at work, shown by the "收工" label, means Main has started LocationService; the test
        // builds the service from that intent.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "未央路88号");
        Object client = field(service.get(), "locationClient");
        // The shadow Geocoder returns this address, so the fix below resolves to "未央路88号".
        shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(place));

        // One fix must update the title address and send updateXy with the same lat and lng.
        giveFix(34.35, 108.94);
        waitFor(() -> "未央路88号".equals(((TextView) main.findViewById(R.id.tv_title_address)).getText().toString()));
        waitFor(() -> requests("/sendPerson/updateXy.do", "lat=34.35", "lng=108.94") > 0);

        // Tapping the work button switches to resting: isOpen is sent with status=0, and the
        // service stops itself.
        main.findViewById(R.id.tv_open_close_work).performClick();
        waitFor(() -> "开工".equals(((TextView) main.findViewById(R.id.tv_open_close_work)).getText().toString()));
        assertTrue(requests("/sendPerson/isOpen.do", "status=0") > 0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Main main = openMain();
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status. The empty
        // checkPermission lets every other check pass, so the manager can be put back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertNotNull(findText(latestDialog().getWindow().getDecorView(), "再按一次退出程序"));
            // More than two seconds of real time pass, so the next press counts as a first press
            // again. Only the third press, within two seconds of it, exits, with status 0.
            Thread.sleep(2100);
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            try {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                fail("no exit");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
        } finally {
            // Restored in finally, so later tests run without the exit guard.
            System.setSecurityManager(previous);
        }
    }
}
