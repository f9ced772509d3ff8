// Stand-in for the Sigmob ad SDK's EventType: names of the tracked events.
package com.sigmob.sdk.base.common.event;

public enum EventType {
    GDPR("gdpr"),
    OCPPA("ocppa"),
    APP_INSTALL_MONITOR("app_install_monitor"),
    APP_INSTALL_START("app_install_start"),
    APP_INSTALL_END("app_install_end"),
    DOWNLOAD_END("download_end");

    private final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
