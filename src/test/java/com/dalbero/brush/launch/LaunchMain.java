package com.dalbero.brush.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside the test suite: a plain main() that asks JUnit to run {@link LaunchApp},
 * whose Robolectric runner builds the sandbox (there is no other supported way to get one:
 * Robolectric's own simulator, org.robolectric:simulator, is not served by Maven Central here).
 */
public final class LaunchMain {
    private LaunchMain() {}

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(LaunchApp.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
