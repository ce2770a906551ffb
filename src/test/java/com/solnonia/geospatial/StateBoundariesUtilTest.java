package com.solnonia.geospatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.scheduler.SchedulerProvider;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateBoundariesUtilTest {
    @Test
    public void findsTheStateHoldingAPointAndNoneOutside() {
        SchedulerProvider schedulers = new SchedulerProvider() {
            public Scheduler io() { return Schedulers.trampoline(); }
            public Scheduler mainThread() { return Schedulers.trampoline(); }
        };
        StateBoundariesUtil util = new StateBoundariesUtil(schedulers, RuntimeEnvironment.getApplication().getResources());

        BoundaryState denver = util.findBoundary(39.74, -104.99);
        assertEquals(State.CO, denver.getState());
        assertEquals(Country.USA, denver.getCountry());
        assertEquals(State.AB, util.findState(51.05, -114.07).getState());
        assertEquals(Country.Canada, util.getBoundary(51.05, -114.07).getCountry());
        assertNull(util.findBoundary(0.0, 0.0));
    }
}
