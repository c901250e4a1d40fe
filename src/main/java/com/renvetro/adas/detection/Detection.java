/*
 * Runs one camera frame at a time through native ADAS detection and judgement on a background
 * executor. adasDetect checks that initialization finished and that the input is valid, then
 * stores the frame's plane buffers and input values in static shared objects and clears the
 * previous results. It then sets the running flag and submits the singleton runnable to the pool.
 * run() calls detectAdasLib to fill FC_RESULT, reports didAdasDetect with the capture time, then
 * calls judgeAdasLib to fill FC_OUTPUT, and passes a successful output to Sender.checkEvent. Each
 * exit from run() clears the running flag, which is what lets the next adasDetect call through.
 */
package com.renvetro.adas.detection;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.renvetro.adas.receiver.Receiver;
import com.renvetro.adas.sender.Sender;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.DebugLogUtil;
import com.renvetro.adas.util.Logger;
import com.renvetro.adas.util.Util;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
public class Detection implements Runnable {
    /**
     * Set just before submit and cleared on each exit of run() and when submit fails; while true,
     * adasDetect refuses new frames so the shared static objects below are not refilled mid-run.
     */
    private static final AtomicBoolean sIsRunningDetection = new AtomicBoolean(false);

    @NonNull
    private static final String TAG = Detection.class.getSimpleName();

    /**
     * The one Runnable submitted for every frame; it holds no per-frame data and reads only the
     * static fields.
     */
    private static final Detection sDetection = new Detection();

    /**
     * Reused for every frame and handed to native code; initDetection overwrites or clears them
     * before each submit.
     */
    private static final FC_INPUT sFcInput = new FC_INPUT();
    private static final FC_RESULT sFcResult = new FC_RESULT();
    private static final FC_OUTPUT sFcOutput = new FC_OUTPUT();
    /**
     * Stored by reference from the latest adasDetect call and read later on the pool thread, so
     * the caller's buffers should stay unchanged until detection ends.
     */
    private static ByteBuffer sImgPlaneY;
    private static ByteBuffer sImgPlaneU;
    private static ByteBuffer sImgPlaneV;

    /**
     * Fills aFcResult from the three image planes; the returned library code is mapped by
     * Constant.convertFc2ErrorCode, where 0 means success.
     */
    @Keep
    private native int detectAdasLib(@NonNull ByteBuffer aImgPlaneY,
                                     @NonNull ByteBuffer aImgPlaneU,
                                     @NonNull ByteBuffer aImgPlaneV,
                                     @NonNull FC_RESULT aFcResult);

    /**
     * Reads the copied input and writes FC_OUTPUT; its code is mapped the same way, using
     * CONVERT_ADAS_JUDGE.
     */
    @Keep
    private native int judgeAdasLib(@NonNull FC_INPUT aFcInput, @NonNull FC_OUTPUT aFcOutput);

    public static boolean isRunningDetection() {
        return sIsRunningDetection.get();
    }

    /**
     * Returns 0 only to say the frame was queued; the detection and judgement outcome arrives
     * later through the AdasCallback. The checks run in order, so missing initialization is
     * reported before a busy detector or bad input.
     */
    public static int adasDetect(@NonNull ByteBuffer aImgPlaneY, @NonNull ByteBuffer aImgPlaneU,
                                 @NonNull ByteBuffer aImgPlaneV, @NonNull FC_INPUT aFcInput) {
        DebugLogUtil.debugEnableDetectionParameterLogging(aFcInput);

        Optional<Util.AdasCallback> adasCallback = Util.getInstance().getAdasCallback();
        if (!adasCallback.isPresent()) {
            Logger.w(TAG + " : ADAS_ERROR_DETECT_NOT_FINISH_INIT.");
            return Constant.ADAS_ERROR_DETECT_NOT_FINISH_INIT;
        }
        if (null == Util.getInstance().getApplicationContext() || null == Util.getInstance().getEsPool()) {
            Logger.w(TAG + " : ADAS_ERROR_DETECT_NOT_FINISH_INIT.");
            return Constant.ADAS_ERROR_DETECT_NOT_FINISH_INIT;
        }
        if (sIsRunningDetection.get()) {
            return Constant.ADAS_ERROR_DETECT_ALREADY_RUNNING_DETECTION;
        }
        // Fields left at their Long/Integer MIN_VALUE defaults are negative too, so an input with
        // an unset field is rejected here before any shared state changes.
        if (aFcInput.isInvalidateUnsignedVariable()) {
            Logger.w(TAG + " : ADAS_ERROR_INIT_ARGUMENT_INVALID_UNSIGNED :: " + aFcInput);
            return Constant.ADAS_ERROR_DETECT_PARAMETER_INVALID;
        }

        // Must precede submit: run() reads only the static copies this call fills.
        initDetection(aImgPlaneY, aImgPlaneU, aImgPlaneV, aFcInput);

        int err = 0;
        try {
            // The flag is raised before submit so run() can never finish before it is set; the
            // catch block lowers it again when the pool refuses the task.
            sIsRunningDetection.set(true);
            Util.getInstance().getEsPool().submit(sDetection);
        } catch (RejectedExecutionException | NullPointerException e) {
            Logger.e(e);
            Logger.e(aFcInput.toString());
            // A rejected submit is reported as the debug-sequence error when Receiver says a debug
            // sequence is running, otherwise as the undefined detection error.
            err = (Receiver.isDebugModeSequenceNow())
                    ? Constant.ADAS_ERROR_DEBUGMODE_SEQUENCE_ALREADY_RUNNING : Constant.ADAS_ERROR_DETECT_UNDEFINED;
            sIsRunningDetection.set(false);
        }
        return err;
    }

