/*
 * Drives the library the way an app would, printing each step rather than asserting anything. A
 * receiver prints every ADAS event broadcast, and initAdas gets parameters and a callback. Two Y
 * planes then go through Detection.adasDetect, and finishAdas ends the session. After each frame
 * the test waits for the detection worker and idles the main looper, so that frame's callbacks and
 * broadcasts are printed before the next one is submitted. At the end it waits up to five seconds
 * for didAdasFinish to count the latch down.
 */
package com.renvetro.adas;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renvetro.adas.detection.Detection;
import com.renvetro.adas.detection.FC_CALIBRATION;
import com.renvetro.adas.detection.FC_INPUT;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.FC_PARAMETER;
import com.renvetro.adas.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part: init, two frames, finish. Run with {@code mvn -B test -Dtest=AdasExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class AdasExample {
    private static final int WIDTH = 32;
    private static final int HEIGHT = 24;

    /**
     * Counted down by didAdasFinish, which lets the final await in run() return before its
     * five-second limit.
     */
    private final CountDownLatch mFinished = new CountDownLatch(1);

    @Test
    public void run() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Registered before initAdas so warnings from the first frame are caught; missing extras
        // print as -1.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context aContext, Intent aIntent) {
                System.out.println("broadcast: eventType=" + aIntent.getIntExtra(Constant.INTENT_EXTRA_INT_EVENT_TYPE, -1)
                        + " timeStamp=" + aIntent.getLongExtra(Constant.INTENT_EXTRA_LONG_TIME_STAMP, -1));
            }
        }, new IntentFilter(Constant.INTENT_ACTION_EVENT_NOTIFY_ADAS));

        final FC_PARAMETER param = new FC_PARAMETER();
        param.PitchAngle = 0;
        param.YawhAngle = 0;
        // CenterX is half the 32-pixel width, 16, so the lane marks at x 4 and 28 sit 12 columns
        // either side of the middle.
        param.CenterX = WIDTH / 2;
        param.HorizonY = 4;
        param.BonnetY = 20;
        param.InstallationHeight = 120;
        param.CenterDiff = 0;
        param.VehicleWidth = 16;
        param.VehiclePointDistance = 10;
        param.SelectIP = 0;
        param.CarCollisionSpeed = 20;
        param.LaneDepartureSpeed = 60;
        param.PedCollisionSpeed = 10;

        // The result is only printed, so the frames below are submitted even if initAdas refuses.
        final int result = Util.getInstance().initAdas(param, context, new Util.AdasCallback() {
            @Override
            public void didAdasDetect(long aData) {
                System.out.println("didAdasDetect: " + aData);
            }

            @Override
            public void didAdasFinish(int aResult, FC_CALIBRATION aData) {
                System.out.println("didAdasFinish: " + aResult + " " + aData);
                mFinished.countDown();
            }

            @Override
            public void adasFailure(int aResult) {
                System.out.println("adasFailure: 0x" + Integer.toHexString(aResult));
            }
        });
        System.out.println("initAdas: " + result);

        // Lane marks at x 4 and 28 on the bonnet row and a car 6 rows ahead, at 30 km/h.
        System.out.println("frame 1: car ahead at speed 30");
        final ByteBuffer y = ByteBuffer.allocateDirect(WIDTH * HEIGHT);
        // Indices are row * WIDTH + x: 20 * 32 + 4 = 644 and 20 * 32 + 28 = 668 mark the lanes on
        // the bonnet row. 14 * 32 + 16 = 464 marks the object in the centre column, six rows above
        // the bonnet and within VehiclePointDistance 10.
        y.put(20 * WIDTH + 4, (byte) 200).put(20 * WIDTH + 28, (byte) 200).put(14 * WIDTH + 16, (byte) 200);
        detect(y, 30, 1000);

        // The car has gone while the vehicle stands: start delay.
        System.out.println("frame 2: car gone at speed 0");
        // The same buffer is reused with only the object pixel cleared, so frame 2 keeps both lane
        // marks.
        y.put(14 * WIDTH + 16, (byte) 0);
        detect(y, 0, 1100);

        System.out.println("finishAdas: " + Util.getInstance().finishAdas());
        mFinished.await(5, TimeUnit.SECONDS);
    }

    private static void detect(ByteBuffer aY, int aSpeed, long aMilliSec) throws InterruptedException {
        final FC_INPUT input = new FC_INPUT();
        input.VehicleSpeed = aSpeed;
        // CaptureTime holds whole seconds and CaptureMilliSec the full stamp: 1100 gives 1 and
        // 1100.
        input.CaptureTime = aMilliSec / 1000;
        input.CaptureMilliSec = aMilliSec;
        // Chroma is quarter size, 16 * 12 = 192 bytes, zero-filled by allocateDirect; duplicate()
        // lets the same content serve as both U and V.
        final ByteBuffer chroma = ByteBuffer.allocateDirect(WIDTH / 2 * HEIGHT / 2);
        System.out.println("adasDetect: " + Detection.adasDetect(aY, chroma, chroma.duplicate(), input));
        // Polling until detection stops and then idling the main looper delivers this frame's
        // callbacks and broadcasts before the caller goes on.
        while (Detection.isRunningDetection()) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
