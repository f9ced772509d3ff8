package com.DraleVik.server;

import com.google.gson.JsonObject;

/**
 * The server stand-in's init endpoints: a game's settings for the SDK's init, and the remote
 * config (TapTap values and IndeConfig) answered to the encrypted report of the game's manifest.
 */
class InitRoutes {

    static void register(JoyServer server) {
        server.route("/sdk/init", params -> {
            JsonObject game = server.game(params.get("gameId"));
            server.log("init " + params.get("gameId") + " " + params.get("channel") + " device " + params.get("deviceId"));
            return JoyServer.ok(game.get("init"));
        });
        server.route("/sdk/reportLog", params -> {
            JsonObject game = server.game(params.get("gameId"));
            String report = JoyServer.decrypt(params.get("data"), game.get("appKey").getAsString() + params.get("channel"));
            server.log("reportLog " + report);
            JsonObject data = game.getAsJsonObject("remote").deepCopy();
            data.addProperty("IndeConfig", data.get("IndeConfig").toString());
            JsonObject answer = new JsonObject();
            answer.addProperty("Data", data.toString());
            return answer.toString();
        });
    }
}
