/*
 * Replaces Robolectric's Process shadow so that a test sees a kill both ways: wasKilled reports it
 * and the caller's remaining code is skipped.
 */
package com.jalvelia.excalibur.app;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The tests' shadow of android.os.Process (robolectric.properties): killProcess is recorded as
 * Robolectric's own shadow does (ShadowProcess.wasKilled), then ends the caller's path there, as
 * the real call ends the process, so that onTerminate never reaches its System.exit in a test.
 */
@Implements(Process.class)
public class KillingShadowProcess extends ShadowProcess {

    /** Thrown where the process would end. */
    public static final class ProcessKilled extends RuntimeException {
    }

    @Implementation
    protected static void killProcess(int pid) {
        // The parent's record is updated before the throw, so wasKilled is true even though the
        // caller is cut off; code under test must let ProcessKilled escape.
        ShadowProcess.killProcess(pid);
        throw new ProcessKilled();
    }
}
