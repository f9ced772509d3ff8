// Stand-in for the Sigmob ad SDK's EventTracker: keeps each tracked event (no network), so the host
// or a test can read them back.
package com.sigmob.sdk.base.common.event;

import android.content.pm.PackageInfo;

import com.sigmob.sdk.base.common.logging.SigmobLog;
import com.sigmob.sdk.base.models.BaseAdUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventTracker {
    private static final EventTracker instance = new EventTracker();

    private final List<Event> events = new ArrayList<>();

    public static class Event {
        public final BaseAdUnit adUnit;
        public final String category;
        public final PackageInfo packageInfo;
        public final String event;
        public final int errorCode;
        public final Map<String, String> exts;

        Event(BaseAdUnit adUnit, String category, PackageInfo packageInfo, String event, int errorCode, Map<String, String> exts) {
            this.adUnit = adUnit;
            this.category = category;
            this.packageInfo = packageInfo;
            this.event = event;
            this.errorCode = errorCode;
            this.exts = exts;
        }
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public void track(BaseAdUnit adUnit, String category, PackageInfo packageInfo, String event, Map<String, String> exts) {
        add(new Event(adUnit, category, packageInfo, event, 0, exts));
    }

    public void trackError(BaseAdUnit adUnit, String category, int errorCode, Object request, String event, Map<String, String> exts) {
        add(new Event(adUnit, category, null, event, errorCode, exts));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void add(Event event) {
        SigmobLog.d("track " + event.category + " " + event.event + " " + event.exts);
        events.add(event);
    }
}
