package com.renvetro.adas.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renvetro.adas.AdasFixture;
import com.renvetro.adas.util.Constant;
import com.renvetro.adas.util.FC_PARAMETER;
import com.renvetro.adas.util.Util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ReceiverTest extends AdasFixture {

    @Test
    public void debugModeOnReinitialisesWithTheBroadcastParameters() throws Exception {
        assertEquals(0, init());
        final FC_PARAMETER debug = params();
        debug.LaneDepartureSpeed = 0;

        broadcast(debugInit(debug));

        assertTrue(Receiver.getDebugFlag());
        assertEquals(debug.toString(), Receiver.getFcParameterDebugMode().toString());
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
        missingKey.removeExtra(Constant.DEBUG_INIT_FC_PARAMETER_KEY_PED_COLLISION_LOW_SPEED);
        broadcast(missingKey);
        final FC_PARAMETER negative = params();
        negative.SelectIP = -1;
        broadcast(debugInit(negative));
        assertFalse(Receiver.getDebugFlag());

        broadcast(debugInit(params()));
        broadcast(debugInit(params()));

        assertTrue(Receiver.getDebugFlag());
        assertEquals(Arrays.asList(268439553, 268435458, 268435458, 268435458, 268435456), mCallback.mFailures);
    }
}
