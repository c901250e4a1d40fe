/*
 * Checks the marker files DebugLogUtil reads from the folder of its force-debug file. Each empty
 * file with the shared prefix turns on one behaviour once sdFileCheck re-reads the markers. Some
 * behaviours also read a CSV or text file from that same folder. write() creates files there and
 * records them, and mark() creates markers and then re-reads them. removeFiles() deletes
 * everything and re-reads, so no flag stays on for later tests. Log output is checked through
 * Robolectric's ShadowLog under the library's tag.
 */
package com.renvetro.adas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvetro.adas.AdasFixture;
import com.renvetro.adas.detection.FC_CALIBRATION;
import com.renvetro.adas.receiver.Receiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The marker paths were fixed from the external-storage folder of the moment DebugLogUtil
 * loaded; the files are made there and DebugLogUtil.sdFileCheck() re-reads the flags.
 */
public class DebugLogUtilTest extends AdasFixture {
    private final List<File> mFiles = new ArrayList<>();

    @After
    public void removeFiles() {
        for (File file : mFiles) {
            file.delete();
        }
        // Re-reading after the deletes turns every marker flag off again.
        DebugLogUtil.sdFileCheck();
    }

    private File write(String aName, String aText) throws Exception {
        // The folder is taken from the private path field by reflection because it was fixed when
        // the class loaded; each file goes into that path's parent.
        final Field path = DebugLogUtil.class.getDeclaredField("PATH_FORCE_DEBUGFILE");
        path.setAccessible(true);
        final File file = new File(new File((String) path.get(null)).getParentFile(), aName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), aText.getBytes(StandardCharsets.UTF_8));
        mFiles.add(file);
        return file;
    }

    private void mark(String... aNames) throws Exception {
        for (String name : aNames) {
            write(".renvetro.adas.jardebug." + name, "");
        }
        DebugLogUtil.sdFileCheck();
    }

    /**
     * Returns true if any message logged under the tag contains the text.
     */
    private static boolean logged(String aText) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adas_jar")) {
            if (item.msg.contains(aText)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loggingAndSdLibLogMarkers() throws Exception {
        mark("InitParameter", "DetectionParameter", "FcOutput", "SdLibLog");

        assertEquals(0, init());
        assertEquals(0, detect(30, 16, 14));

        assertTrue(logged("DEBUG::FC_PARAMETER param"));
        assertTrue(logged("FC_INPUT param / VehicleSpeed=30"));
        assertTrue(logged("DEBUG::FC_OUTPUT param"));
        // With the SdLibLog marker set, SelectIP ends up 0x4000 even though params() sets it to 0.
        assertEquals(0x4000, Util.getInstance().getFcParameterNormalMode().SelectIP);
    }

    @Test
    public void calibrationResultRewrite() throws Exception {
        mark("AutoCalibrationResultRewrite");
        // Three comma-separated values replace the calibration handed to didAdasFinish:
        // calibration 1, vpx 100, vpy 50.
        write("adasAutoCalibrationResultRewrite.csv", "1,100,50\n");
        assertEquals(0, init());
        FC_CALIBRATION calibration = finish();
        assertEquals(1, calibration.calibration);
        assertEquals(100, calibration.vpx);
        assertEquals(50, calibration.vpy);

        // A line with fewer than three values leaves the engine's result.
        write("adasAutoCalibrationResultRewrite.csv", "1,100\n");
        assertEquals(0, init());
        calibration = finish();
        assertEquals(0, calibration.calibration);
        // Without the rewrite and with no frames, the engine reports calibration 0, with vpx and
        // vpy equal to params()' CenterX 16 and HorizonY 4.
        assertEquals(16, calibration.vpx);
        assertEquals(4, calibration.vpy);
    }

    /** The force-debug file is read once a process, so its cases share this test. */
    @Test
    public void forceDebugModeReplacesEveryInitAndIgnoresDebugBroadcasts() throws Exception {
        final FC_PARAMETER forced = params();
        forced.HorizonY = 2;
        // Builds one line like an am broadcast command, with one --ei name value triple per
        // parameter field; only the first line of the file is read.
        final StringBuilder line = new StringBuilder("adb shell am broadcast");
        for (Field field : FC_PARAMETER.class.getFields()) {
            line.append(" --ei ").append(field.getName()).append(' ').append(field.getInt(forced));
        }
        write("forceDebugMode.txt", line + "\nsecond line is not read\n");
        mark("ForceDebugMode");

        assertEquals(0, init());
        assertEquals(forced.toString(), Util.getInstance().getFcParameterNormalMode().toString());
        // Under force-debug mode the debug start broadcast is ignored, and finish reports vpy 2,
        // the forced HorizonY.
        broadcast(debugInit(params()));
        assertFalse(Receiver.getDebugFlag());
        assertEquals(2, finish().vpy);

        // AutoCalibrationOnDebugMode puts the app's HorizonY back before the engine's init.
        mark("AutoCalibrationOnDebugMode");
        assertEquals(0, init());
        assertEquals(4, finish().vpy);
        assertEquals(Collections.emptyList(), mCallback.mFailures);

        // A line whose last "--ei" lacks its value keeps the triples before it.
        final Field read = DebugLogUtil.class.getDeclaredField("sDidReadForceDebugFile");
        read.setAccessible(true);
        read.setBoolean(null, false);
        // The trailing --ei has a name but no value; the triples before it still apply, so the
        // parameters match the forced ones again.
        write("forceDebugMode.txt", line + " --ei PedCollisionLowSpeed\n");
        assertEquals(0, init());
        assertEquals(forced.toString(), Util.getInstance().getFcParameterNormalMode().toString());
    }
}
