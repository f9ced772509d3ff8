// Stand-in for the Sigmob ad SDK's SDKConfig: the ad SDK's settings (normally sent by its server),
// held in one Config object whose fields the host sets.
package com.sigmob.sdk.base.common;

import java.util.ArrayList;
import java.util.List;

public class SDKConfig {
    private static final SDKConfig instance = new SDKConfig();

    private final Config config = new Config();

    public static class Config {
        public boolean gdpr_region;
        public int up_wifi_list_interval = 3600;
        public boolean enable_anti_fraud;
        public List<String> anti_fraud_events = new ArrayList<>();
        public int motion_count = 50;
        public int motion_interval = 300;
        public int motion_queue_max = 500;
    }

    public static SDKConfig sharedInstance() {
        return instance;
    }

    public Config getSDKconfig() {
        return config;
    }

    public boolean is_gdpr_region() {
        return config.gdpr_region;
    }

    public boolean filterAntiEvent(String event) {
        return config.anti_fraud_events.contains(event);
    }

    public boolean enableAntiFraud() {
        return config.enable_anti_fraud;
    }

    public int getMotionCount() {
        return config.motion_count;
    }

    public int getMotionInterval() {
        return config.motion_interval;
    }

    public int getMotionQueueMax() {
        return config.motion_queue_max;
    }
}
