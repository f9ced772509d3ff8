package com.DraleVik.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the floating point's gift bag (the real server can't be had): the servers
 * and roles a user reported (JoyServer.roles, filled by the role reports), and the claim of a
 * role's gift. Each role gets one gift; a second claim is refused.
 */
class GiftRoutes {

    /** uid/serverId/roleId of every role whose gift was sent. */
    final Set<String> claimed = ConcurrentHashMap.newKeySet();

    static void register(final JoyServer server) {
        final GiftRoutes state = new GiftRoutes();

        server.route("/sdk/gift/servers", params -> {
            server.game(params.get("gameId"));
            Map<String, Map<String, String>> servers = new LinkedHashMap<>();
            for (JoyServer.Role role : roles(server, params)) {
                servers.put(role.serverId, item(role.serverId, role.serverName));
            }
            return JoyServer.ok(new ArrayList<>(servers.values()));
        });

        server.route("/sdk/gift/roles", params -> {
            server.game(params.get("gameId"));
            List<Map<String, String>> list = new ArrayList<>();
            for (JoyServer.Role role : roles(server, params)) {
                if (role.serverId.equals(params.get("serverId"))) {
                    list.add(item(role.roleId, role.roleName));
                }
            }
            return JoyServer.ok(list);
        });

        server.route("/sdk/gift/claim", params -> {
            server.game(params.get("gameId"));
            for (JoyServer.Role role : roles(server, params)) {
                if (role.serverId.equals(params.get("serverId")) && role.roleId.equals(params.get("roleId"))) {
                    if (!state.claimed.add(params.get("uid") + "/" + role.serverId + "/" + role.roleId)) {
                        throw new JoyServer.Refusal("角色 " + role.roleName + " 已领取过礼包");
                    }
                    server.log("gift uid " + params.get("uid") + " server " + role.serverId + " role " + role.roleId);
                    return JoyServer.ok("礼包已发放到 " + role.serverName + " 的角色 " + role.roleName + "，请在游戏邮件中查收");
                }
            }
            throw new JoyServer.Refusal("角色不存在");
        });
    }

    /** The roles the user the request names has reported, in order. */
    private static List<JoyServer.Role> roles(JoyServer server, Map<String, String> params) {
        List<JoyServer.Role> list = server.roles.get(server.user(params).uid);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private static Map<String, String> item(String id, String name) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", name);
        return item;
    }
}