    private static void initDetection(@NonNull ByteBuffer aImgPlaneY, @NonNull ByteBuffer aImgPlaneU,
                                      @NonNull ByteBuffer aImgPlaneV, @NonNull FC_INPUT aFcInput) {
        sImgPlaneY = aImgPlaneY;
        sImgPlaneU = aImgPlaneU;
        sImgPlaneV = aImgPlaneV;
        // Only these three fields are copied into the shared input that judgeAdasLib reads.
        sFcInput.CaptureMilliSec = aFcInput.CaptureMilliSec;
        sFcInput.CaptureTime = aFcInput.CaptureTime;
        sFcInput.VehicleSpeed = aFcInput.VehicleSpeed;
        // Results are reset so a frame that fails partway does not leave the previous frame's
        // values in the shared objects.
        sFcOutput.clear();
        sFcResult.clear();
    }

    @Override
    public void run() {
        // The callback is read again here because the task runs later, on a pool thread.
        Optional<Util.AdasCallback> adasCallback = Util.getInstance().getAdasCallback();
        if (null == sImgPlaneY || null == sImgPlaneU || null == sImgPlaneV ||
                null == sFcInput || null == sFcOutput || null == sFcResult) {
            Logger.e(TAG + " : adasDetect Internal Run. - null Object exist" + "//" + Constant.ADAS_ERROR_DETECT_PARAMETER_INVALID);
            adasCallback.ifPresent(callback -> callback.adasFailure(Constant.ADAS_ERROR_DETECT_PARAMETER_INVALID));
            sIsRunningDetection.set(false);
            return;
        }

        // Without a callback there is nobody to notify, so the flag is freed and the frame is
        // dropped with only a log line.
        if (false == adasCallback.isPresent()) {
            Logger.e("on Detection#run(). Callback is Null. Fatal Error.");
            sIsRunningDetection.set(false);
            return;
        }

        int detectResultLib = detectAdasLib(sImgPlaneY, sImgPlaneU, sImgPlaneV, sFcResult);
        int detectResult = Constant.convertFc2ErrorCode(detectResultLib, Constant.CONVERT_ADAS_DETECT);

        // Fires after every detect call, successful or not, and before any failure is reported.
        adasCallback.ifPresent(callback -> callback.didAdasDetect(sFcInput.CaptureMilliSec));

        if (0 != detectResult) {
            Logger.w(TAG + " : detectAdasLib Failure / CODE:" + detectResult + "-Hex:" + Integer.toHexString(detectResult));
            adasCallback.ifPresent(callback -> callback.adasFailure(detectResult));
            sIsRunningDetection.set(false);
            return;
        }

        // Runs only after a successful detect, so a detect failure produces exactly one
        // adasFailure call and no judgement.
        int judgeResultLib = judgeAdasLib(sFcInput, sFcOutput);
        int judgeResult = Constant.convertFc2ErrorCode(judgeResultLib, Constant.CONVERT_ADAS_JUDGE);

        if (0 != judgeResult) {
            Logger.w(TAG + " : adasJudgement Failure / CODE:" + judgeResult + "-Hex:" + Integer.toHexString(judgeResult));
            // The parameter set logged depends on the Receiver debug flag, matching the mode the
            // library was set up in.
            if (Receiver.getDebugFlag()) {
                Logger.w(TAG + " : adasJudgement Failure / FC_PARAMETER : " + Receiver.getFcParameterDebugMode().toString());
            } else {
                Logger.w(TAG + " : adasJudgement Failure / FC_PARAMETER: " + Util.getInstance().getFcParameterNormalMode().toString());
            }
            Logger.w(TAG + " : adasJudgement Failure / FC_INPUT: " + sFcInput);
            Logger.w(TAG + " : adasJudgement Failure / FC_OUTPUT: " + sFcOutput);
            adasCallback.ifPresent(callback -> callback.adasFailure(judgeResult));
            sIsRunningDetection.set(false);
            return;
        }

        // Only a fully successful frame reaches here; the judged output is handed on together with
        // the current wall-clock time.
        Sender.checkEvent(sFcOutput, System.currentTimeMillis());

        sIsRunningDetection.set(false);
    }
}
