// Stand-in backend, ad network part: the ad requests of ad network 1's client (com.elravo.adn.huichuan) - GET templates
// of its three fixed slots and POST /nativead, each answered with 16 header bytes and the AdResponse JSON with the ads
// of the asked slot - the feedback its ads report to, their pictures, and the APK its download ads offer (HTTP Range,
// sent at the pace of a slow network; ranged requests can be made to fail for the downloader's retries).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdNetworkBackend {

    /** The client's fixed slots (splash, reward video, native) and the templates it GETs for them. */
    private static final String SPLASH_SLOT = "1000313";
    public static final String REWARD_SLOT = "1000314";
    public static final String NATIVE_SLOT = "1000315";
    private static final Map<String, String> TEMPLATES = Map.of(
            "templates/10000040-splash.txt", SPLASH_SLOT,
            "templates/10000038-reward.txt", REWARD_SLOT,
            "templates/10000039-native.txt", NATIVE_SLOT);
    /** The app's splash slot: AdSdkBackend names it as adn 1's placement. */
    private static final String APP_SPLASH_SLOT = "YOUR_AD_SLOT_ID";
    public static final String APK_PATH = "hc/apps/farm-helper.apk";
    private static final String BASE = "https://ads.example/";
    private static final int HEADER_SIZE = 16;

    private static final Map<String, List<JsonObject>> INVENTORY = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> APK_REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger FAILING_RANGES = new AtomicInteger();

    private AdNetworkBackend() {
    }

    static void register() {
        JsonObject splash = ad("hc-splash-1", 1, 1, "丰收季农资直供");
        addAd(APP_SPLASH_SLOT, splash);
        addAd(SPLASH_SLOT, splash);
        JsonObject reward = ad("hc-reward-1", 1, 2, "三分钟学会测亩");
        reward.addProperty("videoUrl", BASE + "hc/videos/hc-reward-1.mp4");
        addAd(REWARD_SLOT, reward);
        JsonObject app = ad("hc-feed-1", 2, 1, "农机助手");
        app.addProperty("downloadUrl", BASE + APK_PATH);
        app.addProperty("appName", "农机助手");
        app.addProperty("packageName", "example.farm.helper");
        addAd(NATIVE_SLOT, app);
        // 2 MB that the downloader fetches in several ranges
        byte[] apk = new byte[2 * 1024 * 1024];
        new Random(11).nextBytes(apk);
        Files.put(APK_PATH, apk);

        for (Map.Entry<String, String> template : TEMPLATES.entrySet()) {
            StubServer.route(template.getKey(), r -> packet(answer(Collections.singletonList(template.getValue()))));
        }
        // the body: the 16 header bytes the client frames it with, then the AdRequestPayload JSON (unencrypted)
        StubServer.route("nativead", r -> {
            byte[] body = r.body;
            int length = body.length < HEADER_SIZE ? -1 : ((body[6] & 0xff) << 24) | ((body[7] & 0xff) << 16)
                    | ((body[8] & 0xff) << 8) | (body[9] & 0xff);
            if (length != body.length - HEADER_SIZE || body[0] != 0) {
                return StubServer.Reply.of(400, "text/plain", "bad packet".getBytes(StandardCharsets.UTF_8));
            }
            JsonObject request = new JsonParser().parse(new String(body, HEADER_SIZE, length, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            List<String> slots = new ArrayList<>();
            if (request.has("impressions")) {
                for (JsonElement impression : request.getAsJsonArray("impressions")) {
                    slots.add(impression.getAsJsonObject().get("slotId").getAsString());
                }
            }
            return packet(answer(slots));
        });
        StubServer.route("hc/feedback", r -> {
            FEEDBACK.add(new LinkedHashMap<>(r.params));
            return "{}";
        });
        StubServer.routePrefix("hc/images/", r -> StubServer.Reply.of(200, "image/png", picture(r.path)));
        // sent at 1.6 MB/s; a ranged request past the start fails while failRangedRequests() has some left
        StubServer.route(APK_PATH, r -> {
            String range = r.header("range");
            StubServer.Reply reply;
            if (range != null && !range.startsWith("bytes=0-") && FAILING_RANGES.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                reply = StubServer.Reply.of(503, "text/plain", "busy".getBytes(StandardCharsets.UTF_8));
            } else {
                reply = StubServer.Reply.file(r, "application/vnd.android.package-archive", Files.get(APK_PATH));
                reply.pieceSize = 32 * 1024;
                reply.pieceDelayMs = 20;
            }
            APK_REQUESTS.add(range + " " + reply.status);
            return reply;
        });
    }

    /** Adds an ad to the slot's inventory. */
    private static void addAd(String slotId, JsonObject ad) {
        INVENTORY.computeIfAbsent(slotId, k -> Collections.synchronizedList(new ArrayList<>())).add(ad);
    }

    /** Makes the next count ranged requests of the APK that don't start at byte 0 fail with 503. */
    public static void failRangedRequests(int count) {
        FAILING_RANGES.set(count);
    }

    /** The APK's requests, oldest first: their Range header and the answer's status ("bytes=0- 206"). */
    public static List<String> apkRequests() {
        synchronized (APK_REQUESTS) {
            return new ArrayList<>(APK_REQUESTS);
        }
    }

    /** The reported events, each with its query parameters (ad, event, source, ...). */
    public static List<Map<String, String>> feedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    /** One ad: adType 1 opens a landing page, 2 downloads an app; adStyle 1 picture, 2 video. */
    private static JsonObject ad(String id, int adType, int adStyle, String title) {
        JsonObject ad = new JsonObject();
        ad.addProperty("adId", id);
        ad.addProperty("adType", adType);
        ad.addProperty("adStyle", adStyle);
        ad.addProperty("title", title);
        ad.addProperty("description", title + " - 广告");
        ad.addProperty("source", "广告");
        ad.addProperty("buttonText", adType == 2 ? "立即下载" : "查看详情");
        ad.addProperty("iconUrl", BASE + "hc/images/" + id + "-icon.png");
        ad.addProperty("imageUrl", BASE + "hc/images/" + id + ".png");
        ad.addProperty("landingUrl", BASE + "hc/landing/" + id);
        ad.addProperty("price", 12.5);
        ad.addProperty("feedbackUrl", BASE + "hc/feedback?ad=" + id);
        return ad;
    }

    /** {"slotAds":[{"slotId":..,"adList":[..]}, ..]}: one entry per asked slot, with no ads for an unknown one. */
    private static String answer(List<String> slots) {
        JsonArray slotAds = new JsonArray();
        for (String slot : slots) {
            JsonObject slotAd = new JsonObject();
            slotAd.addProperty("slotId", slot);
            JsonArray ads = new JsonArray();
            synchronized (INVENTORY) {
                for (JsonObject ad : INVENTORY.getOrDefault(slot, Collections.emptyList())) {
                    ads.add(ad);
                }
            }
            slotAd.add("adList", ads);
            slotAds.add(slotAd);
        }
        JsonObject response = new JsonObject();
        response.add("slotAds", slotAds);
        return response.toString();
    }

    /** The answer framed as the client's PacketCodec reads it: 16 header bytes (body length at 6..9), then the JSON. */
    private static StubServer.Reply packet(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 2, 1, 1, 0, 1, (byte) (body.length >>> 24), (byte) (body.length >>> 16),
                (byte) (body.length >>> 8), (byte) body.length, 0, 0, 0, 0, 0, 0});
        out.writeBytes(body);
        return StubServer.Reply.of(200, "application/octet-stream", out.toByteArray());
    }

    /** A 160 x 90 picture in a colour made from its path. */
    private static byte[] picture(String path) {
        int[] rgb = new int[160 * 90];
        Arrays.fill(rgb, path.hashCode() & 0xffffff);
        return FarmImages.png(160, 90, rgb);
    }
}
