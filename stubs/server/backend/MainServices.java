package backend;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home map's and the settings' services: the car's last position, the password change and the fuel prices
 * (port 5566), the message centre and the push settings (port 5567), and the agreement page (port 8080). Car
 * positions come from data/gps.tsv, fuel prices from data/fuel_prices.tsv (user, day, price), push settings from
 * data/push_settings.tsv (user, night, fireup, firedown; a user without a row has all three on), messages from
 * data/messages.tsv, the article page's paragraphs from data/articles.tsv (path, title, text).
 */
public class MainServices {
    /** Newest first: the fewest days back, then the latest time. */
    private static final Comparator<Map<String, String>> NEWEST = Comparator
            .<Map<String, String>>comparingInt(row -> Integer.parseInt(row.get("day")))
            .thenComparing(row -> row.get("time"), Comparator.reverseOrder());

    static void add(Backend b) {
        Store s = b.store;
        // SERVICE 19: the last GPS point of USER's device, raw; 1001 no such user, 1604 no point
        b.on(Backend.MAIN, "19", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            if (user == null) {
                return Backend.reply("1001");
            }
            List<Map<String, String>> points = s.where("gps", "sn", user.get("sn"));
            if (points.isEmpty()) {
                return Backend.reply("1604");
            }
            points.sort(NEWEST);
            return Backend.reply("1000", "LATITUDE", points.get(0).get("lat"), "LONGITUDE", points.get(0).get("lon"));
        });
        // SERVICE 36: NEWPASSWORD (MD5) for USER when OLDPASSWORD (MD5) is the password; 1208 when it is not
        b.on(Backend.MAIN, "36", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            if (user == null) {
                return Backend.reply("1001");
            }
            if (!user.get("password").equals(form.get("OLDPASSWORD"))) {
                return Backend.reply("1208");
            }
            user.put("password", form.get("NEWPASSWORD"));
            return Backend.reply("1000");
        });
        // SERVICE 50: USER's fuel prices, oldest first: COUNT and PRICES [{TIME yyyy-MM-dd, PRICE}]
        b.on(Backend.MAIN, "50", form -> {
            if (s.find("users", "user", form.get("USER")) == null) {
                return Backend.reply("1001");
            }
            List<Map<String, String>> rows = s.where("fuel_prices", "user", form.get("USER"));
            rows.sort(Comparator.comparingInt(row -> -Integer.parseInt(row.get("day"))));
            List<Map<String, String>> prices = new ArrayList<>();
            for (Map<String, String> row : rows) {
                Map<String, String> price = new LinkedHashMap<>();
                price.put("TIME", Store.day(row));
                price.put("PRICE", row.get("price"));
                prices.add(price);
            }
            return Backend.reply("1000", "COUNT", String.valueOf(prices.size()), "PRICES", prices);
        });
        // SERVICE 51: USER's fuel price PRICES from the day DATE (yyyy-MM-dd) on, replacing one of that day
        b.on(Backend.MAIN, "51", form -> {
            if (s.find("users", "user", form.get("USER")) == null) {
                return Backend.reply("1001");
            }
            String day;
            try {
                Double.parseDouble(form.get("PRICES"));
                day = String.valueOf(LocalDate.parse(form.get("DATE")).until(LocalDate.now(), ChronoUnit.DAYS));
            } catch (RuntimeException e) {
                return Backend.reply("9999");
            }
            s.delete("fuel_prices", "user", form.get("USER"), "day", day);
            s.insert("fuel_prices", "user", form.get("USER"), "day", day, "price", form.get("PRICES"));
            return Backend.reply("1000");
        });
        // SERVICE 7 (push port): the messages of the device USERNAME (an SN), newest first, COUNT of them from
        // the offset MSGID on
        b.on(Backend.PUSH, "7", form -> {
            List<Map<String, String>> rows = s.where("messages", "sn", form.get("USERNAME"));
            rows.sort(NEWEST);
            int from = Integer.parseInt(form.get("MSGID")), count = Integer.parseInt(form.get("COUNT"));
            List<Map<String, String>> messages = new ArrayList<>();
            for (int i = from; i < rows.size() && i < from + count; i++) {
                Map<String, String> message = new LinkedHashMap<>();
                message.put("TIME", Store.day(rows.get(i)) + " " + rows.get(i).get("time"));
                message.put("MESSAGE", rows.get(i).get("text"));
                message.put("TYPE", rows.get(i).get("type"));
                message.put("MSGID", String.valueOf(i + 1));
                messages.add(message);
            }
            return Backend.reply("1000", "COUNT", String.valueOf(messages.size()), "MESSAGES", messages);
        });
        // SERVICE 3 (push port): deletes the messages of the device USERNAME (an SN)
        b.on(Backend.PUSH, "3", form -> {
            s.delete("messages", "sn", form.get("USERNAME"));
            return Backend.reply("1000");
        });
        // SERVICE 6 (push port): USERNAME's push settings; the flame-out switch goes out as FIREDOWNSWICH,
        // the key the app reads
        b.on(Backend.PUSH, "6", form -> {
            if (s.find("users", "user", form.get("USERNAME")) == null) {
                return Backend.reply("1001");
            }
            Map<String, String> set = s.find("push_settings", "user", form.get("USERNAME"));
            return Backend.reply("1000", "TRUBOSWITCH", set == null ? "1" : set.get("night"),
                    "FIREUPSWITCH", set == null ? "1" : set.get("fireup"), "FIREDOWNSWICH", set == null ? "1" : set.get("firedown"));
        });
        // SERVICE 5 (push port): stores USERNAME's switches TRUBOSWITCH, FIREUPSWITCH, FIREDOWNSWITCH (0 or 1)
        b.on(Backend.PUSH, "5", form -> {
            if (s.find("users", "user", form.get("USERNAME")) == null) {
                return Backend.reply("1001");
            }
            s.delete("push_settings", "user", form.get("USERNAME"));
            s.insert("push_settings", "user", form.get("USERNAME"), "night", form.get("TRUBOSWITCH"),
                    "fireup", form.get("FIREUPSWITCH"), "firedown", form.get("FIREDOWNSWITCH"));
            return Backend.reply("1000");
        });
        // GET /ce_web/article.html: the user agreement, from its paragraphs in data/articles.tsv
        b.page("/ce_web/article.html", query -> {
            List<Map<String, String>> rows = s.where("articles", "path", query.get("path"));
            if (rows.isEmpty()) {
                return null;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(rows.get(0).get("title")).append("</title></head><body><h3>").append(rows.get(0).get("title")).append("</h3>");
            for (Map<String, String> row : rows) {
                html.append("<p>").append(row.get("text")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
    }
}
