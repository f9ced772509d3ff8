// Stand-in for the Sigmob ad SDK's IdChangeListener: told by IdInfoProvider when the device id changes.
package com.sigmob.sdk.base.common.utils;

public interface IdChangeListener {
    void onIdChanged2(IdInfo oldId, IdInfo newId);
}
