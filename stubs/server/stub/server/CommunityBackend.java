// Stand-in backend, community part: points, votes, Q&A and feedback, videos and tutorials, the machinery competition; in memory.
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CommunityBackend {

    // ---- the fixed seeds of the lists the app only reads ----

    /** Point tasks: name, points, the screen the app opens for it. */
    private static final String[][] TASKS = {
            {"每日签到", "5", "PointActivity"},
            {"点测地块", "5", "AddPlotActivity"},
            {"绕地测亩", "5", "AutomaticNetActivity"},
            {"机载测亩", "5", "AirborneNetActivity"},
            {"观看教程", "2", "TutorialListActivity"},
            {"观看课堂", "2", "VideoListActivity"},
            {"记一笔账", "2", "AccountBookAddActivity"}};

    private record VoteSeed(String id, String title, boolean top, int days, String... options) {
    }

    /** days: how many days after the server's start the vote ends (negative: already ended). */
    private static final VoteSeed[] VOTES = {
            new VoteSeed("1", "今年您家主要种植哪种作物?", true, 30, "玉米", "大豆", "水稻", "小麦", "马铃薯", "其他"),
            new VoteSeed("2", "您最希望测亩工具增加哪项功能?", false, 14, "作业轨迹回放", "地块分组统计", "农资记账", "天气提醒"),
            new VoteSeed("3", "您平时作业主要用哪种测量方式?", false, -2, "点测", "绕地测量", "机载测亩")};

    private static final String[][] QA = {
            {"怎样测量一块地的面积?", "在首页点“点测”，沿地块边界依次在地图上打点，打完点后点“完成”，面积和周长会自动算出，保存后可在“我的地块”里查看。"},
            {"绕地测量时面积不准怎么办?", "请在开阔处等待卫星数量稳定后再开始，走路或驾驶时尽量贴着地边匀速行进，手机不要放在金属遮挡处。"},
            {"积分有什么用，怎样获得?", "每日签到、测量地块、观看教程和课堂都能得到积分，每项任务每天计一次，积分越多排行榜名次越靠前。"},
            {"怎样参加农机作业大赛?", "在赛事期间从首页进入赛事页面，先登记个人信息，再登记农机，之后每天上传作业照片和发动机工作小时完成打卡。"},
            {"地块可以分享给别人吗?", "可以，在“我的地块”中选择要分享的地块，生成分享后发给对方，对方打开即可查看地块位置和面积。"},
            {"换手机后数据还在吗?", "地块和记账数据保存在您的账号下，在新手机上用同一手机号登录即可看到。"}};

    private record VideoSeed(String id, String title, int seconds, int color) {
    }

    private static final VideoSeed[] VIDEOS = {
            new VideoSeed("111", "玉米高产栽培要点", 312, 0x4CAF50),
            new VideoSeed("112", "大豆田间管理", 268, 0x8BC34A),
            new VideoSeed("113", "水稻插秧机使用", 405, 0x2196F3),
            new VideoSeed("114", "植保无人机作业规范", 356, 0x03A9F4),
            new VideoSeed("115", "深松作业质量要求", 221, 0x795548),
            new VideoSeed("116", "秸秆还田技术", 289, 0xFF9800),
            new VideoSeed("117", "农机日常保养常识", 333, 0x607D8B),
            new VideoSeed("118", "收获机作业技巧", 376, 0xF44336),
            new VideoSeed("119", "春耕备耕注意事项", 198, 0x9C27B0),
            new VideoSeed("120", "测土配方施肥入门", 245, 0x009688)};

    private static final VideoSeed[] TUTORIALS = {
            new VideoSeed("201", "点测教程", 95, 0x3C99FB),
            new VideoSeed("202", "绕地测量教程", 128, 0x3C99FB),
            new VideoSeed("203", "机载测亩教程", 116, 0x3C99FB),
            new VideoSeed("204", "地块分组教程", 74, 0x3C99FB),
            new VideoSeed("205", "记账本使用教程", 82, 0x3C99FB),
            new VideoSeed("206", "作业打卡教程", 103, 0x3C99FB)};

    private static final int VIDEO_PAGE = 6;
    private static final int TUTORIAL_PAGE = 10;
    private static final String COVER_HOST = "https://images.example/";

    /** Province -> {city, district...}. */
    private static final Object[][] AREAS = {
            {"黑龙江省", new String[][]{{"哈尔滨市", "道里区", "南岗区", "香坊区", "呼兰区"}, {"齐齐哈尔市", "龙沙区", "建华区", "讷河市"},
                    {"佳木斯市", "前进区", "富锦市", "桦南县"}}},
            {"吉林省", new String[][]{{"长春市", "朝阳区", "南关区", "农安县"}, {"四平市", "铁西区", "梨树县", "双辽市"}}},
            {"山东省", new String[][]{{"济南市", "历下区", "章丘区", "济阳区"}, {"潍坊市", "寿光市", "青州市", "高密市"}}},
            {"河南省", new String[][]{{"郑州市", "中原区", "金水区", "新郑市"}, {"周口市", "川汇区", "太康县", "鹿邑县"}}},
            {"江苏省", new String[][]{{"南京市", "玄武区", "江宁区", "六合区"}, {"盐城市", "亭湖区", "东台市", "射阳县"}}}};

    // ---- state ----

    static final class Vote {
        final VoteSeed seed;
        final Map<String, String> choices = new LinkedHashMap<>(); // user id -> option id
        final Set<String> likes = new LinkedHashSet<>();
        final Map<String, Integer> shares = new LinkedHashMap<>(); // user id -> times shared

        Vote(VoteSeed seed) {
            this.seed = seed;
        }
    }

    static final class Video {
        final VideoSeed seed;
        final boolean tutorial;
        final Set<String> likes = new LinkedHashSet<>();
        final List<String[]> comments = new ArrayList<>(); // {user id, value, date}
        final Map<String, Integer> views = new LinkedHashMap<>(); // user id -> views

        Video(VideoSeed seed, boolean tutorial) {
            this.seed = seed;
            this.tutorial = tutorial;
        }
    }

    static final class Machine {
        String id, name, model, namePlate, imageMachine, imageLicense, insuranceCompany, policyNo, workHour, imageWorkHour;
    }

    static final class CheckIn {
        String date, machineId, workHour, oil, imageOperation, imageWork, imageOil;
    }

    /** What one user has in this part. */
    static final class Member {
        final Accounts.User user;
        final List<String[]> points = new ArrayList<>(); // {task, value, "yyyy-MM-dd HH:mm:ss"}
        final List<Map<String, Object>> feedback = new ArrayList<>();
        Map<String, String> entrant; // the competition registration, null before it
        final List<Machine> machines = new ArrayList<>(); // newest first
        final List<CheckIn> checkIns = new ArrayList<>();
        double workArea, competitionArea; // m²
        int workCount;
        String workAddress = "";

        Member(Accounts.User user) {
            this.user = user;
        }
    }

    private interface MemberHandler {
        Object handle(StubServer.Request r, Member m) throws Exception;
    }

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, Member> MEMBERS = new LinkedHashMap<>();
    private static final Map<String, Vote> VOTE_STATE = new LinkedHashMap<>();
    private static final Map<String, Video> VIDEO_STATE = new LinkedHashMap<>();
    private static int machineSeq = 500;
    private static Clock clock = Clock.systemDefaultZone();
    private static LocalDate started = LocalDate.now(clock);

    private CommunityBackend() {
    }

    static void register() {
        for (VoteSeed s : VOTES) {
            VOTE_STATE.put(s.id(), new Vote(s));
        }
        for (VideoSeed s : VIDEOS) {
            VIDEO_STATE.put(s.id(), new Video(s, false));
            Files.put(coverPath(s), cover(s));
        }
        for (VideoSeed s : TUTORIALS) {
            VIDEO_STATE.put(s.id(), new Video(s, true));
            Files.put(coverPath(s), cover(s));
        }
        registerPoints();
        registerVotes();
        registerQa();
        registerVideos();
        registerCompetition();
    }

    // ---- points ----

    private static void registerPoints() {
        on("getPoint", (r, m) -> Accounts.ok(map("is_sign", signedToday(m) ? "2" : "1", "total", String.valueOf(total(m)))));
        on("setPointSign", (r, m) -> {
            if (signedToday(m)) {
                return Accounts.fail(2, "今天已经签到过了");
            }
            award(m, TASKS[0][0]);
            return Accounts.ok(null);
        });
        on("getPointTaskList", (r, m) -> {
            List<Object> list = new ArrayList<>();
            for (String[] t : TASKS) {
                list.add(map("name", t[0], "value", "+" + t[1], "page", t[2]));
            }
            return Accounts.ok(list);
        });
        on("getPointList", (r, m) -> {
            List<Object> list = new ArrayList<>();
            for (int i = m.points.size() - 1; i >= 0; i--) {
                String[] p = m.points.get(i);
                list.add(map("name", p[0], "value", "+" + p[1], "date", p[2]));
            }
            return Accounts.ok(list);
        });
        on("getPointRankingList", (r, m) -> {
            List<Member> ranked = ranked(x -> total(x));
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < ranked.size(); i++) {
                Member x = ranked.get(i);
                rows.add(map("user_id", x.user.id, "name", displayName(x.user), "ranking", String.valueOf(i + 1),
                        "total", String.valueOf(total(x))));
            }
            return Accounts.ok(map("user_id", m.user.id, "user_ranking", String.valueOf(ranked.indexOf(m) + 1),
                    "user_total", String.valueOf(total(m)), "user_name", displayName(m.user), "sub_data", rows));
        });
        // The reply's bean is one ranking row without a code: the asking user's summary and the leader's entry sit at
        // the top level, and "data" holds every row in the same shape.
        on("getAutoRankingList", (r, m) -> {
            List<Member> ranked = ranked(x -> x.workArea);
            List<Object> rows = new ArrayList<>();
            Map<String, Object> own = map("user_name", displayName(m.user), "user_total", num(m.workArea),
                    "user_number", String.valueOf(m.workCount), "user_ranking", String.valueOf(ranked.indexOf(m) + 1));
            for (int i = 0; i < ranked.size(); i++) {
                Member x = ranked.get(i);
                Map<String, Object> row = new LinkedHashMap<>(own);
                row.put("subDataBean", map("work_num", num(x.workArea), "number", String.valueOf(x.workCount),
                        "name", displayName(x.user), "address", x.workAddress, "ranking", String.valueOf(i + 1)));
                rows.add(row);
            }
            Map<String, Object> reply = Accounts.ok(rows);
            reply.putAll(own);
            reply.put("subDataBean", rows.isEmpty() ? null : ((Map<?, ?>) rows.get(0)).get("subDataBean"));
            return reply;
        });
    }

    private static boolean signedToday(Member m) {
        String today = today().toString();
        return m.points.stream().anyMatch(p -> p[0].equals(TASKS[0][0]) && p[2].startsWith(today));
    }

    private static int total(Member m) {
        return m.points.stream().mapToInt(p -> Integer.parseInt(p[1])).sum();
    }

    /** Members with a positive score, best first (ties: who got there first). */
    private static List<Member> ranked(java.util.function.ToDoubleFunction<Member> score) {
        List<Member> list = new ArrayList<>();
        for (Member x : MEMBERS.values()) {
            if (score.applyAsDouble(x) > 0) {
                list.add(x);
            }
        }
        list.sort(Comparator.comparingDouble(score).reversed());
        return list;
    }

    /** Gives the task's points once a day; false if it was already given today or there is no such task. */
    private static boolean award(Member m, String task) {
        String today = today().toString();
        for (String[] t : TASKS) {
            if (t[0].equals(task)) {
                if (m.points.stream().anyMatch(p -> p[0].equals(task) && p[2].startsWith(today))) {
                    return false;
                }
                m.points.add(new String[]{task, t[1], LocalDateTime.now(clock).format(TIME)});
                return true;
            }
        }
        return false;
    }

    // ---- votes ----

    private static void registerVotes() {
        on("getVotes", (r, m) -> {
            List<Object> list = new ArrayList<>();
            for (Vote v : VOTE_STATE.values()) {
                List<Object> options = new ArrayList<>();
                for (int i = 0; i < v.seed.options().length; i++) {
                    String id = optionId(v, i);
                    long n = v.choices.values().stream().filter(id::equals).count();
                    options.add(map("number", String.valueOf(n), "vote_option_id", id, "title", v.seed.options()[i]));
                }
                list.add(map("vote_id", v.seed.id(), "title", v.seed.title(), "number", String.valueOf(v.choices.size()),
                        "is_like", v.likes.contains(m.user.id) ? "2" : "1", "like_number", String.valueOf(v.likes.size()),
                        "share_number", String.valueOf(v.shares.values().stream().mapToInt(Integer::intValue).sum()),
                        "vote_option_id", v.choices.getOrDefault(m.user.id, "0"), "is_finish", String.valueOf(daysLeft(v)),
                        "is_top", v.seed.top() ? "2" : "1", "options", options));
            }
            return Accounts.ok(list);
        });
        on("setVote", (r, m) -> {
            Vote v = VOTE_STATE.get(or(r.param("vote_id"), ""));
            if (v == null) {
                return Accounts.fail(0, "投票不存在");
            }
            String option = or(r.param("vote_option_id"), "");
            boolean known = false;
            for (int i = 0; i < v.seed.options().length; i++) {
                known |= optionId(v, i).equals(option);
            }
            if (!known) {
                return Accounts.fail(0, "选项不存在");
            }
            if (daysLeft(v) <= 0) {
                return Accounts.fail(2, "投票已结束");
            }
            if (v.choices.containsKey(m.user.id)) {
                return Accounts.fail(2, "您已经投过票了");
            }
            v.choices.put(m.user.id, option);
            return Accounts.ok(null);
        });
        on("setVoteLike", (r, m) -> {
            Vote v = VOTE_STATE.get(or(r.param("vote_id"), ""));
            String type = or(r.param("type"), "");
            if (v == null) {
                return Accounts.fail(0, "投票不存在");
            }
            if (type.equals("1")) {
                v.likes.add(m.user.id);
            } else if (type.equals("2")) {
                v.likes.remove(m.user.id);
            } else {
                return Accounts.fail(0, "参数错误");
            }
            return Accounts.ok(null);
        });
        on("setVoteShare", (r, m) -> {
            Vote v = VOTE_STATE.get(or(r.param("vote_id"), ""));
            if (v == null) {
                return Accounts.fail(0, "投票不存在");
            }
            v.shares.merge(m.user.id, 1, Integer::sum);
            return Accounts.ok(null);
        });
    }

    private static String optionId(Vote v, int index) {
        return v.seed.id() + (index + 1);
    }

    private static long daysLeft(Vote v) {
        return ChronoUnit.DAYS.between(today(), started.plusDays(v.seed.days()));
    }

    // ---- questions and feedback ----

    private static void registerQa() {
        on("getQAList", (r, m) -> {
            List<Object> list = new ArrayList<>();
            for (String[] qa : QA) {
                list.add(map("question", qa[0], "answer", qa[1]));
            }
            return Accounts.ok(list);
        });
        // the feedback screens show code 3 as "api_token有问题" and code 2 as "没有保存上"
        on("feedback", 3, "api_token有问题", (r, m) -> {
            String value = or(r.param("value"), "").trim();
            if (value.isEmpty()) {
                return Accounts.fail(2, "意见内容不能为空");
            }
            m.feedback.add(map("value", value, "image", Arrays.asList(split(r.param("image"))),
                    "date", LocalDateTime.now(clock).format(TIME)));
            return Accounts.ok(null);
        });
    }

    // ---- videos and tutorials ----

    private static void registerVideos() {
        on("getVodVideoList", (r, m) -> Accounts.ok(videoPage(m, r.param("page_no"), false)));
        on("getVodTutorialList", (r, m) -> Accounts.ok(videoPage(m, r.param("page_no"), true)));
        on("setVideoView", (r, m) -> {
            Video v = VIDEO_STATE.get(or(r.param("id"), ""));
            if (v == null) {
                return Accounts.fail(0, "视频不存在");
            }
            v.views.merge(m.user.id, 1, Integer::sum);
            award(m, v.tutorial ? "观看教程" : "观看课堂");
            return Accounts.ok(null);
        });
        on("getVideoCommentList", (r, m) -> {
            Video v = VIDEO_STATE.get(or(r.param("id"), ""));
            if (v == null) {
                return Accounts.fail(0, "视频不存在");
            }
            List<Object> list = new ArrayList<>();
            for (int i = v.comments.size() - 1; i >= 0; i--) {
                String[] c = v.comments.get(i);
                Member author = MEMBERS.get(c[0]);
                String avatar = author.user.avatar == null || author.user.avatar.isEmpty() ? ""
                        : author.user.avatar.startsWith("http") ? author.user.avatar
                        : "/" + author.user.avatar.replaceAll("^/+", "");
                list.add(map("value", c[1], "date", c[2], "name", displayName(author.user), "avatar", avatar));
            }
            return Accounts.ok(list);
        });
        on("setVideoComment", (r, m) -> {
            Video v = VIDEO_STATE.get(or(r.param("id"), ""));
            String value = or(r.param("value"), "").trim();
            if (v == null) {
                return Accounts.fail(0, "视频不存在");
            }
            if (value.isEmpty()) {
                return Accounts.fail(0, "评论不能为空");
            }
            v.comments.add(new String[]{m.user.id, value, LocalDateTime.now(clock).format(TIME).substring(0, 16)});
            return Accounts.ok(null);
        });
        on("setVideoLike", (r, m) -> like(r, m, true));
        on("setVideoLikeDelete", (r, m) -> like(r, m, false));
    }

    /** Sets or clears the user's like (setting it twice or clearing a missing one changes nothing). */
    private static Object like(StubServer.Request r, Member m, boolean on) {
        Video v = VIDEO_STATE.get(or(r.param("id"), ""));
        if (v == null) {
            return Accounts.fail(0, "视频不存在");
        }
        if (on) {
            v.likes.add(m.user.id);
        } else {
            v.likes.remove(m.user.id);
        }
        return Accounts.ok(null);
    }

    /** One page (the first is "1") of the classroom videos or the tutorials, with fresh playback credentials. */
    private static Map<String, Object> videoPage(Member m, String pageNo, boolean tutorial) {
        List<Video> all = VIDEO_STATE.values().stream().filter(v -> v.tutorial == tutorial).toList();
        int size = tutorial ? TUTORIAL_PAGE : VIDEO_PAGE;
        int page = Math.max(1, (int) dbl(pageNo, 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            Video v = all.get(i);
            Map<String, Object> item = map("id", v.seed.id(), "VideoId", UUID.nameUUIDFromBytes(v.seed.id().getBytes(StandardCharsets.UTF_8))
                            .toString().replace("-", ""), "Title", v.seed.title(), "Duration", v.seed.seconds() + ".0",
                    "CoverURL", COVER_HOST + coverPath(v.seed));
            if (!tutorial) {
                item.put("like", String.valueOf(v.likes.size()));
                item.put("is_like", v.likes.contains(m.user.id) ? "1" : "0");
                item.put("comment_count", String.valueOf(v.comments.size()));
            }
            list.add(item);
        }
        // The access key id, secret and security token are random URL-safe Base64 strings drawn
        // fresh on each call, so they match only the shape of real temporary credentials and give
        // access to no video service. The expiration is always one hour after this part's clock.
        Map<String, Object> sts = map("AccessKeyId", "STS." + token(12), "AccessKeySecret", token(24), "SecurityToken", token(48),
                "Expiration", Instant.now(clock).plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString());
        return map("Total", String.valueOf(all.size()), "VodSts", sts, "VideoList", list);
    }

    private static String coverPath(VideoSeed s) {
        return "files/vod/" + s.id() + ".png";
    }

    /** A 320x180 cover: a band of the video's colour fading down, with a white play triangle. */
    private static byte[] cover(VideoSeed s) {
        int w = 320;
        int h = 180;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double f = 1 - 0.5 * y / h;
                int c = s.color();
                int p = ((int) ((c >> 16 & 255) * f) << 16) | ((int) ((c >> 8 & 255) * f) << 8) | (int) ((c & 255) * f);
                int dx = x - 145;
                int dy = Math.abs(y - 90);
                rgb[y * w + x] = dx >= 0 && dx <= 36 && dy <= 22 - dx * 22 / 36 ? 0xFFFFFF : p;
            }
        }
        return FarmImages.png(w, h, rgb);
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- competition ----

    private static void registerCompetition() {
        on("getCompetitionConfigs", (r, m) -> {
            List<Object> list = new ArrayList<>();
            String[][] configs = {{"is_competition", "1"}, {"date", today().toString()},
                    {"preheat_start", started.minusDays(7).toString()}, {"preheat_end", started.minusDays(1).toString()},
                    {"competition_start", started.toString()}, {"competition_end", started.plusDays(30).toString()},
                    {"limit_speed", "12公里/小时"}};
            for (String[] c : configs) {
                list.add(map("name", c[0], "value", c[1]));
            }
            return Accounts.ok(list);
        });
        on("getCompetitionInfo", (r, m) -> {
            Map<String, String> e = m.entrant == null ? Map.of() : m.entrant;
            Machine current = m.machines.isEmpty() ? new Machine() : m.machines.get(0);
            List<Object> machines = new ArrayList<>();
            for (Machine x : m.machines) {
                machines.add(map("name", x.name, "model", x.model, "name_plate", x.namePlate, "image_machine", x.imageMachine,
                        "image_license", x.imageLicense, "image_work_hour", x.imageWorkHour, "work_hour", x.workHour));
            }
            double oil = m.checkIns.stream().mapToDouble(c -> dbl(c.oil, 0)).sum();
            String worked = m.checkIns.isEmpty() || current.id == null ? "0"
                    : num(dbl(m.checkIns.get(m.checkIns.size() - 1).workHour, 0) - dbl(current.workHour, 0));
            return Accounts.ok(map("status", status(m), "name", e.getOrDefault("name", ""), "mobile", e.getOrDefault("mobile", ""),
                    "address", e.getOrDefault("address", ""), "recommend", e.getOrDefault("recommend", ""),
                    "machine_name", or(current.name, ""), "model", or(current.model, ""), "name_plate", or(current.namePlate, ""),
                    "image_machine", or(current.imageMachine, ""), "image_license", or(current.imageLicense, ""),
                    "machines", machines, "insurance_company", or(current.insuranceCompany, ""), "policy_no", or(current.policyNo, ""),
                    "machine_id", or(current.id, "0"), "work_hour", worked, "count", String.valueOf(m.checkIns.size()),
                    "area", num(m.competitionArea * 0.0015), "oil", num(oil)));
        });
        // the registration screens show code 3 as "提交失败，请重新提交"
        on("setCompetitionUser", (r, m) -> {
            String name = or(r.param("name"), "").trim();
            String mobile = or(r.param("mobile"), "").trim();
            String address = or(r.param("address"), "").trim();
            if (name.isEmpty() || !mobile.matches("1\\d{10}") || address.isEmpty()) {
                return Accounts.fail(3, "请填写姓名、手机号和地址");
            }
            Map<String, String> e = new LinkedHashMap<>();
            for (String key : new String[]{"name", "mobile", "id_no", "address", "recommend", "id_front", "id_back"}) {
                e.put(key, or(r.param(key), "").trim());
            }
            m.entrant = e;
            return Accounts.ok(null);
        });
        on("setCompetitionMachine", (r, m) -> {
            if (m.entrant == null) {
                return Accounts.fail(3, "请先登记个人信息");
            }
            if (or(r.param("name"), "").isBlank() || dbl(r.param("work_hour"), 0) <= 0) {
                return Accounts.fail(3, "请填写农机机型和发动机工作小时数");
            }
            Machine x = new Machine();
            x.id = String.valueOf(++machineSeq);
            x.name = r.param("name").trim();
            x.model = or(r.param("model"), "").trim();
            x.namePlate = or(r.param("name_plate"), "").trim();
            x.imageMachine = or(r.param("image_machine"), "");
            x.imageLicense = or(r.param("image_license"), "");
            x.insuranceCompany = or(r.param("insurance_company"), "").trim();
            x.policyNo = or(r.param("policy_no"), "").trim();
            x.workHour = r.param("work_hour").trim();
            x.imageWorkHour = or(r.param("image_work_hour"), "");
            m.machines.add(0, x);
            return Accounts.ok(map("id", x.id));
        });
        // the daily check-in: once a day, with the work and engine-hour photos and a reading above the machine's first one
        on("setCompetitionInfo", (r, m) -> {
            if (status(m) != 3) {
                return Accounts.fail(3, "请先完成赛事报名");
            }
            String machineId = or(r.param("machine_id"), "0");
            Machine x = machineId.isEmpty() || machineId.equals("0") ? m.machines.get(0)
                    : m.machines.stream().filter(k -> k.id.equals(machineId)).findFirst().orElse(null);
            if (x == null) {
                return Accounts.fail(3, "农机不存在");
            }
            if (or(r.param("image_operation"), "").isEmpty() || or(r.param("image_work"), "").isEmpty()) {
                return Accounts.fail(3, "请上传作业照片和发动机工作小时照片");
            }
            if (dbl(r.param("work_hour"), 0) <= dbl(x.workHour, 0)) {
                return Accounts.fail(2, "当前工作小时数需要大于第一次小时数");
            }
            String today = today().toString();
            if (m.checkIns.stream().anyMatch(c -> c.date.equals(today))) {
                return Accounts.fail(2, "今天已经打卡了");
            }
            CheckIn c = new CheckIn();
            c.date = today;
            c.machineId = x.id;
            c.workHour = r.param("work_hour").trim();
            c.oil = or(r.param("oil"), "0").isBlank() ? "0" : r.param("oil").trim();
            c.imageOperation = r.param("image_operation");
            c.imageWork = r.param("image_work");
            c.imageOil = or(r.param("image_oil"), "");
            m.checkIns.add(c);
            return Accounts.ok(null);
        });
        on("getChinaArea", (r, m) -> {
            List<Object> provinces = new ArrayList<>();
            for (Object[] p : AREAS) {
                List<Object> cities = new ArrayList<>();
                for (String[] city : (String[][]) p[1]) {
                    cities.add(map("name", city[0], "area", Arrays.asList(city).subList(1, city.length)));
                }
                provinces.add(map("name", p[0], "area", cities));
            }
            return Accounts.ok(provinces);
        });
    }

    /** 1: the entrant is not registered yet, 2: no machine yet, 3: ready for the daily check-ins. */
    private static int status(Member m) {
        return m.entrant == null ? 1 : m.machines.isEmpty() ? 2 : 3;
    }

    // ---- for the other parts and the tests ----

    /**
     * Gives the user the points of a task once a day ("点测地块", "绕地测亩", "机载测亩", "观看教程", "观看课堂", "记一笔账";
     * "每日签到" is what setPointSign gives). Returns false if it was already given today or there is no such task.
     */
    public static boolean award(Accounts.User user, String task) {
        synchronized (LOCK) {
            return award(member(user), task);
        }
    }

    /** Records a finished piece of field work (area in m²) for the work ranking and, once registered, the competition. */
    public static void recordWork(Accounts.User user, double squareMetres, String address) {
        synchronized (LOCK) {
            Member m = member(user);
            m.workArea += squareMetres;
            m.workCount++;
            if (address != null && !address.isEmpty()) {
                m.workAddress = address;
            }
            if (status(m) == 3) {
                m.competitionArea += squareMetres;
            }
        }
    }

    /** The user's point total (0 for an unknown token). */
    public static int points(String apiToken) {
        Accounts.User u = Accounts.byToken(apiToken);
        synchronized (LOCK) {
            return u == null ? 0 : total(member(u));
        }
    }

    /** The feedback the user sent: {"value", "image" (list of paths), "date"} each. */
    public static List<Map<String, Object>> feedback(String apiToken) {
        Accounts.User u = Accounts.byToken(apiToken);
        synchronized (LOCK) {
            return u == null ? List.of() : new ArrayList<>(member(u).feedback);
        }
    }

    /** How often a video or tutorial was viewed, by everyone. */
    public static int views(String videoId) {
        synchronized (LOCK) {
            Video v = VIDEO_STATE.get(videoId);
            return v == null ? 0 : v.views.values().stream().mapToInt(Integer::intValue).sum();
        }
    }

    /** Moves this part's clock (e.g. to a later day for a second sign-in or check-in). */
    public static void setClock(Clock newClock) {
        synchronized (LOCK) {
            clock = newClock;
        }
    }

    // ---- helpers ----

    /** Routes api/measure/NAME to a handler that gets the token's member (or answers code 0 "请先登录"). */
    private static void on(String name, MemberHandler handler) {
        on(name, 0, "请先登录", handler);
    }

    private static void on(String name, int failCode, String failMsg, MemberHandler handler) {
        StubServer.route("api/measure/" + name, r -> {
            Accounts.User u = Accounts.byToken(r.param("api_token"));
            if (u == null) {
                return Accounts.fail(failCode, failMsg);
            }
            synchronized (LOCK) {
                return handler.handle(r, member(u));
            }
        });
    }

    private static Member member(Accounts.User u) {
        return MEMBERS.computeIfAbsent(u.id, id -> new Member(u));
    }

    private static LocalDate today() {
        return LocalDate.now(clock);
    }

    private static String displayName(Accounts.User u) {
        if (u.name != null && !u.name.isEmpty()) {
            return u.name;
        }
        return u.mobile.length() == 11 ? u.mobile.substring(0, 3) + "****" + u.mobile.substring(7) : u.mobile;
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

    private static String[] split(String list) {
        return list == null ? new String[0] : Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private static double dbl(String s, double fallback) {
        try {
            double v = Double.parseDouble(s.trim());
            return Double.isFinite(v) ? v : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A number as plain text with at most two decimals ("12", "12.5"). */
    private static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
