// Stand-in for the Sigmob ad SDK's InteractionType: what a click on an ad does.
package com.sigmob.sdk.videoAd;

public enum InteractionType {
    DownloadOpenDeepLinkType(3);

    private final int value;

    InteractionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
