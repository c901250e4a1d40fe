/*
 * Holds the detection library's initial parameters as public int fields, with Integer.MIN_VALUE
 * marking a field that was never set. hasInvalidValue reports whether any field is still unset,
 * and isInvalidateUnsignedVariable reports whether one of seven fields is negative. setParameter
 * writes a field chosen by name through reflection, which is how DebugLogUtil applies "--ei name
 * value" pairs from its force-debug file, and clone gives the separate copy that DebugLogUtil
 * caches.
 */
package com.renvetro.adas.util;

import android.support.annotation.Keep;

import java.lang.reflect.Field;

/**
 * A class containing the initial parameters.
 */
@Keep
public class FC_PARAMETER implements Cloneable {

    @Keep
    public int PitchAngle = Integer.MIN_VALUE;        /* Pitch Angle */
    @Keep
    public int YawhAngle = Integer.MIN_VALUE;         /* Yaw Angle */
    @Keep
    public int HorizonY = Integer.MIN_VALUE;
    @Keep
    public int BonnetY = Integer.MIN_VALUE;
    @Keep
    public int CenterX = Integer.MIN_VALUE;
    @Keep
    public int InstallationHeight = Integer.MIN_VALUE;
    @Keep
    public int CenterDiff = Integer.MIN_VALUE;

    @Keep
    public int VehicleWidth = Integer.MIN_VALUE;
    @Keep
    public int VehiclePointDistance = Integer.MIN_VALUE;
    /**
     * Holds bit flags; DebugLogUtil ORs its log bit into this value.
     */
    @Keep
    public int SelectIP = Integer.MIN_VALUE;               /* IP selection */
    @Keep
    public int CarCollisionSpeed = Integer.MIN_VALUE;
    @Keep
    public int CarCollisionTime = Integer.MIN_VALUE;
    @Keep
    public int LaneDepartureSpeed = Integer.MIN_VALUE;
    @Keep
    public int LaneDepartureRange = Integer.MIN_VALUE;
    @Keep
    public int LaneDepartureTime = Integer.MIN_VALUE;
    @Keep
    public int DepartureDelay = Integer.MIN_VALUE;
    @Keep
    public int DepartureRange = Integer.MIN_VALUE;
    @Keep
    public int PedCollisionSpeed = Integer.MIN_VALUE;
    @Keep
    public int PedCollisionWidth = Integer.MIN_VALUE;
    @Keep
    public int PedCollisionLowSpeed = Integer.MIN_VALUE;
    @Keep
    public int PedCollisionHighSpeed = Integer.MIN_VALUE;
    /**
     * Return string.
     *
     * @return 'FC_PARAMETER param' followed by every parameter as name=value
     */
    @Override
    public String toString() {
        return "FC_PARAMETER param / PitchAngle=" + PitchAngle + " / YawhAngle=" + YawhAngle + " / HorizonY=" + HorizonY + " / BonnetY=" + BonnetY
                + " / CenterX=" + CenterX + " / InstallationHeight=" + InstallationHeight + " / CenterDiff=" + CenterDiff
                + " / VehicleWidth=" + VehicleWidth + " / VehiclePointDistance=" + VehiclePointDistance + " / SelectIP=" + SelectIP
                + " / CarCollisionSpeed=" + CarCollisionSpeed + " / CarCollisionTime=" + CarCollisionTime
                + " / LaneDepartureSpeed=" + LaneDepartureSpeed + " / LaneDepartureRange=" + LaneDepartureRange + " / LaneDepartureTime=" + LaneDepartureTime
                + " / DepartureDelay=" + DepartureDelay + " / DepartureRange=" + DepartureRange
                + " / PedCollisionSpeed=" + PedCollisionSpeed + " / PedCollisionWidth=" + PedCollisionWidth
                + " / PedCollisionLowSpeed=" + PedCollisionLowSpeed + " / PedCollisionHighSpeed=" + PedCollisionHighSpeed;
    }

