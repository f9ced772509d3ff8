// Stand-in for the Sigmob ad SDK's UriPreconditions: rejects a null Uri.
package com.sigmob.sdk.base.common.utils;

import android.net.Uri;

public class UriPreconditions {
    public static void checkNotNull(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri can not be null.");
        }
    }
}
