/*
 * Counts each onTerminate that reaches the process kill, in a static counter shared by every test
 * in the JVM, by catching the ProcessKilled thrown there; the catch turns that kill into a normal
 * return.
 */
package com.jalvelia.excalibur.app;

/**
 * The application every test runs (robolectric.properties): the real ExcaliburApplication, whose
 * onTerminate (run by Robolectric after each test, by the second back press and by the crash
 * handler) goes its whole way up to killing the process, where KillingShadowProcess stops it, so
 * System.exit is never reached and the test JVM lives on.
 */
public class TestExcaliburApplication extends ExcaliburApplication {

    /** How many times onTerminate went as far as killing the process. */
    public static int exits;

    @Override
    public void onTerminate() {
        try {
            // Only ProcessKilled is caught, so any other exception from the real onTerminate still
            // fails the test.
            super.onTerminate();
        } catch (KillingShadowProcess.ProcessKilled killed) {
            exits++;
        }
    }
}
