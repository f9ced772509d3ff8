// Stand-in for the Sigmob ad SDK's AdEvent: the ad's download and install milestones.
package com.sigmob.sdk.base.common;

public enum AdEvent {
    AD_DOWNLOAD_FINISH,
    AD_INSTALL_START,
    AD_INSTALL_FINISH,
    AD_OPEN_DEEPLINK
}
