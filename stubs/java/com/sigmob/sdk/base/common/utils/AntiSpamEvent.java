// Stand-in for the Sigmob ad SDK's AntiSpamEvent: a user action to report with its motion data.
package com.sigmob.sdk.base.common.utils;

import com.sigmob.sdk.base.models.BaseAdUnit;

public class AntiSpamEvent {
    public String action;
    public BaseAdUnit mAdUnit;
}
