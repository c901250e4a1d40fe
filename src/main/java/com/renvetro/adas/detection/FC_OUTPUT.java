/*
 * Results written by the native judgement step and passed by Detection to Sender.checkEvent. Every
 * field uses Integer.MIN_VALUE as its not-written marker, both at construction and after clear().
 * Detection keeps one shared instance and clears it before each frame, so a field still at the
 * marker was not set for the current frame.
 */
package com.renvetro.adas.detection;

import android.support.annotation.Keep;

@Keep
public class FC_OUTPUT {
    @Keep public int lane_left_distance = Integer.MIN_VALUE;
    @Keep public int lane_right_distance = Integer.MIN_VALUE;
    @Keep public int lane_departure_stat = Integer.MIN_VALUE;
    @Keep public int car_distance = Integer.MIN_VALUE;
    @Keep public int car_collision_stat = Integer.MIN_VALUE;
    @Keep public int car_start_delay = Integer.MIN_VALUE;
    @Keep public int ped_distance = Integer.MIN_VALUE;
    @Keep public int ped_collision_stat = Integer.MIN_VALUE;

    /**
     * Restores the same marker as the field initializers so a reused instance looks freshly built;
     * a field added above needs a matching reset here.
     */
    public void clear() {
        lane_left_distance = Integer.MIN_VALUE;
        lane_right_distance = Integer.MIN_VALUE;
        lane_departure_stat = Integer.MIN_VALUE;
        car_distance = Integer.MIN_VALUE;
        car_collision_stat = Integer.MIN_VALUE;
        car_start_delay = Integer.MIN_VALUE;
        ped_distance =  Integer.MIN_VALUE;
        ped_collision_stat = Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        return "FC_OUTPUT param" +
                " / lane_left_distance=" + lane_left_distance +
                " / lane_right_distance=" + lane_right_distance +
                " / lane_departure_stat=" + lane_departure_stat +
                " / car_distance=" + car_distance +
                " / car_collision_stat=" + car_collision_stat +
                " / car_start_delay=" + car_start_delay +
                " / ped_distance=" + ped_distance +
                " / ped_collision_stat=" + ped_collision_stat;
    }
}
