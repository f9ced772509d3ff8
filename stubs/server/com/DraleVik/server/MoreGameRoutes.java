package com.DraleVik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the server's more-games endpoints: the list of a game's other games (from
 * data/more_games.json, by game id; a game not in it has none) and their picture and video files
 * (from data/more_games/). A test can switch a server to answer no games.
 */
public class MoreGameRoutes {

    /** When set, the list is empty for every game. */
    public volatile boolean noGames;

    public static MoreGameRoutes of(JoyServer server) {
        return server.moreGameRoutes;
    }

    static MoreGameRoutes register(final JoyServer server) throws IOException {
        final MoreGameRoutes routes = new MoreGameRoutes();
        final JsonObject all = JsonParser.parseString(server.read("more_games.json")).getAsJsonObject();
        server.route("/sdk/moreGames", params -> {
            server.game(params.get("gameId"));
            JsonArray list = all.has(params.get("gameId")) && !routes.noGames ? all.getAsJsonArray(params.get("gameId")) : new JsonArray();
            server.log("more games " + params.get("gameId") + " " + list.size());
            return JoyServer.ok(list);
        });
        server.route("/sdk/moreGameFile", params -> {
            File file = new File(new File(server.dataDir, "more_games"), new File(String.valueOf(params.get("name"))).getName());
            if (!file.isFile()) {
                throw new JoyServer.NotFound();
            }
            return Files.readAllBytes(file.toPath());
        });
        return routes;
    }
}
