// Stand-in for the Sigmob ad SDK's DeepLinkOpener: opens a deep link in the app that handles it
// (startActivity throws when no app does).
package com.sigmob.sdk.base.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeepLinkOpener {
    public static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