    /**
     * Check empty hold.
     *
     * @return true : There is an initial value, false : Not
     */
    public boolean hasInvalidValue() {
        // True when at least one of the 21 fields still equals Integer.MIN_VALUE, i.e. was never
        // assigned; an object with every field set returns false.
        return PitchAngle == Integer.MIN_VALUE
                || YawhAngle == Integer.MIN_VALUE
                || HorizonY == Integer.MIN_VALUE
                || BonnetY == Integer.MIN_VALUE
                || CenterX == Integer.MIN_VALUE
                || InstallationHeight == Integer.MIN_VALUE
                || CenterDiff == Integer.MIN_VALUE
                || VehicleWidth == Integer.MIN_VALUE
                || VehiclePointDistance == Integer.MIN_VALUE
                || SelectIP == Integer.MIN_VALUE
                || CarCollisionSpeed == Integer.MIN_VALUE
                || CarCollisionTime == Integer.MIN_VALUE
                || LaneDepartureSpeed == Integer.MIN_VALUE
                || LaneDepartureRange == Integer.MIN_VALUE
                || LaneDepartureTime == Integer.MIN_VALUE
                || DepartureDelay == Integer.MIN_VALUE
                || DepartureRange == Integer.MIN_VALUE
                || PedCollisionSpeed == Integer.MIN_VALUE
                || PedCollisionWidth == Integer.MIN_VALUE
                || PedCollisionLowSpeed == Integer.MIN_VALUE
                || PedCollisionHighSpeed == Integer.MIN_VALUE;
    }

    /**
     * Instance clone.
     *
     */
    @Override
    public FC_PARAMETER clone() {
        Logger.enter();
        FC_PARAMETER fp = null;
        try {
            // super.clone already copies every int field because the class implements Cloneable.
            // The assignments below set the same values again, so a field added later is copied
            // even if it is not listed here.
            fp = (FC_PARAMETER) super.clone();
            fp.PitchAngle = this.PitchAngle;
            fp.YawhAngle = this.YawhAngle;
            fp.HorizonY = this.HorizonY;
            fp.BonnetY = this.BonnetY;
            fp.CenterX = this.CenterX;
            fp.InstallationHeight = this.InstallationHeight;
            fp.CenterDiff = this.CenterDiff;
            fp.VehicleWidth = this.VehicleWidth;
            fp.VehiclePointDistance = this.VehiclePointDistance;
            fp.SelectIP = this.SelectIP;
            fp.CarCollisionSpeed = this.CarCollisionSpeed;
            fp.CarCollisionTime = this.CarCollisionTime;
            fp.LaneDepartureSpeed = this.LaneDepartureSpeed;
            fp.LaneDepartureRange = this.LaneDepartureRange;
            fp.LaneDepartureTime = this.LaneDepartureTime;
            fp.DepartureDelay = this.DepartureDelay;
            fp.DepartureRange = this.DepartureRange;
            fp.PedCollisionSpeed = this.PedCollisionSpeed;
            fp.PedCollisionWidth = this.PedCollisionWidth;
            fp.PedCollisionLowSpeed = this.PedCollisionLowSpeed;
            fp.PedCollisionHighSpeed = this.PedCollisionHighSpeed;
        } catch (CloneNotSupportedException e) {
            // On this path fp stays null and null is returned.
            Logger.w("FC_PARAMETER:CloneNotSupportedException : " + e);
        }
        return fp;
    }

    /**
     * Check value under 0.
     *
     * @return true : There is a under 0 value, false : Not
     */
    public boolean isInvalidateUnsignedVariable() {
        // Only these seven fields are checked; the angles, CenterDiff and the speed, time and
        // range fields may be negative. An unset field among the seven also counts as negative, so
        // CenterX left at Integer.MIN_VALUE makes this true.
        return HorizonY < 0 || BonnetY < 0 || CenterX < 0 || InstallationHeight < 0 || VehicleWidth < 0 || VehiclePointDistance < 0 || SelectIP < 0;
    }

    /**
     * Set parameter using key.
     *
     * @param key name of FC_PARAMETER param
     * @param value value for set
     */
    public void setParameter(String key, int value) {
        try {
            // getField finds only public fields and matches the name exactly, case included.
            // "centerx" therefore fails with NoSuchFieldException, which is logged and leaves the
            // object unchanged, and a null key is caught and logged the same way.
            Field field = FC_PARAMETER.class.getField(key);
            // getField only returns a field with the requested name, so this test holds whenever
            // the lookup succeeded.
            if (field.getName().equals(key)) {
                // setInt needs an int field; every field here is an int, so any name that is found
                // can be set.
                field.setInt(this, value);
            }
        } catch (IllegalAccessException e) {
            Logger.e(e);
        } catch (IllegalArgumentException e) {
            Logger.e(e);
        } catch (NullPointerException e) {
            Logger.e(e);
        } catch (ExceptionInInitializerError e) {
            Logger.e(e);
        } catch (NoSuchFieldException e) {
            Logger.e(e);
        }
    }
}
