package com.renvetro.adas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renvetro.adas.detection.Detection;
import com.renvetro.adas.detection.FC_CALIBRATION;
import com.renvetro.adas.detection.FC_INPUT;
import com.renvetro.adas.receiver.Receiver;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.FC_PARAMETER;
import com.renvetro.adas.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * What the tests share: the app's parameters, its callback, frames as the engine stand-in reads
 * them, and the waits for the library's worker and the main looper. Every test leaves the library
 * finished and out of debug mode, since all test classes share one sandbox and one loaded Util.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdasFixture {
    /** Frame size: width is 2 x CenterX. */
    protected static final int WIDTH = 32;
    protected static final int HEIGHT = 24;

    protected final Context mContext = RuntimeEnvironment.getApplication();
    protected final Callback mCallback = new Callback();
    /** eventType of each EVENT_NOTIFY_ADAS broadcast received. */
    protected final List<Integer> mEvents = new CopyOnWriteArrayList<>();
    private long mMilliSec = 1000;

    @Before
    public void registerEventReceiver() {
        // The debug broadcasts come from a sender holding DUMP, as adb shell does.
        shadowOf((Application) mContext).grantPermissions(Manifest.permission.DUMP);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context aContext, Intent aIntent) {
                mEvents.add(aIntent.getIntExtra(Constant.INTENT_EXTRA_INT_EVENT_TYPE, -1));
            }
        }, new IntentFilter(Constant.INTENT_ACTION_EVENT_NOTIFY_ADAS));
    }

    @After
    public void finishLibrary() throws Exception {
        mCallback.mHold.countDown();
        waitWorker();
        if (Receiver.getDebugFlag()) {
            broadcast(new Intent(Constant.DEBUG_BROADCAST_FINISH_ACTION_NAME));
        }
        if (null != Util.getInstance().getApplicationContext()) {
            Util.getInstance().initAdas(params(), mContext, mCallback);
            Util.getInstance().finishAdas();
            waitWorker();
        }
    }

    /**
     * Every field set. Lane marks at x 4 and 28 on row BonnetY are 4 from the vehicle's edges; an
     * object 6 rows ahead is within VehiclePointDistance.
     */
    protected static FC_PARAMETER params() {
        final FC_PARAMETER param = new FC_PARAMETER();
        for (Field field : FC_PARAMETER.class.getFields()) {
            param.setParameter(field.getName(), 0);
        }
        param.CenterX = WIDTH / 2;
        param.HorizonY = 4;
        param.BonnetY = 20;
        param.InstallationHeight = 120;
        param.VehicleWidth = 16;
        param.VehiclePointDistance = 10;
        param.CarCollisionSpeed = 20;
        param.LaneDepartureSpeed = 60;
        param.PedCollisionSpeed = 10;
        return param;
    }

    protected int init() {
        return Util.getInstance().initAdas(params(), mContext, mCallback);
    }

    /** A plane of the given row width with the (x, y) pixels marked. */
    protected static ByteBuffer plane(int aWidth, int... aXy) {
        final ByteBuffer buffer = ByteBuffer.allocateDirect(aWidth * HEIGHT);
        for (int i = 0; i < aXy.length; i += 2) {
            buffer.put(aXy[i + 1] * aWidth + aXy[i], (byte) 200);
        }
        return buffer;
    }

    /** Y plane with the given pixels marked and plain chroma. */
    protected int detect(int aSpeed, int... aXy) throws InterruptedException {
        return detect(plane(WIDTH, aXy), plane(WIDTH / 2), aSpeed, mMilliSec += 100);
    }

    protected int detect(ByteBuffer aY, ByteBuffer aU, int aSpeed, long aMilliSec)
            throws InterruptedException {
        final int result = Detection.adasDetect(aY, aU, plane(WIDTH / 2), input(aSpeed, aMilliSec));
        waitWorker();
        return result;
    }

    protected static FC_INPUT input(int aSpeed, long aMilliSec) {
        final FC_INPUT input = new FC_INPUT();
        input.VehicleSpeed = aSpeed;
        input.CaptureTime = aMilliSec / 1000;
        input.CaptureMilliSec = aMilliSec;
        return input;
    }

    /** Finishes the library and returns the calibration handed to didAdasFinish. */
    protected FC_CALIBRATION finish() throws InterruptedException {
        mCallback.mCalibration = null;
        Util.getInstance().finishAdas();
        waitWorker();
        return mCallback.mCalibration;
    }

    protected void broadcast(Intent aIntent) throws InterruptedException {
        mContext.sendBroadcast(aIntent);
        waitWorker();
    }

    /** A DEBUGMODE_INIT broadcast with every field of the parameters as an int extra. */
    protected static Intent debugInit(FC_PARAMETER aParam) throws IllegalAccessException {
        final Intent intent = new Intent(Constant.DEBUG_BROADCAST_START_ACTION_NAME);
        for (Field field : FC_PARAMETER.class.getFields()) {
            intent.putExtra(field.getName(), field.getInt(aParam));
        }
        return intent;
    }

    /** Delivers what waits on the main looper, then waits for the library's worker. */
    protected static void waitWorker() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final long end = System.currentTimeMillis() + 5000;
        while ((Detection.isRunningDetection() || Util.getInstance().getIsFinishNow())
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's callback: records what it is told. didAdasDetect waits while mHold is set. */
    public static class Callback implements Util.AdasCallback {
        public final List<Long> mDetected = new CopyOnWriteArrayList<>();
        public final List<Integer> mFailures = new CopyOnWriteArrayList<>();
        public final List<Integer> mFinishResults = new CopyOnWriteArrayList<>();
        public volatile FC_CALIBRATION mCalibration;
        public volatile CountDownLatch mHold = new CountDownLatch(0);

        @Override
        public void didAdasDetect(long aData) {
            mDetected.add(aData);
            try {
                mHold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void didAdasFinish(int aResult, FC_CALIBRATION aData) {
            mFinishResults.add(aResult);
            mCalibration = aData;
        }

        @Override
        public void adasFailure(int aResult) {
            mFailures.add(aResult);
        }
    }
}
