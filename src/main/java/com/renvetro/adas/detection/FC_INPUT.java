/*
 * Per-frame input copied by Detection for native judgement. Each field starts at its type's
 * minimum value as an unset marker, so a caller must assign all three before the frame passes
 * validation.
 */
package com.renvetro.adas.detection;

import android.support.annotation.Keep;

@Keep
public class FC_INPUT implements Cloneable {
    @Keep public int VehicleSpeed = Integer.MIN_VALUE;          //Unsigned - Invalidate
    @Keep public long CaptureTime = Long.MIN_VALUE;             //Unsigned - Invalidate
    @Keep public long CaptureMilliSec = Long.MIN_VALUE;         //Unsigned - Invalidate

    @Override
    public String toString() {
        return "FC_INPUT param" +
                " / VehicleSpeed=" + VehicleSpeed +
                " / CaptureTime=" + CaptureTime +
                " / CaptureMilliSec=" + CaptureMilliSec;
    }

    /**
     * True when any field is negative; for example VehicleSpeed 0 passes, while an unassigned
     * VehicleSpeed (Integer.MIN_VALUE) fails.
     */
    public boolean isInvalidateUnsignedVariable() {
        return (VehicleSpeed < 0) || (CaptureTime < 0) || (CaptureMilliSec < 0);
    }
}
