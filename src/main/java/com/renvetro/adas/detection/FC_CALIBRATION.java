/*
 * Holds a calibration value and the vpx and vpy integers as public fields kept for native access,
 * with toString for logging.
 */
package com.renvetro.adas.detection;

import android.support.annotation.Keep;

@Keep
public class FC_CALIBRATION {
    @Keep
    public int calibration;
    @Keep
    public int vpx;
    @Keep
    public int vpy;

    @Override
    public String toString() {
        return "FC_CALIBRATION param" +
                " / calibration=" + calibration +
                " / vpx=" + vpx +
                " / vpy=" + vpy;
    }
}
