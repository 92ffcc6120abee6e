package com.jalvelia.excalibur.app;

import java.security.Permission;

/**
 * The application every test runs (robolectric.properties): the real ExcaliburApplication, whose
 * onTerminate (run by Robolectric after each test, by the second back press and by the crash
 * handler) goes its whole way, up to System.exit, which is refused here so the test JVM lives on.
 */
public class TestExcaliburApplication extends ExcaliburApplication {

    /** How many times onTerminate reached System.exit, and the last status it asked for. */
    public static int exits;
    public static int exitStatus = -1;

    @Override
    public void onTerminate() {
        // Only while onTerminate runs: surefire ends the test JVM with System.exit too.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ") refused in tests");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            super.onTerminate();
        } catch (SecurityException refusedExit) {
            exits++;
        } finally {
            System.setSecurityManager(null);
        }
    }
}
