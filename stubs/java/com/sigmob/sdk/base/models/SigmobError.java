// Stand-in for the Sigmob ad SDK's SigmobError: error codes of the ad SDK.
package com.sigmob.sdk.base.models;

public enum SigmobError {
    ERROR_SIGMOB_INSTALL_FAIL(610001);

    private final int errorCode;

    SigmobError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
