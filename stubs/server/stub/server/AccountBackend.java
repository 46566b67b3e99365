// Stand-in backend, account part: sign-in, the account and its verification, configs, home content and weather, per user in memory.
package stub.server;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import com.amap.api.services.core.PlaceBook;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AccountBackend {

    /** Where the update APK is offered: the URL the app downloads it from (its host is any of the app's hosts). */
    public static final String APK_PATH = "images/area.apk";
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] VERIFY_FIELDS = {"real_name", "id_no", "id_front", "id_back", "contact", "address",
        "business_number", "business_name", "business_agent", "business_contact", "business_address", "business_image"};
    private static final String[] STATUS = {"未提交", "审核中", "已通过", "已拒绝"};

    /** What the account part keeps for one user. */
    static final class Profile {
        final Accounts.User user;
        int idStatus, businessStatus;
        String idInfo = "", businessInfo = "";
        final Map<String, String> verify = new LinkedHashMap<>();
        String[] bank;
        final List<Map<String, Object>> messages = new ArrayList<>(); // newest first
        final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();

        Profile(Accounts.User user) {
            this.user = user;
        }
    }

    private interface UserHandler {
        Object handle(StubServer.Request r, Profile p) throws Exception;
    }

    private static final Object LOCK = new Object();
    private static final AtomicLong SEQ = new AtomicLong(100);
    private static final Map<String, Profile> PROFILES = new ConcurrentHashMap<>();
    private static final Map<String, Profile> BY_MOBILE = new ConcurrentHashMap<>();
    private static final Map<String, Long> CODE_SENT = new ConcurrentHashMap<>();
    private static final Map<String, String> CONFIGS = Collections.synchronizedMap(new LinkedHashMap<>());
    /** How long an SMS code stays valid: 5 minutes, as the app's resend countdown. */
    private static final long CODE_LIFETIME = 5 * 60_000L;

    /** The banners of the home page: {title, type (1 picture, 2 link), link}. */
    private static final String[][] TOP_ADS = {
        {"春耕备耕 测亩作业一手掌握", "1", ""},
        {"农业保险 为丰收护航", "2", "https://service.example/pages/insurance/1"},
        {"农机手意外险 安心作业", "2", "https://service.example/pages/insurance/5"}};
    /** The insurance products: {title, introduce, price, company}. */
    private static final String[][] INSURANCE = {
        {"玉米种植保险", "保障旱灾、洪涝、风灾、雹灾、低温冻害及病虫害造成的玉米减产损失", "9.6元/亩起", "丰安农业保险"},
        {"大豆种植保险", "保障自然灾害和病虫害造成的大豆植株损毁与减产", "8.4元/亩起", "丰安农业保险"},
        {"水稻种植保险", "保障暴雨、洪涝、台风、低温冷害等造成的水稻损失", "12元/亩起", "禾润财产保险"},
        {"农机综合保险", "保障农机作业和转场途中的车辆损失及第三者责任", "380元/台·年起", "禾润财产保险"},
        {"农机手意外险", "保障农机驾驶和田间作业中的意外身故、伤残和医疗费用", "60元/人·年起", "丰安农业保险"}};

    static {
        setDefaultConfigs();
    }

    private AccountBackend() {
    }

    static void register() {
        registerSignIn();
        registerAccount();
        registerRecords();
        registerHome();
        registerWeather();
    }

    // ---- configs ----

    /** The configs a fresh server offers (set once, so a test may change them before or after registering). */
    private static void setDefaultConfigs() {
        setConfig("app_update", "1");
        setConfig("app_version", "1.0");
        setConfig("hot_boot", "30");
        setConfig("is_notice", "0");
        setConfig("notice_value", "");
        setConfig("splash_ad_weight", "1");
        setConfig("ks_id", "10001");
        setConfig("ks_name", "measure");
        setConfig("competition_machine_type", "拖拉机,联合收割机,播种机,深松机,植保无人机");
        setConfig("feedback_qr", "https://files.example/files/account/feedback_qr.png");
        Files.put("files/account/feedback_qr.png", FarmImages.qrPng("https://groups.example/feedback"));
    }

    /**
     * Sets a config the app reads as "config_" + name (the prefix may be given); null removes it. app_update: "1" optional
     * update, "2" forced, "3" no prompt; app_version: the offered version (a prompt shows when it differs from the
     * installed one), also written into the APK served at {@link #APK_PATH}; splash_ad_weight: "1", "2", "3" or a list.
     */
    public static void setConfig(String name, String value) {
        String key = name.startsWith("config_") ? name.substring(7) : name;
        if (value == null) {
            CONFIGS.remove(key);
        } else {
            CONFIGS.put(key, value);
        }
        if (key.equals("app_version")) {
            Files.put(APK_PATH, apk(value == null ? "" : value));
        }
    }

    /** A small zip standing in for the offered APK, naming its version. */
    private static byte[] apk(String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\r\nVersion-Name: " + version + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(version.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sign-in ----

    private static void registerSignIn() {
        StubServer.route("api/measure/get_code", r -> {
            String mobile = or(r.param("mobile"), "").trim();
            if (!mobile.matches("1\\d{10}")) {
                return text(Accounts.fail(4, "手机号格式不正确"));
            }
            Long sent = CODE_SENT.get(mobile);
            if (sent != null && Accounts.lastCode(mobile) != null && System.currentTimeMillis() - sent < CODE_LIFETIME) {
                return text(Accounts.fail(3, "验证码未过期"));
            }
            Accounts.sendCode(mobile);
            CODE_SENT.put(mobile, System.currentTimeMillis());
            return text(map("code", BY_MOBILE.containsKey(mobile) ? 1 : 2, "msg", "验证码发送成功"));
        });
        StubServer.route("api/measure/login", r -> {
            String mobile = or(r.param("mobile"), "").trim();
            String code = or(r.param("check_code"), "").trim();
            if (mobile.isEmpty() || code.isEmpty()) {
                return Accounts.fail(6, "登录失败");
            }
            Long sent = CODE_SENT.get(mobile);
            String expected = Accounts.lastCode(mobile);
            if (expected == null) {
                return sent != null ? Accounts.fail(4, "验证码过期")
                        : BY_MOBILE.containsKey(mobile) ? Accounts.fail(5, "验证码不正确") : Accounts.fail(3, "用户不存在");
            }
            if (sent != null && System.currentTimeMillis() - sent >= CODE_LIFETIME) {
                return Accounts.fail(4, "验证码过期");
            }
            if (!expected.equals(code) || !Accounts.checkCode(mobile, code)) {
                return Accounts.fail(5, "验证码不正确");
            }
            boolean known = BY_MOBILE.containsKey(mobile);
            Map<String, Object> m = Accounts.ok(Map.of("api_token", signIn(mobile)));
            m.put("code", known ? 1 : 2);
            return m;
        });
        StubServer.route("api/measure/loginToken", r -> {
            String mobile = JVerificationInterface.phoneForToken(r.param("login_token"));
            if (mobile == null) {
                return Accounts.fail(0, "一键登录失败，请使用验证码登录");
            }
            return Accounts.ok(Map.of("api_token", signIn(mobile)));
        });
    }

    /** Signs the number in, making its profile (and welcome message) the first time; returns the new token. */
    private static String signIn(String mobile) {
        String token = Accounts.signIn(mobile);
        synchronized (LOCK) {
            profile(Accounts.byToken(token));
        }
        return token;
    }

    // ---- the account ----

    private static void registerAccount() {
        StubServer.route("api/measure/get_user", r -> {
            String token = r.param("api_token");
            Map<String, String> device = Accounts.byToken(token) == null ? Map.of() : selectedDevice(token);
            return user((rr, p) -> Accounts.ok(map("user_id", p.user.id, "mobile", p.user.mobile, "name", p.user.name,
                    "avatar", p.user.avatar, "mac", device.getOrDefault("mac", ""), "type", device.getOrDefault("type", ""),
                    "sn", device.getOrDefault("sn", "")))).handle(r);
        });
        on("setName", (r, p) -> {
            String name = or(r.param("name"), "");
            if (name.trim().isEmpty()) {
                return Accounts.fail(2, "昵称不能为空");
            }
            if (name.codePointCount(0, name.length()) > 10) {
                return Accounts.fail(2, "昵称最多10个字");
            }
            p.user.name = name;
            return Accounts.ok(null);
        });
        on("setAvatar", (r, p) -> {
            String part = r.files.containsKey("avatar") ? "avatar" : r.files.keySet().stream().findFirst().orElse(null);
            if (part == null || r.files.get(part).length == 0) {
                return Accounts.fail(2, "请选择头像图片");
            }
            p.user.avatar = Files.store(or(r.fileNames.get(part), "avatar.jpg"), r.files.get(part));
            return Accounts.ok(map("image", p.user.avatar));
        });
        onText("setImage", (r, p) -> {
            String part = r.files.containsKey("image") ? "image" : r.files.keySet().stream().findFirst().orElse(null);
            if (part == null || r.files.get(part).length == 0) {
                return Accounts.fail(2, "请选择图片");
            }
            String path = Files.store(or(r.fileNames.get(part), "image.jpg"), r.files.get(part));
            record(p, "image", "image", path);
            return Accounts.ok(map("image", path));
        });
        on("getVerify", (r, p) -> {
            if (p.idStatus == 0 && p.businessStatus == 0) {
                return Accounts.fail(3, "未提交认证");
            }
            Map<String, Object> data = map("id_status", p.idStatus, "business_status", p.businessStatus,
                    "id_status_info", p.idInfo.isEmpty() ? STATUS[p.idStatus] : p.idInfo,
                    "business_status_info", p.businessInfo.isEmpty() ? STATUS[p.businessStatus] : p.businessInfo);
            for (String f : VERIFY_FIELDS) {
                data.put(f, p.verify.getOrDefault(f, ""));
            }
            return Accounts.ok(data);
        });
        on("setVerifyId", (r, p) -> {
            if (p.idStatus == 1 || p.idStatus == 2) {
                return Accounts.fail(2, p.idStatus == 1 ? "实名认证审核中，请勿重复提交" : "实名认证已通过");
            }
            if (or(r.param("id_front"), "").isBlank() || or(r.param("id_back"), "").isBlank()) {
                return Accounts.fail(2, "请上传身份证正反面照片");
            }
            keep(p, r, "real_name", "id_no", "id_front", "id_back", "contact", "address");
            p.idStatus = 1;
            p.idInfo = "";
            message(p, "实名认证已提交", "您的个人实名认证资料已提交，我们将在1-3个工作日内完成审核。");
            return Accounts.ok(null);
        });
        on("setVerifyBusiness", (r, p) -> {
            if (p.businessStatus == 1 || p.businessStatus == 2) {
                return Accounts.fail(2, p.businessStatus == 1 ? "企业认证审核中，请勿重复提交" : "企业认证已通过");
            }
            for (String f : new String[]{"business_image", "business_name", "business_number", "business_contact", "business_address", "business_agent"}) {
                if (or(r.param(f), "").isBlank()) {
                    return Accounts.fail(2, "请填写完整的企业认证信息");
                }
            }
            keep(p, r, "business_image", "business_name", "business_number", "business_address", "business_contact", "business_agent");
            p.businessStatus = 1;
            p.businessInfo = "";
            message(p, "企业认证已提交", "您的企业认证资料（" + p.verify.get("business_name") + "）已提交，我们将在1-3个工作日内完成审核。");
            return Accounts.ok(null);
        });
        on("getUserBankInfo", (r, p) -> p.bank == null ? Accounts.fail(3, "未绑定银行卡")
                : Accounts.ok(map("real_name", p.bank[0], "bank_no", p.bank[1], "bank_name", p.bank[2])));
        on("setUserBankInfo", (r, p) -> {
            String number = or(r.param("bank_no"), "").replaceAll("\\s", "");
            if (number.isEmpty() && or(r.param("real_name"), "").isBlank() && or(r.param("bank_name"), "").isBlank()) {
                p.bank = null; // all fields empty: the card is unbound
                return Accounts.ok(null);
            }
            if (or(r.param("real_name"), "").isBlank() || or(r.param("bank_name"), "").isBlank()) {
                return Accounts.fail(2, "请填写持卡人姓名和开户银行");
            }
            if (!number.matches("\\d{12,19}")) {
                return Accounts.fail(2, "银行卡号不正确");
            }
            p.bank = new String[]{r.param("real_name").trim(), number, r.param("bank_name").trim()};
            return Accounts.ok(null);
        });
        on("setReward", (r, p) -> {
            double price = number(r.param("price"));
            if (!(price > 0 && price <= 10000)) {
                return Accounts.fail(2, "请输入正确的打赏金额");
            }
            String amount = String.format(Locale.ROOT, "%.2f", price);
            record(p, "reward", "price", amount);
            message(p, "感谢您的打赏", "您打赏的" + amount + "元已收到，感谢您的支持！");
            return Accounts.ok(null);
        });
    }

    /** The device the user selected in the farm part; empty when none. */
    private static Map<String, String> selectedDevice(String token) {
        Map<String, String> device = new LinkedHashMap<>();
        String[] h = FarmBackend.selectedDevice(Accounts.byToken(token));
        if (h != null) {
            device.put("mac", h[1]);
            device.put("type", h[2]);
            device.put("sn", h[3]);
        }
        return device;
    }

    // ---- things the app only reports ----

    private static void registerRecords() {
        on("setAppVersion", (r, p) -> record(p, "app_version", "version", or(r.param("version"), "")));
        on("setUserMobileInfo", (r, p) -> record(p, "mobile_info", "open_udid", or(r.param("open_udid"), ""), "value", or(r.param("value"), "")));
        on("setPushRegistrationId", (r, p) -> or(r.param("registration_id"), "").isBlank() ? Accounts.fail(2, "registration_id不能为空")
                : record(p, "push_registration_id", "registration_id", r.param("registration_id")));
        on("setAd", (r, p) -> record(p, "ad", "id", or(r.param("id"), "")));
        on("setTool", (r, p) -> record(p, "tool", "id", or(r.param("id"), "")));
        on("setApiTrack", (r, p) -> record(p, "api_track", "id", or(r.param("id"), "")));
    }

    /** Keeps one report of the given kind (fields as name, value pairs, plus its time) and answers success. */
    private static Object record(Profile p, String kind, String... fields) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            entry.put(fields[i], fields[i + 1]);
        }
        entry.put("time", LocalDateTime.now().format(MINUTE));
        p.records.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
        return Accounts.ok(null);
    }

    /**
     * What a user has reported of one kind, oldest first (for tests): app_version, mobile_info, push_registration_id, ad,
     * tool, api_track, reward, image.
     */
    public static List<Map<String, String>> records(String mobile, String kind) {
        synchronized (LOCK) {
            Profile p = BY_MOBILE.get(mobile);
            List<Map<String, String>> list = new ArrayList<>();
            if (p != null) {
                p.records.getOrDefault(kind, List.of()).forEach(e -> list.add(new LinkedHashMap<>(e)));
            }
            return list;
        }
    }

    // ---- home content ----

    private static void registerHome() {
        StubServer.Handler configs = r -> {
            List<Object> list = new ArrayList<>();
            synchronized (CONFIGS) {
                CONFIGS.forEach((k, v) -> list.add(map("name", k, "value", v)));
            }
            return Accounts.ok(list);
        };
        StubServer.route("api/measure/get_configs", configs);
        StubServer.route("api/measure/getConfigs", configs);
        StubServer.route(APK_PATH, r -> {
            byte[] apk = Files.get(APK_PATH);
            return apk == null ? null : StubServer.Reply.file(r, "application/vnd.android.package-archive", apk);
        });
        // The banners are the same for everyone: the sign-in screens ask for them with the placeholder token "1".
        List<Object> banners = new ArrayList<>();
        for (int i = 0; i < TOP_ADS.length; i++) {
            String path = "files/account/top_ad_" + (i + 1) + ".png";
            Files.put(path, picture(750, 300, TOP_ADS[i][0]));
            banners.add(map("image", "/" + path, "type", Integer.parseInt(TOP_ADS[i][1]), "value", TOP_ADS[i][2]));
        }
        StubServer.route("api/measure/getHomeTopAd", r -> Accounts.ok(banners));
        for (int i = 0; i < INSURANCE.length; i++) {
            Files.put("files/account/insurance_" + (i + 1) + ".png", picture(240, 180, INSURANCE[i][0]));
        }
        StubServer.routePrefix("/pages/insurance/", r -> {
            int i = (int) number(r.path.substring("/pages/insurance/".length())) - 1;
            if (i < 0 || i >= INSURANCE.length) {
                return null;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + INSURANCE[i][0] + "</title></head><body><h1>"
                    + INSURANCE[i][0] + "</h1><p>" + INSURANCE[i][1] + "</p><p>保费：" + INSURANCE[i][2] + "</p><p>承保公司："
                    + INSURANCE[i][3] + "</p></body></html>";
            return StubServer.Reply.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        on("getInsuranceAd", (r, p) -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < INSURANCE.length; i++) {
                list.add(map("title", INSURANCE[i][0], "image", "files/account/insurance_" + (i + 1) + ".png", "introduce", INSURANCE[i][1],
                        "price", INSURANCE[i][2], "url", "https://service.example/pages/insurance/" + (i + 1)));
            }
            return Accounts.ok(list);
        });
        on("getInsurance", (r, p) -> {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < INSURANCE.length; i++) {
                list.add(map("id", String.valueOf(i + 1), "title", INSURANCE[i][0], "image", "files/account/insurance_" + (i + 1) + ".png",
                        "introduce", INSURANCE[i][1], "price", INSURANCE[i][2],
                        "company", INSURANCE[i][3], "url", "https://service.example/pages/insurance/" + (i + 1)));
            }
            return Accounts.ok(list);
        });
        on("getSystemMessage", (r, p) -> Accounts.ok(new ArrayList<>(p.messages)));
        on("getSubsidy", (r, p) -> {
            Set<String> regions = new LinkedHashSet<>();
            try {
                PlaceBook.load().forEach(b -> regions.add(b.province + b.city + b.district));
            } catch (Exception e) {
                // no place list: no regions
            }
            List<String> years = new ArrayList<>();
            for (int y = LocalDate.now().getYear(); y > LocalDate.now().getYear() - 5; y--) {
                years.add(String.valueOf(y));
            }
            return Accounts.ok(map("region", new ArrayList<>(regions), "year", years));
        });
        on("getSubsidyInfo", (r, p) -> {
            String region = or(r.param("region"), "").trim(), year = or(r.param("year"), "").trim(), name = or(r.param("name"), "").trim();
            if (name.isEmpty() || region.isEmpty() || !year.matches("\\d{4}")) {
                return Accounts.fail(2, name.isEmpty() ? "姓名不能为空" : region.isEmpty() ? "请选择地区" : "请选择年份");
            }
            return Accounts.ok(subsidies(region, Integer.parseInt(year), name));
        });
    }

    /** The machine purchase subsidies paid to a name in a region and year, made up from the three. */
    private static List<Object> subsidies(String region, int year, String name) {
        // Seeded by region, year and name, so the same query always gives the same invented list
        // of zero to three payments.
        Random random = new Random((region + "|" + year + "|" + name).hashCode());
        String[][] machines = {{"轮式拖拉机", "LX", "60000"}, {"谷物联合收割机", "GS", "120000"}, {"玉米收获机", "YS", "150000"},
            {"免耕播种机", "MB", "25000"}, {"深松机", "SS", "18000"}, {"植保无人机", "ZW", "45000"}, {"旋耕机", "XG", "9000"}};
        String[] factories = {"北辰农业机械有限公司", "沃丰农机装备有限公司", "禾丰机械制造有限公司", "田野智能装备有限公司"};
        AccountWeather.Place place = AccountWeather.resolve(region);
        int count = random.nextInt(4);
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> list = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < count; i++) {
            String[] m = machines[random.nextInt(machines.length)];
            double price = Math.round(Double.parseDouble(m[2]) * (0.8 + random.nextDouble() * 1.2) / 100) * 100;
            double subsidy = Math.round(price * (0.2 + random.nextDouble() * 0.1) / 10) * 10;
            total += subsidy;
            LocalDate date = LocalDate.of(year, 3 + random.nextInt(8), 1 + random.nextInt(28));
            String state = date.isAfter(today) ? "待申请" : date.plusMonths(3).isAfter(today) ? "审核中" : "已兑付";
            list.add(map("id", String.format(Locale.ROOT, "%d%04d", year, 1 + Math.floorMod(random.nextInt(), 9999)),
                    "address", region, "state", state, "product_date", date.toString(), "name", name,
                    "product_number", String.format(Locale.ROOT, "%s%d%06d", m[1], year, random.nextInt(1000000)),
                    "product_model", m[1] + "-" + (2 + random.nextInt(9)) * 100 + (random.nextBoolean() ? "A" : ""),
                    "product_name", m[0], "subsidy", String.format(Locale.ROOT, "%.2f", subsidy),
                    "distributor", (place == null || place.city.isEmpty() ? region : place.name) + "农机销售有限公司",
                    "factory", factories[random.nextInt(factories.length)], "sales_price", String.format(Locale.ROOT, "%.2f", price)));
        }
        String sum = String.format(Locale.ROOT, "%.2f", total);
        list.forEach(m -> m.put("total_subsidy", sum));
        return new ArrayList<>(list);
    }

    /** A plain picture standing in for artwork: a diagonal gradient whose colours come from the title. */
    private static byte[] picture(int w, int h, String title) {
        Random random = new Random(title.hashCode());
        int[] a = {60 + random.nextInt(120), 120 + random.nextInt(100), 60 + random.nextInt(120)};
        int[] b = {200 + random.nextInt(56), 200 + random.nextInt(56), 120 + random.nextInt(100)};
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double t = (x + y) / (double) (w + h);
                int p = 0;
                for (int c = 0; c < 3; c++) {
                    p = p << 8 | (int) (a[c] + (b[c] - a[c]) * t);
                }
                rgb[y * w + x] = p;
            }
        }
        return FarmImages.png(w, h, rgb);
    }

    // ---- weather ----

    private static void registerWeather() {
        on("getHomeWeatherForecast", (r, p) -> place(r, pl -> {
            AccountWeather.Day d = AccountWeather.day(pl, LocalDate.now());
            return Accounts.ok(today(d));
        }));
        on("getWeatherForecast", (r, p) -> place(r, pl -> {
            List<Object> all = new ArrayList<>();
            String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            for (int i = 0; i < 7; i++) {
                AccountWeather.Day d = AccountWeather.day(pl, LocalDate.now().plusDays(i));
                all.add(map("date", String.format(Locale.ROOT, "%02d-%02d", d.date.getMonthValue(), d.date.getDayOfMonth()),
                        "day_phenomena_cn", d.dayCn(), "day_phenomena_sn", d.daySn, "max_temperature", String.valueOf(d.max),
                        "min_temperature", String.valueOf(d.min), "night_phenomena_cn", d.nightCn(), "night_phenomena_sn", d.nightSn,
                        "week", weeks[d.date.getDayOfWeek().getValue() - 1], "wind_direction", d.windDirection, "wind_power", d.windPower()));
            }
            return Accounts.ok(map("all", all, "top", today(AccountWeather.day(pl, LocalDate.now()))));
        }));
        on("getWeatherAlarm", (r, p) -> place(r, pl -> {
            List<Object> list = new ArrayList<>();
            for (int[] w : AccountWeather.warnings(pl, LocalDate.now())) {
                list.add(map("type_name", AccountWeather.EVENTS[w[0] - 1], "level_name", AccountWeather.LEVELS[w[1] - 1] + "预警",
                        "publish_content", AccountWeather.warningTitle(pl, w) + "：" + AccountWeather.warningText(pl, w, LocalDate.now())));
            }
            return Accounts.ok(list);
        }));
        on("getEarlyWarning", (r, p) -> place(r, pl -> {
            List<Object> list = new ArrayList<>();
            for (int[] w : AccountWeather.warnings(pl, LocalDate.now())) {
                list.add(map("eventType", w[0], "severity", w[1], "title", AccountWeather.warningTitle(pl, w),
                        "effective", AccountWeather.warningTime(pl, LocalDate.now()), "description", AccountWeather.warningText(pl, w, LocalDate.now())));
            }
            return Accounts.ok(list);
        }));
        on("getWeatherArea", (r, p) -> place(r, pl -> Accounts.ok(map("id", AccountWeather.areaId(pl)))));
        on("getHomeServiceTip", (r, p) -> {
            double lat = number(r.param("lat")), lng = number(r.param("lng"));
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180 || lat == 0 && lng == 0) {
                return Accounts.fail(2, "缺少位置信息");
            }
            AccountWeather.Place pl = AccountWeather.near(lat, lng);
            LocalDateTime now = LocalDateTime.now();
            int hour = now.getHour();
            LocalDate day = hour < 6 ? now.toLocalDate().minusDays(1) : now.toLocalDate();
            int issued = hour < 6 || hour >= 20 ? 20 : hour >= 18 ? 18 : hour >= 12 ? 12 : hour >= 8 ? 8 : 6;
            return Accounts.ok(map("title", pl.name + "农事作业提醒", "date", day.toString(), "time", String.format(Locale.ROOT, "%02d:00", issued),
                    "tip", AccountWeather.tips(pl, day)));
        });
    }

    private interface PlaceHandler {
        Object handle(AccountWeather.Place place);
    }

    /** Answers for the place the request's address names, or fails for a missing address. */
    private static Object place(StubServer.Request r, PlaceHandler handler) {
        AccountWeather.Place place = AccountWeather.resolve(r.param("address"));
        return place == null ? Accounts.fail(2, "缺少地址") : handler.handle(place);
    }

    private static Map<String, Object> today(AccountWeather.Day d) {
        return map("phenomena_cn", d.dayCn(), "phenomena_sn", d.daySn, "max_temperature", String.valueOf(d.max),
                "min_temperature", String.valueOf(d.min), "wind_power", d.windPower(), "wind_direction", d.windDirection);
    }

    // ---- users and messages ----

    /** The user's profile, made (with a welcome message) the first time the account part sees the user. */
    private static Profile profile(Accounts.User u) {
        Profile p = PROFILES.get(u.id);
        if (p == null) {
            p = new Profile(u);
            PROFILES.put(u.id, p);
            BY_MOBILE.put(u.mobile, p);
            message(p, "欢迎加入", "欢迎注册！您可以在这里测量地块面积、记录农事作业、查看天气预警，祝您耕作顺利。");
        }
        return p;
    }

    private static void message(Profile p, String name, String value) {
        p.messages.add(0, map("name", name, "value", value, "date", LocalDateTime.now().format(MINUTE),
                "id", String.valueOf(SEQ.incrementAndGet())));
    }

    /** Sends a system message to a user (for tests). */
    public static void addSystemMessage(String mobile, String name, String value) {
        synchronized (LOCK) {
            Profile p = BY_MOBILE.get(mobile);
            if (p == null) {
                throw new IllegalArgumentException("no account for " + mobile);
            }
            message(p, name, value);
        }
    }

    /** Issues a warning (event type 1..14 and severity 1..4 as the app numbers them) in force today at the place an address names. */
    public static void issueWarning(String address, int eventType, int severity) {
        AccountWeather.issue(AccountWeather.resolve(address), LocalDate.now(), new int[]{eventType, severity});
    }

    /** Keeps the named request fields as the user's verification details. */
    private static void keep(Profile p, StubServer.Request r, String... fields) {
        for (String f : fields) {
            p.verify.put(f, or(r.param(f), "").trim());
        }
    }

    // ---- helpers ----

    /** Routes api/measure/NAME to a handler that gets the token's user (or answers code 0 "请先登录"). */
    private static void on(String name, UserHandler handler) {
        StubServer.route("api/measure/" + name, user(handler));
    }

    /** Like on() for the replies whose bean declares code as a String. */
    private static void onText(String name, UserHandler handler) {
        StubServer.Handler h = user(handler);
        StubServer.route("api/measure/" + name, r -> text(h.handle(r)));
    }

    private static StubServer.Handler user(UserHandler handler) {
        return r -> {
            Accounts.User u = Accounts.byToken(r.param("api_token"));
            if (u == null) {
                return Accounts.fail(0, "请先登录");
            }
            synchronized (LOCK) {
                return handler.handle(r, profile(u));
            }
        };
    }

    /** The reply with its code as a JSON string. */
    @SuppressWarnings("unchecked")
    private static Object text(Object reply) {
        if (reply instanceof Map) {
            ((Map<String, Object>) reply).put("code", String.valueOf(((Map<String, Object>) reply).get("code")));
        }
        return reply;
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

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
