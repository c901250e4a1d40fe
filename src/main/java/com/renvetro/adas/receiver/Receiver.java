/*
 * Switches the ADAS library between normal mode and a debug mode driven by two broadcast actions.
 * onReceive routes a start or finish broadcast to startDebugMode or finishDebugMode. Each
 * validates the request, records which switch is under way in sDebugModeSequenceFlag, and asks
 * Util to finish ADAS through a FinishThread that carries DebugCallback.
 * DebugCallback.didAdasFinish reads that flag to choose continueStartDebugMode or
 * continueFinishDebugMode, which re-initialise ADAS with debug or normal parameters and reset the
 * flag. The static flags and sFcParamDebugMode are the state other code reads through the public
 * static getters.
 */
package com.renvetro.adas.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvetro.adas.detection.FC_CALIBRATION;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.DebugLogUtil;
import com.renvetro.adas.util.FC_PARAMETER;
import com.renvetro.adas.util.Logger;
import com.renvetro.adas.util.Util;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Broadcast Receiver for Debug-Mode.
 *
 */
@SuppressWarnings("checkstyle:DescendantToken")
public class Receiver {
    // =================================
    // [TAG]
    // =================================
    private static final String TAG = Receiver.class.getSimpleName();

    // =================================
    // [データ宣言]
    // =================================
    /**
     * DebugMode Flag.
     */
    private static final AtomicBoolean sIsDebugMode = new AtomicBoolean(false);
    /** Not Mode Sequence Now. */
    private static final int NOT_MODE_SEQUENCE_NOW = 0;
    /** Normal to Debug Sequence. */
    private static final int NORMAL2DEBUG_SEQUENCE = 1;
    /** Debug to Normal Sequence. */
    private static final int DEBUG2NORMAL_SEQUENCE = 2;
    /** Mode Sequence Flag. */
    private static final AtomicInteger sDebugModeSequenceFlag = new AtomicInteger(NOT_MODE_SEQUENCE_NOW);
    /** DebugModeReceiver. */
    private static DebugModeReceiver sDebugModeReceiver;
    /** DebugParams. */
    private static FC_PARAMETER sFcParamDebugMode;
    /** DebugMode ADAS-Initialize Now Flag. */
    private static boolean sIsDebugModeStartInit = false;

    // =================================
    // [初期化]
    // =================================
    static {
        // Creates the one receiver instance shared by register, unregister and the nested methods.
        // The instance onReceive runs on is therefore the same object as sDebugModeReceiver.
        if (null == sDebugModeReceiver) {
            sDebugModeReceiver = new DebugModeReceiver();
        }
    }

    // =================================
    // [公開メソッド]
    // =================================

