package com.DraleVik.example;

import com.DraleVik.testing.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the example game under Robolectric with the SDK's manifest and
 * resources and the server stand-in running, and prints what the SDK reports to its listeners.
 * Not part of the test run (mvn -B test -Dtest=ExampleStart starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        SdkTestSupport.freshSdk();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        SdkTestSupport.idleUntil(() -> !game.reports.isEmpty());
    }
}
