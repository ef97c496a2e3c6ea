/*
 * Subclasses each base class the way a later screen would, then checks the behaviour they inherit.
 * Host is a BaseFragmentActivity and Page is a BaseFragment; the test adds Page inside Host. Both
 * record successHandle calls as "number:payload", so a result can be matched to the ResultHandler
 * number that asked for it. The adapter part shows two strings in a RecyclerView hosted by Host
 * and checks that row clicks reach the adapter's listener with the right position.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavo.slsend.common.base.BaseFragment;
import com.privavo.slsend.common.base.BaseFragmentActivity;
import com.privavo.slsend.common.base.BaseFragmentNoToken;
import com.privavo.slsend.common.base.adapter.BaseAdapter;
import com.privavo.slsend.common.base.adapter.BaseHolder;
import com.privavo.slsend.common.base.adapter.BaseRecyclerAdapter;
import com.privavo.slsend.common.data.mode.userModule.UserModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bases for later screens, used as a later screen would. */
public class BasesTest extends AppTestCase {

    public static class Host extends BaseFragmentActivity {
        final List<Object> results = new ArrayList<>();
        boolean rightClicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.no_person);
            // The title text is checked against tv_title below, and a click on tv_title_right must
            // reach rightClick.
            setTitleContent(0, "标题", "右");
            // nullParent is the view that nullClick acts on; the test expects rl_title to be GONE
            // after rightClick calls nullClick.
            nullParent = findViewById(R.id.rl_title);
        }

        @Override
        protected void rightClick() {
            rightClicked = true;
            nullClick();
        }

        @Override
        protected void successHandle(Object msg, int netNum) {
            // Keeps the ResultHandler number with the payload, so a message sent through
            // ResultHandler(3) with "x" is recorded as "3:x".
            results.add(netNum + ":" + msg);
        }
    }

    public static class Page extends BaseFragment {
        final List<Object> results = new ArrayList<>();

        @Override
        protected void initView(View v) {
            // With an empty left name the test expects tv_title_left to be GONE.
            setTitleNames("", "页面", "");
            nullParent = v.findViewById(R.id.rl_title);
            nullClick();
        }

        @Override
        protected void initData() {
            // 7 is the number the result must come back with; the test waits for "7:Yes".
            UserModule.getInstance().checkVersion(new ResultHandler(7), 1);
        }

        @Override
        public int getLayoutId() {
            return R.layout.no_person;
        }

        @Override
        protected void successHandle(Object obj, int netNum) {
            // The payload is cast to JSONObject, and only its "update" field is kept.
            results.add(netNum + ":" + ((JSONObject) obj).optString("update"));
        }
    }

    public static class PageNoToken extends BaseFragmentNoToken {
        @Override
        public int getLayoutId() {
            return R.layout.no_person;
        }

        @Override
        protected void initView(View view) {
            nullParent = view.findViewById(R.id.rl_title);
            nullClick();
        }

        @Override
        protected void initData() {
        }
    }

    static class Names extends BaseAdapter<String> {
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public int setItemLayout() {
            return R.layout.finish_item;
        }

        @Override
        public BaseHolder setItemHolder(View view) {
            // The holder returns the adapter's onRecyclerViewListener, so a click on a row reaches
            // the listener set on Names.
            BaseHolder holder = new BaseHolder(view) {
                @Override
                public BaseRecyclerAdapter.OnRecyclerViewListener getOnRecyclerViewListener() {
                    return onRecyclerViewListener;
                }
            };
            holder.root_layout = (ViewGroup) view.findViewById(R.id.root_layout);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_description)).setText(getDataList().get(position));
        }
    }

    static Host host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void aLaterScreenGetsItsTitleResultsAndItemClicks() throws Exception {
        Host host = host();
        assertEquals("标题", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        host.findViewById(R.id.tv_title_right).performClick();
        assertTrue(host.rightClicked);
        assertEquals(View.GONE, host.findViewById(R.id.rl_title).getVisibility());
        // sendMessage only queues the message, so idle() must run before successHandle has been
        // called.
        host.new ResultHandler(3).sendMessage(android.os.Message.obtain(null, BaseFragmentActivity.SUCCESS, "x"));
        idle();
        assertEquals(Arrays.asList("3:x"), host.results);

        Page page = new Page();
        // commitNow runs the transaction at once, so page.getView() is usable on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_title_left).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.rl_title).getVisibility());
        assertEquals("页面", ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
        // checkVersion goes to the backend, so the result arrives only after looper and network
        // time pass.
        waitFor(() -> !page.results.isEmpty());
        assertEquals(Arrays.asList("7:Yes"), page.results);

        Names names = new Names();
        // A mutable ArrayList copy is passed instead of the fixed-size Arrays.asList view.
        names.setDataList(new ArrayList<>(Arrays.asList("甲", "乙")));
        names.setOnRecyclerViewListener(new BaseRecyclerAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                names.clicks.add(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(names);
        host.setContentView(list);
        // Without idling, the RecyclerView has not laid out any rows, and
        // findViewHolderForAdapterPosition returns null.
        idle();
        // Clicking the second row must report position 1, the same index whose text is "乙".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(1), names.clicks);
        assertEquals("乙", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_description)).getText().toString());
    }
}