    /*
     * Debugモードにおける Init/Finish で現在 To_DebugMode/To_NormalMode のどちらかのMode遷移シーケンス動作中かを返す。
     * 返り値：true  = 現在Modeシーケンス動作中
     *         false = Debug/NormalMode どちらもシーケンス中でない
     */
    public static boolean isDebugModeSequenceNow() {
        // The flag is read once, so both comparisons see the same value. 1 or 2 yields true; 0, or
        // any other value, yields false.
        final int modeSequence = sDebugModeSequenceFlag.get();
        if (NORMAL2DEBUG_SEQUENCE == modeSequence) {
            return true;
        } else {
            if (DEBUG2NORMAL_SEQUENCE == modeSequence) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only while continueStartDebugMode is inside its initAdas call with debug parameters. It
     * is set and cleared around that call.
     */
    public static boolean isDebugModeStartInitNow() {
        return sIsDebugModeStartInit;
    }

    /**
     * Get Debug-Mode Flag.
     * @return true : Debug Mode, false : Normal Mode
     */
    public static boolean getDebugFlag() {
        // Becomes true only after a successful debug-mode init in continueStartDebugMode. It
        // becomes false in continueFinishDebugMode, before the normal-mode re-init.
        return sIsDebugMode.get();
    }

    /*
     * DebugMode ADAS-Init に使用した外部デバッグ用パラメータの複製を取得する。
     * 返り値： null     = DebugMode動作中でない。
     *        非null    = 現在DebugMode動作中。
     */
    @Nullable
    public static FC_PARAMETER getFcParameterDebugMode() {
        Logger.enter();

        // Non-null only between a successful debug init and a successful debug finish. Callers
        // receive the result of clone() rather than the stored field.
        if (null != sFcParamDebugMode) {
            Logger.enter("(Util.sFcParamDebugMode != null) ");
            return sFcParamDebugMode.clone();
        } else {
            Logger.enter("(Util.sFcParamDebugMode == null) ");
            return null;
        }
    }

    /**
     * Register Debug Broadcast Receiver.
     */
    public void registerDebugBroadcastReceiver(@NonNull final Context aAppContext) {
        Logger.enter();
        // Debug用 Broadcast の IntentFilter 準備
        final IntentFilter intentFilter = new IntentFilter();
        // Only these two actions reach onReceive. onReceive routes each of them, and any other
        // action falls through both branches.
        intentFilter.addAction(Constant.DEBUG_BROADCAST_START_ACTION_NAME);
        intentFilter.addAction(Constant.DEBUG_BROADCAST_FINISH_ACTION_NAME);
        if (null != aAppContext) {
            // Only senders holding DUMP (adb shell, the system) are delivered; other apps are not.
            aAppContext.registerReceiver(sDebugModeReceiver, intentFilter, Manifest.permission.DUMP, null);
        }
    }

    /**
     * UnRegister Debug Broadcast Receiver.
     */
    public void unregisterDebugBroadcastReceiver(@NonNull final Context aAppContext) {
        Logger.enter();
        if (null != aAppContext) {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered on this context. Calls must therefore pair with
            // registerDebugBroadcastReceiver.
            aAppContext.unregisterReceiver(sDebugModeReceiver);
        }
    }

    // =================================
    // [内部クラス]
    // =================================
    /*
     * DebugModeReceiver (Broadcast Receiver)
     * DebugMode Init/Finish のブロードキャストを受け、モード切り替えシーケンスを行うクラス。
     */
    protected static class DebugModeReceiver extends BroadcastReceiver {
        /**
         * Callback receiving the result of ADAS-Finish during mode switching.
         */
        private final DebugCallback mDebugCallback = new DebugCallback();

        /**
         * DebugMode の ADAS-Init に渡すパラメータ。
         */
        private FC_PARAMETER mFcParam4Debugmode;

        DebugModeReceiver() {}

        @Override
        public String toString() {
            return "";
        }

        // =================================
        // [private]
        // =================================

        /**
         * Start Debug-Mode Process.
         */
        private void startDebugMode(@NonNull final Intent aIntent) {
            // First half of the normal-to-debug switch. Guards run in this order: context or
            // callback missing, already in debug mode, a switch already running, no extras, a
            // missing key, a negative value. Only a request that passes all of them sets the
            // sequence flag and starts the ADAS finish.
            Logger.enter();

            // ApplicationContext と AdasCallback が取得出来ているか
            final Context localAppContext = Util.getInstance().getApplicationContext();
            final Optional<Util.AdasCallback> optionalAdasCallback = Util.getInstance().getAdasCallback();
            // With no AdasCallback there is nothing to notify, so this case only logs. The later
            // cases report through adasFailure.
            if ((null == localAppContext) || (false == optionalAdasCallback.isPresent())) {
                Logger.w("ADAS_ERROR_DEBUGMODE_START_NOT_FINISH_INIT : " + Constant.ADAS_ERROR_DEBUGMODE_START_NOT_FINISH_INIT);
                return;
            }
            final Util.AdasCallback adasCallback = optionalAdasCallback.get();

            // NowDebugMode Checks
            if (true == sIsDebugMode.get()) {
                Logger.w("ADAS_ERROR_DEBUGMODE_START_ALREADY_DEBUGMODE");
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_START_ALREADY_DEBUGMODE);
                return;
            }

            // FlagCheck
            if (isDebugModeSequenceNow()) {
                Logger.w("ADAS_ERROR_DEBUGMODE_SEQUENCE_ALREADY_RUNNING");
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_SEQUENCE_ALREADY_RUNNING);
                return;
            }

            // Intent の extras よりパラメータを取得
            Bundle bundle = aIntent.getExtras();
            final FC_PARAMETER fcParameter;
            if (null == bundle) {
                Logger.w(TAG + ':' + "ADAS_ERROR_DEBUGMODE_START_INTENT_PARAMETER_INVALID :: extra is NULL");
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_START_INTENT_PARAMETER_INVALID);
                return;
            }
            // buildFcParameter returns null only for a null bundle, which was rejected above, so
            // fcParameter is non-null here.
            fcParameter = sDebugModeReceiver.buildFcParameter(bundle);

            // Check for values not found in the bundle (Integer.MIN_VALUE)
            if (fcParameter.hasInvalidValue()) {
                Logger.w(TAG + ':' + "ADAS_ERROR_DEBUGMODE_START_INTENT_PARAMETER_INVALID :: " + fcParameter);
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_START_INTENT_PARAMETER_INVALID);
                return;
            }

