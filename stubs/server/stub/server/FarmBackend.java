// Stand-in backend, farm part: plots, groups, shares, deals, hardware, work records and the account book, per user in memory.
package stub.server;

import com.amap.api.services.core.PlaceBook;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers the app's plot, share, deal, device, work-record and account-book requests by routing
 * each name under api/measure/ (plus api/mini/getQRCode) to a handler, once register() has run.
 * Every handler goes through user(), which resolves api_token to a user, otherwise fails with
 * "请先登录". It then runs the handler under the single LOCK with that user's Data, created on first
 * use. Plots and shares sit in the global FARMS and SHARES maps and are filtered by owner, while
 * everything else lives in the per-user Data. All ids come from one shared counter whose first id
 * is 1001. The test hooks recordDevicePoint and uploadedLogs write and read the same per-user data
 * under the same lock.
 */
public final class FarmBackend {

    /** Operation records whose mode starts with this tag are subsoiling records (mode "6,way,width,price,distance[,depth]"). */
    public static final String SUBSOILING_TAG = "6";
    private static final int BOOK_PAGE = 15;
    private static final String[][] CROPS = {{"1", "玉米"}, {"2", "大豆"}, {"3", "水稻"}, {"4", "小麦"}, {"5", "马铃薯"},
            {"6", "花生"}, {"7", "高粱"}, {"8", "谷子"}, {"9", "油菜"}, {"10", "棉花"}, {"11", "甜菜"}, {"12", "蔬菜"}};

    static final class Farm {
        String id, owner, name = "", mode = "1", address = "", remarks = "", date, image = "", groupId = "0", color = "";
        String crop = "", year = "", ownerName = "", ownerMobile = "", status = "";
        double area, perimeter;
        List<String> photos = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        Map<String, String> samples = new LinkedHashMap<>();
    }

    static final class Share {
        String id, owner, date, bitmap;
        List<String> farmIds = new ArrayList<>();
        Set<String> viewers = new LinkedHashSet<>();
    }

    static final class Deal {
        String id, price, name, mobile, received, area, remarks, date;
        int mode;
    }

    static final class Work {
        String id, clientId, lng, lat, areaNum, workNum, hour, mode;
        long time, start, end;
    }

    static final class Point {
        String clientId, lng, lat, speed = "0", accuracy = "0", bearing = "0", satellites = "0";
        String status = "", type = "", address = "", workState = "", distance = "0", mode = "", angle = "0";
        long time;
    }

    static final class Entry {
        String id, name = "", price = "0", received = "", remarks = "", ownerName = "", ownerMobile = "", date, area = "";
        int type;
        List<String> photos = new ArrayList<>();
    }

    /** What one user has. */
    static final class Data {
        final Accounts.User user;
        final Map<String, String[]> groups = new LinkedHashMap<>(); // id -> {name, color}
        final Set<String> received = new LinkedHashSet<>();
        final Map<String, Deal> deals = new LinkedHashMap<>();
        final Map<String, String> qrCodes = new LinkedHashMap<>();
        final Map<String, String[]> hardware = new LinkedHashMap<>(); // id -> {name, mac, type, sn}
        String selectedHardware = "";
        String mac = "";
        final Map<String, Work> works = new LinkedHashMap<>();
        final List<Point> points = new ArrayList<>();
        final List<Map<String, Object>> logs = new ArrayList<>();
        final Map<String, Entry> book = new LinkedHashMap<>();

        Data(Accounts.User user) {
            this.user = user;
        }
    }

    private interface UserHandler {
        Object handle(StubServer.Request r, Data d) throws Exception;
    }

    private static final Object LOCK = new Object();
    private static final AtomicLong SEQ = new AtomicLong(1000);
    private static final Map<String, Data> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Farm> FARMS = new LinkedHashMap<>();
    private static final Map<String, Share> SHARES = new LinkedHashMap<>();
    private static List<PlaceBook.Place> places;

    private FarmBackend() {
    }

    static void register() {
        registerPlots();
        registerShares();
        registerDeals();
        registerWork();
        registerBook();
    }

    // ---- plots and groups ----

