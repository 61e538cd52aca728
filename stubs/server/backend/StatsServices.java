package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The car's statistics on port 5566 (SERVICE 18, 25, 29, 30, 37, 38, 39, 49) and the share pages on port 8080
 * (/4s_web/statistics.jsp, /4s_web/histogram.jsp), computed from the user's device's trips (data/trips.tsv),
 * GPS points (gps.tsv), readings (samples.tsv) and self-checks (faults.tsv) in the asked range. They answer
 * 1001 for an unknown USER, 9999 for a date that can't be read, 1304 (SERVICE 37) for a range without trips.
 */
public class StatsServices {
    static void add(Backend b) {
        Store s = b.store;
        // SERVICE 25: the car's condition now: last readings, last self-check, totals of all trips
        b.on(Backend.MAIN, "25", form -> {
            String sn = sn(s, form);
            if (sn == null) {
                return Backend.reply("1001");
            }
            Map<String, Object> reply = Backend.reply("1000");
            List<Map<String, String>> samples = RouteServices.rows(s, "samples", sn, "time", "", "~");
            if (!samples.isEmpty()) {
                Map<String, String> last = samples.get(samples.size() - 1);
                reply.put("KILOMETER", (long) Double.parseDouble(last.get("mileage")));
                reply.put("VOLTAGE", last.get("voltage"));
                reply.put("OIL", last.get("oil"));
                reply.put("DATATIME", last.get("at"));
            }
            List<Map<String, String>> checks = RouteServices.rows(s, "faults", sn, "time", "", "~");
            if (!checks.isEmpty()) {
                String at = checks.get(checks.size() - 1).get("at"), fault = "0";
                for (Map<String, String> check : checks) {
                    fault = check.get("at").equals(at) && check.get("fault").equals("1") ? "1" : fault;
                }
                reply.put("FAULT", fault);
            }
            List<Map<String, String>> trips = RouteServices.rows(s, "trips", sn, "start", "", "~");
            if (!trips.isEmpty()) {
                double km = sum(trips, "km"), oil = sum(trips, "fuel"), hours = 0, top = 0;
                for (Map<String, String> trip : trips) {
                    hours += (RouteServices.seconds(trip.get("end")) - RouteServices.seconds(trip.get("start"))) / 3600.0;
                    top = Math.max(top, Double.parseDouble(trip.get("topspeed")));
                }
                double per100 = oil / km * 100;
                reply.put("FUELCONSUMPTION100", round(per100));
                if (reply.containsKey("OIL")) {
                    reply.put("MILE", round(Double.parseDouble((String) reply.get("OIL")) * 100 / Math.min(per100, 30)));
                }
                reply.put("SUM_KM", round(km));
                reply.put("SUM_OIL", round(oil));
                reply.put("FUELCOSTS", round(sum(trips, "cost")));
                reply.put("AVESPEED", round(km / hours));
                reply.put("TOPSPEED", (long) top);
                reply.put("STARTTIME", trips.get(0).get("at"));
            }
            return reply;
        });
        // SERVICE 37: totals of the trips between STARTTIME and ENDTIME
        b.on(Backend.MAIN, "37", form -> statistics(s, form));
        // SERVICE 38 and 39: the battery's voltage / the fuel left, each reading between STARTTIME and ENDTIME
        b.on(Backend.MAIN, "38", form -> readings(s, form, "voltage", "VOLTAGE", "VOLTAGEDATA"));
        b.on(Backend.MAIN, "39", form -> readings(s, form, "oil", "OIL", "OILDATA"));
        // SERVICE 29 and 30: the bars of kilometres and litres / litres per 100 km, by day, month or year
        b.on(Backend.MAIN, "29", form -> bars(s, form, false));
        b.on(Backend.MAIN, "30", form -> bars(s, form, true));
        // SERVICE 18: the speed at each GPS point of DATE
        b.on(Backend.MAIN, "18", form -> {
            String sn = sn(s, form), day = date(form.get("DATE"));
            if (sn == null || day == null) {
                return Backend.reply(sn == null ? "1001" : "9999");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, String> point : RouteServices.rows(s, "gps", sn, "time", day, day + "~")) {
                list.add(Backend.row("TIME", point.get("at"), "SPEED", point.get("speed")));
            }
            // a day without points leaves SPEEDDATA out: the screen tells "no data" only then
            return list.isEmpty() ? Backend.reply("1000", "COUNT", 0) : Backend.reply("1000", "COUNT", list.size(), "SPEEDDATA", list);
        });
        // SERVICE 49: the self-checks of DATE, split into the normal systems and the faults
        b.on(Backend.MAIN, "49", form -> {
            String sn = sn(s, form), day = date(form.get("DATE"));
            if (sn == null || day == null) {
                return Backend.reply(sn == null ? "1001" : "9999");
            }
            List<Map<String, Object>> normal = new ArrayList<>(), faults = new ArrayList<>();
            for (Map<String, String> check : RouteServices.rows(s, "faults", sn, "time", day, day + "~")) {
                (check.get("fault").equals("1") ? faults : normal).add(
                        Backend.row("TIME", check.get("at"), "ID", check.get("id"), "SYSTEM_NAME", check.get("system")));
            }
            return Backend.reply("1000", "NORMALCOUNT", normal.size(), "ERRORCOUNT", faults.size(),
                    "NORMALDTC", normal, "FAULTDTC", faults);
        });
        // The share pages: the query is the request of SERVICE 37 / 29@1 (km) / 29@2 (litres) / 30, URL-encoded whole
        b.page("/4s_web/statistics.jsp", query -> {
            Map<String, String> form = shared(query);
            Map<String, Object> totals = statistics(s, form);
            if (!"1000".equals(totals.get("RESULT"))) {
                return page("行车统计", "<p>这段时间没有行车数据</p>");
            }
            return page("行车统计", "<p>" + form.get("STARTTIME") + " 至 " + form.get("ENDTIME")
                    + "</p><table><tr><td>总里程</td><td>" + totals.get("TOTALMILEAGE") + " 公里</td></tr><tr><td>总油耗</td><td>"
                    + totals.get("TOTALFUELCONSUMPTION") + " 升</td></tr><tr><td>总花费</td><td>" + totals.get("TOTALFUELCOSTS")
                    + " 元</td></tr><tr><td>急加速</td><td>" + totals.get("HARDACCELERATIONTIMES")
                    + " 次</td></tr><tr><td>急减速</td><td>" + totals.get("RAPIDDECELERATIONTIMES") + " 次</td></tr></table>");
        });
        b.page("/4s_web/histogram.jsp", query -> {
            Map<String, String> form = shared(query);
            String service = String.valueOf(form.get("SERVICE"));
            String[] what = service.equals("29@1") ? new String[] {"KM", "里程", "公里"}
                    : service.equals("29@2") ? new String[] {"OIL", "油耗", "升"}
                    : service.equals("30") ? new String[] {"OIL100KM", "百公里油耗", "升/百公里"} : null;
            if (what == null) {
                return null;
            }
            Map<String, Object> bars = bars(s, form, service.equals("30"));
            StringBuilder table = new StringBuilder("<table>");
            if ("1000".equals(bars.get("RESULT"))) {
                for (Object bar : (List<?>) bars.get("DATA")) {
                    Map<?, ?> row = (Map<?, ?>) bar;
                    table.append("<tr><td>").append(row.get("DATE")).append("</td><td>").append(row.get(what[0]))
                            .append(' ').append(what[2]).append("</td></tr>");
                }
            }
            return page(what[1], table.append("</table>").toString());
        });
    }

