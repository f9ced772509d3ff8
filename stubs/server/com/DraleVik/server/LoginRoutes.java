package com.DraleVik.server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in endpoints of login (the real server can't be had): the SMS code, phone login (which
 * creates the user on the first login of a phone, its account being the phone), account login
 * with the password the account set, token login, the session check, and the two checks that may
 * come before the login page (account verify and real-name check). Every login gives the user a
 * new token, so an older session of the same account is then told it was logged in elsewhere.
 */
class LoginRoutes {

    static void register(final JoyServer server) {
        server.route("/sdk/sendCode", params -> {
            server.sendSmsCode(params.get("phone"));
            return JoyServer.ok(null);
        });
        server.route("/sdk/phoneLogin", params -> {
            JsonObject game = server.game(params.get("gameId"));
            String phone = params.get("phone");
            server.checkSmsCode(phone, params.get("code"));
            JoyServer.User user = null;
            for (JoyServer.User u : server.users.values()) {
                if (phone.equals(u.phone)) {
                    user = u;
                }
            }
            if (user == null) {
                user = server.newUser();
                user.phone = phone;
                user.account = phone;
                server.log("new user " + user.uid + " by phone " + phone);
            }
            return login(server, game, user);
        });
        server.route("/sdk/accountLogin", params -> {
            JsonObject game = server.game(params.get("gameId"));
            String account = params.get("account");
            for (JoyServer.User u : server.users.values()) {
                if ((account.equals(u.account) || account.equals(u.phone))
                        && u.password != null && u.password.equals(params.get("password"))) {
                    return login(server, game, u);
                }
            }
            throw new JoyServer.Refusal("账号或密码错误");
        });
        server.route("/sdk/tokenLogin", params -> {
            JsonObject game = server.game(params.get("gameId"));
            JoyServer.User user = server.userByToken(params.get("token"));
            if (user == null) {
                throw new JoyServer.Refusal("登录已失效，请重新登录");
            }
            return login(server, game, user);
        });
        server.route("/sdk/checkSession", params -> {
            JoyServer.User user = server.user(params);
            if (user.token != null && user.token.equals(params.get("token"))) {
                return JoyServer.ok(true);
            }
            Map<String, Object> answer = JoyServer.ok(false);
            answer.put("msg", "您的账号已在其他设备登录");
            return answer;
        });
        server.route("/sdk/accountVerify", params -> {
            server.game(params.get("gameId"));
            return JoyServer.ok("success");
        });
        server.route("/sdk/realNameCheck", params -> {
            server.game(params.get("gameId"));
            return JoyServer.ok("success");
        });
    }

    /**
     * A new token for the user and the LoginResult the SDK reads. States use 0 for on/yes;
     * realNameCheck comes from the game's "realNameCheck" (default 1: the game checks no names).
     */
    private static Map<String, Object> login(JoyServer server, JsonObject game, JoyServer.User user) {
        user.token = UUID.randomUUID().toString();
        user.loginAt = System.currentTimeMillis();
        server.log("login " + user.uid);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("userId", user.uid);
        result.put("userCode", user.uid);
        result.put("account", user.account);
        result.put("nickName", user.nickName);
        result.put("loginToken", user.token);
        result.put("appPackage", "");
        result.put("realNameState", user.realNameCode >= 0 ? 0 : 1);
        result.put("realNameCode", user.realNameCode);
        result.put("realNameCheck", game.has("realNameCheck") ? game.get("realNameCheck").getAsInt() : 1);
        result.put("realNameSkippable", game.has("realNameSkippable") ? game.get("realNameSkippable").getAsString() : "1");
        result.put("visitorState", 1);
        result.put("fastAuthState", 1);
        result.put("fastAuthData", "");
        return JoyServer.ok(result);
    }
}