    private static void registerPlots() {
        on("saveFarm", (r, d) -> {
            Farm f = new Farm();
            f.id = nextId();
            f.owner = d.user.id;
            f.date = LocalDate.now().toString();
            f.mode = or(r.param("mode"), "1");
            f.points = parsePoints(r.param("points"), r.param("lngs"), r.param("lats"));
            if (f.points.size() < 3) {
                return Accounts.fail(0, "地块至少需要三个点");
            }
            applyFarmFields(f, r, d);
            f.area = dbl(or(r.param("area_num"), r.param("area_init")), polygonArea(f.points));
            f.perimeter = dbl(r.param("perimeter"), polygonPerimeter(f.points));
            if (f.address.isEmpty()) {
                f.address = addressAt(f.points.get(0)[0], f.points.get(0)[1]);
            }
            byte[] image = r.files.get("image");
            f.image = image != null && image.length > 0 ? Files.store(or(r.fileNames.get("image"), "farm.png"), image)
                    : Files.store("farm.png", FarmImages.plotsPng(List.of(f.points), 360, 480));
            FARMS.put(f.id, f);
            CommunityBackend.award(d.user, "点测地块");
            return Accounts.ok(map("id", f.id));
        });
        on("getFarms", (r, d) -> Accounts.ok(farmList(d, r.param("farm_group_id"))));
        on("getMapFarms", (r, d) -> Accounts.ok(farmList(d, r.param("farm_group_id"))));
        on("getFarmDetails", (r, d) -> {
            Farm f = ownFarm(d, r.param("id"));
            if (f == null) {
                return Accounts.fail(0, "地块不存在");
            }
            Map<String, Object> json = farmJson(f);
            double[] c = centre(f.points);
            json.putAll(weather(c[0], c[1], LocalDate.now()));
            return Accounts.ok(json);
        });
        on("getFarmInfo", (r, d) -> {
            Farm f = ownFarm(d, r.param("id"));
            return f == null ? Accounts.fail(0, "地块不存在") : Accounts.ok(farmJson(f));
        });
        onText("setFarmInfo", (r, d) -> {
            Farm f = ownFarm(d, or(r.param("id"), r.param("farm_id")));
            if (f == null) {
                return Accounts.fail(0, "地块不存在");
            }
            applyFarmFields(f, r, d);
            return Accounts.ok(null);
        });
        on("setFarmPoints", (r, d) -> {
            Farm f = ownFarm(d, r.param("tid"));
            if (f == null) {
                return Accounts.fail(0, "地块不存在");
            }
            List<double[]> points = parsePoints(null, r.param("lngs"), r.param("lats"));
            if (points.size() >= 3) {
                f.points = points;
                f.area = polygonArea(points);
                f.perimeter = polygonPerimeter(points);
            }
            f.status = or(r.param("status"), f.status);
            String[] ids = split(r.param("sampling_ids"));
            String[] values = split(r.param("values"));
            for (int i = 0; i < ids.length; i++) {
                f.samples.put(ids[i], i < values.length ? values[i] : "");
            }
            return Accounts.ok(null);
        });
        on("setFarmImage", (r, d) -> {
            Farm f = ownFarm(d, r.param("id"));
            if (f == null) {
                return Accounts.fail(0, "地块不存在");
            }
            f.photos = new ArrayList<>(Arrays.asList(split(r.param("photo"))));
            return Accounts.ok(null);
        });
        on("delFarm", (r, d) -> {
            int removed = 0;
            for (String id : split(r.param("ids"))) {
                if (ownFarm(d, id) != null) {
                    FARMS.remove(id);
                    removed++;
                }
            }
            return removed > 0 ? Accounts.ok(null) : Accounts.fail(0, "地块不存在");
        });
        on("getFarmAddress", (r, d) -> {
            double lng = dbl(r.param("lng"), Double.NaN);
            double lat = dbl(r.param("lat"), Double.NaN);
            if (Double.isNaN(lng) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return Accounts.fail(0, "坐标无效");
            }
            return Accounts.ok(map("address", addressAt(lat, lng)));
        });
        on("getCrops", (r, d) -> {
            List<Object> crops = new ArrayList<>();
            for (String[] c : CROPS) {
                crops.add(map("id", c[0], "name", c[1]));
            }
            return Accounts.ok(crops);
        });
        on("getFarmGroupList", (r, d) -> {
            List<Object> list = new ArrayList<>();
            d.groups.forEach((id, g) -> list.add(map("id", id, "name", g[0], "color", g[1])));
            return Accounts.ok(list);
        });
        on("setFarmGroup", (r, d) -> {
            String name = or(r.param("name"), "").trim();
            String id = or(r.param("id"), "");
            if (name.isEmpty() || name.equals("无分组")) {
                return Accounts.fail(0, name.isEmpty() ? "请输入分组名称" : "不可创建无分组");
            }
            for (Map.Entry<String, String[]> g : d.groups.entrySet()) {
                if (g.getValue()[0].equals(name) && !g.getKey().equals(id)) {
                    return Accounts.fail(0, "分组已存在");
                }
            }
            if (!id.isEmpty() && !d.groups.containsKey(id)) {
                return Accounts.fail(0, "分组不存在");
            }
            String[] old = d.groups.get(id);
            d.groups.put(id.isEmpty() ? nextId() : id, new String[]{name, or(r.param("color"), old == null ? "" : old[1])});
            return Accounts.ok(null);
        });
        on("setFarmGroupDel", (r, d) -> {
            String id = or(r.param("id"), "");
            if (d.groups.remove(id) == null) {
                return Accounts.fail(0, "分组不存在");
            }
            for (Farm f : FARMS.values()) {
                if (f.owner.equals(d.user.id) && f.groupId.equals(id)) {
                    f.groupId = "0";
                }
            }
            return Accounts.ok(null);
        });
        on("setGroupByFarm", (r, d) -> {
            String group = or(r.param("group_id"), "0");
            if (!group.isEmpty() && !group.equals("0") && !d.groups.containsKey(group)) {
                return Accounts.fail(0, "分组不存在");
            }
            int moved = 0;
            for (String id : split(r.param("farm_id"))) {
                Farm f = ownFarm(d, id);
                if (f != null) {
                    f.groupId = group.isEmpty() ? "0" : group;
                    moved++;
                }
            }
            return moved > 0 ? Accounts.ok(null) : Accounts.fail(0, "请选择地块");
        });
    }

    /** The text fields of saveFarm and setFarmInfo; a field that is not sent keeps its value. */
    private static void applyFarmFields(Farm f, StubServer.Request r, Data d) {
        f.name = or(r.param("name"), or(r.param("farm_name"), f.name));
        f.address = or(r.param("address"), f.address);
        f.remarks = or(r.param("remarks"), f.remarks);
        f.ownerName = or(r.param("owner_name"), f.ownerName);
        f.ownerMobile = or(r.param("owner_mobile"), f.ownerMobile);
        f.crop = or(r.param("crop"), or(r.param("crop_name"), f.crop));
        f.year = or(r.param("year"), or(r.param("crop_year"), f.year));
        f.color = or(r.param("farm_color"), f.color);
        String group = r.param("farm_group_id");
        if (group != null) {
            f.groupId = d.groups.containsKey(group) ? group : "0";
        }
        String photo = r.param("photo");
        if (photo != null && !photo.isEmpty()) {
            f.photos = new ArrayList<>(Arrays.asList(split(photo)));
        }
    }

