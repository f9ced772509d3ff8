// Stand-in for the Sigmob ad SDK's ClientMetadata.WifiScanReceiver: keeps the latest Wi-Fi scan
// results and reports the seen networks once per configured interval.
package com.sigmob.sdk.base.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.sigmob.sdk.base.common.SDKConfig;
import com.sigmob.sdk.base.common.logging.SigmobLog;

import java.util.ArrayList;
import java.util.List;

public class WifiScanReceiver extends BroadcastReceiver {
    private final ClientMetadata clientMetadata;

    public WifiScanReceiver(ClientMetadata clientMetadata) {
        this.clientMetadata = clientMetadata;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            clientMetadata.scanResults = results;

            long now = System.currentTimeMillis();
            long interval = SDKConfig.sharedInstance().getSDKconfig().up_wifi_list_interval * 1000L;
            if (results == null || results.isEmpty() || now - clientMetadata.updateTime < interval) {
                return;
            }
            List<String> ssids = new ArrayList<>();
            List<String> bssids = new ArrayList<>();
            for (ScanResult result : results) {
                ssids.add(result.SSID);
                bssids.add(result.BSSID);
            }
            clientMetadata.reportWifiList(TextUtils.join(",", ssids), TextUtils.join(",", bssids));
            clientMetadata.updateTime = now;
        } catch (Throwable throwable) {
            SigmobLog.e("wifi scan results", throwable);
        }
    }
}
