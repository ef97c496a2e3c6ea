/*
 * Stand-in for the shop backend that NetworkConstants names (it can't be had here): a small HTTP
 * server on 127.0.0.1 with in-memory couriers and orders seeded from stubs/backend/data.json, and
 * every endpoint that UserModule calls, answering {"code","message","resultCode"}.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopBackend {
    public static final int SUCCESS = 10000;
    public static final int FAILED = 60000;
    public static final int TOKEN_UNKNOWN = 80000;

    private final File dir;
    private final JsonArray couriers;
    private final JsonArray orders;
    private final JsonObject version;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** Every request's path and parameters, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Seeds the data from dir/data.json; the files it serves lie in dir/files. */
    public ShopBackend(File dir) throws IOException {
        this.dir = dir;
        JsonObject data = new Gson().fromJson(
                new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        couriers = data.getAsJsonArray("couriers");
        orders = data.getAsJsonArray("orders");
        version = data.getAsJsonObject("version");
    }

    /** Binds 127.0.0.1 on the port, or on a free one for port 0. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                requests.add(path);
                File file = new File(dir, path.substring(1));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(dir, "files").getCanonicalPath())) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonObject answer;
            requests.add(path + " " + params);
            synchronized (this) {
                answer = answer(path, params);
            }
            send(exchange, answer == null ? 404 : 200, "application/json;charset=UTF-8",
                    answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private JsonObject answer(String path, Map<String, String> params) {
        switch (path) {
            case "/sendPerson/login.do":
                return login(params);
            case "/version/check.do":
                return checkVersion(params);
        }
        JsonObject courier = sessions.get(params.get("token"));
        if (courier == null) {
            return result(TOKEN_UNKNOWN, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/sendPerson/exit.do":
                sessions.remove(params.get("token"));
                return result(SUCCESS, "退出成功", null);
            case "/sendPerson/getUser.do":
                return result(SUCCESS, "成功", courierJson(courier, null));
            case "/sendPerson/isOpen.do":
                courier.addProperty("status", params.get("status"));
                courier.addProperty("lat", params.get("lat"));
                courier.addProperty("lng", params.get("lng"));
                return result(SUCCESS, "成功", courierJson(courier, null));
            case "/sendPerson/updateXy.do":
                courier.addProperty("lat", params.get("lat"));
                courier.addProperty("lng", params.get("lng"));
                return result(SUCCESS, "成功", null);
            case "/order/list.do":
                return list(courier, params);
        }
        JsonObject order = findOrder(courier, params.get("orderId"));
        if (order == null) {
            return result(FAILED, "订单不存在", null);
        }
        switch (path) {
            case "/order/doOver.do":
                order.addProperty("status", "3");
                order.addProperty("overTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return result(SUCCESS, "成功", null);
            case "/order/doCancel.do":
                return payTypeAction(order, "1", "4", "货到付款订单才能取消");
            case "/refund/doSendRefund.do":
                return payTypeAction(order, "2", "5", "已支付订单才能退款");
            case "/order/doTakeOther.do":
                return takeOther(courier, order);
        }
        return null;
    }

    private JsonObject login(Map<String, String> params) {
        for (JsonElement element : couriers) {
            JsonObject courier = element.getAsJsonObject();
            if (courier.get("userName").getAsString().equals(params.get("userName"))
                    && courier.get("password").getAsString().equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, courier);
                courier.addProperty("pushToken", params.getOrDefault("pushToken", ""));
                return result(SUCCESS, "登录成功", courierJson(courier, token));
            }
        }
        return result(FAILED, "账号或密码错误", null);
    }

    private JsonObject courierJson(JsonObject courier, String token) {
        JsonObject json = courier.deepCopy();
        json.remove("password");
        if (token != null) {
            json.addProperty("token", token);
        }
        return json;
    }

    private JsonObject list(JsonObject courier, Map<String, String> params) {
        int pageNumber = Integer.parseInt(params.getOrDefault("pageNumber", "1"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        String keyWords = params.getOrDefault("keyWords", "");
        JsonArray matching = new JsonArray();
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("uid").getAsString().equals(courier.get("id").getAsString())
                    && order.get("status").getAsString().equals(params.get("status"))
                    && (keyWords.isEmpty() || matches(order, keyWords))) {
                matching.add(order);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNumber - 1) * pageSize; i >= 0 && i < matching.size() && i < pageNumber * pageSize; i++) {
            page.add(matching.get(i));
        }
        return result(SUCCESS, "成功", page);
    }

    private boolean matches(JsonObject order, String keyWords) {
        for (String field : new String[]{"orderId", "name", "mobile", "address"}) {
            if (order.get(field).getAsString().contains(keyWords)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject findOrder(JsonObject courier, String orderId) {
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("orderId").getAsString().equals(orderId)
                    && order.get("uid").getAsString().equals(courier.get("id").getAsString())
                    && order.get("status").getAsString().equals("2")) {
                return order;
            }
        }
        return null;
    }

    private JsonObject payTypeAction(JsonObject order, String payType, String newStatus, String refusal) {
        if (!order.get("payType").getAsString().equals(payType)) {
            return result(FAILED, refusal, null);
        }
        order.addProperty("status", newStatus);
        return result(SUCCESS, "成功", null);
    }

    private JsonObject takeOther(JsonObject courier, JsonObject order) {
        for (JsonElement element : couriers) {
            JsonObject other = element.getAsJsonObject();
            if (other != courier && other.get("mid").getAsString().equals(courier.get("mid").getAsString())
                    && other.get("status").getAsString().equals("1")) {
                order.addProperty("uid", other.get("id").getAsString());
                return result(SUCCESS, "转让成功", null);
            }
        }
        return result(FAILED, "暂无其他配送员可以接单", null);
    }

    private JsonObject checkVersion(Map<String, String> params) {
        boolean newer = version.get("versionCode").getAsInt() > Integer.parseInt(params.getOrDefault("versionCode", "0"));
        JsonObject json = new JsonObject();
        json.addProperty("update", newer ? "Yes" : "No");
        json.addProperty("versionName", version.get("versionName").getAsString());
        json.addProperty("update_log", version.get("update_log").getAsString());
        json.addProperty("path", url() + "files/" + version.get("file").getAsString());
        return result(SUCCESS, "成功", json);
    }

    private static JsonObject result(int code, String message, JsonElement resultCode) {
        JsonObject json = new JsonObject();
        json.addProperty("code", String.valueOf(code));
        json.addProperty("message", message);
        json.add("resultCode", resultCode);
        return json;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
