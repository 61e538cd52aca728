package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The car and owner services on port 5566: the car catalogue from data/car_models.tsv (one row per model), and each
 * user's car (sn, car_model, plate, vin, engine) and owner record (name, gender, phone, address, nick) in
 * data/users.tsv. A USER that has no account answers 1001, a value that can't be taken 1012.
 */
public class CarServices {
    static void add(Backend b) {
        Store s = b.store;
        // SERVICE 4: each brand once, in catalogue order: {"RESULT":"1000","BRANDS":[{"BRAND":..},..]}
        b.on(Backend.MAIN, "4", form -> {
            Set<String> names = new LinkedHashSet<>();
            for (Map<String, String> row : s.table("car_models")) {
                names.add(row.get("brand"));
            }
            return Backend.reply("1000", "BRANDS", list("BRAND", names));
        });
        // SERVICE 5: the series of BRAND, each once: {"RESULT":"1000","SERIESES":[{"SERIES":..},..]}
        b.on(Backend.MAIN, "5", form -> {
            Set<String> names = new LinkedHashSet<>();
            for (Map<String, String> row : s.where("car_models", "brand", form.get("BRAND"))) {
                names.add(row.get("series"));
            }
            return Backend.reply("1000", "SERIESES", list("SERIES", names));
        });
        // SERVICE 6: the models of BRAND's SERIES; SERVICE 56: all models of BRAND ({"MODELS":[{"MODEL","MODELID"}]})
        b.on(Backend.MAIN, "6", form -> models(s.where("car_models", "brand", form.get("BRAND"), "series", form.get("SERIES"))));
        b.on(Backend.MAIN, "56", form -> models(s.where("car_models", "brand", form.get("BRAND"))));
        // SERVICE 32: USER's car; MODELS is the chosen model's full name (or the model typed by hand)
        b.on(Backend.MAIN, "32", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            if (user == null) {
                return Backend.reply("1001");
            }
            String model = cell(user, "car_model");
            Map<String, String> known = s.find("car_models", "modelid", model);
            if (known != null) {
                model = known.get("brand") + " " + known.get("series") + " " + known.get("model");
            }
            return Backend.reply("1000", "SN", cell(user, "sn"), "CHASSISNO", cell(user, "vin"), "ENGINENO",
                    cell(user, "engine"), "LICENSEPLATENO", cell(user, "plate"), "MODELS", model);
        });
        // SERVICE 34: USER's owner record; USERNAME is the user name shown (the account's own while none is set)
        b.on(Backend.MAIN, "34", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            if (user == null) {
                return Backend.reply("1001");
            }
            String nick = cell(user, "nick");
            return Backend.reply("1000", "USERNAME", nick.isEmpty() ? user.get("user") : nick, "NAME", cell(user, "name"),
                    "GENDER", cell(user, "gender"), "PHONE", cell(user, "phone"), "ADDRESS", cell(user, "address"));
        });
        // The single fields: engine number, plate, model (a modelid or typed), VIN (17 characters), real name,
        // address, sex (1003 man, 1004 woman, 1007 other)
        set(b, "42", "ENGINENO", "engine", v -> !v.isEmpty());
        set(b, "43", "LICENSEPLATENO", "plate", v -> !v.isEmpty() && v.length() <= 10);
        set(b, "44", "VEHICLENUM", "car_model", v -> !v.isEmpty());
        set(b, "69", "CHASSISNO", "vin", v -> v.length() == 17);
        set(b, "46", "REALNAME", "name", v -> true);
        set(b, "48", "ADDRESS", "address", v -> true);
        set(b, "52", "GENDER", "gender", v -> Arrays.asList("1003", "1004", "1007").contains(v));
        // SERVICE 45: NEWUSER (1 to 15 characters) as the user name shown; 1010 when another account has it
        b.on(Backend.MAIN, "45", form -> {
            String name = form.get("NEWUSER");
            for (Map<String, String> other : s.table("users")) {
                if (!other.get("user").equals(form.get("USER")) && (other.get("user").equals(name) || cell(other, "nick").equals(name))) {
                    return Backend.reply("1010");
                }
            }
            return update(s, form.get("USER"), "nick", name, name != null && !name.isEmpty() && name.length() <= 15);
        });
        // SERVICE 65: rebinds USER from the device OLDSN (its own, else 1601) to NEWSN with its device code NEWPIN
        b.on(Backend.MAIN, "65", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            if (user == null) {
                return Backend.reply("1001");
            }
            if (!cell(user, "sn").equals(form.get("OLDSN"))) {
                return Backend.reply("1601");
            }
            String result = AccountServices.checkDevice(s, form.get("NEWSN"), form.get("NEWPIN"));
            Map<String, String> owner = s.find("users", "sn", form.get("NEWSN"));
            if (result.equals("1000") && owner != null && owner != user) {
                result = "1011";
            }
            if (result.equals("1000")) {
                user.put("sn", form.get("NEWSN"));
            }
            return Backend.reply(result);
        });
        // SERVICE 66: USER's phone becomes NEWTEL, with the SMS code NEWPIN sent to it; 1021 when another account has it
        b.on(Backend.MAIN, "66", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            String tel = form.get("NEWTEL");
            String result = user == null ? "1001" : AccountServices.checkCode(s, tel, form.get("NEWPIN"));
            Map<String, String> owner = s.find("users", "phone", tel);
            if (result.equals("1000") && owner != null && owner != user) {
                result = "1021";
            }
            if (result.equals("1000")) {
                s.delete("sms_codes", "phone", tel);
                user.put("phone", tel);
            }
            return Backend.reply(result);
        });
    }

    /** Adds the service that sets the column of USER's record to the form's key, when the value passes. */
    private static void set(Backend b, String code, String key, String column, Predicate<String> ok) {
        b.on(Backend.MAIN, code, form -> update(b.store, form.get("USER"), column, form.get(key),
                form.get(key) != null && ok.test(form.get(key))));
    }

    private static Map<String, Object> update(Store s, String name, String column, String value, boolean ok) {
        Map<String, String> user = s.find("users", "user", name);
        if (user == null) {
            return Backend.reply("1001");
        }
        if (!ok) {
            return Backend.reply("1012");
        }
        user.put(column, value);
        return Backend.reply("1000");
    }

    private static Map<String, Object> models(List<Map<String, String>> rows) {
        List<Map<String, String>> models = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Map<String, String> model = new LinkedHashMap<>();
            model.put("MODEL", row.get("model"));
            model.put("MODELID", row.get("modelid"));
            models.add(model);
        }
        return Backend.reply("1000", "MODELS", models);
    }

    private static List<Map<String, String>> list(String key, Set<String> names) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String name : names) {
            list.add(Collections.singletonMap(key, name));
        }
        return list;
    }

    /** A column's value, "" when the row has none. */
    private static String cell(Map<String, String> row, String column) {
        String value = row.get(column);
        return value == null ? "" : value;
    }
}
