// Stand-in backend, ad SDK part: the slot config (config_url) and the app config (all_config_url) the SDK's
// ServerConfigStore parses, and the stats sinks its uploaders send to (session, WA, hc), kept in memory.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class AdSdkBackend {

    /** Where the SDK asks for a slot's config (its built-in config_url) and for the whole app config. */
    public static final String CONFIG_URL = "http://ssp-partner.mediation.example/mediations";
    public static final String ALL_CONFIG_URL = "https://config.example/noah/all_config";
    /** The app id and salt the WA uploader's chk query value is made from. */
    private static final String WA_APP_ID = "YOUR_APP_ID";
    private static final String WA_SALT = "YOUR_CHECK_SALT";
    /** Ad network 1 serves every slot; a slot's ad format is 7 (splash) unless set otherwise. */
    private static final int ADN_ID = 1;
    private static final int SPLASH_FORMAT = 7;

    /** What the server knows about one slot. */
    private static final class Slot {
        int adType = SPLASH_FORMAT;
        int nodeType = 1;
        final Map<String, String> sdkConfigs = new LinkedHashMap<>();
    }

    private static final Map<String, Slot> SLOTS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<JsonObject> SLOT_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<JsonObject> SESSIONS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> WA_LINES = Collections.synchronizedList(new ArrayList<>());

    private AdSdkBackend() {
    }

    static void register() {
        StubServer.route("mediations", r -> {
            JsonObject params = json(r.body);
            SLOT_REQUESTS.add(params);
            String slotKey = params.has("slot_key") ? params.get("slot_key").getAsString() : "";
            if (slotKey.isEmpty()) {
                return answer(null);
            }
            slot(slotKey);
            return answer(Collections.singletonList(slotKey));
        });
        StubServer.route("noah/all_config", r -> answer(new ArrayList<>(SLOTS.keySet())));
        // session sink: a gzipped {"all_data":[session, ...]}
        StubServer.route("track/noah/ad_log", r -> {
            JsonObject body = json(gunzip(r.body));
            if (!body.has("all_data")) {
                return StubServer.Reply.of(400, "text/plain", "no all_data".getBytes(StandardCharsets.UTF_8));
            }
            for (JsonElement session : body.getAsJsonArray("all_data")) {
                SESSIONS.add(session.getAsJsonObject());
            }
            return "{\"code\":0}";
        });
        // WA sinks (bus and performance): gzipped text records, answered "retcode=0" when the chk value matches
        StubServer.route("collect", r -> {
            String chk = md5(WA_APP_ID + r.param("uuid") + r.param("vno") + WA_SALT).substring(24);
            byte[] text = gunzip(r.body);
            boolean ok = WA_APP_ID.equals(r.param("app")) && chk.equals(r.param("chk")) && text.length > 0;
            if (ok) {
                WA_LINES.addAll(Arrays.asList(new String(text, StandardCharsets.UTF_8).split("\n")));
            }
            return StubServer.Reply.of(200, "text/plain", (ok ? "retcode=0" : "retcode=1").getBytes(StandardCharsets.UTF_8));
        });
        // hc bus sink: one cached record per request
        StubServer.route("redirect/mobads_sdk", r -> "{\"code\":0}");
    }

    /** Sets one of a slot's sdk_configs (fet_type, time_out, ...); null removes it. */
    public static void setSlotConfig(String slotKey, String key, String value) {
        synchronized (SLOTS) {
            if (value == null) {
                slot(slotKey).sdkConfigs.remove(key);
            } else {
                slot(slotKey).sdkConfigs.put(key, value);
            }
        }
    }

    /** Sets a slot's ad format (1 native, 6 reward video, 7 splash). */
    public static void setAdType(String slotKey, int adType) {
        synchronized (SLOTS) {
            slot(slotKey).adType = adType;
        }
    }

    /** Sets the adn_node_type of a slot's mediation layer (1 sequential, 2 bidding); 0 leaves it out. */
    public static void setNodeType(String slotKey, int nodeType) {
        synchronized (SLOTS) {
            slot(slotKey).nodeType = nodeType;
        }
    }

    /** The bodies of the slot config requests, oldest first. */
    public static List<JsonObject> slotRequests() {
        synchronized (SLOT_REQUESTS) {
            return new ArrayList<>(SLOT_REQUESTS);
        }
    }

    /** The sessions the session sink received. */
    public static List<JsonObject> sessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }

    /** The record lines the WA sinks accepted ("lt=uc`..." headers and "lt=ev`ev_ct=..`ev_ac=.." events). */
    public static List<String> waLines() {
        synchronized (WA_LINES) {
            return new ArrayList<>(WA_LINES);
        }
    }

    private static Slot slot(String slotKey) {
        synchronized (SLOTS) {
            return SLOTS.computeIfAbsent(slotKey, k -> new Slot());
        }
    }

    /** {"code":0,"data":{global_config, slot_configs, context_data}}; slot_configs only when slots are given. */
    private static String answer(List<String> slotKeys) {
        JsonObject global = new JsonObject();
        global.addProperty("config_url", CONFIG_URL);
        global.addProperty("all_config_url", ALL_CONFIG_URL);
        JsonObject data = new JsonObject();
        data.add("global_config", global);
        if (slotKeys != null) {
            JsonArray slots = new JsonArray();
            for (String key : slotKeys) {
                slots.add(slotConfig(key));
            }
            data.add("slot_configs", slots);
        }
        data.add("context_data", new JsonObject());
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply.toString();
    }

    /** One slot: its ad format, its sdk_configs, and one mediation layer with the ad network's adn. */
    private static JsonObject slotConfig(String slotKey) {
        Slot slot = slot(slotKey);
        JsonObject config = new JsonObject();
        config.addProperty("slot_key", slotKey);
        config.addProperty("ad_type", String.valueOf(slot.adType));
        JsonObject sdkConfigs = new JsonObject();
        synchronized (SLOTS) {
            for (Map.Entry<String, String> e : slot.sdkConfigs.entrySet()) {
                sdkConfigs.addProperty(e.getKey(), e.getValue());
            }
        }
        config.add("sdk_configs", sdkConfigs);
        JsonObject adn = new JsonObject();
        adn.addProperty("adn_id", ADN_ID);
        adn.addProperty("placement_id", slotKey);
        // 1: the price comes with the ad
        adn.addProperty("adn_bid_type", 1);
        adn.addProperty("state", 1);
        JsonArray adns = new JsonArray();
        adns.add(adn);
        JsonObject layer = new JsonObject();
        if (slot.nodeType > 0) {
            layer.addProperty("adn_node_type", slot.nodeType);
        }
        layer.addProperty("priority", 1);
        layer.add("adns", adns);
        JsonArray mediations = new JsonArray();
        mediations.add(layer);
        config.add("mediations", mediations);
        return config;
    }

    private static JsonObject json(byte[] body) {
        try {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** The body unzipped, or empty when it isn't gzip. */
    private static byte[] gunzip(byte[] body) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
