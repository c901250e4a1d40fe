/*
 * Debug hooks for the detection library that do nothing unless marker files exist on external
 * storage. sdFileCheck sets each FileNameList flag from whether its marker file exists, and each
 * public hook first tests its own flag and returns (or returns null) when it is false, so no hook
 * acts until sdFileCheck has run. An enabled hook logs parameters or outputs, sets a bit in
 * SelectIP, loads parameters from a force-debug text file, saves and restores the vanishing point,
 * or overwrites calibration results from a CSV file. The static fields carry the saved vanishing
 * point and the once-read force-debug parameters from one call to the next.
 */
package com.renvetro.adas.util;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvetro.adas.detection.FC_CALIBRATION;
import com.renvetro.adas.detection.FC_INPUT;
import com.renvetro.adas.detection.FC_OUTPUT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The class for debug.
 */
public class DebugLogUtil {
    /**
     * Written by debugTemporarySavingVpxVpy and read back by debugChangeCalibrationVpxVpy; both
     * stay 0 until a save happens.
     */
    private static int sVpx = 0;
    private static int sVpy = 0;
    /**
     * Set before the force-debug file is read, so the file is read at most once even if reading
     * fails.
     */
    private static boolean sDidReadForceDebugFile = false;
    /**
     * Cache of the first read; it stays null if the file was missing, unreadable or empty.
     */
    private static FC_PARAMETER sForceDebugFcParam = null;

    /**
     * Resolves to the external storage root plus "/forceDebugMode.txt". It is separate from the
     * FORCE_DEBUGMODE marker file, and both must exist for forced parameters to load.
     */
    private static final String PATH_FORCE_DEBUGFILE = Environment.getExternalStorageDirectory().getAbsolutePath() +
            FileNameList.FILE_NAME_PREFIX + "forceDebugMode.txt";

    /**
     * Read only when the AUTO_CALIB_RESULT_REWRITE marker file also exists.
     */
    private static final String PATH_REWRITE_CALIB_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() +
            FileNameList.FILE_NAME_PREFIX + "adasAutoCalibrationResultRewrite.csv";

    /**
     * Install a SecurityManager.
     */
    public static void debugEnableSecurityException() {
        if (false == FileNameList.SECURITY_EXCEPTION.mFlag) {
            return;
        }
        Logger.enter("DEBUG::setSecurityManager()");
        // Runs on every call while the flag is set, replacing any manager installed earlier.
        System.setSecurityManager(new SecurityManager());
    }

    /**
     * Logging initial parameter.
     *
     * @param aFcParameter initial parameter
     */
    public static void debugEnableInitParameterLogging(FC_PARAMETER aFcParameter) {
        if (false == FileNameList.INIT_PARAMETER.mFlag) {
            return;
        }
        Logger.i("DEBUG::" + aFcParameter.toString());
    }

    /**
     * Logging detection parameter.
     *
     * @param aFcInput detection parameter
     */
    public static void debugEnableDetectionParameterLogging(FC_INPUT aFcInput) {
        if (false == FileNameList.DETECTION_PARAMETER.mFlag) {
            return;
        }
        Logger.i(aFcInput.toString());
    }

    /**
     * Logging fc output.
     *
     * @param aFcOutput fc output
     */
    public static void debugEnableFcOutputLogging(FC_OUTPUT aFcOutput) {
        if (false == FileNameList.FC_OUTPUT.mFlag) {
            return;
        }
        // Logs only when the four statuses sum above zero. For example, all four at 0 skips
        // logging, while car_collision_stat at 1 with the rest at 0 logs.
        if (0 >= (aFcOutput.car_collision_stat + aFcOutput.lane_departure_stat +
                aFcOutput.car_start_delay + aFcOutput.ped_collision_stat)) {
            return;
        }
        Logger.i("DEBUG::" + aFcOutput.toString());
    }

