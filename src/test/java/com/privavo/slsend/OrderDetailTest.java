/*
 * Opens the first order in Main's list and checks OrderDetail. The first test checks its item
 * lines, total and buyer fields, then completes the delivery. The second transfers the order to
 * another courier, and the third uses a courier with no one to take the order, which leads to
 * NoPerson. openFirstOrder logs in and keeps Main in a field, so a test can check the list Main
 * reloads after the detail screen closes.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.NoPerson;
import com.privavo.slsend.module.main.OrderDetail;

import org.junit.Test;

public class OrderDetailTest extends AppTestCase {
    /**
     * Set by openFirstOrder and read after the detail screen finishes.
     */
    private Main main;

    private OrderDetail openFirstOrder(String courier, String password) throws Exception {
        logIn(courier, password);
        main = startMain();
        RecyclerView list = main.findViewById(R.id.swipe_target);
        // Both checks are needed because the adapter is set only after the orders load, and a
        // holder at position 0 exists only once a row has been laid out.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(main, OrderDetail.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheOrderAndDeliveryCompletes() throws Exception {
        OrderDetail detail = openFirstOrder(COURIER, PASSWORD);
        RecyclerView lines = detail.findViewById(R.id.swipe_target);
        // Waiting for position 1 makes sure both item rows are bound before either is read.
        waitFor(() -> lines.findViewHolderForAdapterPosition(1) != null);
        View first = lines.findViewHolderForAdapterPosition(0).itemView;
        View last = lines.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("苹果", text(first, R.id.tv_description));
        assertEquals("¥12.50", text(first, R.id.tv_price));
        assertEquals("x2", text(first, R.id.tv_from_readnum));
        assertEquals("种类：水果", text(first, R.id.tv_cate));
        // The note line is hidden on the first item and shown on the second, with the prefix 备注:
        // before its text.
        assertEquals(View.GONE, first.findViewById(R.id.tv_note).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_note).getVisibility());
        assertEquals("备注:放门口", text(last, R.id.tv_note));
        // The total is searched for among the visible texts rather than by id, and it has a space
        // after the currency sign, unlike the item prices.
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("¥ 37.50"));
        assertEquals("货到付款", text(detail.getWindow().getDecorView(), R.id.tv_support_type));
        assertEquals("赵女士", text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("13700000001", text(detail.getWindow().getDecorView(), R.id.tv_phone));
        // Shows that the item's picture was requested from the server.
        waitFor(() -> backend.requests.contains("/files/apple.png"));

        // The count taken before the click lets the reload after completion be detected as exactly
        // one more list request.
        long before = requests("/order/list.do");
        detail.findViewById(R.id.tv_go).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确认配送完成？"));
        latestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(detail::isFinishing);
        // The backend must have received a doOver request carrying this order's id.
        assertTrue(requests("/order/doOver.do", "orderId=1001") > 0);
        waitFor(() -> requests("/order/list.do") == before + 1);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.swipe_target)).getAdapter().getItemCount() == 10);
    }

    @Test
    public void transferGoesToAnotherWorkingCourier() throws Exception {
        OrderDetail detail = openFirstOrder(COURIER, PASSWORD);
        // On this screen, tv_title_address is the control that starts the transfer.
        detail.findViewById(R.id.tv_title_address).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "确定转让订单？"));
        latestDialog().findViewById(R.id.tv_ok).performClick();
        waitFor(detail::isFinishing);
        assertTrue(requests("/order/doTakeOther.do", "orderId=1001") > 0);
        // The list must be reloaded to ten items with order 1001 no longer first, which shows the
        // order left this courier's list.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.swipe_target)).getAdapter().getItemCount() == 10
                && !"1001".equals(((com.privavo.slsend.module.main.adapter.OrderAdapter) ((RecyclerView) main.findViewById(R.id.swipe_target)).getAdapter()).getItem(0).getOrderId()));
    }

    @Test
    public void transferWithNobodyToTakeItOpensNoPerson() throws Exception {
        // This account's data has no other working courier, so the transfer opens NoPerson instead
        // of finishing the detail screen.
        OrderDetail detail = openFirstOrder("13900000001", "654321");
        detail.findViewById(R.id.tv_title_address).performClick();
        latestDialog().findViewById(R.id.tv_ok).performClick();
        NoPerson noPerson = next(detail, NoPerson.class);
        assertTrue(visibleTexts(noPerson.getWindow().getDecorView()).contains("暂无其他配送员可以接单"));
        assertTrue(!detail.isFinishing());
        noPerson.findViewById(R.id.tv_title_left).performClick();
        assertTrue(noPerson.isFinishing());
        // Closing NoPerson from its title button starts nothing further from the detail screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
