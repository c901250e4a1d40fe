package com.renvetro.adas.sender;

import static org.junit.Assert.assertEquals;

import com.renvetro.adas.AdasFixture;
import com.renvetro.adas.detection.FC_OUTPUT;

import org.junit.Test;

import java.util.Arrays;

public class SenderTest extends AdasFixture {

    @Test
    public void framesGiveEachWarning() throws Exception {
        assertEquals(0, init());

        // A pedestrian (U byte marked) 6 rows ahead at 30 km/h.
        detect(plane(WIDTH, 4, 20, 28, 20, 16, 14), plane(WIDTH / 2, 8, 7), 30, 100);
        // A car 6 rows ahead at 30 km/h.
        detect(30, 4, 20, 28, 20, 16, 14);
        // The left mark 2 inside the vehicle's edge, then the right one, at 60 km/h.
        detect(60, 10, 20, 28, 20);
        detect(60, 4, 20, 22, 20);
        // Standing: a car ahead (too slow to warn), then gone.
        detect(0, 4, 20, 28, 20, 16, 14);
        detect(0, 4, 20, 28, 20);

        assertEquals(Arrays.asList(28, 4, 6, 5, 7), mEvents);
    }

    @Test
    public void oneWarningByPriorityAndOnlyForStatusOne() throws Exception {
        assertEquals(0, init());

        check(1, 1, 1, 1, -1, 5);
        check(2, 1, 1, 1, -1, 5);
        check(2, 2, 1, 1, -1, 5);
        // Both lanes negative: no departure warning, the start delay is still judged.
        check(2, 2, 1, 1, -1, -1);
        check(2, 2, 2, 2, -1, 5);

        assertEquals(Arrays.asList(28, 4, 6, 7), mEvents);
    }

    private void check(int aPed, int aCar, int aLane, int aStartDelay, int aLeft, int aRight)
            throws InterruptedException {
        final FC_OUTPUT output = new FC_OUTPUT();
        output.ped_collision_stat = aPed;
        output.car_collision_stat = aCar;
        output.lane_departure_stat = aLane;
        output.car_start_delay = aStartDelay;
        output.lane_left_distance = aLeft;
        output.lane_right_distance = aRight;
        Sender.checkEvent(output, 1L);
        waitWorker();
    }
}
