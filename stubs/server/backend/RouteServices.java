package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The route manager's services on port 5566 (SERVICE 41 the trips of a date range, 14 the GPS points of a time
 * range, 23 the car's live state) and the replay page on port 8080 (/4s_web/replay.jsp), computed from the user's
 * device's trips (data/trips.tsv), GPS points (gps.tsv) and readings (samples.tsv). An unknown USER gets 1001.
 */
public class RouteServices {
    static void add(Backend b) {
        Store s = b.store;
        // SERVICE 41: the trips that start between STARTTIME and ENDTIME ("yyyy-MM-dd HH:mm:ss")
        b.on(Backend.MAIN, "41", form -> {
            String sn = sn(s, form.get("USER"));
            if (sn == null) {
                return Backend.reply("1001");
            }
            List<Map<String, String>> logs = new ArrayList<>();
            for (Map<String, String> trip : rows(s, "trips", sn, "start", form.get("STARTTIME"), form.get("ENDTIME"))) {
                logs.add(log(s, sn, trip));
            }
            return Backend.reply("1000", "DRIVELLOGS", logs);
        });
        // SERVICE 14: the GPS points between STARTTIME and ENDTIME, with the fuel used since the first one, and
        // the summary of the trips that start in the range
        b.on(Backend.MAIN, "14", form -> {
            String sn = sn(s, form.get("USER"));
            if (sn == null) {
                return Backend.reply("1001");
            }
            String from = form.get("STARTTIME"), to = form.get("ENDTIME");
            List<Map<String, String>> points = rows(s, "gps", sn, "time", from, to);
            List<Map<String, String>> trips = rows(s, "trips", sn, "start", from, to);
            List<Map<String, String>> gps = new ArrayList<>();
            double firstOil = 0, speeds = 0;
            for (Map<String, String> point : points) {
                Map<String, String> sample = s.find("samples", "sn", sn, "day", point.get("day"), "time", point.get("time"));
                double oil = sample == null ? firstOil : Double.parseDouble(sample.get("oil"));
                firstOil = gps.isEmpty() ? oil : firstOil;
                speeds += Double.parseDouble(point.get("speed"));
                Map<String, String> row = new LinkedHashMap<>();
                row.put("TIME", point.get("at"));
                row.put("LATITUDE", point.get("lat"));
                row.put("LONGITUDE", point.get("lon"));
                row.put("SPEED", point.get("speed"));
                row.put("STATUS", Double.parseDouble(point.get("speed")) > 0 ? "1" : "0");
                row.put("OILCONSUM", round(Math.max(0, firstOil - oil)));
                gps.add(row);
            }
            int up = 0, down = 0, idle = 0;
            double top = 0;
            for (Map<String, String> trip : trips) {
                idle += idle(rows(s, "gps", sn, "time", trip.get("at"), end(trip)));
                up += Integer.parseInt(trip.get("up"));
                down += Integer.parseInt(trip.get("down"));
                top = Math.max(top, Double.parseDouble(trip.get("topspeed")));
            }
            boolean none = trips.isEmpty();
            return Backend.reply("1000", "COUNT", String.valueOf(gps.size()), "IDLELONG", String.valueOf(idle),
                    "MAXIMUMSPEED", maxRpm(s, sn, from, to), "AVERAGESPEED", gps.isEmpty() ? "" : round(speeds / gps.size()),
                    "TOPSPEED", none ? "" : round(top), "HARDACCELERATION", none ? "" : String.valueOf(up),
                    "RAPIDDECELERATION", none ? "" : String.valueOf(down), "GPSDATA", gps);
        });
        // SERVICE 23: the car now, from its latest reading and GPS point: STATUS "0" while the engine runs (rpm
        // above 0), else "1"; the trip under way (DEPARTURETIME "0" without one): its counts, and its top speed,
        // rpm, idle time and fuel per 100 km so far; OIL100KM of all its trips; no GPS point leaves LATITUDE and
        // LONGITUDE empty
        b.on(Backend.MAIN, "23", form -> {
            String sn = sn(s, form.get("USER"));
            if (sn == null) {
                return Backend.reply("1001");
            }
            List<Map<String, String>> samples = rows(s, "samples", sn, "time", "", "~");
            List<Map<String, String>> points = rows(s, "gps", sn, "time", "", "~");
            if (samples.isEmpty()) {
                return Backend.reply("1000", "STATUS", "1");
            }
            Map<String, String> now = samples.get(samples.size() - 1);
            Map<String, String> point = points.isEmpty() ? null : points.get(points.size() - 1);
            String at = now.get("at"), since = at;
            Map<String, String> trip = null;
            for (Map<String, String> t : rows(s, "trips", sn, "start", at.substring(0, 10), at)) {
                if (end(t).compareTo(at) >= 0) {
                    trip = t;
                    since = t.get("at");
                }
            }
            List<Map<String, String>> run = rows(s, "samples", sn, "time", since, at);
            List<Map<String, String>> runPoints = rows(s, "gps", sn, "time", since, at);
            double km = Double.parseDouble(now.get("mileage")) - Double.parseDouble(run.get(0).get("mileage"));
            double used = Double.parseDouble(run.get(0).get("oil")) - Double.parseDouble(now.get("oil"));
            List<Map<String, String>> all = s.where("trips", "sn", sn);
            double top = 0, allKm = StatsServices.sum(all, "km"), allFuel = StatsServices.sum(all, "fuel");
            for (Map<String, String> p : runPoints) {
                top = Math.max(top, Double.parseDouble(p.get("speed")));
            }
            return Backend.reply("1000", "STATUS", Integer.parseInt(now.get("rpm")) > 0 ? "0" : "1", "TIME", at,
                    "DEPARTURETIME", trip == null ? "0" : since, "LASTKM", round(km),
                    "SPEED", point == null ? "" : point.get("speed"),
                    "LATITUDE", point == null ? "" : point.get("lat"), "LONGITUDE", point == null ? "" : point.get("lon"),
                    "OILREALTIME", round(km > 0 ? used / km * 100 : 0), "OIL100KM", round(allKm > 0 ? allFuel / allKm * 100 : 0),
                    "OIL", now.get("oil"), "VOLTAGE", now.get("voltage"), "TEMPERATURE", now.get("temperature"),
                    "RPM", now.get("rpm"), "MILEAGE", now.get("mileage"), "IDLELONG", String.valueOf(idle(runPoints)),
                    "HARDACCELERATIONTIMES", trip == null ? "0" : trip.get("up"),
                    "RAPIDDECELERATIONTIMES", trip == null ? "0" : trip.get("down"),
                    "MAXIMUMSPEED", maxRpm(s, sn, since, at), "TOPSPEED", round(top));
        });
        // GET /4s_web/replay.jsp?<SERVICE=14&USER=..&STARTTIME=..&ENDTIME=.. URL-encoded as one string>: the trips
        // of that range with their totals and the track's points
        b.page("/4s_web/replay.jsp", query -> {
            Map<String, String> form = StatsServices.shared(query);
            String sn = sn(s, form.get("USER")), from = form.get("STARTTIME"), to = form.get("ENDTIME");
            if (sn == null || from == null || to == null) {
                return null;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>行车轨迹</title></head><body><h1>")
                    .append(from).append(" 至 ").append(to).append("</h1><table>");
            double km = 0, fuel = 0, seconds = 0;
            int up = 0, down = 0;
            for (Map<String, String> trip : rows(s, "trips", sn, "start", from, to)) {
                Map<String, String> log = log(s, sn, trip);
                km += Double.parseDouble(log.get("MILEAGE"));
                fuel += Double.parseDouble(log.get("FUELCONSUMPTION"));
                seconds += Integer.parseInt(log.get("TRAVELTIME"));
                up += Integer.parseInt(log.get("HARDACCELERATIONTIMES"));
                down += Integer.parseInt(log.get("RAPIDDECELERATIONTIMES"));
                html.append("<tr><td>").append(log.get("DEPARTURETIME")).append(" - ").append(log.get("ARRIVALTIME"))
                        .append("</td><td>").append(log.get("FROM")).append(" → ").append(log.get("DESTINANTION"))
                        .append("</td><td>").append(log.get("MILEAGE")).append(" 公里</td></tr>");
            }
            html.append("</table><p>行驶 ").append(round(km)).append(" 公里，用时 ").append((int) seconds / 60)
                    .append(" 分钟，油耗 ").append(round(fuel)).append(" 升，急加速 ").append(up).append(" 次，急减速 ")
                    .append(down).append(" 次</p><ol>");
            for (Map<String, String> point : rows(s, "gps", sn, "time", from, to)) {
                html.append("<li>").append(point.get("at")).append(" ").append(point.get("lat")).append(",")
                        .append(point.get("lon")).append(" ").append(point.get("speed")).append(" km/h</li>");
            }
            return html.append("</ol></body></html>").toString();
        });
    }

    /** The SN of the user's bound device, or null. */
    static String sn(Store s, String user) {
        Map<String, String> row = s.find("users", "user", user);
        return row == null || row.get("sn").isEmpty() ? null : row.get("sn");
    }

    /**
     * The rows of a table of the device whose day and column (a time) fall in from..to ("yyyy-MM-dd HH:mm:ss", or a
     * shorter prefix), oldest first, each with its "at" ("yyyy-MM-dd HH:mm:ss") added to a copy.
     */
    static List<Map<String, String>> rows(Store s, String table, String sn, String column, String from, String to) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : s.where(table, "sn", sn)) {
            String at = Store.day(row) + " " + row.get(column);
            if (at.compareTo(from) >= 0 && at.compareTo(to) <= 0) {
                Map<String, String> copy = new LinkedHashMap<>(row);
                copy.put("at", at);
                found.add(copy);
            }
        }
        found.sort((x, y) -> x.get("at").compareTo(y.get("at")));
        return found;
    }

    /** One trip as SERVICE 41 lists it. */
    private static Map<String, String> log(Store s, String sn, Map<String, String> trip) {
        String end = end(trip);
        double km = Double.parseDouble(trip.get("km")), fuel = Double.parseDouble(trip.get("fuel"));
        int seconds = seconds(trip.get("end")) - seconds(trip.get("start"));
        String cost = trip.get("cost");
        Map<String, String> log = new LinkedHashMap<>();
        log.put("ID", String.valueOf(s.table("trips").indexOf(s.find("trips", "sn", sn, "day", trip.get("day"), "start", trip.get("start"))) + 1));
        log.put("DEPARTURETIME", trip.get("at"));
        log.put("ARRIVALTIME", end);
        log.put("TRAVELTIME", String.valueOf(seconds));
        log.put("MILEAGE", trip.get("km"));
        log.put("FUELCONSUMPTION", trip.get("fuel"));
        log.put("FUELCOSTS", cost == null || cost.isEmpty() ? "0" : cost);
        log.put("HUNDREDKILOMETERS", round(km > 0 ? fuel / km * 100 : 0));
        log.put("HARDACCELERATIONTIMES", trip.get("up"));
        log.put("RAPIDDECELERATIONTIMES", trip.get("down"));
        log.put("IDLELONG", String.valueOf(idle(rows(s, "gps", sn, "time", trip.get("at"), end))));
        log.put("AVERAGESPEED", round(seconds > 0 ? km * 3600 / seconds : 0));
        log.put("MAXIMUMSPEED", maxRpm(s, sn, trip.get("at"), end));
        log.put("TOPSPEED", trip.get("topspeed"));
        log.put("FROM", trip.get("from"));
        log.put("DESTINANTION", trip.get("to"));
        return log;
    }

    /** When a trip of rows() ends, "yyyy-MM-dd HH:mm:ss". */
    private static String end(Map<String, String> trip) {
        return trip.get("at").substring(0, 11) + trip.get("end");
    }

    /** Seconds standing still in one trip: from each of its points at speed 0 to the next point. */
    private static int idle(List<Map<String, String>> points) {
        int idle = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            if (Double.parseDouble(points.get(i).get("speed")) == 0) {
                idle += seconds(points.get(i + 1).get("time")) - seconds(points.get(i).get("time"));
            }
        }
        return idle;
    }

    /** The highest rpm read between from and to, or "" without readings. */
    private static String maxRpm(Store s, String sn, String from, String to) {
        int max = -1;
        for (Map<String, String> sample : rows(s, "samples", sn, "time", from, to)) {
            max = Math.max(max, Integer.parseInt(sample.get("rpm")));
        }
        return max < 0 ? "" : String.valueOf(max);
    }

    static int seconds(String time) {
        String[] hms = time.split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    private static String round(double value) {
        return String.valueOf(StatsServices.round(value));
    }
}
