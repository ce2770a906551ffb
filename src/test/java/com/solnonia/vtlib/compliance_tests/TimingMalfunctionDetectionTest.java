/*
 * Checks TimingMalfunctionTest with one clock shifted from the other by a given number of minutes
 * and a 10-minute limit. A drift of 11 minutes either way is a malfunction and exactly 10 is not,
 * so the limit is exclusive and the sign of the drift does not matter.
 */
package com.solnonia.vtlib.compliance_tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timing test flags a malfunction when the device clock and the GPS clock drift apart. */
@RunWith(RobolectricTestRunner.class)
public class TimingMalfunctionDetectionTest {

    /**
     * The other constructor arguments and the argument to isMalfunctionDetected are null, so only
     * the two times and the limit take part.
     */
    private static boolean detected(int driftMinutes) {
        DateTime device = new DateTime(2026, 12, 12, 12, 0);
        TimingMalfunctionTest test = new TimingMalfunctionTest(null, null, null,
                device.plusMinutes(driftMinutes), device, Duration.standardMinutes(10));
        return test.isMalfunctionDetected(null);
    }

    @Test
    public void driftBeyondTheLimitIsAMalfunction() {
        assertTrue(detected(11));
        assertTrue(detected(-11));
    }

    @Test
    public void driftAtTheLimitIsNot() {
        assertFalse(detected(10));
    }
}