    /**
     * Logging sd lib log always.
     *
     * @param aFcParameter detection parameter
     */
    public static void debugEnableSdLibLogAlwaysOn(FC_PARAMETER aFcParameter) {
        if (false == FileNameList.SD_LIB_LOG.mFlag) {
            return;
        }
        Logger.enter("DEBUG::debugEnableSdLibLogAlwaysOn()");
        // Changes the caller's object in place, OR-ing the log bit into SelectIP while keeping its
        // other bits.
        aFcParameter.SelectIP |= Constant.BIT_SELECTIP_SDLOG_ON;
    }

    /**
     * Reconfigured detection parameter.
     *
     * @return new parameter or null
     */
    @Nullable
    public static FC_PARAMETER debugEnableForceDebugMode() {
        if (false == FileNameList.FORCE_DEBUGMODE.mFlag) {
            return null;
        }
        // Only the first call reads the file; every later call takes the else branch and returns
        // the cache.
        if (false == DebugLogUtil.sDidReadForceDebugFile) {
            DebugLogUtil.sDidReadForceDebugFile = true;
            File file = new File(PATH_FORCE_DEBUGFILE);
            if (file.exists() && file.canRead()) {
                Logger.d("DEBUG::Create ForceDebugParameter");
                FC_PARAMETER fcparam = new FC_PARAMETER();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    List<String> lines = new ArrayList<>();
                    String str;
                    while ((str = reader.readLine()) != null) {
                        lines.add(str);
                    }
                    if (lines.size() < 1) {
                        // Returns before the cache is filled, so every later call also returns
                        // null.
                        return null;
                    }
                    // Only the first line counts. It is split on runs of whitespace and scanned
                    // for "--ei name value" triples, so "--ei CenterX 640 --ei HorizonY 360" sets
                    // CenterX to 640 and HorizonY to 360. Other tokens are skipped one at a time,
                    // and fields that are not named keep Integer.MIN_VALUE.
                    String[] strSplit = lines.get(0).split("[\\s]+");
                    for (int i = 0; i < strSplit.length; i++) {
                        if ("--ei".equals(strSplit[i])) {
                            // An unknown name is logged inside setParameter and the scan goes on
                            // with the next token.
                            fcparam.setParameter(strSplit[i + 1], Integer.valueOf(strSplit[i + 2]));
                            // Skips past the name and the value so neither is examined again as a
                            // token.
                            i += 2;
                        }
                    }
                } catch (IOException | IndexOutOfBoundsException | NumberFormatException e) {
                    // After an IOException, or a "--ei" without a name and a number, the fields
                    // parsed so far are still cached and returned.
                    Logger.e(e);
                }
                // The cache holds a copy, so changes the first caller makes to fcparam do not
                // reach it. Later calls all receive the cached instance itself.
                DebugLogUtil.sForceDebugFcParam = fcparam.clone();
                return fcparam;
            }
            return null;
        } else {
            Logger.enter("DEBUG::debugEnableForceDebugMode()");
            return DebugLogUtil.sForceDebugFcParam;
        }
    }

    /**
     * Save vp temporarily.
     *
     * @param aFcParameter detection parameter
     */
    public static void debugTemporarySavingVpxVpy(@NonNull FC_PARAMETER aFcParameter) {
        // Must run before debugChangeCalibrationVpxVpy; otherwise the restore writes the default 0
        // values.
        if (false == FileNameList.AUTO_CALIB_ON_DEBUG_MODE.mFlag || Objects.isNull(aFcParameter)) {
            return;
        }
        DebugLogUtil.sVpx = aFcParameter.CenterX;
        DebugLogUtil.sVpy = aFcParameter.HorizonY;
    }

    /**
     * Restore the saved vp into the detection parameter.
     *
     * @param aFcParameter detection parameter
     */
    public static void debugChangeCalibrationVpxVpy(@NonNull FC_PARAMETER aFcParameter) {
        if (false == FileNameList.AUTO_CALIB_ON_DEBUG_MODE.mFlag || Objects.isNull(aFcParameter)) {
            return;
        }
        Logger.d("DEBUG::  CenterX " + aFcParameter.CenterX + " -> " + DebugLogUtil.sVpx);
        Logger.d("DEBUG:: HorizonY " + aFcParameter.HorizonY + " -> " + DebugLogUtil.sVpy);
        // Replaces whatever calibration produced with the saved pair.
        aFcParameter.CenterX = DebugLogUtil.sVpx;
        aFcParameter.HorizonY = DebugLogUtil.sVpy;
    }

    /**
     * Rewrite calibration result from the debug file.
     *
     * @param aFcCalibration calibration parameter
     */
    public static void debugRewriteCalibrationResult(@NonNull FC_CALIBRATION aFcCalibration) {
        if (false == FileNameList.AUTO_CALIB_RESULT_REWRITE.mFlag || Objects.isNull(aFcCalibration)) {
            return;
        }
        File file = new File(PATH_REWRITE_CALIB_FILE);
        if (file.exists() && file.canRead()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                List<String> lines = new ArrayList<>();
                String str;
                while ((str = reader.readLine()) != null) {
                    lines.add(str);
                }
                if (lines.size() < 1) {
                    Logger.w("DEBUG:: File is 0 line.");
                    return;
                }
                Logger.w("DEBUG:: BEFORE " + aFcCalibration.toString());
                // The first line is read as comma-separated calibration, vpx and vpy, for example
                // "1,640,360"; columns after the third are ignored. Integer.valueOf does not trim,
                // so a value written as " 640" throws, and the exception is logged.
                String[] strSplit = lines.get(0).split(",");
                if (strSplit.length < 3) {
                    Logger.w("DEBUG:: parameters invalid.");
                    return;
                }
                // Fields are assigned one by one, so a NumberFormatException in the second or
                // third column leaves the earlier fields already overwritten.
                aFcCalibration.calibration = Integer.valueOf(strSplit[0]);
                aFcCalibration.vpx = Integer.valueOf(strSplit[1]);
                aFcCalibration.vpy = Integer.valueOf(strSplit[2]);
                Logger.w("DEBUG:: AFTER  " + aFcCalibration.toString());
            } catch (IOException e) {
                Logger.e(e);
            } catch (NumberFormatException e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Constructor.
     */
    DebugLogUtil() {
        /* Do not anything */
    }

    /**
     * Checking file for debug.
     */
    static void sdFileCheck() {
        Logger.enter();
        for (FileNameList fileName : FileNameList.values()) {
            // Every flag is recomputed on each call, so removing a marker file turns its hook off
            // at the next check.
            fileName.mFlag = new File(fileName.getFilePath()).exists();
            if (fileName.mFlag) {
                Logger.i("DEBUG::" + fileName.name() + " is true.");
            }
        }
    }

    /**
     * One constant per hook. mFlag is shared mutable state that sdFileCheck writes and the hooks
     * read.
     */
    private enum FileNameList {
        SECURITY_EXCEPTION("SecurityException"),
        INIT_PARAMETER("InitParameter"),
        DETECTION_PARAMETER("DetectionParameter"),
        FC_OUTPUT("FcOutput"),
        SD_LIB_LOG("SdLibLog"),
        FORCE_DEBUGMODE("ForceDebugMode"),
        AUTO_CALIB_ON_DEBUG_MODE("AutoCalibrationOnDebugMode"),
        AUTO_CALIB_RESULT_REWRITE("AutoCalibrationResultRewrite"),;

        private final String mFilePath;
        public boolean mFlag = false;

        FileNameList(String aText) {
            // Builds the external storage root plus "/.renvetro.adas.jardebug." plus the name,
            // e.g. ending in ".renvetro.adas.jardebug.FcOutput" for FC_OUTPUT. Only the file's
            // existence is tested; its content is never read.
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    FILE_NAME_PREFIX + FILE_NAME + aText;
        }

        public String getFilePath() {
            return mFilePath;
        }

        /**
         * These are compile-time constants, which is why the constructor may use them even though
         * they are declared after the enum constants.
         */
        private static final String FILE_NAME_PREFIX = "/";
        private static final String FILE_NAME = ".renvetro.adas.jardebug.";
    }
}
