// Stand-in for the Sigmob ad SDK's MessageCode: Handler message codes of the motion sampling.
package com.sigmob.sdk.base.common;

public enum MessageCode {
    SENSOR_EVENT_BEGIN(1001),
    SENSOR_EVENT_PUSH(1002);

    private final int code;

    MessageCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