            // Check if fcParam is lessThan 0
            if (fcParameter.isInvalidateUnsignedVariable()) {
                Logger.w(TAG + ':' + "ADAS_ERROR_INIT_ARGUMENT_INVALID_UNSIGNED. :: " + fcParameter);
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_START_INTENT_PARAMETER_INVALID);
                return;
            }

            // Normal -> Debug 切り替えシーケンス開始
            Logger.i("sDebugModeSequenceFlag.set(Receiver.NORMAL2DEBUG_SEQUENCE)");
            // The flag must be set before finishAdasInternal. didAdasFinish uses it to choose
            // continueStartDebugMode; while it is still 0, a finish result would only be logged as
            // an unknown error.
            sDebugModeSequenceFlag.set(NORMAL2DEBUG_SEQUENCE);
            Logger.i("sDebugModeSequenceFlag.set(Receiver.NORMAL2DEBUG_SEQUENCE) -- FINISH.");

            // Kept on the receiver so that continueStartDebugMode can read the validated
            // parameters once the finish completes.
            sDebugModeReceiver.mFcParam4Debugmode = fcParameter;
            final Util.FinishThread finishThread = new Util.FinishThread(false, mDebugCallback);
            // The return value is only logged. The success or failure that drives the rest of the
            // switch arrives through mDebugCallback.didAdasFinish.
            int resultAdasLibFinish = Util.getInstance().finishAdasInternal(false, finishThread);
            Logger.d("resultAdasLibFinish:" + resultAdasLibFinish);
        }

        /**
         * Second half of the normal-to-debug switch, called from didAdasFinish when the flag is
         * NORMAL2DEBUG_SEQUENCE. On a zero finish code it initialises ADAS with the stored debug
         * parameters. On either outcome it clears the sequence flag at the end.
         */
        private void continueStartDebugMode(final int aErrorCode) {
            Logger.enter();

            final Optional<Util.AdasCallback> optionalAdasCallback =
                    Util.getInstance().getAdasCallback();

            final Util.AdasCallback adasCallback = optionalAdasCallback.get();

            // AdasLib::Finish Check
            if (0 != aErrorCode) {
                // AdasLibFinishFailure
                Logger.w("ADAS_ERROR_DEBUGMODE_START_CANNOT_FINISH_LIB / ErrorCode:" + aErrorCode
                        + "-Hex:" + Integer.toHexString(aErrorCode));
                // The log shows the code in decimal and hex; for example, 255 prints as
                // "255-Hex:ff". The app hears only the fixed CANNOT_FINISH_LIB code.
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_START_CANNOT_FINISH_LIB);
                // Dropping the parameters means a failed attempt leaves nothing behind for
                // getFcParameterDebugMode or for a later start.
                sDebugModeReceiver.mFcParam4Debugmode = null;
            } else {
                // AdasLibFinishSuccess
                Logger.i("DebugMode-Init start. :: " + mFcParam4Debugmode.toString());

                sIsDebugModeStartInit = true;

                final Context localAppContext = Util.getInstance().getApplicationContext();
                final int resultAdasLibInit =
                        Util.getInstance()
                                .initAdas(sDebugModeReceiver.mFcParam4Debugmode, localAppContext, optionalAdasCallback.get());
                sIsDebugModeStartInit = false;
                if (0 != resultAdasLibInit) {
                    // AdasLibInitFailure
                    Logger.w("ADAS_ERROR_DEBUGMODE_START_CANNOT_INIT_LIB / lib ErrorCode:" + resultAdasLibInit
                            + "-Hex:" + Integer.toHexString(resultAdasLibInit));
                    adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_START_CANNOT_INIT_LIB);
                    sDebugModeReceiver.mFcParam4Debugmode = null;
                } else {
                    // AdasLibInitSuccess.
                    sFcParamDebugMode = sDebugModeReceiver.mFcParam4Debugmode;

                    Logger.i(" Receiver.sIsDebugMode.set(true)");
                    sIsDebugMode.set(true);
                    Logger.i(" Receiver.sIsDebugMode.set(true) -- FINISH.");
                }
            }

            // シーケンス終了
            Logger.i("sDebugModeSequenceFlag.set(Receiver.NOT_MODE_SEQUENCE_NOW)");
            // Reached on every path through this method, so a later start broadcast is not turned
            // away by the sequence check.
            sDebugModeSequenceFlag.set(NOT_MODE_SEQUENCE_NOW);
            Logger.i("sDebugModeSequenceFlag.set(Receiver.NOT_MODE_SEQUENCE_NOW) -- FINISH. ");
        }

        /**
         * Finish Debug-Mode Process.
         */
        private void finishDebugMode() {
            // First half of the debug-to-normal switch. It requires a context, an AdasCallback and
            // active debug mode, then sets DEBUG2NORMAL_SEQUENCE and finishes ADAS the same way
            // startDebugMode does.
            Logger.enter();

            // ApplicationContext と AdasCallback が取得出来ているか
            final Context localAppContext = Util.getInstance().getApplicationContext();
            final Optional<Util.AdasCallback> optionalAdasCallback = Util.getInstance().getAdasCallback();
            if ((null == localAppContext) || (false == optionalAdasCallback.isPresent())) {
                Logger.w(TAG + ':' + "ADAS_ERROR_DEBUGMODE_FINISH_NOT_FINISH_INIT : " + Constant.ADAS_ERROR_DEBUGMODE_FINISH_NOT_FINISH_INIT);
                return;
            }
            final Util.AdasCallback adasCallback = optionalAdasCallback.get();

            // NowNormalModeBranchCheck
            if (false == sIsDebugMode.get()) {
                // A finish broadcast received in normal mode is rejected and reported. Neither the
                // sequence flag nor the library is touched.
                Logger.w(TAG + ':' + "ADAS_ERROR_DEBUGMODE_FINISH_YET_DEBUGMODE");
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_FINISH_YET_DEBUGMODE);
                return;
            }

            // Debug -> Normal 切り替えシーケンス開始
            Logger.i("sDebugModeSequenceFlag.set(Receiver.DEBUG2NORMAL_SEQUENCE)");
            // Set before the finish call for the same reason as in startDebugMode: didAdasFinish
            // needs it to route to continueFinishDebugMode.
            sDebugModeSequenceFlag.set(DEBUG2NORMAL_SEQUENCE);
            Logger.i("sDebugModeSequenceFlag.set(Receiver.DEBUG2NORMAL_SEQUENCE) -- FINISH. ");

            // AdasLibFinishへのCall.
            final Util.FinishThread finishThread = new Util.FinishThread(false, mDebugCallback);
            final int resultAdasLibFinish =
                    Util.getInstance().finishAdasInternal(false, finishThread);
            Logger.d("resultAdasLibFinish:" + resultAdasLibFinish);
        }

        /**
         * Second half of the debug-to-normal switch, called from didAdasFinish when the flag is
         * DEBUG2NORMAL_SEQUENCE. If the finish failed, it clears only the sequence flag.
         * sIsDebugMode stays true and the debug parameters stay stored, so finishDebugMode will
         * accept another finish broadcast.
         */
        private void continueFinishDebugMode(final int aErrorCode) {
            Logger.enter();

            final Optional<Util.AdasCallback> optionalAdasCallback =
                    Util.getInstance().getAdasCallback();

            final Util.AdasCallback adasCallback = optionalAdasCallback.get();

            if (0 != aErrorCode) {
                // AdasLibFinishFailure
                Logger.w(TAG + ':' + "ADAS_ERROR_DEBUGMODE_FINISH_CANNOT_FINISH_LIB / lib ErrorCode:"
                        + aErrorCode + "-Hex:" + Integer.toHexString(aErrorCode));
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_FINISH_CANNOT_FINISH_LIB);
                sDebugModeSequenceFlag.set(NOT_MODE_SEQUENCE_NOW);
                return;
            }

            // FcDebugParams をNULLクリア
            sFcParamDebugMode = null;

            // DebugMode終了
            Logger.i("Receiver.sIsDebugMode.set(false)");
            // Debug state is cleared before the normal re-init runs. It stays cleared even if that
            // re-init fails below.
            sIsDebugMode.set(false);
            Logger.i("Receiver.sIsDebugMode.set(false) -- FINISH. ");

            // NormalMode のパラメータで再初期化
            final FC_PARAMETER fcParameter = Util.getInstance().getFcParameterNormalMode();

            final Context localAppContext = Util.getInstance().getApplicationContext();
            final int resultAdasLibInit =
                    Util.getInstance().initAdas(fcParameter, localAppContext,
                            optionalAdasCallback.get());
            if (0 != resultAdasLibInit) {
                // AdasLibInitFailure
                Logger.w(TAG + ':' + "ADAS_ERROR_DEBUGMODE_FINISH_CANNOT_INIT_LIB / lib ErrorCode:"
                        + resultAdasLibInit + "-Hex:" + Integer.toHexString(resultAdasLibInit));
                // A failed normal re-init is only reported. The flags already say normal mode, so
                // getDebugFlag returns false afterwards.
                adasCallback.adasFailure(Constant.ADAS_ERROR_DEBUGMODE_FINISH_CANNOT_INIT_LIB);
            }

            // シーケンス終了
            Logger.i("sDebugModeSequenceFlag.set(Receiver.NOT_MODE_SEQUENCE_NOW)");
            // Cleared after either outcome of the re-init, which lets the next start broadcast
            // pass isDebugModeSequenceNow.
            sDebugModeSequenceFlag.set(NOT_MODE_SEQUENCE_NOW);
            Logger.i("sDebugModeSequenceFlag.set(Receiver.NOT_MODE_SEQUENCE_NOW) -- FINISH. ");
        }

        /**
         * Reads each parameter from the extras with Integer.MIN_VALUE as the default.
         * Bundle.getInt also returns the default when a key holds a non-int value, so an extra
         * sent as a string counts as missing.
         */
        @Nullable
        private FC_PARAMETER buildFcParameter(@NonNull final Bundle aBundle) {
            Logger.enter();

            // Returns null only for a null bundle. startDebugMode has already excluded that case
            // before calling this method.
            if (null == aBundle) {
                return null;
            }

            final FC_PARAMETER fcParameter = new FC_PARAMETER();
            // ForwardCollisionWarning_System
            fcParameter.PitchAngle =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PITCH_ANGLE, Integer.MIN_VALUE);
            fcParameter.YawhAngle =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_YAW_ANGLE, Integer.MIN_VALUE);
            fcParameter.HorizonY =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_HORIZON_Y, Integer.MIN_VALUE);
            fcParameter.BonnetY =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_BONNET_Y, Integer.MIN_VALUE);
            fcParameter.CenterX =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_CENTER_X, Integer.MIN_VALUE);
            fcParameter.InstallationHeight =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_INSTALLATION_HEIGHT, Integer.MIN_VALUE);
            fcParameter.CenterDiff =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_CENTER_DIFF, Integer.MIN_VALUE);
            fcParameter.VehicleWidth =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_VEHICLE_WIDTH, Integer.MIN_VALUE);
            fcParameter.VehiclePointDistance =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_VEHICLE_POINT_DISTANCE, Integer.MIN_VALUE);
            fcParameter.SelectIP =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_SELECT_IP, Integer.MIN_VALUE);
            fcParameter.CarCollisionSpeed =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_CAR_COLLISION_SPEED, Integer.MIN_VALUE);
            fcParameter.CarCollisionTime =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_CAR_COLLISION_TIME, Integer.MIN_VALUE);

            // LaneDeparture_System
            fcParameter.LaneDepartureSpeed =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_LANE_DEPARTURE_SPEED, Integer.MIN_VALUE);
            fcParameter.LaneDepartureRange =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_LANE_DEPARTURE_RANGE, Integer.MIN_VALUE);
            fcParameter.LaneDepartureTime =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_LANE_DEPARTURE_TIME, Integer.MIN_VALUE);
            fcParameter.DepartureDelay =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_DEPARTURE_DELAY, Integer.MIN_VALUE);
            fcParameter.DepartureRange =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_DEPARTURE_RANGE, Integer.MIN_VALUE);

            // PedestrianCollision_System
            fcParameter.PedCollisionSpeed =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_SPEED, Integer.MIN_VALUE);
            fcParameter.PedCollisionWidth =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_WIDTH, Integer.MIN_VALUE);
            fcParameter.PedCollisionHighSpeed =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_HIGH_SPEED,
                            Integer.MIN_VALUE);
            fcParameter.PedCollisionLowSpeed =
                    aBundle.getInt(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_LOW_SPEED,
                            Integer.MIN_VALUE);

            // A new object is built for each call. startDebugMode keeps it in mFcParam4Debugmode
            // until the switch succeeds or fails.
            return fcParameter;
        }

        /**
         * The receiver is registered without a handler, so Android calls this method on the app's
         * main thread. startDebugMode and finishDebugMode run there too.
         */
        public void onReceive(Context aContext, Intent aIntent) {
            Logger.enter();
            if (null == aIntent) {
                Logger.d("onReceive - Intent Null - Return;");
                return;
            }

            String actionIntentName = aIntent.getAction();
            Logger.d(TAG + ':' + actionIntentName);

            // Route debugBroadcasts
            synchronized (this) {
                if (Constant.DEBUG_BROADCAST_START_ACTION_NAME
                        .equals(actionIntentName)) {
                    Logger.d(TAG + ':' + "Route actionIntentName==DEBUG_BROADCAST_START_ACTION_NAME.");
                    // While debugEnableForceDebugMode() returns non-null, a start broadcast is
                    // dropped with only an error log. No adasFailure is sent.
                    if (null == DebugLogUtil.debugEnableForceDebugMode()) {
                        sDebugModeReceiver.startDebugMode(aIntent);
                    } else {
                        // ForceDebugMode is active.
                        Logger.e("DEBUG::NowForceDebugMode");
                    }
                } else if (Constant.DEBUG_BROADCAST_FINISH_ACTION_NAME
                        .equals(actionIntentName)) {
                    Logger.d(TAG + ':' + "Route actionIntentName==DEBUG_BROADCAST_FINISH_ACTION_NAME.");
                    // The finish route has no force-debug check. It depends only on the guards
                    // inside finishDebugMode.
                    sDebugModeReceiver.finishDebugMode();
                }
            }
        }

        /**
         * Given to Util through each FinishThread so that the result of the ADAS finish returns
         * here. Only didAdasFinish does any work.
         */
        protected class DebugCallback implements Util.AdasCallback {

            DebugCallback() {}

            /**
             * ADAS-Finish result during mode switching.
             *
             * @param aErrorCode ErrorCode.
             * @param aFcCalibration Calibration result, may be null.
             */
            @Override
            public void didAdasFinish(final int aErrorCode,
                                      @Nullable FC_CALIBRATION aFcCalibration) {
                Logger.enter();

                // The flag is read once on entry. Whichever sequence set it decides which continue
                // method runs. A value of 0 only logs an error and resets nothing.
                int mode = sDebugModeSequenceFlag.get();

                // The calibration result is logged only when it equals ADAS_CALIBRATION_SUCCESS.
                // It never affects which branch runs.
                if (Objects.nonNull(aFcCalibration)
                        && aFcCalibration.calibration == Constant.ADAS_CALIBRATION_SUCCESS) {
                    Logger.d("[debug] " + aFcCalibration.toString());
                }

                if (NORMAL2DEBUG_SEQUENCE == mode) {
                    Logger.d("NORMAL2DEBUG_SEQUENCE");
                    sDebugModeReceiver.continueStartDebugMode(aErrorCode);
                } else if (DEBUG2NORMAL_SEQUENCE == mode) {
                    Logger.d("DEBUG2NORMAL_SEQUENCE");
                    sDebugModeReceiver.continueFinishDebugMode(aErrorCode);
                } else {
                    Logger.e("UNKNOWN ERROR.");
                }
            }

            /**
             * Not used.
             *
             * @param aErrorCode ErrorCode.
             */
            @Override
            @Deprecated
            public void adasFailure(final int aErrorCode) {
                // Failures in a mode switch reach the app through the callback from
                // Util.getAdasCallback. Calls arriving on this callback are ignored.
                return;
            }

            /**
             * Not used.
             *
             * @param captureTime capture time.
             */
            @Override
            @Deprecated
            public void didAdasDetect(final long captureTime) {
                // Detection events have no role in a mode switch and are ignored here.
                return;
            }
        }
    }
}
