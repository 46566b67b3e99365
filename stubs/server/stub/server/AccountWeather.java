// Stand-in backend, account part: weather made up deterministically for a place and a day (forecast, warnings, work tips).
package stub.server;

import com.amap.api.services.core.PlaceBook;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class AccountWeather {

    /** Warning signal types 1..14 and severities 1..4, as the app's icon table numbers them. */
    static final String[] EVENTS = {"台风", "暴雨", "暴雪", "寒潮", "大风", "沙尘暴", "高温", "干旱", "雷电", "冰雹", "霜冻", "大雾", "霾", "道路结冰"};
    static final String[] LEVELS = {"蓝色", "黄色", "橙色", "红色"};
    private static final Map<String, String> PHENOMENA = new LinkedHashMap<>();

    static {
        String[] names = {"00晴", "01多云", "02阴", "03阵雨", "04雷阵雨", "06雨夹雪", "07小雨", "08中雨", "09大雨", "10暴雨",
            "13阵雪", "14小雪", "15中雪", "16大雪", "17暴雪", "18雾", "20沙尘暴", "30扬沙", "53霾"};
        for (String n : names) {
            PHENOMENA.put(n.substring(0, 2), n.substring(2));
        }
    }

    /** Where the weather is made: the key seeds it, the name is shown, the latitude sets the climate. */
    static final class Place {
        final String key, name, province, city, district;
        final double lat, lng;

        Place(String key, String name, String province, String city, String district, double lat, double lng) {
            this.key = key;
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** One day's weather at a place. */
    static final class Day {
        final LocalDate date;
        String daySn, nightSn, windDirection;
        int max, min, wind;

        Day(LocalDate date) {
            this.date = date;
        }

        String dayCn() {
            return PHENOMENA.get(daySn);
        }

        String nightCn() {
            return PHENOMENA.get(nightSn);
        }

        String windPower() {
            return wind + "级";
        }

        boolean wet() {
            return daySn.matches("0[3-9]|1[0-7]");
        }
    }

    private static List<PlaceBook.Place> book;
    /** Warnings issued for a place and day beside the ones its weather gives, by "key|date". */
    private static final Map<String, List<int[]>> ISSUED = new ConcurrentHashMap<>();

    private AccountWeather() {
    }

    private static synchronized List<PlaceBook.Place> book() {
        if (book == null) {
            try {
                book = PlaceBook.load();
            } catch (Exception e) {
                book = new ArrayList<>();
            }
        }
        return book;
    }

    private static boolean has(String text, String part) {
        return !part.isEmpty() && text.contains(part);
    }

    /** A name without its last "省", "市", "县"... ("哈尔滨市" -> "哈尔滨"), unless that leaves one character ("宾县"). */
    private static String bare(String name) {
        String b = name.replaceAll("(省|市|自治区|县|区)$", "");
        return b.length() >= 2 ? b : name;
    }

    /** The place an address names: the best match among the known places, made city-wide; null for a blank address. */
    static Place resolve(String address) {
        String text = address == null ? "" : address.trim();
        if (text.isEmpty()) {
            return null;
        }
        PlaceBook.Place best = null;
        int bestScore = 0;
        boolean district = false;
        for (PlaceBook.Place p : book()) {
            boolean d = has(text, bare(p.district));
            int score = (has(text, bare(p.province)) ? 1 : 0) + (has(text, bare(p.city)) ? 2 : 0) + (d ? 4 : 0)
                    + (has(text, p.township) ? 8 : 0) + (has(text, p.name) ? 16 : 0);
            if (score > bestScore) {
                best = p;
                bestScore = score;
                district = d;
            }
        }
        if (best == null) {
            int h = text.hashCode();
            return new Place(text, text, "", "", "", 30 + Math.floorMod(h, 1600) / 100.0, 105 + Math.floorMod(h >> 11, 2500) / 100.0);
        }
        return bestScore == 1 ? area(best.province, "", "") : area(best.province, best.city, district ? best.district : "");
    }

    /** The place at a point: the city of the nearest known place within 50 km, else the point itself. */
    static Place near(double lat, double lng) {
        PlaceBook.Place p = PlaceBook.nearest(book(), lat, lng);
        if (p != null && Math.hypot(p.latitude - lat, (p.longitude - lng) * Math.cos(Math.toRadians(lat))) < 0.45) {
            return area(p.province, p.city, p.district);
        }
        String key = String.format(Locale.ROOT, "%.1f,%.1f", lat, lng);
        String name = String.format(Locale.ROOT, "%s%.2f°%s%.2f°", lat >= 0 ? "北纬" : "南纬", Math.abs(lat), lng >= 0 ? "东经" : "西经", Math.abs(lng));
        return new Place(key, name, "", "", "", lat, lng);
    }

    /** A province or city of the place list, at the mean position of its places (the district only names the area). */
    private static Place area(String province, String city, String district) {
        double lat = 0, lng = 0;
        int n = 0;
        for (PlaceBook.Place p : book()) {
            if (p.province.equals(province) && (city.isEmpty() || p.city.equals(city))) {
                lat += p.latitude;
                lng += p.longitude;
                n++;
            }
        }
        return new Place(province + city, city.isEmpty() ? province : city, province, city, district, lat / n, lng / n);
    }

    /** The weather area code: 101 + province, city and district numbers in the place list's order. */
    static String areaId(Place p) {
        if (p.province.isEmpty()) {
            return String.format(Locale.ROOT, "109%06d", Math.floorMod(p.key.hashCode(), 1000000));
        }
        List<String> provinces = new ArrayList<>(), cities = new ArrayList<>(), districts = new ArrayList<>();
        for (PlaceBook.Place b : book()) {
            addOnce(provinces, b.province);
            if (b.province.equals(p.province)) {
                addOnce(cities, b.city);
                if (b.city.equals(p.city)) {
                    addOnce(districts, b.district);
                }
            }
        }
        return String.format(Locale.ROOT, "101%02d%02d%02d", provinces.indexOf(p.province) + 1,
                p.city.isEmpty() ? 0 : cities.indexOf(p.city) + 1, p.district.isEmpty() ? 1 : districts.indexOf(p.district) + 1);
    }

    private static void addOnce(List<String> list, String s) {
        if (!list.contains(s)) {
            list.add(s);
        }
    }

    private static Random random(Place p, LocalDate date, int salt) {
        return new Random(p.key.hashCode() * 1000003L + date.toEpochDay() * 31 + salt);
    }

    /** -1 in mid January, +1 in mid July. */
    private static double season(LocalDate date) {
        return -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25);
    }

    /** The day's weather: a climate from the latitude and season, a smooth anomaly, and seeded sky, rain and wind. */
    static Day day(Place p, LocalDate date) {
        double lat = Math.max(18, Math.abs(p.lat));
        double season = season(date);
        double anomaly = (noise(p, date.minusDays(1)) + 2 * noise(p, date) + noise(p, date.plusDays(1))) / 4;
        double mean = 15 - (lat - 34) + (13 + 0.6 * (lat - 34)) * season + anomaly;
        Random r = random(p, date, 1);
        double range = 8 + r.nextDouble() * 5;
        Day d = new Day(date);
        d.max = (int) Math.round(mean + range / 2);
        d.min = (int) Math.round(mean - range / 2);
        double u = r.nextDouble(), v = r.nextDouble();
        if (u < 0.12 + 0.22 * Math.max(0, season)) {
            int level = v < .3 ? 1 : v < .55 ? 2 : v < .75 ? 3 : v < .87 ? 6 : v < .96 ? 4 : 5;
            d.max -= 3;
            if (d.max <= 0) {
                d.daySn = new String[]{"13", "14", "15", "16", "17", "14"}[level - 1];
            } else if (d.min < 0 && d.max <= 3) {
                d.daySn = "06";
            } else {
                d.daySn = new String[]{"03", "07", "08", "09", "10", d.max >= 15 ? "04" : "07"}[level - 1];
            }
            d.nightSn = r.nextBoolean() ? d.daySn : "02";
        } else {
            boolean spring = date.getMonthValue() >= 3 && date.getMonthValue() <= 5;
            d.daySn = v < .42 ? "00" : v < .77 ? "01" : v < .93 ? "02" : v < .97 ? "18"
                    : spring && lat > 38 ? (v < .99 ? "30" : "20") : season < 0 ? "53" : "01";
            d.nightSn = d.daySn.equals("00") || r.nextBoolean() ? "00" : "01";
        }
        d.wind = 1 + r.nextInt(3) + (date.getMonthValue() >= 3 && date.getMonthValue() <= 5 ? 1 : 0)
                + (d.daySn.matches("04|09|10|17|20") ? 2 : 0) + (r.nextDouble() < 0.04 ? 3 : 0);
        String[] winds = season < -0.3 ? new String[]{"西北风", "北风", "西风", "东北风"}
                : season > 0.3 ? new String[]{"东南风", "南风", "西南风", "东风"}
                : new String[]{"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
        d.windDirection = winds[r.nextInt(winds.length)];
        return d;
    }

    private static double noise(Place p, LocalDate date) {
        return random(p, date, 0).nextGaussian() * 5;
    }

    /** The warnings in force on the day, as {event type, severity}, derived from the day's weather. */
    static List<int[]> warnings(Place p, LocalDate date) {
        Day d = day(p, date), before = day(p, date.minusDays(1));
        List<int[]> list = new ArrayList<>();
        switch (d.daySn) {
            case "10" -> list.add(new int[]{2, d.wind >= 5 ? 2 : 1});
            case "04" -> list.add(new int[]{9, 2});
            case "16" -> list.add(new int[]{3, 1});
            case "17" -> list.add(new int[]{3, 2});
            case "18" -> list.add(new int[]{12, 2});
            case "53" -> list.add(new int[]{13, 2});
            case "20" -> list.add(new int[]{6, 2});
            case "06" -> list.add(new int[]{14, 2});
            default -> {
            }
        }
        if (d.max >= 35) {
            list.add(new int[]{7, d.max >= 40 ? 4 : d.max >= 37 ? 3 : 2});
        }
        if (d.wind >= 6) {
            list.add(new int[]{5, d.wind >= 8 ? 2 : 1});
        }
        if (before.min - d.min >= 8 && d.min <= 4) {
            list.add(new int[]{4, before.min - d.min >= 10 ? 2 : 1});
        }
        int month = date.getMonthValue();
        if (d.min <= 0 && d.min >= -4 && before.min > 0 && (month >= 4 && month <= 5 || month >= 9 && month <= 10)) {
            list.add(new int[]{11, 1});
        }
        if (month >= 5 && month <= 9 && d.max >= 25) {
            boolean dry = true;
            for (int i = 0; i < 15 && dry; i++) {
                dry = !day(p, date.minusDays(i)).wet();
            }
            if (dry) {
                list.add(new int[]{8, 3});
            }
        }
        list.addAll(ISSUED.getOrDefault(p.key + "|" + date, List.of()));
        return list;
    }

    /** Puts a warning {event type, severity} in force at the place on the day. */
    static void issue(Place p, LocalDate date, int[] warning) {
        ISSUED.computeIfAbsent(p.key + "|" + date, k -> new CopyOnWriteArrayList<>()).add(warning);
    }

    /** The title of a warning as a weather office publishes it. */
    static String warningTitle(Place p, int[] w) {
        return p.name + "气象台发布" + EVENTS[w[0] - 1] + LEVELS[w[1] - 1] + "预警信号";
    }

    /** The time the day's warnings were published, "yyyy-MM-dd HH:mm". */
    static String warningTime(Place p, LocalDate date) {
        Random r = random(p, date, 2);
        return String.format(Locale.ROOT, "%s %02d:%02d", date, 5 + r.nextInt(3), r.nextInt(60));
    }

    /** What the warning says, with the figures of the day's weather. */
    static String warningText(Place p, int[] w, LocalDate date) {
        Day d = day(p, date);
        String where = "预计今天" + p.name + "部分地区";
        return switch (w[0]) {
            case 2 -> where + "有暴雨，并伴有" + d.windPower() + d.windDirection + "，请及时清沟排水，防范农田渍涝。";
            case 3 -> where + "有" + d.dayCn() + "，最低气温" + d.min + "℃，请加固大棚等农业设施，做好牲畜防寒。";
            case 4 -> where + "气温明显下降，最低气温" + d.min + "℃，请做好作物和设施防冻准备。";
            case 5 -> where + "有" + d.wind + "级大风，请暂停植保喷药作业，加固农业设施。";
            case 6 -> where + "有沙尘暴，能见度低，请减少户外作业，农机注意行驶安全。";
            case 7 -> where + "最高气温将达" + d.max + "℃，请避开午间高温时段作业，注意防暑降温。";
            case 8 -> where + "持续无有效降水，气象干旱发展，请做好抗旱灌溉准备。";
            case 9 -> where + "有雷阵雨，请停止田间作业，远离孤立大树和高大农机。";
            case 11 -> where + "最低气温降至" + d.min + "℃，有霜冻，请做好幼苗和果树防冻。";
            case 12 -> where + "有大雾，能见度较低，农机上路请减速慢行。";
            case 13 -> where + "有霾，空气质量较差，请减少户外作业时间。";
            case 14 -> where + "有雨夹雪，路面结冰，农机和车辆请注意行驶安全。";
            default -> where + "有" + EVENTS[w[0] - 1] + "天气，请注意防范。";
        };
    }

    /** The farm-work tips for the day's time slots, each {time, weather, tip, color 1 green 2 amber 3 red}. */
    static List<Map<String, Object>> tips(Place p, LocalDate date) {
        Day d = day(p, date);
        int range = d.max - d.min;
        String[] slots = {"06:00-08:00", "08:00-12:00", "12:00-18:00", "18:00-20:00", "20:00-06:00"};
        double[][] temps = {{0, .3}, {.3, .8}, {.7, 1}, {.5, .7}, {0, .4}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            String sn = i == 0 || i == 4 ? d.nightSn : d.daySn;
            int lo = (int) Math.round(d.min + temps[i][0] * range), hi = (int) Math.round(d.min + temps[i][1] * range);
            String[] tip = tip(sn, d.wind, lo, hi);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("time", slots[i]);
            m.put("weather", PHENOMENA.get(sn) + " " + lo + "~" + hi + "℃ " + d.windDirection + d.windPower());
            m.put("tip", tip[0]);
            m.put("color", Integer.parseInt(tip[1]));
            list.add(m);
        }
        return list;
    }

    private static String[] tip(String sn, int wind, int lo, int hi) {
        if (sn.matches("04|09|10")) {
            return new String[]{"有较强降水，暂停田间作业，注意排水防涝", "3"};
        } else if (sn.matches("06|1[3-7]")) {
            return new String[]{"有降雪，注意防寒保暖和道路结冰", "3"};
        } else if (wind >= 6) {
            return new String[]{"大风天气，停止植保作业，加固农业设施", "3"};
        } else if (sn.matches("03|07|08")) {
            return new String[]{"有降水，不宜喷药和收获作业", "2"};
        } else if (sn.matches("18|20|30|53")) {
            return new String[]{"能见度低，农机行驶注意安全", "2"};
        } else if (hi >= 33) {
            return new String[]{"气温高，避开高温时段作业，注意防暑", "2"};
        } else if (lo <= 0) {
            return new String[]{"气温低，注意作物和设施防冻", "2"};
        } else if (wind >= 4) {
            return new String[]{"风力较大，不宜植保喷药", "2"};
        }
        return new String[]{"天气适宜，可正常开展田间作业", "1"};
    }
}
