// Replacement for the app's backend (every host the app calls, reached through the HTTP proxy setting): written from the app's requests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The backend: routes on the path after the version segment ("/3.0.2"); img.example serves pictures (uploads or
 * generated PNGs), up.qiniu.example takes uploads. Answers are {code, message, data} with code 0 for success.
 */
public class Server {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    public static final String IMG = "http://img.example/";
    static final Random RND = new Random();

    public final Store store;
    private final HttpServer http;
    final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();

    interface Route {
        Object run(Req r) throws Exception;
    }

    /** A failed answer: {code, message}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer sent as it is (no envelope). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        Raw(JsonElement json) {
            this("application/json;charset=utf-8", G.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: host, path and the parameters merged from the query and the form body. */
    class Req {
        final String host, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(String host, String path) {
            this.host = host;
            this.path = path;
        }

        String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(s(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(s(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(-1, "金额格式错误");
            }
        }

        /** The user of the token parameter; a token replaced by a newer login answers -300. */
        JsonObject user() {
            String phone = store.tokens.get(s("token"));
            if (phone == null) {
                throw new Fail(-1, "请先登录");
            }
            JsonObject u = store.users.get(phone);
            if (!s("token").equals(str(u, "token"))) {
                throw new Fail(-300, "当前账号已在其他设备登录!");
            }
            return u;
        }

        /** pageNo/pageSize paging of a list: {pageNo, pageSize, totalPage, totalCount, data}. */
        JsonObject page(List<JsonObject> all) {
            int no = Math.max(1, i("pageNo", 1)), size = Math.max(1, i("pageSize", 20));
            JsonObject page = obj("pageNo", no, "pageSize", size, "totalPage", (all.size() + size - 1) / size,
                    "totalCount", all.size());
            page.add("data", G.toJsonTree(all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size))));
            return page;
        }
    }

    private Server(int port, String seed) throws Exception {
        System.setProperty("java.awt.headless", "true");
        store = new Store(seed);
        Account.register(this);
        Mall.register(this);
        Mch.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
    }

    public static Server start(int port) throws Exception {
        return new Server(port, "/seed.json");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdown();
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    public String lastImageCode(String phone) {
        synchronized (store) {
            return store.imageCodes.get(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.port());
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Req r = new Req(host, uri.getPath());
            params(r, uri.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                params(r, new String(body, StandardCharsets.UTF_8));
            }
            Object out;
            try {
                synchronized (store) {
                    out = dispatch(r);
                }
            } catch (Fail f) {
                out = new Raw(obj("code", f.code, "message", f.getMessage()));
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Raw raw = out instanceof Raw ? (Raw) out : new Raw(envelope(out));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(200, raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
    }

    static JsonObject envelope(Object data) {
        JsonObject o = obj("code", 0, "message", "ok");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : G.toJsonTree(data));
        return o;
    }

    private Object dispatch(Req r) throws Exception {
        if (r.host.equals("img.example")) {
            return picture(r.path.substring(1));
        }
        if (r.host.equals("up.qiniu.example")) {
            return Account.upload(this, r);
        }
        if (r.path.endsWith(".html")) {
            return new Raw("text/html;charset=utf-8", ("<html><body><h3>" + r.host + r.path + "</h3></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        int v = r.path.indexOf("/3.0.2/");
        Route route = v < 0 ? null : routes.get(r.path.substring(v + 6));
        if (route == null) {
            return null;
        }
        if (store.tokens.containsKey(r.s("token"))) {
            r.user();   // a superseded token answers -300 on every path
        }
        Object data = route.run(r);
        return data == null ? JsonNull.INSTANCE : data;
    }

    private static void params(Req r, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), val = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            byte[] content = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(m.group(1), content);
            } else {
                r.params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    /** An uploaded file, or a PNG generated from the picture's name. */
    Raw picture(String name) throws Exception {
        byte[] b = store.files.get(name);
        if (b == null) {
            b = pictures.get(name);
        }
        if (b == null) {
            Color c = new Color(name.hashCode() & 0xa0a0a0 | 0x404040);
            b = png(320, 240, c, name.replaceAll("\\.png$", ""));
            pictures.put(name, b);
        }
        return new Raw(name.endsWith(".png") ? "image/png" : "application/octet-stream", b);
    }

    static byte[] png(int w, int h, Color bg, String text) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h * 2 / 3, w / Math.max(1, text.length()) * 3 / 2)));
            g.drawString(text, 4, h * 2 / 3);
        } catch (Throwable noFonts) {   // a host without fonts still gets the picture
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- small JSON and value helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) {
            c.remove(k);
        }
        return c;
    }

    static List<JsonObject> where(List<JsonObject> list, Predicate<JsonObject> test) {
        return list.stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
    }

    static JsonObject find(List<JsonObject> list, String key, String value, String missing) {
        for (JsonObject o : list) {
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        throw new Fail(-1, missing);
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Fails with "密码错误" unless hash is md5hex(password + salt) of the user's password. */
    static void checkPassword(JsonObject user, String salt, String hash) {
        JsonObject pwd = user.getAsJsonObject("pwd");
        if (!pwd.has(salt) || !pwd.get(salt).getAsString().equals(hash)) {
            throw new Fail(-1, "密码错误");
        }
    }

    /** Takes amount from the user's consumeBalance first, then aviableBalance. */
    static void spend(JsonObject user, double amount) {
        double consume = num(user, "consumeBalance"), available = num(user, "aviableBalance");
        if (consume + available < amount - 0.001) {
            throw new Fail(-1, "余额不足");
        }
        double fromConsume = Math.min(consume, amount);
        user.addProperty("consumeBalance", money(consume - fromConsume));
        user.addProperty("aviableBalance", money(available - (amount - fromConsume)));
        user.addProperty("totalConsumeAmount", money(num(user, "totalConsumeAmount") + amount));
        user.addProperty("integral", (int) (num(user, "integral") + amount));
    }

    /** The WeChat pay parameters the app hands to the WeChat stand-in. */
    static JsonObject weChatPay(String orderId) {
        // The sign is the upper-cased MD5 of the order id, nonce and timestamp alone, and the
        // prepayid is built from the order id. WeChat Pay's app signature, unlike this, is the
        // upper-cased MD5 of all these parameters sorted by key as key=value pairs joined with &
        // and followed by the merchant key. Its prepayid is issued by WeChat's order API.
        String nonce = randomToken(), stamp = String.valueOf(System.currentTimeMillis() / 1000);
        return obj("appid", "wx-app", "partnerid", "1000001", "prepayid", "wx" + orderId, "noncestr", nonce,
                "timestamp", stamp, "package", "Sign=WXPay", "sign", md5(orderId + nonce + stamp).toUpperCase());
    }
}
