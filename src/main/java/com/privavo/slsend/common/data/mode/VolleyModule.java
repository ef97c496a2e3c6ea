/*
 * Posts results to Android Handlers as Messages, with the event id in what, the payload in obj and
 * an optional int in arg1. It also wraps empty-data, bad-format and coded failures in VolleyError
 * payloads sent the same way. Two upload methods run a multipart HTTP POST on an AsyncTask and
 * report through Response listeners. In each one, doInBackground builds and runs the request and
 * records any failure in a shared error field. onPostExecute then reads that field and the
 * returned response on the main thread. Subclasses reuse the event ids and the helpers.
 */
package com.privavo.slsend.common.data.mode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.privavo.slsend.common.data.volley.NetworkError;
import com.privavo.slsend.common.data.volley.Response;
import com.privavo.slsend.common.data.volley.ServerError;
import com.privavo.slsend.common.data.volley.TimeoutError;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Has no instance state, so the public helpers depend only on their arguments and subclasses can
 * call them freely.
 */
public class VolleyModule {
    /**
     * 获取数据 格式错误 返回事件
     */
    public static final int NET_GETDATA_FORMAT_MSG = 1;
    /**
     * 数据服务器 链接 错误  返回事件
     */
    public static final int NET_GETDATA_ERROR = 2;

    /**
     * 传入obj
     * 发送消息通用方法
     *
     * @param obj          Object
     * @param whichHandler 通过Handler
     * @param which        哪个事件
     */
    public static void sendMessage(Object obj, Handler whichHandler, int which) {
        // With a null handler the message is dropped with no error, so callers may pass null when
        // they don't want a result.
        if (whichHandler != null) {
            Message msg = new Message();
            // 1. what  表示事件  一个handler 处理多个事件
            msg.what = which;
            // 2. obj  表示handler 处理的内容
            msg.obj = obj;
            // The message is handled later, on the thread whose Looper backs the handler, not
            // inside this call.
            whichHandler.sendMessage(msg);
        }
    }

    /**
     * 传入obj和 arg
     * 发送消息通用方法
     *
     * @param obj          Object
     * @param arg          Arg
     * @param whichHandler 通过Handler
     * @param which        哪个事件
     */
    public static void sendMessage(Object obj, int arg, Handler whichHandler, int which) {
        if (whichHandler != null) {
            Message msg = new Message();
            // 1. what  表示事件  一个handler 处理多个事件
            msg.what = which;
            // 2. obj  表示handler 处理的内容
            msg.obj = obj;
            // arg1 carries an extra int next to obj, so one event id can serve several targets
            // that the receiver tells apart by this number.
            msg.arg1 = arg;
            whichHandler.sendMessage(msg);
        }
    }

    /**
     * 空数据
     *
     * @param whichHandler
     */
    public void sendDataErrorMessage(Handler whichHandler, int which) {
        // The receiver gets a VolleyError under the given which instead of data, so its handling
        // for that event must check the type of obj.
        VolleyError error = new VolleyError("未获取到数据");
        sendMessage(error, whichHandler, which);
    }

    /**
     * 数据格式错误
     *
     * @param whichHandler
     */
    public void sendDataFormatErrorMessage(Handler whichHandler, int which) {
        VolleyError error = new VolleyError("数据格式错误");
        sendMessage(error, whichHandler, which);
    }

    /**
     * code 错误
     *
     * @param code
     * @param description
     * @param whichHandler
     * @param which
     */
    public void sendCodeErrorMessage(int code, String description, Handler whichHandler, int which) {
        VolleyError error = new VolleyError(description);
        // Setting the code lets the receiver tell a server-reported code apart from the generic
        // empty or format errors, which carry no code.
        error.setCode(code);
        sendMessage(error, whichHandler, which);
    }

