package com.renvetro.adas.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvetro.adas.AdasFixture;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public class DetectionTest extends AdasFixture {

    @Test
    public void frameIsDetectedJudgedAndItsWarningSent() throws Exception {
        assertEquals(0, init());

        // Lane marks at x 4 and 28, a car 6 rows ahead, at 30 km/h.
        assertEquals(0, detect(plane(WIDTH, 4, 20, 28, 20, 16, 14), plane(WIDTH / 2), 30, 5000));

        assertEquals(Arrays.asList(5000L), mCallback.mDetected);
        assertEquals(Arrays.asList(4), mEvents);
        assertEquals(Collections.emptyList(), mCallback.mFailures);
    }

    @Test
    public void refusals() throws Exception {
        assertEquals(1048578, detect(0));
        assertEquals(0, init());
        assertEquals(1048577, Detection.adasDetect(plane(WIDTH), plane(WIDTH / 2), plane(WIDTH / 2), input(0, -1)));

        // The worker is held inside didAdasDetect: the next frame finds the previous one running.
        mCallback.mHold = new CountDownLatch(1);
        final FC_INPUT input = input(0, 1000);
        assertEquals(0, Detection.adasDetect(plane(WIDTH), plane(WIDTH / 2), plane(WIDTH / 2), input));
        while (mCallback.mDetected.isEmpty()) {
            Thread.sleep(5);
        }
        assertTrue(Detection.isRunningDetection());
        assertEquals(1048581, Detection.adasDetect(plane(WIDTH), plane(WIDTH / 2), plane(WIDTH / 2), input));
        mCallback.mHold.countDown();
        waitWorker();
        assertEquals(0, detect(0));
    }

    @Test
    public void engineErrorsGoToAdasFailure() throws Exception {
        assertEquals(0, init());

        // A Y plane too short for the bonnet row: detect fails, didAdasDetect is still called.
        assertEquals(0, detect(ByteBuffer.allocateDirect(WIDTH), plane(WIDTH / 2), 0, 2000));
        assertEquals(Arrays.asList(2000L), mCallback.mDetected);
        assertEquals(Arrays.asList(0x1000FF), mCallback.mFailures);

        // A frame older than the last one judged: judge fails and no warning is sent.
        assertEquals(0, detect(plane(WIDTH, 16, 14), plane(WIDTH / 2), 30, 3000));
        assertEquals(0, detect(plane(WIDTH, 16, 14), plane(WIDTH / 2), 30, 2500));
        assertEquals(Arrays.asList(0x1000FF, 0x2000FF), mCallback.mFailures);
        assertEquals(Arrays.asList(4), mEvents);
    }
}
