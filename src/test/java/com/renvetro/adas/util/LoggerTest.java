/*
 * Checks that Logger, with no device log folder, writes through android.util.Log under the
 * library's tag. The level is kept, the text ends the message after a closing bracket, and the
 * folder is not created.
 */
package com.renvetro.adas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.renvetro.adas.AdasFixture;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

public class LoggerTest extends AdasFixture {

    @Test
    public void fallsBackToAndroidLogWithoutTheDeviceFolder() {
        // The first message of the process configures log4j.
        Logger.i("configure");
        Logger.w("to android log");

        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Adas_jar");
        final ShadowLog.LogItem last = logs.get(logs.size() - 1);
        assertEquals(Log.WARN, last.type);
        assertTrue(last.msg, last.msg.endsWith("] to android log"));
        assertFalse(new File("/jkc/log/com.renvetro.adas").exists());
    }
}
