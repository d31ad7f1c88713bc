// Stand-in for the app's pay server (wx_do.jsp, miz_login.jsp, test/unreg/accunregii.jsp), on this machine's loopback.
// It answers unpaid: only a test's own call to markPaid marks a device or a user paid.
package org.cocos2dx.javascript.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayServer {
    public final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private final String key;

    public PayServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void markPaid(String id) {
        paid.add(id);
    }

    public boolean isPaid(String id) {
        return paid.contains(id);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            out = answer(exchange.getRequestURI().getPath(), new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
        } catch (Exception e) {
            out = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(500, out.length);
        }
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private String answer(String path, String body) throws Exception {
        int at = body.lastIndexOf("&sign=");
        String signed = at < 0 ? body : body.substring(0, at);
        if (at < 0 || !GxPay.getMessageDigest(signed + "&key=" + key).toUpperCase().equals(body.substring(at + 6))) {
            return "{\"desc\":\"sign error\"}";
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : signed.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        switch (path) {
            case "/wx_do.jsp":
                orders.add(params);
                JSONObject data = new JSONObject().put("appId", params.get("appid")).put("partnerId", params.get("partnerid"))
                        .put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""))
                        .put("nonceStr", UUID.randomUUID().toString().replace("-", "")).put("packageValue", "Sign=WXPay");
                if ("NATIVE".equals(params.get("tradeType"))) {
                    data.put("codeUrl", "weixin://wxpay/bizpayurl?pr=" + params.get("orderNum"));
                }
                return new JSONObject().put("stateCode", "0").put("data", data).toString();
            case "/miz_login.jsp":
                return paid.contains(params.get("deviceid")) || paid.contains(params.get("openId")) ? "1" : "0";
            case "/test/unreg/accunregii.jsp":
                paid.remove(params.get("oid"));
                return "{\"stateCode\":\"0\"}";
            default:
                return "{\"desc\":\"no such page\"}";
        }
    }
}
