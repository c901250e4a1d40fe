/*
 * Checks the debug-mode broadcasts that Receiver handles. A start broadcast carrying every
 * parameter as an int extra re-initialises the engine with those values, while Util keeps the
 * app's own parameters. A finish broadcast re-initialises with the app's parameters again. Each
 * test initialises first and sends broadcasts through the fixture, which idles the main looper and
 * waits for the worker. It then reads Receiver's flag and stored parameters, the events broadcast
 * and the failure codes handed to adasFailure, in order.
 */
package com.renvetro.adas.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvetro.adas.AdasFixture;
import com.renvetro.adas.detection.Detection;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.FC_PARAMETER;
import com.renvetro.adas.util.Util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

public class ReceiverTest extends AdasFixture {

    @Test
    public void debugModeOnReinitialisesWithTheBroadcastParameters() throws Exception {
        assertEquals(0, init());
        final FC_PARAMETER debug = params();
        // LaneDepartureSpeed 0 lets a departure be warned at 30 km/h, below the app's 60.
        debug.LaneDepartureSpeed = 0;

        broadcast(debugInit(debug));

        assertTrue(Receiver.getDebugFlag());
        assertEquals(debug.toString(), Receiver.getFcParameterDebugMode().toString());
        // Debug mode leaves the app's parameters in Util as they were, so a finish broadcast has
        // them to restore.
        assertEquals(params().toString(), Util.getInstance().getFcParameterNormalMode().toString());
        // The engine judges with the debug parameters: a departure at 30 km/h is warned.
        assertEquals(0, detect(30, 10, 20, 28, 20));
        assertEquals(Arrays.asList(6), mEvents);
        assertEquals(Collections.emptyList(), mCallback.mFailures);
    }

    @Test
    public void debugModeOffReinitialisesWithTheAppParameters() throws Exception {
        assertEquals(0, init());
        final FC_PARAMETER debug = params();
        // HorizonY 6 differs from the app's 4, so the vpy reported at finish shows which
        // parameters the engine last ran with.
        debug.HorizonY = 6;
        broadcast(debugInit(debug));

        broadcast(new Intent(Constant.DEBUG_BROADCAST_FINISH_ACTION_NAME));

        assertFalse(Receiver.getDebugFlag());
        assertNull(Receiver.getFcParameterDebugMode());
        assertEquals(4, finish().vpy);
        assertEquals(Collections.emptyList(), mCallback.mFailures);
    }

    @Test
    public void refusals() throws Exception {
        assertEquals(0, init());
        broadcast(new Intent(Constant.DEBUG_BROADCAST_FINISH_ACTION_NAME));
        broadcast(new Intent(Constant.DEBUG_BROADCAST_START_ACTION_NAME));
        final Intent missingKey = debugInit(params());
        // Removing one key is enough for a refusal, and it gives the same code as a start with no
        // extras at all.
        missingKey.removeExtra(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_LOW_SPEED);
        broadcast(missingKey);
        final FC_PARAMETER negative = params();
        negative.SelectIP = -1;
        broadcast(debugInit(negative));
        assertFalse(Receiver.getDebugFlag());

        broadcast(debugInit(params()));
        // The first valid start turns debug mode on; the second, sent while it is on, is refused
        // with its own code, the last one in the list.
        broadcast(debugInit(params()));

        assertTrue(Receiver.getDebugFlag());
        // In order, the codes come from the finish without debug mode, then the bare start, the
        // missing key and the negative SelectIP, which share a code, and finally the repeated
        // start.
        assertEquals(Arrays.asList(268439553, 268435458, 268435458, 268435458, 268435456), mCallback.mFailures);
    }

    @Test
    public void aSecondDebugInitDuringTheSwitchIsRefused() throws Exception {
        assertEquals(0, init());
        // The worker is held inside didAdasDetect, so the switch's finish waits behind the frame.
        mCallback.mHold = new CountDownLatch(1);
        assertEquals(0, Detection.adasDetect(plane(WIDTH), plane(WIDTH / 2), plane(WIDTH / 2), input(0, 1000)));
        final FC_PARAMETER second = params();
        second.HorizonY = 6;
        // Both starts are queued before the looper idles, so the second arrives while the first
        // switch is still waiting behind the held frame.
        mContext.sendBroadcast(debugInit(params()));
        mContext.sendBroadcast(debugInit(second));
        shadowOf(Looper.getMainLooper()).idle();
        mCallback.mHold.countDown();
        waitWorker();

        assertTrue(Receiver.getDebugFlag());
        // The stored debug parameters are those of the first broadcast; the second, with HorizonY
        // 6, leaves only its failure code.
        assertEquals(params().toString(), Receiver.getFcParameterDebugMode().toString());
        assertEquals(Arrays.asList(268443649), mCallback.mFailures);
    }

    @Test
    public void aFailedSwitchLeavesNoSequenceRunning() throws Exception {
        assertEquals(0, init());
        final FC_PARAMETER noRoad = params();
        // HorizonY equal to BonnetY leaves no rows between horizon and bonnet, which the engine's
        // init rejects.
        noRoad.HorizonY = noRoad.BonnetY;
        broadcast(debugInit(noRoad));
        assertFalse(Receiver.getDebugFlag());

        // The app initialises again, and the next switch runs.
        assertEquals(0, init());
        // This start succeeds after the app's new init, showing the failed switch left nothing
        // that blocks the next one.
        broadcast(debugInit(params()));

        assertTrue(Receiver.getDebugFlag());
        assertEquals(Arrays.asList(268435460), mCallback.mFailures);
    }
}
