/*
 * Keeps role reports and answers online-time ones: a role report stores the caller's token as its
 * session and adds or updates the role, matched by server and role id, in JoyServer.roles. An
 * online-time report needs that session, decrypts its sign with appKey plus channel, checks uid
 * and gameId, adds the minutes, and answers code 1 after logout or once the token differs from the
 * last role report's.
 */
package com.DraleVik.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's role-data endpoints: "sdk/role/report" keeps each user's servers and roles
 * in JoyServer.roles (the gift bag reads them), "sdk/onlineTime" adds a user's online time and
 * answers {"code":1} when that user must be logged out.
 */
public class RoleRoutes {

    /** Every role report received, logged in or not. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** uid → online minutes reported. */
    public final Map<String, Integer> onlineMinutes = new ConcurrentHashMap<>();
    /** uid → the session token of its last report. */
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<String> loggedOut = ConcurrentHashMap.newKeySet();

    public static RoleRoutes of(JoyServer server) {
        return server.roleRoutes;
    }

    /** Makes the user's next online-time report answer code 1: for tests. */
    public void logout(String uid) {
        loggedOut.add(uid);
    }

    static RoleRoutes register(JoyServer server) {
        RoleRoutes state = new RoleRoutes();
        server.route("/sdk/role/report", params -> {
            state.reports.add(params);
            JoyServer.User user = server.user(params);
            server.game(params.get("gameId"));
            state.sessions.put(user.uid, user.token);
            List<JoyServer.Role> list = server.roles.computeIfAbsent(user.uid, k -> Collections.synchronizedList(new ArrayList<>()));
            JoyServer.Role saved = null;
            synchronized (list) {
                for (JoyServer.Role r : list) {
                    if (Objects.equals(r.serverId, params.get("serverId")) && Objects.equals(r.roleId, params.get("roleId"))) {
                        saved = r;
                    }
                }
                if (saved == null) {
                    saved = new JoyServer.Role();
                    saved.serverId = params.get("serverId");
                    saved.roleId = params.get("roleId");
                    list.add(saved);
                }
                saved.serverName = params.get("serverName");
                saved.roleName = params.get("roleName");
                saved.level = params.get("level");
            }
            server.log("role " + params.get("scene") + " uid " + user.uid + " server " + saved.serverId + " role " + saved.roleId);
            return JoyServer.ok(null);
        });
        // Code 1 in this answer logs the user out, so its refusals answer code 2.
        server.route("/sdk/onlineTime", params -> {
            try {
                return state.onlineTime(server, params);
            } catch (JoyServer.Refusal e) {
                throw new JoyServer.Refusal(2, e.getMessage());
            }
        });
        return state;
    }

    private String onlineTime(JoyServer server, Map<String, String> params) {
        JoyServer.User user = server.user(params);
        if (!sessions.containsKey(user.uid)) {
            throw new JoyServer.Refusal("未进入游戏服务器");
        }
        String key = server.game(params.get("gameId")).get("appKey").getAsString() + params.get("channel");
        JsonObject report = JsonParser.parseString(JoyServer.decrypt(params.get("sign"), key)).getAsJsonObject();
        if (!user.uid.equals(report.get("uid").getAsString()) || !params.get("gameId").equals(report.get("gameId").getAsString())) {
            throw new JoyServer.Refusal("参数校验失败");
        }
        int minutes = report.get("minutes").getAsInt();
        onlineMinutes.merge(user.uid, minutes, Integer::sum);
        server.log("onlineTime uid " + user.uid + " +" + minutes + " min");
        JsonObject answer = new JsonObject();
        if (loggedOut.contains(user.uid) || !Objects.equals(sessions.get(user.uid), user.token)) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "账号已在其他设备登录");
        } else {
            answer.addProperty("code", 0);
        }
        return answer.toString();
    }
}
