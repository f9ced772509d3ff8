// Stand-in for the Sigmob ad SDK's AdEventReporter: keeps each reported ad event (no network), so
// the host or a test can read them back.
package com.sigmob.sdk.base.tracking;

import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.logging.SigmobLog;
import com.sigmob.sdk.base.models.BaseAdUnit;

import java.util.ArrayList;
import java.util.List;

public class AdEventReporter {
    private static final List<Report> reports = new ArrayList<>();

    public static class Report {
        public final BaseAdUnit adUnit;
        public final AdEvent event;

        Report(BaseAdUnit adUnit, AdEvent event) {
            this.adUnit = adUnit;
            this.event = event;
        }
    }

    public static void report(BaseAdUnit adUnit, AdEvent event) {
        SigmobLog.d("ad event " + event);
        synchronized (reports) {
            reports.add(new Report(adUnit, event));
        }
    }

    public static List<Report> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