    private static Map<String, Object> statistics(Store s, Map<String, String> form) {
        String sn = sn(s, form), from = time(form.get("STARTTIME")), to = time(form.get("ENDTIME"));
        if (sn == null || from == null || to == null) {
            return Backend.reply(sn == null ? "1001" : "9999");
        }
        List<Map<String, String>> trips = RouteServices.rows(s, "trips", sn, "start", from, to);
        if (trips.isEmpty()) {
            return Backend.reply("1304");
        }
        return Backend.reply("1000", "TOTALMILEAGE", round(sum(trips, "km")), "TOTALFUELCONSUMPTION",
                round(sum(trips, "fuel")), "TOTALFUELCOSTS", round(sum(trips, "cost")),
                "HARDACCELERATIONTIMES", (long) sum(trips, "up"), "RAPIDDECELERATIONTIMES", (long) sum(trips, "down"));
    }

    private static Map<String, Object> readings(Store s, Map<String, String> form, String column, String key, String list) {
        String sn = sn(s, form), from = time(form.get("STARTTIME")), to = time(form.get("ENDTIME"));
        if (sn == null || from == null || to == null) {
            return Backend.reply(sn == null ? "1001" : "9999");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, String> sample : RouteServices.rows(s, "samples", sn, "time", from, to)) {
            data.add(Backend.row("TIME", sample.get("at"), key, sample.get(column)));
        }
        return Backend.reply("1000", "COUNT", data.size(), list, data);
    }

