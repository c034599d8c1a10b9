// Stand-in for the payment server behind TFHttpUtil.mainUrl (every env), for runs and tests: HTTPS on the test
// envs' ports, the orders kept in memory. Run: java -cp <gson> PayServer.java <PKCS12 key store made by android.sh>
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayServer {
    static final String DEMO_PARTNER = "800001", DEMO_MEMBER = "706";
    /** transaction_id -> the order: its signed fields, total_fee, details, appointed, orderId, trade_state. */
    static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** partner -> its sign key, which only this server holds. */
    static final Map<String, String> keys = new ConcurrentHashMap<>();
    /** member -> its bound bank cards. */
    static final Map<String, JsonArray> cards = new ConcurrentHashMap<>();
    static final AtomicInteger sequence = new AtomicInteger(1000);

    static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws Exception {
        cards.put(DEMO_MEMBER, JsonParser.parseString("[{\"bankName\":\"工商银行\",\"cardNo\":\"**** 1234\",\"cardType\":\"借记卡\"},"
                + "{\"bankName\":\"建设银行\",\"cardNo\":\"**** 5678\",\"cardType\":\"信用卡\"}]").getAsJsonArray());
        char[] password = "stubpass".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            store.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        for (int port : new int[]{4443, 9943, 8943}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", PayServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stub payment server on 4443, 9943 and 8943");
    }

    /** Routes on the path's last segment; a refusal answers its status with its message as the body. */
    static void handle(HttpExchange exchange) {
        try {
            String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            int status = 200;
            String body;
            try {
                if (name.equals("page")) {
                    body = page(exchange.getRequestURI().getRawQuery());
                    exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                } else {
                    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonObject request = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    body = route(name, request, "https://" + exchange.getRequestHeaders().getFirst("Host")).toString();
                }
            } catch (Refused refused) {
                status = refused.status;
                body = refused.getMessage();
            }
            String token = exchange.getRequestHeaders().getFirst("tk");
            exchange.getResponseHeaders().add("tk", token != null ? token : UUID.randomUUID().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static JsonObject route(String name, JsonObject request, String base) throws Refused {
        switch (name) {
            case "testDate": {
                boolean appointed = request.has("channel_details");
                JsonElement details = request.get(appointed ? "channel_details" : "param_ext");
                return newOrder(DEMO_PARTNER, DEMO_MEMBER, text(request, "total_fee"), details, appointed);
            }
            case "testQrCodeData": {
                if (text(request, "partner").isEmpty() || text(request, "outmemberno").isEmpty()) {
                    throw new Refused(400, "partner and outmemberno are required");
                }
                return newOrder(text(request, "partner"), text(request, "outmemberno"), "", null, false);
            }
            case "channels":
                return channels(signedOrder(request), base);
            case "unionCode": {
                signedOrder(request);
                JsonObject code = new JsonObject();
                code.addProperty("code", "62" + String.format("%017d", ThreadLocalRandom.current().nextLong(100000000000000000L)));
                return code;
            }
            case "queryPayResult": {
                JsonObject result = new JsonObject();
                result.add("trade_state", order(request).get("trade_state"));
                return result;
            }
            case "notify": {
                // The payment channel's notice: the order is paid (1) or failed (2)
                JsonObject order = order(request);
                String state = text(request, "trade_state");
                if (!state.equals("1") && !state.equals("2")) {
                    throw new Refused(400, "trade_state must be 1 or 2");
                }
                order.addProperty("trade_state", Integer.parseInt(state));
                return new JsonObject();
            }
            default:
                throw new Refused(404, "no such path: " + name);
        }
    }

    static JsonObject newOrder(String partner, String member, String fee, JsonElement details, boolean appointed) {
        int orderId = sequence.incrementAndGet();
        JsonObject signed = new JsonObject();
        signed.addProperty("transaction_id", String.format("%tY%<tm%<td%<tH%<tM%<tS%08d", new java.util.Date(), orderId));
        signed.addProperty("partnerno", partner);
        signed.addProperty("outmemberno", member);
        signed.addProperty("sign", sign(signed));
        if (appointed) {
            signed.add("channel_details", details);
        }
        JsonObject order = signed.deepCopy();
        order.addProperty("total_fee", fee);
        order.add("details", details);
        order.addProperty("appointed", appointed);
        order.addProperty("orderId", orderId);
        order.addProperty("trade_state", 3);
        orders.put(text(signed, "transaction_id"), order);
        return signed;
    }

    /** MD5 over the order's fields and the partner's key. */
    static String sign(JsonObject order) {
        String key = keys.computeIfAbsent(text(order, "partnerno"), partner -> UUID.randomUUID().toString());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text(order, "transaction_id") + "&" + text(order, "partnerno")
                    + "&" + text(order, "outmemberno") + "&key=" + key).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject order(JsonObject request) throws Refused {
        JsonObject order = orders.get(text(request, "transaction_id"));
        if (order == null) {
            throw new Refused(404, "no such order");
        }
        return order;
    }

    static JsonObject signedOrder(JsonObject request) throws Refused {
        JsonObject order = order(request);
        if (!text(order, "sign").equals(text(request, "sign"))) {
            throw new Refused(403, "sign error");
        }
        return order;
    }

    /** WeChat where the order's details name it; bank card unless the order appoints other channels. */
    static JsonObject channels(JsonObject order, String base) {
        JsonObject details = order.get("details").isJsonObject() ? order.getAsJsonObject("details") : new JsonObject();
        String id = text(order, "transaction_id");
        JsonObject channels = new JsonObject();
        if (details.has("wx")) {
            JsonObject wx = details.getAsJsonObject("wx").deepCopy();
            wx.add("orderId", order.get("orderId"));
            String[][] defaults = {{"sub_appid", ""}, {"wx_type", "lite"}, {"wx_lite_app_id", "wx0tfpaylite"},
                    {"wx_lite_user_name", "gh_tfpaylite"}, {"wx_lite_path", "pages/pay/index?transaction_id=" + id}, {"wx_lite_env", "0"}};
            for (String[] field : defaults) {
                if (!wx.has(field[0])) {
                    wx.addProperty(field[0], field[1]);
                }
            }
            channels.add("wx", wx);
        }
        if (!order.get("appointed").getAsBoolean() || details.has("quick_pay")) {
            JsonObject quickPay = new JsonObject();
            quickPay.addProperty("addCardUrl", base + "/tianfupay/sdk/page?page_type=add_card&outmemberno=" + text(order, "outmemberno"));
            quickPay.addProperty("amount", text(order, "total_fee"));
            quickPay.add("cardInfoList", cards.getOrDefault(text(order, "outmemberno"), new JsonArray()));
            quickPay.add("orderId", order.get("orderId"));
            channels.add("quick_pay", quickPay);
        }
        JsonObject data = new JsonObject();
        data.add("channel_details", channels);
        return data;
    }

    /** The SDK's page: each field of the query, empty ones too. */
    static String page(String query) {
        StringBuilder html = new StringBuilder("<html><body><h3>TFPay</h3>");
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] field = pair.split("=", 2);
            html.append("<p>").append(URLDecoder.decode(field[0], StandardCharsets.UTF_8)).append(": ")
                    .append(field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "").append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
