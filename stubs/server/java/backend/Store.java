// Replacement for the app's backend: its in-memory data, loaded from seed.json (written from the app's requests).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Every record is a JsonObject whose keys are the app's model field names; keys the app has no field for stay internal. */
public class Store {
    /** Password salts of the app's Api classes; a user's {@code pwd} holds md5hex(password + salt) per salt. */
    public static final String[] SALTS = {"SALT_PLACEHOLDER", "PASSWORD_SALT_PLACEHOLDER", "YOUR_PASSWORD_SALT", "SV245HYJH"};

    public Map<String, JsonObject> users = new LinkedHashMap<>();   // by phone
    public List<JsonObject> merchants, trades, goods, goodsTypes, pavilions, headlines, discountProduct, ads,
            discoverAds, cityActivities, customMade, activity2, draws, help, mchComments, goodsComments,
            addresses, orders, messages, records, banners, feedbacks, lotteryBuys;
    /** bankPoints: bank short name → province → point → branches */
    public JsonObject version, bankPoints, logistics;
    public JsonArray hotSearch;

    public Map<String, String> tokens = new HashMap<>();       // every token issued → phone
    public Map<String, String> imageCodes = new HashMap<>();   // phone → image code
    public Map<String, String> smsCodes = new HashMap<>();     // phone → sms code
    public Set<String> uploadTokens = new HashSet<>();
    public Map<String, byte[]> files = new HashMap<>();        // uploaded key → bytes
    int seq = 1000;

    Store(String resource) throws Exception {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            seed = Server.G.fromJson(in, JsonObject.class);
        }
        for (Field f : Store.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && seed.has(f.getName())) {
                f.set(this, Server.G.fromJson(seed.get(f.getName()), f.getGenericType()));
            } else if (f.getType() == List.class && f.get(this) == null) {
                f.set(this, new ArrayList<>());
            }
        }
        long now = System.currentTimeMillis();
        for (JsonObject u : users.values()) {
            u.add("pwd", pwd(u.remove("password").getAsString()));
        }
        for (JsonObject g : goods) {   // discount goods: the window is set relative to the start
            if (g.has("discountHours")) {
                g.addProperty("goodsType", 2);
                g.addProperty("startTime", now - 3600_000L);
                g.addProperty("endTime", now + g.remove("discountHours").getAsLong() * 3600_000L);
            }
        }
        for (JsonObject d : draws) {
            d.addProperty("endTime", now + d.remove("endInHours").getAsLong() * 3600_000L);
        }
    }

    static JsonObject pwd(String plain) {
        JsonObject p = new JsonObject();
        for (String salt : SALTS) {
            p.addProperty(salt, Server.md5(plain + salt));
        }
        return p;
    }

    String next() {
        return String.valueOf(++seq);
    }
}
