/*
 * Takes the courier from login through Main to Finish and checks the delivered-orders list,
 * fetched with status=3 and showing one row with its finish time. It then makes a load-more page
 * fail and checks that the same page is asked for again. It also feeds an empty first-page answer
 * and checks that searching still works afterwards. Opening a row must show OrderDetail without
 * its go and address controls, and a search with no matching delivered order must show the empty
 * view.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.BaseActivity;
import com.privavo.slsend.common.widgets.wzRecycleView.SwipeToLoadLayout;
import com.privavo.slsend.module.main.Finish;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.OrderDetail;

import org.junit.Test;

public class FinishTest extends AppTestCase {

    @Test
    public void deliveredOrdersAreListedSearchedAndReadOnly() throws Exception {
        logIn(COURIER, PASSWORD);
        Main main = startMain();
        main.findViewById(R.id.tv_finish_send).performClick();
        Finish finish = next(main, Finish.class);
        RecyclerView list = finish.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("完成时间 2020-04-30 09:40:00", ((TextView) row.findViewById(R.id.tv_finish_time)).getText().toString());
        assertTrue(requests("/order/list.do", "status=3") > 0);

        // A failed load-more page is asked for again.
        SwipeToLoadLayout swipe = finish.findViewById(R.id.swipeToLoadLayout);
        String token = App.getInstance().getToken();
        // A token the backend rejects makes the page-2 load fail; waitFor only needs the loading
        // indicator to stop.
        App.getInstance().setToken("expired");
        swipe.setLoadingMore(true);
        waitFor(() -> !swipe.isLoadingMore());
        App.getInstance().setToken(token);
        swipe.setLoadingMore(true);
        waitFor(() -> !swipe.isLoadingMore());
        // Exactly two page-2 requests, the failed one and the retry, show that a failure does not
        // move the page number on.
        assertEquals(2, requests("/order/list.do", "pageNumber=2"));

        // A first page answered with no list leaves the next search working.
        finish.new ResultHandler(0).sendMessage(Message.obtain(null, BaseActivity.SUCCESS, null));
        idle();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.ll_order_null).getVisibility());
        finish.findViewById(R.id.tv_select).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row = list.findViewHolderForAdapterPosition(0).itemView;

        row.performClick();
        OrderDetail detail = next(finish, OrderDetail.class);
        // Opened from Finish, the detail screen hides tv_go and tv_title_address.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_go).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_title_address).getVisibility());

        ((EditText) finish.findViewById(R.id.edit_address)).setText("凤城");
        finish.findViewById(R.id.tv_select).performClick();
        waitFor(() -> finish.findViewById(R.id.ll_order_null).getVisibility() == View.VISIBLE);
    }
}