    private static List<Object> farmList(Data d, String groupIds) {
        Set<String> wanted = new LinkedHashSet<>(Arrays.asList(split(groupIds)));
        List<Object> list = new ArrayList<>();
        for (Farm f : FARMS.values()) {
            if (f.owner.equals(d.user.id) && (wanted.isEmpty() || wanted.contains(f.groupId))) {
                list.add(farmJson(f));
            }
        }
        return list;
    }

    /** Every field the plot beans read (each bean takes the ones it declares). */
    private static Map<String, Object> farmJson(Farm f) {
        Data owner = USERS.get(f.owner);
        String[] group = owner == null ? null : owner.groups.get(f.groupId);
        List<Object> points = new ArrayList<>();
        for (double[] p : f.points) {
            points.add(map("latitude", p[0], "longitude", p[1]));
        }
        return map("id", f.id, "name", f.name, "mode", f.mode, "address", f.address, "remarks", f.remarks,
                "area_num", num(f.area), "perimeter", num(f.perimeter), "date", f.date, "image", f.image,
                "farm_group_id", group == null ? "0" : f.groupId, "farm_group_name", group == null ? "" : group[0],
                "farm_color", !f.color.isEmpty() || group == null ? f.color : group[1],
                "crop", f.crop, "year", f.year, "owner_name", f.ownerName, "owner_mobile", f.ownerMobile,
                "photo", new ArrayList<>(f.photos), "points", points);
    }

    private static Farm ownFarm(Data d, String id) {
        Farm f = id == null ? null : FARMS.get(id.trim());
        return f != null && f.owner.equals(d.user.id) ? f : null;
    }

