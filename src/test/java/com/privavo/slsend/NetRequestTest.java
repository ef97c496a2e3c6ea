/*
 * Checks how NetRequest reports a POST to its Handler. Success arrives as what 1 carrying the
 * callback's result, and failure as what 2 carrying a VolleyError subtype. serve starts a local
 * JDK HttpServer that gives every request one fixed status and body. post sends one request and
 * waits for the first message delivered. The single server field is cleared after each test, so a
 * test that serves twice must stop the first server before starting another.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privavo.slsend.common.data.mode.NetRequest;
import com.privavo.slsend.common.data.volley.NetworkError;
import com.privavo.slsend.common.data.volley.ServerError;
import com.privavo.slsend.common.data.volley.TimeoutError;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** How NetRequest turns answers and failures into messages for its handler. */
public class NetRequestTest extends AppTestCase {
    /**
     * Holds the server most recently started by serve, which stopServer stops after each test.
     */
    private HttpServer server;

    /** A server that answers every request with the status and body given. */
    private String serve(int status, String body) throws Exception {
        // Port 0 lets the OS choose a free port, which the returned URL reads back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // The length is the UTF-8 byte count; for an empty body it is 0, which the JDK server
            // sends as a chunked response with no data.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The "/" context matches every path, so the file name in the URL doesn't matter.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x.do";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The handler runs on the main looper and stores copies made with Message.obtain, because the
     * delivered message can be recycled once handleMessage returns.
     */
    private static Message post(String url) throws Exception {
        List<Message> messages = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // The 1 and 2 given to the constructor come back as msg.what for success and failure. The
        // callback returns the response's resultCode.
        new NetRequest(handler, url, new HashMap<>(), 1, 2).post(data -> data.optString("resultCode"));
        waitFor(() -> !messages.isEmpty());
        return messages.get(0);
    }

    @Test
    public void bothSuccessCodesPassTheCallbacksResult() throws Exception {
        // Both the code "10000" and the code "100000" count as success.
        Message ok = post(serve(200, "{\"code\":\"10000\",\"message\":\"\",\"resultCode\":\"a\"}"));
        assertEquals(1, ok.what);
        assertEquals("a", ok.obj);
        // The first server is stopped before the second is served, so the field tracks the new
        // one.
        stopServer();
        Message alsoOk = post(serve(200, "{\"code\":\"100000\",\"message\":\"\",\"resultCode\":\"b\"}"));
        assertEquals(1, alsoOk.what);
        assertEquals("b", alsoOk.obj);
    }

    @Test
    public void anotherCodeFailsWithTheServersMessage() throws Exception {
        Message failed = post(serve(200, "{\"code\":\"60000\",\"message\":\"无此订单\"}"));
        assertEquals(2, failed.what);
        // The code string from the body arrives as the error's int code, and the body's message as
        // its message.
        assertEquals(60000, ((VolleyError) failed.obj).getCode());
        assertEquals("无此订单", ((VolleyError) failed.obj).getMessage());
    }

    @Test
    public void textThatIsNotJsonIsAFormatError() throws Exception {
        // A body that does not parse as JSON fails with the format-error text.
        Message failed = post(serve(200, "<html>"));
        assertEquals(2, failed.what);
        assertEquals("数据格式错误", ((VolleyError) failed.obj).getMessage());
    }

    @Test
    public void transportFailuresArriveAsTheAppsOwnErrors() throws Exception {
        // A 500 status becomes ServerError. The port is kept before stopping, so the next request
        // goes to a port where nothing listens.
        assertTrue(post(serve(500, "")).obj instanceof ServerError);
        String closed = server.getAddress().getPort() + "";
        stopServer();
        Object error = post("http://127.0.0.1:" + closed + "/x.do").obj;
        // Either error type passes, and the actual class name serves as the failure message.
        assertTrue(error.getClass().getName(), error instanceof NetworkError || error instanceof TimeoutError);
    }
}