    /** TYPE 0: the days of the week that ends on DATE; 1: the months of DATE's year; 2: the years, up to DATE. */
    private static Map<String, Object> bars(Store s, Map<String, String> form, boolean per100) {
        String sn = sn(s, form), day = date(form.get("DATE")), type = String.valueOf(form.get("TYPE"));
        if (sn == null || day == null || !type.matches("[012]")) {
            return Backend.reply(sn == null ? "1001" : "9999");
        }
        String from = type.equals("0") ? date(day, -6) : type.equals("1") ? day.substring(0, 4) : "";
        int length = type.equals("0") ? 10 : type.equals("1") ? 7 : 4;
        Map<String, double[]> groups = new TreeMap<>();
        for (Map<String, String> trip : RouteServices.rows(s, "trips", sn, "start", from, day + "~")) {
            double[] group = groups.computeIfAbsent(trip.get("at").substring(0, length), k -> new double[2]);
            group[0] += Double.parseDouble(trip.get("km"));
            group[1] += Double.parseDouble(trip.get("fuel"));
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, double[]> group : groups.entrySet()) {
            double[] sums = group.getValue();
            data.add(per100 ? Backend.row("DATE", group.getKey(), "OIL100KM", round(sums[1] / sums[0] * 100))
                    : Backend.row("KM", round(sums[0]), "DATE", group.getKey(), "OIL", round(sums[1])));
        }
        return Backend.reply("1000", "COUNT", data.size(), "DATA", data);
    }

    /** The SN of USER's device ("" when none is bound), or null when there is no such user. */
    private static String sn(Store s, Map<String, String> form) {
        Map<String, String> user = s.find("users", "user", form.get("USER"));
        return user == null ? null : user.get("sn");
    }

    /** A yyyy-MM-dd date (unpadded months and days are read too) as yyyy-MM-dd, or null. */
    private static String date(String text) {
        return format(text, "yyyy-MM-dd");
    }

    private static String time(String text) {
        return format(text, "yyyy-MM-dd HH:mm:ss");
    }

    private static String format(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.format(format.parse(text == null ? "" : text.trim()));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String date(String day, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(day));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        return format.format(c.getTime());
    }

    static double sum(List<Map<String, String>> rows, String column) {
        double sum = 0;
        for (Map<String, String> row : rows) {
            sum += Double.parseDouble(row.get(column));
        }
        return sum;
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** A share page's query: the app URL-encodes the whole request, so it arrives as one key holding the form. */
    static Map<String, String> shared(Map<String, String> query) {
        for (String key : query.keySet()) {
            if (key.contains("=")) {
                return Backend.form(key);
            }
        }
        return query;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }
}