    /** Points as the app sends them: a JSON list of {latitude, longitude} (or lat/lng), or comma lists of lngs and lats. */
    private static List<double[]> parsePoints(String json, String lngs, String lats) {
        List<double[]> points = new ArrayList<>();
        if (json != null && !json.isBlank()) {
            try {
                for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    JsonElement lat = o.has("latitude") ? o.get("latitude") : o.get("lat");
                    JsonElement lng = o.has("longitude") ? o.get("longitude") : o.get("lng");
                    if (lat != null && lng != null) {
                        points.add(new double[]{lat.getAsDouble(), lng.getAsDouble()});
                    }
                }
            } catch (RuntimeException e) {
                points.clear();
            }
        } else {
            String[] xs = split(lngs);
            String[] ys = split(lats);
            for (int i = 0; i < Math.min(xs.length, ys.length); i++) {
                double lng = dbl(xs[i], Double.NaN);
                double lat = dbl(ys[i], Double.NaN);
                if (!Double.isNaN(lng) && !Double.isNaN(lat)) {
                    points.add(new double[]{lat, lng});
                }
            }
        }
        return points;
    }

    /** Area in square metres (the app's area_num unit) on a local flat projection. */
    static double polygonArea(List<double[]> points) {
        if (points.size() < 3) {
            return 0;
        }
        double[] c = centre(points);
        double kx = 111320 * Math.cos(Math.toRadians(c[0]));
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            double[] a = points.get(i);
            double[] b = points.get((i + 1) % points.size());
            sum += (a[1] - c[1]) * kx * (b[0] - c[0]) * 110540 - (b[1] - c[1]) * kx * (a[0] - c[0]) * 110540;
        }
        return Math.abs(sum) / 2;
    }

    static double polygonPerimeter(List<double[]> points) {
        double sum = 0;
        for (int i = 0; points.size() > 1 && i < points.size(); i++) {
            sum += metres(points.get(i), points.get((i + 1) % points.size()));
        }
        return sum;
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static double[] centre(List<double[]> points) {
        double lat = 0;
        double lng = 0;
        for (double[] p : points) {
            lat += p[0];
            lng += p[1];
        }
        return points.isEmpty() ? new double[]{0, 0} : new double[]{lat / points.size(), lng / points.size()};
    }

    /** The nearest place of the AMap stand-in's place list (within 30 km), else the coordinates themselves. */
    static String addressAt(double lat, double lng) {
        if (places == null) {
            try {
                places = PlaceBook.load();
            } catch (Exception e) {
                places = new ArrayList<>();
            }
        }
        PlaceBook.Place p = PlaceBook.nearest(places, lat, lng);
        if (p != null && metres(new double[]{lat, lng}, new double[]{p.latitude, p.longitude}) < 30000) {
            return p.formatAddress();
        }
        return String.format(Locale.ROOT, "%s%.4f°,%s%.4f°", lat >= 0 ? "北纬" : "南纬", Math.abs(lat), lng >= 0 ? "东经" : "西经", Math.abs(lng));
    }

    /** Today's weather at a place, generated from the place, the day and the season (same answer all day). */
    static Map<String, Object> weather(double lat, double lng, LocalDate day) {
        Random random = new Random(Math.round(lat * 10) * 100003L + Math.round(lng * 10) * 7919L + day.toEpochDay());
        double season = -Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0);
        double mean = 20 - 0.75 * (Math.abs(lat) - 25) + (8 + 0.6 * (Math.abs(lat) - 25)) * season + random.nextInt(7) - 3;
        int max = (int) Math.round(mean + 4 + random.nextInt(3));
        int min = (int) Math.round(mean - 4 - random.nextInt(3));
        String[][] kinds = {{"00", "晴"}, {"01", "多云"}, {"02", "阴"}, {"03", "阵雨"}, {"07", "小雨"}, {"08", "中雨"}, {"18", "雾"}};
        String[] kind = kinds[random.nextInt(kinds.length)];
        if (max < 2 && (kind[0].equals("03") || kind[0].equals("07") || kind[0].equals("08"))) {
            kind = new String[]{"14", "小雪"};
        }
        String[] winds = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
        return map("phenomena_sn", kind[0], "phenomena_cn", kind[1], "max_temperature", String.valueOf(max),
                "min_temperature", String.valueOf(min), "wind_power", (1 + random.nextInt(4)) + "级",
                "wind_direction", winds[random.nextInt(winds.length)]);
    }

    // ---- shares ----

    private static void registerShares() {
        on("saveShare", (r, d) -> {
            Share s = new Share();
            for (String id : split(r.param("farm_ids"))) {
                if (ownFarm(d, id) != null && !s.farmIds.contains(id)) {
                    s.farmIds.add(id);
                }
            }
            if (s.farmIds.isEmpty()) {
                return Accounts.fail(0, "请选择要分享的地块");
            }
            s.id = nextId();
            s.owner = d.user.id;
            s.date = LocalDate.now().toString();
            List<List<double[]>> outlines = new ArrayList<>();
            for (Farm f : shareFarms(s)) {
                outlines.add(f.points);
            }
            s.bitmap = Files.store("share.png", FarmImages.plotsPng(outlines, 360, 480));
            SHARES.put(s.id, s);
            return Accounts.ok(map("share", s.id, "bitmap", s.bitmap, "area", dbl(num(shareSum(s, true)), 0)));
        });
        on("getMyShares", (r, d) -> {
            List<Object> list = new ArrayList<>();
            for (Share s : SHARES.values()) {
                if (s.owner.equals(d.user.id)) {
                    List<String> avatars = new ArrayList<>();
                    for (String viewer : s.viewers) {
                        avatars.add(USERS.containsKey(viewer) ? USERS.get(viewer).user.avatar : "");
                    }
                    list.add(map("id", s.id, "date", s.date, "area_num", num(shareSum(s, true)),
                            "perimeter", num(shareSum(s, false)), "count", String.valueOf(s.viewers.size()),
                            "bitmap", s.bitmap, "avatars", avatars));
                }
            }
            return Accounts.ok(list);
        });
        on("getOtherShares", (r, d) -> {
            List<Object> list = new ArrayList<>();
            for (String id : d.received) {
                Share s = SHARES.get(id);
                if (s != null) {
                    Accounts.User owner = USERS.get(s.owner).user;
                    list.add(map("id", s.id, "name", displayName(owner), "avatar", owner.avatar,
                            "area_num", num(shareSum(s, true)), "date", s.date));
                }
            }
            return Accounts.ok(list);
        });
        on("getShareDetails", (r, d) -> {
            Share s = visibleShare(d, r.param("id"));
            if (s == null) {
                return Accounts.fail(0, "分享不存在");
            }
            List<Object> list = new ArrayList<>();
            for (Farm f : shareFarms(s)) {
                list.add(farmJson(f));
            }
            return Accounts.ok(list);
        });
        on("saveOtherShare", (r, d) -> {
            Share s = SHARES.get(or(r.param("share"), ""));
            if (s == null) {
                return Accounts.fail(0, "分享不存在");
            }
            if (!s.owner.equals(d.user.id)) {
                s.viewers.add(d.user.id);
                d.received.add(s.id);
            }
            return Accounts.ok(null);
        });
        on("delShare", (r, d) -> {
            int removed = 0;
            for (String id : split(r.param("ids"))) {
                Share s = SHARES.get(id);
                if (s != null && s.owner.equals(d.user.id)) {
                    SHARES.remove(id);
                    removed++;
                } else if (d.received.remove(id)) {
                    if (s != null) {
                        s.viewers.remove(d.user.id);
                    }
                    removed++;
                }
            }
            return removed > 0 ? Accounts.ok(null) : Accounts.fail(0, "分享不存在");
        });
        on("setOtherSetFarm", (r, d) -> {
            Share s = visibleShare(d, r.param("share_id"));
            if (s == null || s.owner.equals(d.user.id)) {
                return Accounts.fail(0, s == null ? "分享不存在" : "不能保存自己的地块");
            }
            for (Farm from : shareFarms(s)) {
                Farm f = new Farm();
                f.id = nextId();
                f.owner = d.user.id;
                f.date = LocalDate.now().toString();
                f.name = from.name;
                f.mode = from.mode;
                f.address = from.address;
                f.remarks = from.remarks;
                f.image = from.image;
                f.color = from.color;
                f.crop = from.crop;
                f.year = from.year;
                f.ownerName = from.ownerName;
                f.ownerMobile = from.ownerMobile;
                f.area = from.area;
                f.perimeter = from.perimeter;
                f.photos = new ArrayList<>(from.photos);
                f.points = new ArrayList<>(from.points);
                FARMS.put(f.id, f);
            }
            return Accounts.ok(null);
        });
    }

    private static List<Farm> shareFarms(Share s) {
        List<Farm> farms = new ArrayList<>();
        for (String id : s.farmIds) {
            Farm f = FARMS.get(id);
            if (f != null && f.owner.equals(s.owner)) {
                farms.add(f);
            }
        }
        return farms;
    }

    private static double shareSum(Share s, boolean area) {
        double sum = 0;
        for (Farm f : shareFarms(s)) {
            sum += area ? f.area : f.perimeter;
        }
        return sum;
    }

    /** A share its owner or one who opened its link may see. */
    private static Share visibleShare(Data d, String id) {
        Share s = id == null ? null : SHARES.get(id.trim());
        return s != null && (s.owner.equals(d.user.id) || d.received.contains(s.id)) ? s : null;
    }

    private static String displayName(Accounts.User u) {
        if (u.name != null && !u.name.isEmpty()) {
            return u.name;
        }
        return u.mobile.length() == 11 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : u.mobile;
    }

    // ---- deals, MAC and hardware ----

    private static void registerDeals() {
        on("setDeal", (r, d) -> {
            Deal deal = new Deal();
            deal.mode = (int) dbl(r.param("mode"), 1);
            deal.price = or(r.param("price"), "").trim();
            deal.received = or(r.param("received"), "").trim();
            deal.area = or(r.param("area"), "").trim();
            if (Double.isNaN(dbl(deal.price, Double.NaN)) || (!deal.received.isEmpty() && Double.isNaN(dbl(deal.received, Double.NaN)))) {
                return Accounts.fail(0, "请输入正确的金额");
            }
            if (deal.mode == 1 ? Double.isNaN(dbl(deal.area, Double.NaN)) : dealFields(d, deal).isEmpty()) {
                return Accounts.fail(0, deal.mode == 1 ? "请输入正确的面积" : "请选择地块");
            }
            deal.id = nextId();
            deal.name = or(r.param("name"), "");
            deal.mobile = or(r.param("mobile"), "");
            deal.remarks = or(r.param("remarks"), "");
            deal.date = LocalDate.now().toString();
            d.deals.put(deal.id, deal);
            return Accounts.ok(null);
        });
        on("getDealList", (r, d) -> {
            List<Object> list = new ArrayList<>();
            List<Deal> deals = new ArrayList<>(d.deals.values());
            Collections.reverse(deals);
            for (Deal deal : deals) {
                List<Map<String, Object>> fields = dealFields(d, deal);
                Object image = fields.isEmpty() ? "" : fields.get(0).get("image");
                list.add(map("id", deal.id, "mode", deal.mode, "name", deal.name, "mobile", deal.mobile,
                        "address", dealAddress(fields), "image", image, "price", deal.price,
                        "area", dealArea(d, deal), "received", deal.received, "date", deal.date));
            }
            return Accounts.ok(list);
        });
        on("getDealDetail", (r, d) -> {
            Deal deal = d.deals.get(or(r.param("id"), ""));
            if (deal == null) {
                return Accounts.fail(0, "交易不存在");
            }
            List<Map<String, Object>> fields = dealFields(d, deal);
            return Accounts.ok(map("field_owner_name", deal.name, "field_owner_mobile", deal.mobile,
                    "address", dealAddress(fields), "area", dealArea(d, deal), "price", deal.price,
                    "received", deal.received, "date", deal.date, "remarks", deal.remarks, "field", fields));
        });
        on("setDealDel", (r, d) -> {
            String id = or(r.param("id"), "");
            d.qrCodes.remove(id);
            return d.deals.remove(id) != null ? Accounts.ok(null) : Accounts.fail(0, "交易不存在");
        });
        StubServer.route("api/mini/getQRCode", user((r, d) -> {
            Deal deal = d.deals.get(or(r.param("id"), ""));
            if (deal == null) {
                return Accounts.fail(0, "交易不存在");
            }
            String path = d.qrCodes.computeIfAbsent(deal.id, id -> Files.store("qrcode.png",
                    FarmImages.qrPng("https://farmland.example/wechat/deal?id=" + id)));
            return Accounts.ok(map("image", path));
        }));
        on("getMac", (r, d) -> Accounts.ok(map("mac", d.mac)));
        on("setMac", (r, d) -> {
            String mac = or(r.param("mac"), "").trim();
            if (mac.isEmpty()) {
                return Accounts.fail(0, "MAC地址不能为空");
            }
            d.selectedHardware = addHardware(d, mac, "");
            d.mac = mac;
            return Accounts.ok(null);
        });
        on("getUserHardwareList", (r, d) -> {
            List<Object> list = new ArrayList<>();
            d.hardware.forEach((id, h) -> list.add(map("id", id, "name", h[0], "mac", h[1], "type", h[2], "sn", h[3],
                    "is_select", id.equals(d.selectedHardware) ? "2" : "1")));
            return Accounts.ok(list);
        });
        on("setUserHardware", (r, d) -> {
            String mac = or(r.param("mac"), "").trim();
            if (mac.isEmpty()) {
                return Accounts.fail(0, "MAC地址不能为空");
            }
            addHardware(d, mac, or(r.param("name"), ""));
            return Accounts.ok(null);
        });
        on("setUserHardwareSelect", (r, d) -> {
            String[] h = d.hardware.get(or(r.param("id"), ""));
            if (h == null) {
                return Accounts.fail(0, "设备不存在");
            }
            d.selectedHardware = r.param("id");
            d.mac = h[1];
            return Accounts.ok(null);
        });
    }

    /** Adds the device (or renames it when a name is given) and returns its id. */
    private static String addHardware(Data d, String mac, String name) {
        for (Map.Entry<String, String[]> h : d.hardware.entrySet()) {
            if (h.getValue()[1].equalsIgnoreCase(mac)) {
                if (!name.isEmpty()) {
                    h.getValue()[0] = name;
                }
                return h.getKey();
            }
        }
        String id = nextId();
        d.hardware.put(id, new String[]{name.isEmpty() ? "设备" + mac.replace(":", "").substring(Math.max(0, mac.replace(":", "").length() - 4)) : name, mac, "", ""});
        return id;
    }

    /** The plots a deal covers: its farms (modes 2, 3, 5: ids in area) or its work record (mode 4); none for a typed area. */
    private static List<Map<String, Object>> dealFields(Data d, Deal deal) {
        List<Map<String, Object>> fields = new ArrayList<>();
        if (deal.mode == 4) {
            Work w = d.works.get(deal.area);
            if (w != null) {
                List<Object> points = new ArrayList<>();
                for (Point p : track(d, w)) {
                    points.add(map("latitude", dbl(p.lat, 0), "longitude", dbl(p.lng, 0)));
                }
                fields.add(map("name", "作业区域", "area", money(workArea(w) * 0.0015), "crop", "", "year", "",
                        "points", points, "image", "", "address", addressAt(dbl(w.lat, 0), dbl(w.lng, 0))));
            }
        } else if (deal.mode != 1) {
            for (String id : split(deal.area)) {
                Farm f = ownFarm(d, id);
                if (f != null) {
                    Map<String, Object> json = farmJson(f);
                    json.put("area", money(f.area * 0.0015));
                    fields.add(json);
                }
            }
        }
        return fields;
    }

    private static String dealArea(Data d, Deal deal) {
        if (deal.mode == 1) {
            return deal.area;
        }
        double mu = 0;
        for (Map<String, Object> f : dealFields(d, deal)) {
            mu += dbl(String.valueOf(f.get("area")), 0);
        }
        return money(mu);
    }

    private static String dealAddress(List<Map<String, Object>> fields) {
        return fields.isEmpty() ? "" : String.valueOf(fields.get(0).get("address"));
    }

    // ---- work data ----

    private static void registerWork() {
        on("operation_area", (r, d) -> Accounts.ok(map("id", addWork(d, r).clientId)));
        on("setOperationArea", (r, d) -> Accounts.ok(map("id", addWork(d, r).id)));
        on("position", (r, d) -> {
            String id = or(r.param("id"), "");
            long time = (long) dbl(r.param("time"), System.currentTimeMillis());
            for (Point p : d.points) {
                if (id.equals(p.clientId) && p.time == time) {
                    return Accounts.ok(map("id", id));
                }
            }
            Point p = new Point();
            p.clientId = id;
            p.time = time;
            p.lng = or(r.param("lng"), "0");
            p.lat = or(r.param("lat"), "0");
            String[] speed = or(r.param("speed"), "0").split(",");
            p.speed = speed[0];
            p.accuracy = speed.length > 1 ? speed[1] : "0";
            p.bearing = speed.length > 2 ? speed[2] : "0";
            p.satellites = speed.length > 3 ? String.valueOf((int) dbl(speed[3], 0)) : "0";
            p.status = or(r.param("status"), "");
            p.type = or(r.param("type"), "");
            p.address = or(r.param("address"), "");
            p.workState = or(r.param("work_state"), "");
            p.distance = or(r.param("distance"), "0");
            p.mode = or(r.param("mode"), "");
            addPoint(d, p);
            return Accounts.ok(map("id", id));
        });
        on("log", (r, d) -> {
            d.logs.add(map("id", or(r.param("id"), ""), "time", or(r.param("time"), ""), "value", or(r.param("value"), "")));
            return Accounts.ok(map("id", or(r.param("id"), "")));
        });
        on("operation_list_month", (r, d) -> Accounts.ok(dayTotals(d, false)));
        on("operationListMonthSubsoiling", (r, d) -> Accounts.ok(dayTotals(d, true)));
        onText("operation_list_date", (r, d) -> Accounts.ok(dayRecords(d, r.param("date"), false)));
        onText("operationListDateSubsoiling", (r, d) -> Accounts.ok(dayRecords(d, r.param("date"), true)));
        onText("operation_details", (r, d) -> workDetails(d, r.param("id"), false));
        onText("operationDetailsSubsoiling", (r, d) -> workDetails(d, r.param("id"), true));
        on("getDataPositionList", (r, d) -> Accounts.ok(window(d, r, false)));
        on("getDataHarvestList", (r, d) -> Accounts.ok(window(d, r, true)));
        on("getDataSubsoilingList", (r, d) -> Accounts.ok(window(d, r, true)));
    }

    /** Stores an operation record (once per client id and end time) and returns it. */
    private static Work addWork(Data d, StubServer.Request r) {
        String clientId = or(r.param("id"), "");
        long time = (long) dbl(r.param("time"), System.currentTimeMillis());
        for (Work w : d.works.values()) {
            if (!clientId.isEmpty() && clientId.equals(w.clientId) && w.time == time) {
                return w;
            }
        }
        Work w = new Work();
        w.id = nextId();
        w.clientId = clientId;
        w.time = time;
        w.lng = or(r.param("lng"), "0");
        w.lat = or(r.param("lat"), "0");
        w.areaNum = or(r.param("area_num"), "0");
        w.workNum = or(r.param("work_num"), "0");
        w.hour = or(r.param("hour"), "0");
        w.start = (long) dbl(r.param("start"), time);
        w.end = (long) dbl(r.param("end"), time);
        w.mode = or(r.param("mode"), "");
        d.works.put(w.id, w);
        CommunityBackend.recordWork(d.user, dbl(w.areaNum.split(",")[0], 0), "");
        return w;
    }

    private static void addPoint(Data d, Point p) {
        int i = d.points.size();
        while (i > 0 && d.points.get(i - 1).time > p.time) {
            i--;
        }
        d.points.add(i, p);
    }

    private static boolean subsoiling(Work w) {
        return w.mode.split(",")[0].trim().equals(SUBSOILING_TAG);
    }

    private static double workArea(Work w) {
        return dbl(w.areaNum.split(",")[0], 0);
    }

    private static LocalDateTime local(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static List<Object> dayTotals(Data d, boolean subsoiling) {
        Map<String, Double> totals = new TreeMap<>();
        for (Work w : d.works.values()) {
            if (subsoiling(w) == subsoiling) {
                totals.merge(local(w.start).toLocalDate().toString(), workArea(w), Double::sum);
            }
        }
        List<Object> list = new ArrayList<>();
        totals.forEach((day, total) -> list.add(map("date", day, "total", num(total))));
        return list;
    }

    private static List<Object> dayRecords(Data d, String date, boolean subsoiling) {
        String day = normDate(date);
        List<Object> list = new ArrayList<>();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        for (Work w : d.works.values()) {
            if (subsoiling(w) == subsoiling && local(w.start).toLocalDate().toString().equals(day)) {
                list.add(map("id", w.id, "area_num", num(workArea(w)), "start_end", local(w.start).format(hm) + "-" + local(w.end).format(hm)));
            }
        }
        return list;
    }

    /** The positions recorded while the work ran. */
    private static List<Point> track(Data d, Work w) {
        List<Point> track = new ArrayList<>();
        for (Point p : d.points) {
            if (p.time >= w.start && p.time <= w.end) {
                track.add(p);
            }
        }
        return track;
    }

    /**
     * One record's figures. area_num is "area[,distance area[,third]]" in square metres (the third is the triangle
     * area, for subsoiling the up-to-depth area); mode is "tag,way,width,price,distance[,depth]" or "tag,distance".
     */
    private static Object workDetails(Data d, String id, boolean subsoiling) {
        Work w = id == null ? null : d.works.get(id);
        if (w == null || subsoiling(w) != subsoiling) {
            return Accounts.fail(0, "记录不存在");
        }
        String[] areas = w.areaNum.split(",");
        String[] mode = w.mode.split(",");
        boolean full = mode.length >= 5;
        List<Point> track = track(d, w);
        double trackLength = 0;
        for (int i = 1; i < track.size(); i++) {
            trackLength += metres(new double[]{dbl(track.get(i - 1).lat, 0), dbl(track.get(i - 1).lng, 0)},
                    new double[]{dbl(track.get(i).lat, 0), dbl(track.get(i).lng, 0)});
        }
        double distance = dbl(full ? mode[4] : mode.length == 2 ? mode[1] : "", trackLength);
        double hours = (w.end > w.start ? w.end - w.start : dbl(w.hour, 0)) / 3600000.0;
        double mu = workArea(w) * 0.0015;
        double price = dbl(full ? mode[3] : "", 0);
        List<Object> positions = new ArrayList<>();
        for (Point p : track) {
            positions.add(map("lat", p.lat, "lng", p.lng));
        }
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        Map<String, Object> data = map("area", money(mu), "area_num", num(workArea(w)),
                "area_num_distance", areas.length > 1 ? areas[1] : "0", "area_num_dt", areas.length > 2 ? areas[2] : "0",
                "danjia", money(price), "hour", money(hours), "lat", w.lat, "lng", w.lng, "mode", mode[0].trim(),
                "scale", full ? String.valueOf(dbl(mode[2], 1)) : "1", "start_end", local(w.start).format(hm) + "-" + local(w.end).format(hm),
                "sudu", money(hours > 0 ? distance / 1000 / hours : 0), "workdistance", money(distance),
                "xiaoji", money(mu * price), "xiaolv", money(hours > 0 ? mu / hours : 0),
                "zuoyefangshi", full ? mode[1] : "", "positions", positions);
        if (subsoiling) {
            double depth = 0;
            int n = 0;
            for (Point p : track) {
                depth += Math.sin(dbl(p.angle, 0) / 180 * Math.PI) * 98.77;
                n++;
            }
            data.put("depth", money(dbl(mode.length > 5 ? mode[5] : "", n == 0 ? 0 : depth / n)));
            data.put("standardarea", num(dbl(areas.length > 2 ? areas[2] : "", workArea(w))));
        }
        return Accounts.ok(data);
    }

    /** The stored positions with start <= time < end, as the polling services read them. */
    private static List<Object> window(Data d, StubServer.Request r, boolean withAngle) {
        long start = (long) dbl(r.param("start"), 0);
        long end = (long) dbl(r.param("end"), Long.MAX_VALUE);
        List<Object> list = new ArrayList<>();
        for (Point p : d.points) {
            if (p.time >= start && p.time < end) {
                Map<String, Object> json = map("longitude", p.lng, "latitude", p.lat, "speed", p.speed, "accuracy", p.accuracy,
                        "bearing", p.bearing, "satellites", p.satellites, "working_status", p.workState, "time", String.valueOf(p.time));
                if (withAngle) {
                    json.put("angle", p.angle);
                }
                list.add(json);
            }
        }
        return list;
    }

    /**
     * For tests: records a fix sent by the user's field device (what the polling services read back
     * through getDataPositionList / getDataHarvestList / getDataSubsoilingList). angle is the implement's angle in degrees.
     */
    public static void recordDevicePoint(String apiToken, long time, double lng, double lat, double speed, int satellites,
                                         double angle, String workingStatus) {
        Accounts.User u = Accounts.byToken(apiToken);
        if (u == null) {
            throw new IllegalArgumentException("unknown api_token");
        }
        synchronized (LOCK) {
            Point p = new Point();
            p.clientId = "device";
            p.time = time;
            p.lng = String.valueOf(lng);
            p.lat = String.valueOf(lat);
            p.speed = String.valueOf(speed);
            p.satellites = String.valueOf(satellites);
            p.angle = String.valueOf(angle);
            p.workState = workingStatus;
            addPoint(data(u), p);
        }
    }

    /** For tests: the log lines the user's app uploaded ({id, time, value} each). */
    public static List<Map<String, Object>> uploadedLogs(String apiToken) {
        Accounts.User u = Accounts.byToken(apiToken);
        synchronized (LOCK) {
            return u == null ? new ArrayList<>() : new ArrayList<>(data(u).logs);
        }
    }

    // ---- account book ----

    private static void registerBook() {
        on("setIncome", (r, d) -> saveEntry(r, d, 1));
        on("setPay", (r, d) -> saveEntry(r, d, 2));
        on("getIncome", (r, d) -> entryJson(d, r.param("id"), 1));
        on("getPay", (r, d) -> entryJson(d, r.param("id"), 2));
        on("setAccountBookDel", (r, d) -> d.book.remove(or(r.param("id"), "")) != null ? Accounts.ok(null) : Accounts.fail(0, "记录不存在"));
        on("getAccountBookList", (r, d) -> {
            String month = normMonth(r.param("date"));
            double income = 0;
            double pay = 0;
            List<Object> list = new ArrayList<>();
            for (Entry e : sortedBook(d)) {
                if (e.date.startsWith(month + "-")) {
                    income += e.type == 1 ? dbl(e.price, 0) : 0;
                    pay += e.type == 2 ? dbl(e.price, 0) : 0;
                    list.add(entryListJson(e));
                }
            }
            return Accounts.ok(map("income", money(income), "pay", money(pay), "sub_data", list));
        });
        on("getAccountBookListNew", (r, d) -> {
            String from = normDate(r.param("date"));
            List<Object> list = new ArrayList<>();
            int older = 0;
            for (Entry e : sortedBook(d)) {
                int cmp = from == null ? -1 : e.date.compareTo(from);
                if (cmp == 0 || (cmp < 0 && older++ < BOOK_PAGE)) {
                    list.add(entryListJson(e));
                }
            }
            return Accounts.ok(map("sub_data", list));
        });
    }

    private static Object saveEntry(StubServer.Request r, Data d, int type) {
        String id = or(r.param("id"), "");
        Entry e = id.isEmpty() ? new Entry() : d.book.get(id);
        if (e == null || (e.type != 0 && e.type != type)) {
            return Accounts.fail(0, "记录不存在");
        }
        double price = dbl(r.param("price"), Double.NaN);
        if (Double.isNaN(price) || price <= 0 || price > 100000000) {
            return Accounts.fail(0, "请输入正确的金额");
        }
        e.type = type;
        e.price = or(r.param("price"), "").trim();
        e.name = or(r.param("name"), e.name);
        e.remarks = or(r.param("remarks"), e.remarks);
        e.received = or(r.param("received"), e.received);
        e.ownerName = or(r.param("field_owner_name"), e.ownerName);
        e.ownerMobile = or(r.param("field_owner_mobile"), e.ownerMobile);
        e.area = or(r.param("area"), e.area);
        String date = normDate(r.param("date"));
        e.date = date != null ? date : e.date != null ? e.date : LocalDate.now().toString();
        if (r.param("photo") != null) {
            e.photos = new ArrayList<>(Arrays.asList(split(r.param("photo"))));
        }
        if (e.id == null) {
            e.id = nextId();
            d.book.put(e.id, e);
            CommunityBackend.award(d.user, "记一笔账");
        }
        return Accounts.ok(null);
    }

    private static Object entryJson(Data d, String id, int type) {
        Entry e = id == null ? null : d.book.get(id);
        if (e == null || e.type != type) {
            return Accounts.fail(0, "记录不存在");
        }
        Map<String, Object> json = map("name", e.name, "price", e.price, "remarks", e.remarks, "date", e.date,
                "photo", new ArrayList<>(e.photos));
        if (type == 1) {
            json.putAll(map("received", e.received, "field_owner_name", e.ownerName, "field_owner_mobile", e.ownerMobile, "area", e.area));
        }
        return Accounts.ok(json);
    }

    private static Map<String, Object> entryListJson(Entry e) {
        return map("id", e.id, "name", e.name, "price", e.price, "type", e.type, "remarks", e.remarks, "date", e.date);
    }

    /** Newest first: by date, then the later entry first. */
    private static List<Entry> sortedBook(Data d) {
        List<Entry> list = new ArrayList<>(d.book.values());
        list.sort(Comparator.comparing((Entry e) -> e.date).thenComparing(e -> Long.parseLong(e.id)).reversed());
        return list;
    }

    // ---- shared helpers ----

    /** Routes api/measure/NAME to a handler that gets the token's user (or answers code 0 "请先登录"). */
    private static void on(String name, UserHandler handler) {
        StubServer.route("api/measure/" + name, user(handler));
    }

    /** Like on() for the replies whose bean declares code as a String. */
    private static void onText(String name, UserHandler handler) {
        StubServer.route("api/measure/" + name, r -> {
            Object reply = user(handler).handle(r);
            if (reply instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) reply;
                m.put("code", String.valueOf(m.get("code")));
            }
            return reply;
        });
    }

    private static StubServer.Handler user(UserHandler handler) {
        return r -> {
            Accounts.User u = Accounts.byToken(r.param("api_token"));
            if (u == null) {
                return Accounts.fail(0, "请先登录");
            }
            synchronized (LOCK) {
                return handler.handle(r, data(u));
            }
        };
    }

    /** The user's selected device {name, mac, type, sn}, or null (for the account part's get_user). */
    static String[] selectedDevice(Accounts.User u) {
        synchronized (LOCK) {
            Data d = data(u);
            return d.hardware.get(d.selectedHardware);
        }
    }

    private static Data data(Accounts.User u) {
        return USERS.computeIfAbsent(u.id, id -> new Data(u));
    }

    private static String nextId() {
        return String.valueOf(SEQ.incrementAndGet());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }

    /** A comma-separated list without blanks. */
    private static String[] split(String list) {
        if (list == null) {
            return new String[0];
        }
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty() && !s.equals("null")).toArray(String[]::new);
    }

    private static double dbl(String s, double fallback) {
        try {
            double v = Double.parseDouble(s.trim().replace(",", ""));
            return Double.isFinite(v) ? v : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A number as plain text with at most two decimals ("2000", "2000.5"). */
    private static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** "2024-5-3", "2024-05-03" or "2024/5/3" (a time after it is ignored) as "2024-05-03"; null if it is no date. */
    private static String normDate(String s) {
        String[] p = s == null ? new String[0] : s.trim().split("[-/.\\s]");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "2024-5" or "2024-05" (or a whole date) as "2024-05"; this month if it is none. */
    private static String normMonth(String s) {
        String[] p = s == null ? new String[0] : s.trim().split("[-/.\\s]");
        try {
            return String.format(Locale.ROOT, "%04d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return LocalDate.now().toString().substring(0, 7);
        }
    }
}
