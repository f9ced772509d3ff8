// Stand-in for the Sigmob ad SDK's ClientMetadata.DownloadCompleteReceiver: a finished download of
// an ad's APK goes to ClientMetadata.onDownloadFinished with the ad unit that started it.
package com.sigmob.sdk.base.common.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sigmob.sdk.base.common.DownloadInfoHelper;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final ClientMetadata clientMetadata;

    public DownloadCompleteReceiver(ClientMetadata clientMetadata) {
        this.clientMetadata = clientMetadata;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        clientMetadata.onDownloadFinished(context, downloadId, DownloadInfoHelper.takeAdUnit(downloadId));
    }
}
