/*
 * Checks Utility's pure helpers: ObjectIdToDate reads the leading hex digits as seconds, getRandom
 * stays in its range, and randomString yields only alphanumerics of the requested length.
 */
package com.zenmevik.touchreverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private final Utility util = new Utility();

    @Test
    public void objectIdDateIsItsLeadingHexSeconds() {
        // The first eight hex digits are the seconds: 00000001 gives 1 s, that is 1000 ms,
        // whatever the trailing digits hold.
        assertEquals(1000L, util.ObjectIdToDate("00000001ffffffffffffffff").getTime());
        assertEquals(0x6b1d14a4L * 1000, util.ObjectIdToDate("6b1d14a40000000000000002").getTime());
    }

    @Test
    public void randomValuesStayInTheirRanges() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            int value = util.getRandom(5);
            assertTrue(value >= 0 && value < 5);
            seen.add(value);
        }
        // Across 500 draws, every value 0 to 4 should appear at least once.
        assertEquals(5, seen.size());
        assertEquals(0, util.getRandom(1));

        String id = util.randomString(24);
        assertTrue(id.matches("[a-zA-Z0-9]{24}"));
        // Length zero gives the empty string rather than an error.
        assertEquals("", util.randomString(0));
    }
}
