// Stand-in for the Sigmob ad SDK's ClientMetadata.AppInstallReceiver: an installed package whose
// APK an ad downloaded reports the install finish; any other install is only monitored.
package com.sigmob.sdk.base.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sigmob.sdk.base.common.logging.SigmobLog;

import java.io.File;

public class AppInstallReceiver extends BroadcastReceiver {
    private static final String ACTION_INSTALL_FAILURE = "android.intent.action.INSTALL_FAILURE";

    private final ClientMetadata clientMetadata;

    public AppInstallReceiver(ClientMetadata clientMetadata) {
        this.clientMetadata = clientMetadata;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action);
        if (data == null || !(installed || ACTION_INSTALL_FAILURE.equals(action))) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SigmobLog.d("package not installed: " + packageName);
        }

        File savedAdUnit = new File(ApkFileHelper.getLogDir(), packageName + ".log");
        if (installed && savedAdUnit.exists()) {
            try {
                clientMetadata.reportInstallFinish(context, ApkFileHelper.readAdUnit(savedAdUnit.getAbsolutePath()), packageInfo);
                savedAdUnit.delete();
            } catch (Exception e) {
                SigmobLog.e("read ad unit of " + packageName, e);
            }
        } else {
            clientMetadata.reportInstallMonitor(context, packageInfo, installed ? "1" : "0");
        }
    }
}
