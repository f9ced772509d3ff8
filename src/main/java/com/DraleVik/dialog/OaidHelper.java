/*
 * Bridges the OAID SDK's single IIdentifierListener callback to the four-method OaidListener:
 * fetchIds registers this object, and OnSupport forwards the support flag, then each non-empty id
 * in the order OAID, VAID, AAID.
 */
package com.DraleVik.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Fetches the device's advertising ids through the MSA OAID SDK and passes them to the listener:
 * whether ids are supported ("true"/"false"), then each id that has a value. The SDK may answer
 * later and on another thread.
 */
public class OaidHelper implements IIdentifierListener {

    private final OaidListener listener;

    public OaidHelper(OaidListener listener) {
        this.listener = listener;
    }

    public void fetchIds(Context context) {
        MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier ends the call with nothing reported, not even the support flag, so the
        // listener may never hear back.
        if (supplier == null) {
            return;
        }
        // Support is read from the supplier rather than the isSupport argument and is sent as
        // "true" or "false".
        listener.onOaidSupport(String.valueOf(supplier.isSupported()));
        // An id the device lacks is skipped, so the listener gets no call for it and keeps
        // whatever value it already held.
        if (!TextUtils.isEmpty(supplier.getOAID())) {
            listener.onOaidValid(supplier.getOAID());
        }
        if (!TextUtils.isEmpty(supplier.getVAID())) {
            listener.onVaidValid(supplier.getVAID());
        }
        if (!TextUtils.isEmpty(supplier.getAAID())) {
            listener.onAaidValid(supplier.getAAID());
        }
    }

    public interface OaidListener {
        void onOaidSupport(@NonNull String support);

        void onOaidValid(@NonNull String oaid);

        void onVaidValid(@NonNull String vaid);

        void onAaidValid(@NonNull String aaid);
    }
}