    /**
     * Each entry is prefixed with "&", so the result starts with "&", e.g. {a=1, b=2} gives
     * "&a=1&b=2" (order follows HashMap iteration). An empty map gives "", and a null value is
     * appended as the text "null".
     */
    public String MapToString(HashMap<String, String> map) {
        StringBuilder str = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            str.append("&").append(entry.getKey())
                    .append("=").append(entry.getValue());
        }
        return str.toString();
    }

    /**
     * 图片上传：非本地路径从内存缓存取图，本地路径读取图片，均压缩为JPEG上传
     */
    public void multipartEntity(final String url, final HashMap<String, String> hashMap, final HashMap<String, String> picsPath, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // Runs on an AsyncTask. Both listeners are called in onPostExecute on the main thread.
        new AsyncTask<Void, Void, HttpResponse>() {
            // Written only in doInBackground and read in onPostExecute. AsyncTask runs these in
            // order, so the main thread sees the value set in the background.
            private VolleyError error;

            @Override
            protected HttpResponse doInBackground(Void... arg0) {
                try {
                    HttpPost post = new HttpPost(url);
                    // Text fields are labelled text/plain in UTF-8, so non-ASCII values reach the
                    // server as sent.
                    ContentType txtContentType = ContentType.create("text/plain", "UTF-8");
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    // The builder charset covers part headers such as field names and file names,
                    // which the part content type does not.
                    builder.setCharset(Charset.forName("UTF-8"));

                    for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        StringBody body1 = new StringBody(value, txtContentType);
                        builder.addPart(key, body1);
                    }

                    // For each picture entry, a continue follows a successfully added part. Any
                    // path that falls through fails the whole upload.
                    for (Map.Entry<String, String> entry : picsPath.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // A null picture value is skipped, not treated as a failure, so the
                        // request is still sent without that part.
                        if (value == null) {
                            continue;
                        }
                        // A value without the local PATH prefix is taken as a server image name.
                        // Its memory-cache key is built by prefixing IMG_SERVE, so it matches only
                        // if the image was loaded with that same full URI.
                        if (!value.startsWith(NetworkConstants.PATH)) {
                            List<Bitmap> bitmaps = MemoryCacheUtils
                                    .findCachedBitmapsForImageUri(NetworkConstants.IMG_SERVE + value, ImageLoader.getInstance().getMemoryCache());
                            Bitmap bit = null;
                            if (bitmaps != null && !bitmaps.isEmpty()) {
                                // Only the first cached bitmap for the URI is used, even if the
                                // cache holds several sizes.
                                bit = bitmaps.get(0);
                            }

                            if (bit != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // JPEG at quality 60 shrinks the upload. compress returns false on
                                // failure, and control then falls through to the throw below.
                                if (bit.compress(Bitmap.CompressFormat.JPEG, 60, baos)) {
                                    builder.addPart(key,
                                            new ByteArrayBody(baos.toByteArray(), "update_" + System.currentTimeMillis() + ".jpg"));
                                    continue;
                                }
                            }
                        } else {
                            Bitmap bitmap = BitmapUtil.getimage(value);
                            if (bitmap != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)) {
                                    ByteArrayBody byteArrayBody = new ByteArrayBody(baos.toByteArray(),
                                            "update_" + System.currentTimeMillis() + ".jpg");
                                    // The decoded bitmap belongs to this method and is recycled
                                    // once its bytes are copied. The cached bitmap in the other
                                    // branch is left alone, since the memory cache still holds it.
                                    bitmap.recycle();
                                    builder.addPart(key, byteArrayBody);
                                    continue;
                                }
                            }
                        }
                        // This is reached when the cache misses, decoding fails or compression
                        // fails. Nothing is sent, and the error listener is told.
                        throw new FileNotFoundException(value);

                    }

                    // A new client is made for each upload and its connections are shut down after
                    // the response is buffered.
                    HttpClient httpclient = new DefaultHttpClient();
                    post.setEntity(builder.build());
                    HttpResponse response = httpclient.execute(post);
                    // The body is read here, off the main thread, and the client is then closed.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                    // Shutting down is safe only because the body has already been copied into
                    // memory on the line above.
                    httpclient.getConnectionManager().shutdown();
                    // A status of 300 or more is turned into a ServerError. Any other status
                    // passes the body text to the success listener.
                    if (response.getStatusLine().getStatusCode() >= 300) {
                        error = new ServerError();
                        return null;
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only UnknownHostException is reported as NetworkError. Every other
                    // exception, including the FileNotFoundException thrown for a missing picture
                    // and any I/O or build error, is reported as TimeoutError.
                    if (e instanceof UnknownHostException) {
                        error = new NetworkError();
                    } else {
                        error = new TimeoutError();
                    }

                }
                // Reached only after the catch, so error is always set when null is returned.
                return null;
            }

            protected void onPostExecute(HttpResponse response) {
                // error and response never occur together: each path that sets error returns null,
                // and a response is returned only while error is still null. So at most one
                // listener is called per upload.
                if (error != null) {
                    errorListener.onErrorResponse(error);
                }
                if (response != null) {
                    try {
                        // The body was read into memory in doInBackground.
                        String str = EntityUtils.toString(response.getEntity());
                        listener.onResponse(str);
                    } catch (Exception e) {
                        // If turning the buffered body into text fails, neither listener is
                        // called.
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
    }

    /**
     * 文件上传
     *
     * @param url           上传任务链接
     * @param hashMap       参数列表
     * @param picsPath      文件列表
     * @param listener      成功的回调
     * @param errorListener 错误的回调
     */
    public void multipartEntitys(final String url, final HashMap<String, String> hashMap, final HashMap<String, String> picsPath, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        // Same flow and error mapping as multipartEntity, but each picsPath value is a local file
        // path sent as-is with FileBody, with no compression or null skip. A null path makes new
        // File throw NullPointerException, which reaches the catch and is reported as
        // TimeoutError.
        new AsyncTask<Void, Void, HttpResponse>() {
            private VolleyError error;

            @Override
            protected HttpResponse doInBackground(Void... arg0) {
                try {
                    HttpPost post = new HttpPost(url);
                    ContentType txtContentType = ContentType.create("text/plain", "UTF-8");
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    builder.setCharset(Charset.forName("UTF-8"));

                    for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        StringBody body1 = new StringBody(value, txtContentType);
                        builder.addPart(key, body1);
                    }

                    for (Map.Entry<String, String> entry : picsPath.entrySet()) {
                        String key = entry.getKey();//上传文件的key
                        String value = entry.getValue();//上传文件路径
                        // FileBody reads the file only when the entity is written during execute,
                        // so a missing file fails there and ends in the catch, not on this line.
                        FileBody fileBody = new FileBody(new File(value));
                        builder.addPart(key, fileBody);

                    }

                    HttpClient httpclient = new DefaultHttpClient();
                    post.setEntity(builder.build());
                    HttpResponse response = httpclient.execute(post);
                    // Buffering reads the whole body into memory here, off the main thread, before
                    // the connection manager is shut down.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                    httpclient.getConnectionManager().shutdown();
                    // A status of 300 or more becomes a ServerError and the body is dropped.
                    if (response.getStatusLine().getStatusCode() >= 300) {
                        error = new ServerError();
                        return null;
                    }
                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof UnknownHostException) {
                        error = new NetworkError();
                    } else {
                        error = new TimeoutError();
                    }

                }
                return null;
            }

            // As in multipartEntity, at most one of the two listeners runs, and a failure reading
            // the body calls neither.
            protected void onPostExecute(HttpResponse response) {
                if (error != null) {
                    errorListener.onErrorResponse(error);
                }
                if (response != null) {
                    try {
                        String str = EntityUtils.toString(response.getEntity());
                        listener.onResponse(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
    }
}
