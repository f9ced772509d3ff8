package com.DraleVik.server;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

/**
 * Stand-in for the update website's APK download (data/joy_demo_update.apk) and the server's
 * download statistics: each report is written to the server log as "download report {...}".
 */
public class DownloadRoutes {

    public static final String APK_PATH = "download/joy_demo_update.apk";

    static void register(final JoyServer server) {
        server.route("/" + APK_PATH, params -> Files.readAllBytes(new File(server.dataDir, "joy_demo_update.apk").toPath()));
        server.route("/sdk/downloadReport", params -> {
            server.log("download report " + new TreeMap<>(params));
            return JoyServer.ok(null);
        });
    }
}
