/*
 * Checks NetRequest's upLoad and upLoadFile, and VolleyModule's two multipart calls, against a
 * local server that records every request body. request starts a new server on a free port and
 * builds a NetRequest with one text field and a handler that copies messages. part extracts one
 * named part from a recorded body. The first test shows that pictures are sent as JPEG and plain
 * files are sent unchanged. The second shows that failures reach the handler or the error listener
 * on the main thread.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privavo.slsend.common.data.mode.NetRequest;
import com.privavo.slsend.common.data.mode.NetworkConstants;
import com.privavo.slsend.common.data.mode.VolleyModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The public upload calls of NetRequest, against a local server that keeps what it receives. */
public class UploadTest extends AppTestCase {
    /**
     * Bodies are kept in arrival order. Each upload waits before the next starts, so index 0 and
     * index 1 match the two uploads.
     */
    private final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    /**
     * Copies of the handler's messages, where what 1 means success and what 2 failure, as set in
     * the constructor.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();

    private NetRequest request() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole body is read before answering, so it is recorded complete.
            bodies.add(exchange.getRequestBody().readAllBytes());
            byte[] answer = "{\"code\":\"10000\",\"message\":\"\",\"resultCode\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        HashMap<String, String> fields = new HashMap<>();
        // A non-ASCII value checks that text fields are sent as UTF-8.
        fields.put("remark", "门口");
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        return new NetRequest(handler, "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.do", fields, 1, 2);
    }

    /** The bytes of the part with the given name, as the body sent them. */
    private static String part(byte[] body, String name) {
        // ISO-8859-1 maps each byte to one char, so binary parts survive as a string and can be
        // turned back into the exact bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("name=\"" + name + "\"");
        // A part's content starts after the blank line that ends its headers, and the 4 skips that
        // CRLF CRLF.
        int content = text.indexOf("\r\n\r\n", start) + 4;
        // The content ends at the CRLF just before the next boundary line.
        return text.substring(content, text.indexOf("\r\n--", content));
    }

    @Test
    public void picturesAreSentAsJpegAndFilesAsTheyAre() throws Exception {
        File dir = Files.createTempDirectory("pictures").toFile();
        NetworkConstants.PATH = dir.getPath();
        File picture = new File(dir, "photo.png");
        // The source is a PNG, so a JPEG in the body can only come from re-encoding.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> pictures = new HashMap<>();
        pictures.put("pic", picture.getPath());
        request().upLoad(pictures, data -> data.optString("resultCode"));
        waitFor(() -> !messages.isEmpty());
        assertEquals(1, messages.get(0).what);
        assertEquals("ok", messages.get(0).obj);
        assertEquals("门口", new String(part(bodies.get(0), "remark").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        // JPEG data starts with the bytes FF D8 FF, which appear as these chars under ISO-8859-1.
        assertTrue(part(bodies.get(0), "pic").startsWith("\u00ff\u00d8\u00ff"));

        File file = new File(dir, "notes.txt");
        Files.write(file.toPath(), "送达记录".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> files = new HashMap<>();
        files.put("file", file.getPath());
        // Even with a null callback, upLoadFile still delivers what 1.
        request().upLoadFile(files, null);
        waitFor(() -> messages.size() == 2);
        assertEquals(1, messages.get(1).what);
        assertEquals("送达记录", new String(part(bodies.get(1), "file").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        assertTrue(new String(bodies.get(1), StandardCharsets.ISO_8859_1).contains("filename=\"notes.txt\""));
    }

    @Test
    public void failuresReachTheErrorListenerOnTheMainThread() throws Exception {
        HashMap<String, String> pictures = new HashMap<>();
        // This picture path is never sent: the failure arrives as what 2 and the server records no
        // body.
        pictures.put("pic", "files/milk.png");
        request().upLoad(pictures, null);
        waitFor(() -> !messages.isEmpty());
        assertEquals(2, messages.get(0).what);
        assertTrue(bodies.isEmpty());

        List<Thread> threads = new CopyOnWriteArrayList<>();
        // Nothing listens on port 1, so both multipart calls fail.
        String unreachable = "http://127.0.0.1:1/upload.do";
        new VolleyModule().multipartEntity(unreachable, new HashMap<>(), new HashMap<>(), null, error -> threads.add(Thread.currentThread()));
        new VolleyModule().multipartEntitys(unreachable, new HashMap<>(), new HashMap<>(), null, error -> threads.add(Thread.currentThread()));
        waitFor(() -> threads.size() == 2);
        // Both error listeners run on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(1));
    }
}
