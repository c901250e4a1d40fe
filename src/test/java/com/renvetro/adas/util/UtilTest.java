/*
 * Checks Util's session lifecycle. initAdas keeps the app's context, callback and parameters and
 * starts the worker, and it returns a refusal code in each failing case. finishAdas hands the
 * calibration to the callback and then clears the kept state.
 */
package com.renvetro.adas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.renvetro.adas.AdasFixture;
import com.renvetro.adas.detection.FC_CALIBRATION;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

public class UtilTest extends AdasFixture {

    @Test
    public void initKeepsContextAndCallbackRegistersReceiverAndStartsWorker() throws Exception {
        assertEquals(0, init());

        assertSame(mContext, Util.getInstance().getApplicationContext());
        // The callback comes back wrapped in an Optional, which is empty after finish.
        assertSame(mCallback, Util.getInstance().getAdasCallback().get());
        assertNotNull(Util.getInstance().getEsPool());
        assertEquals(params().toString(), Util.getInstance().getFcParameterNormalMode().toString());
        // The debug-mode receiver answers: finishing a debug mode that never began is refused.
        broadcast(new Intent(Constant.DEBUG_BROADCAST_FINISH_ACTION_NAME));
        assertEquals(Arrays.asList(268439553), mCallback.mFailures);
    }

    @Test
    public void initRefusals() throws Exception {
        final Util util = Util.getInstance();
        // A null callback and a null context give the same refusal code.
        assertEquals(0x10003, util.initAdas(params(), mContext, null));
        assertEquals(0x10003, util.initAdas(params(), null, mCallback));
        final FC_PARAMETER negative = params();
        negative.VehicleWidth = -1;
        // A negative unsigned field and the engine's own parameter error both end up as the same
        // code.
        assertEquals(0x10005, util.initAdas(negative, mContext, mCallback));
        // The engine's FC_ERROR_PARAMETER (no road between horizon and bonnet) converted.
        final FC_PARAMETER noRoad = params();
        noRoad.HorizonY = noRoad.BonnetY;
        assertEquals(0x10005, util.initAdas(noRoad, mContext, mCallback));

        // Setting the static load-error field makes initAdas return that code as it is; the
        // finally resets it so later tests in the shared sandbox can initialise.
        final Field loadError = Util.class.getDeclaredField("sLibraryLoadErrorCode");
        loadError.setAccessible(true);
        loadError.setInt(null, 0x10002);
        try {
            assertEquals(0x10002, init());
        } finally {
            loadError.setInt(null, 0);
        }

        assertEquals(0, init());
        // A second init without a finish in between is refused.
        assertEquals(0x10008, init());
    }

    @Test
    public void finishHandsCalibrationAndForgetsTheApp() throws Exception {
        assertEquals(0, init());
        // One frame with both lane marks is enough for calibration 1 at finish; vpx and vpy equal
        // CenterX 16 and HorizonY 4.
        assertEquals(0, detect(0, 4, 20, 28, 20));

        final FC_CALIBRATION calibration = finish();
        assertEquals(Arrays.asList(0), mCallback.mFinishResults);
        assertEquals(1, calibration.calibration);
        assertEquals(16, calibration.vpx);
        assertEquals(4, calibration.vpy);
        assertNull(Util.getInstance().getApplicationContext());
        assertFalse(Util.getInstance().getAdasCallback().isPresent());
        assertNull(Util.getInstance().getFcParameterNormalMode());
        // After finish, frames get the same code DetectionTest sees before any init.
        assertEquals(1048578, detect(0));

        // A second finish returns at once and calls nobody.
        assertEquals(0, Util.getInstance().finishAdas());
        waitWorker();
        // mFinishResults still holds a single entry, so didAdasFinish was not called a second
        // time.
        assertEquals(Arrays.asList(0), mCallback.mFinishResults);
    }
}
