// Stand-in for the TapTap SDK (com.taptap.sdk.TapTapSdk), which this build cannot have. It keeps
// only what JoySdk.openForum uses: the Config fields, the two orientations and openTapTapForum,
// which opens the forum page built from the config in whatever handles ACTION_VIEW.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public class TapTapSdk {

    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 0;

    public static class Config {
        public int orientation = ORIENTATION_PORTRAIT;
        public Locale locale = Locale.CHINA;
        public String site = "cn";
        public String uri;
        public String appid;
    }

    public static void openTapTapForum(Activity activity, Config config) {
        Uri.Builder builder = Uri.parse("https://www.taptap." + config.site + "/app/" + config.appid + "/topic").buildUpon()
                .appendQueryParameter("lang", config.locale.toString())
                .appendQueryParameter("orientation", String.valueOf(config.orientation));
        if (config.uri != null) {
            builder.appendQueryParameter("uri", config.uri);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }
}
