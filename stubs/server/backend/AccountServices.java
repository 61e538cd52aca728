package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account services: log in, SMS codes, register, reset the password, bind the device (port 5566), and the
 * new-message check at login (port 5567). Accounts are in data/users.tsv, devices (SN and code) in
 * data/devices.tsv, messages in data/messages.tsv. An SMS code is made here, kept for its phone in the table
 * "sms_codes" (phone, code, sent in ms) and printed to the log, since the phone network can't be reached.
 */
public class AccountServices {
    /** How long an SMS code stays good. */
    static final long CODE_LIFE = 5 * 60 * 1000;

    /** The login reply's keys and the users columns they come from (an empty cell is left out). */
    private static final String[][] LOGIN_KEYS = {{"Name", "name"}, {"LicensePlateNum", "plate"},
            {"Telephone", "phone"}, {"Gender", "gender"}, {"AddTime", "added"}, {"SN", "sn"}, {"CarModel", "car_model"}};

    private static final SecureRandom random = new SecureRandom();

    static void add(Backend b) {
        Store s = b.store;
        // SERVICE 1: log in with USER and PWD (MD5); 1001 no such user, 1002 wrong password
        b.on(Backend.MAIN, "1", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            if (user == null) {
                return Backend.reply("1001");
            }
            if (!user.get("password").equals(form.get("PWD"))) {
                return Backend.reply("1002");
            }
            Map<String, Object> reply = Backend.reply("1000");
            for (String[] key : LOGIN_KEYS) {
                if (!empty(user.get(key[1]))) {
                    reply.put(key[0], user.get(key[1]));
                }
            }
            return reply;
        });
        // SERVICE 61: a code to register TELEPHONE, which must not have an account yet (1021)
        b.on(Backend.MAIN, "61", form -> sendCode(s, form.get("TELEPHONE"), false));
        // SERVICE 70: a code for the account of TELEPHONE (password reset, change of phone)
        b.on(Backend.MAIN, "70", form -> sendCode(s, form.get("TELEPHONE"), true));
        // SERVICE 62: checks VERIFICATIONCODE for TELEPHONE (the code stays good for the next step)
        b.on(Backend.MAIN, "62", form -> Backend.reply(checkCode(s, form.get("TELEPHONE"), form.get("VERIFICATIONCODE"))));
        // SERVICE 63: a new account USER with PWD (MD5) for the phone TEL; no device yet
        b.on(Backend.MAIN, "63", form -> {
            String name = form.get("USER"), tel = form.get("TEL"), pwd = form.get("PWD");
            if (empty(name) || empty(tel) || empty(pwd)) {
                return Backend.reply("1012");
            }
            if (s.find("users", "user", name) != null) {
                return Backend.reply("1010");
            }
            if (s.find("users", "phone", tel) != null) {
                return Backend.reply("1021");
            }
            Map<String, String> user = new LinkedHashMap<>();
            for (String column : s.table("users").isEmpty() ? Collections.<String>emptySet()
                    : s.table("users").get(0).keySet()) {
                user.put(column, "");
            }
            user.put("user", name);
            user.put("password", pwd);
            user.put("phone", tel);
            user.put("added", Store.day(0));
            s.table("users").add(user);
            return Backend.reply("1000");
        });
        // SERVICE 67: NEWPASSWORD (MD5) for the account of the phone TEL, with the SMS code PIN; answers its NAME
        b.on(Backend.MAIN, "67", form -> {
            String result = checkCode(s, form.get("TEL"), form.get("PIN"));
            Map<String, String> user = s.find("users", "phone", form.get("TEL"));
            if (result.equals("1000") && user == null) {
                result = "1001";
            }
            if (!result.equals("1000")) {
                return Backend.reply(result);
            }
            s.delete("sms_codes", "phone", form.get("TEL"));
            user.put("password", form.get("NEWPASSWORD"));
            return Backend.reply("1000", "NAME", user.get("user"));
        });
        // SERVICE 64: NEWPASSWORD (MD5) for the account that has the device SN, with its device code PIN
        b.on(Backend.MAIN, "64", form -> {
            String result = checkDevice(s, form.get("SN"), form.get("PIN"));
            Map<String, String> user = s.find("users", "sn", form.get("SN"));
            if (result.equals("1000") && user == null) {
                result = "1001";
            }
            if (!result.equals("1000")) {
                return Backend.reply(result);
            }
            user.put("password", form.get("NEWPASSWORD"));
            return Backend.reply("1000", "NAME", user.get("user"));
        });
        // SERVICE 68: binds the device SN (with its code PIN) to USER; 1011 when another account has it
        b.on(Backend.MAIN, "68", form -> {
            Map<String, String> user = s.find("users", "user", form.get("USER"));
            String result = user == null ? "1001" : checkDevice(s, form.get("SN"), form.get("PIN"));
            Map<String, String> owner = s.find("users", "sn", form.get("SN"));
            if (result.equals("1000") && owner != null && owner != user) {
                result = "1011";
            }
            if (!result.equals("1000")) {
                return Backend.reply(result);
            }
            user.put("sn", form.get("SN"));
            return Backend.reply("1000");
        });
        // SERVICE 4 (push port): the times of the messages of the device USERNAME (an SN), oldest first
        b.on(Backend.PUSH, "4", form -> {
            List<String> times = new ArrayList<>();
            for (Map<String, String> message : s.where("messages", "sn", form.get("USERNAME"))) {
                times.add(Store.day(message) + " " + message.get("time"));
            }
            Collections.sort(times, Comparator.naturalOrder());
            List<Map<String, String>> messages = new ArrayList<>();
            for (String time : times) {
                messages.add(Collections.singletonMap("TIME", time));
            }
            return Backend.reply("1000", "MESSAGES", messages);
        });
    }

    /** Makes a code for the phone (1018 none given, 1014 not a mobile number, 1021 / 1001 account there / not). */
    private static Map<String, Object> sendCode(Store s, String phone, boolean account) {
        if (empty(phone)) {
            return Backend.reply("1018");
        }
        if (!phone.matches("1[3-9]\\d{9}")) {
            return Backend.reply("1014");
        }
        boolean registered = s.find("users", "phone", phone) != null;
        if (registered != account) {
            return Backend.reply(account ? "1001" : "1021");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.delete("sms_codes", "phone", phone);
        s.insert("sms_codes", "phone", phone, "code", code, "sent", String.valueOf(System.currentTimeMillis()));
        System.out.println("backend: SMS code for " + phone + ": " + code);
        return Backend.reply("1000");
    }

    /** 1000 when the code is the phone's latest one and still good, 1500 when it is not, 1501 when it is too old. */
    static String checkCode(Store s, String phone, String code) {
        Map<String, String> sent = s.find("sms_codes", "phone", phone, "code", code);
        if (sent == null) {
            return "1500";
        }
        return System.currentTimeMillis() - Long.parseLong(sent.get("sent")) > CODE_LIFE ? "1501" : "1000";
    }

    /** 1000 when the device and its code match; 1016 no such SN, 1019 not a device code, 1017 not this SN's code. */
    static String checkDevice(Store s, String sn, String code) {
        Map<String, String> device = s.find("devices", "sn", sn);
        if (device == null) {
            return "1016";
        }
        if (code == null || !code.matches("[0-9A-Za-z]{4}")) {
            return "1019";
        }
        return device.get("code").equalsIgnoreCase(code) ? "1000" : "1017";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
