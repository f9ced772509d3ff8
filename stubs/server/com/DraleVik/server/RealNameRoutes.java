package com.DraleVik.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * Stand-in for the server's real-name check (not the real one, which asks the state's registry):
 * it checks the ID number's form and check digit (GB 11643, ISO 7064 MOD 11-2) and tells adult
 * from minor by the birth date in the number. The play-time endpoint counts the time since login
 * against the limits in data/realname.json, for unverified users and for minors.
 */
class RealNameRoutes {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    static void register(final JoyServer server) throws IOException {
        final JsonObject limitsByGame = JsonParser.parseString(server.read("realname.json")).getAsJsonObject();
        server.route("/sdk/realName", params -> {
            JoyServer.User user = server.user(params);
            String name = params.get("realName");
            if (name == null || name.trim().isEmpty()) {
                throw new JoyServer.Refusal("姓名不能为空");
            }
            int code = resultCode(params.get("idCard"));
            user.realNameCode = code;
            server.log("realName " + user.uid + " " + code);
            return JoyServer.ok(code);
        });
        server.route("/sdk/playTime", params -> {
            JoyServer.User user = server.user(params);
            server.game(params.get("gameId"));
            if (user.realNameCode == 0) {
                return JoyServer.ok(null);
            }
            JsonObject limits = limitsByGame.getAsJsonObject(params.get("gameId"));
            boolean minor = user.realNameCode == 1;
            long limit = limits.get(minor ? "minorPlaySeconds" : "visitorPlaySeconds").getAsLong();
            long played = (System.currentTimeMillis() - user.loginAt) / 1000;
            if (played < limit) {
                return JoyServer.ok(null);
            }
            server.log("playTime " + user.uid + " up after " + played + " s");
            return JoyServer.ok(minor ? "根据防沉迷规定，未成年人今日游戏时长已用完" : "游客体验时长已用完，请完成实名认证后继续游戏");
        });
    }

    /** 0 adult or 1 minor; a malformed number is refused. */
    static int resultCode(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            throw new JoyServer.Refusal("身份证号码格式不正确");
        }
        if (!idCardValid(idCard)) {
            throw new JoyServer.Refusal("身份证号码校验失败");
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            throw new JoyServer.Refusal("身份证号码出生日期不正确");
        }
        if (birth.isAfter(LocalDate.now())) {
            throw new JoyServer.Refusal("身份证号码出生日期不正确");
        }
        return Period.between(birth, LocalDate.now()).getYears() >= 18 ? 0 : 1;
    }

    /** 17 digits and the GB 11643 check character (a digit or X). */
    static boolean idCardValid(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }
}
