/*
 * Tests TimeUtil's conversions between seconds or milliseconds since 1970 GMT and its text forms:
 * year/day-of-year tags, dates ending in Z, a tag of digits only, and the checks for tag patterns
 * and complete fields. Each test uses fixed times around DAY_064, so no result depends on the
 * current clock.
 */
package com.branorio.jnn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class TimeUtilTest
{
    /** 2015/064, that is 2015-03-05 00:00:00 GMT. */
    private static final double DAY_064 = 1425513600.0;

    @Test
    public void readsTimeTags()
    {
        assertEquals(DAY_064, TimeUtil.getTimeFromString("2015/064"), 0.0);
        // 45015 s is 12 * 3600 + 30 * 60 + 15, the 12:30:15 of the tag.
        assertEquals(DAY_064 + 45015, TimeUtil.getTimeFromString("2015/064/12:30:15"), 0.0);
        assertEquals(DAY_064 + 45015.25, TimeUtil.getDoubleTimeFromString("2015-03-05T12:30:15.250Z"), 1e-6);
        // Six fraction digits are cut to milliseconds, not rounded: .233567 gives .233, not .234.
        assertEquals(DAY_064 + 45015.233, TimeUtil.getDoubleTimeFromString("2015-03-05T12:30:15.233567Z"), 1e-6);
        assertEquals(DAY_064 + 45015.5, TimeUtil.getDoubleTimeFromString("2015-03-05T12:30:15.5Z"), 1e-6);
        assertEquals(DAY_064 + 45015, TimeUtil.getDoubleTimeFromString("2015-03-05T12:30:15Z"), 0.0);
        assertThrows(NumberFormatException.class, () -> TimeUtil.getTimeFromString("March 5"));
    }

    @Test
    public void formatsTimesWithTheirMilliseconds()
    {
        assertEquals("2015/064/00:00:00.250", TimeUtil.getTimeTagFromSeconds(DAY_064 + 0.25));
        assertEquals("2015-03-05T00:00:00.250Z", TimeUtil.getDateFormatFromSeconds(DAY_064 + 0.25));
        // The digits-only tag also drops the fraction: 45015.7 s gives 12:30:15, not 12:30:16.
        assertEquals("2015064123015", TimeUtil.getSimpleTimeTagFromSeconds(DAY_064 + 45015.7));
        assertEquals("2015/064/12:30:15.250", TimeUtil.getTimeTagFromMiliSeconds(1425558615250L, false));
        // 1425558615250 ms is DAY_064 + 45015.25 s; true as the second argument gives 1995 in
        // place of 2015 and leaves the rest the same.
        assertEquals("1995/064/12:30:15.250", TimeUtil.getTimeTagFromMiliSeconds(1425558615250L, true));
        // getHours cuts to the start of the hour: 12:30:15.250 becomes 12:00, which is
        // 1425513600000 + 12 * 3600000 ms.
        assertEquals(1425556800000L, TimeUtil.getHours(1425558615250L));
    }

    @Test
    public void checksTimePatternsAndFullLengths()
    {
        // A tag cut off inside a field still matches the pattern; a dash separator or a fraction
        // does not.
        assertTrue(TimeUtil.isTimePattern("2015/064/12:3"));
        assertFalse(TimeUtil.isTimePattern("2015-064"));
        assertFalse(TimeUtil.isTimePattern("2015/064/12:30:15.250"));
        for (String full : new String[] {"2015", "2015/064", "2015/064/12", "2015/064/12:30", "2015/064/12:30:15"})
            assertTrue(TimeUtil.isFullLength(full), full);
        // isFullLength holds only when the last field has all its digits, so 2015/064/12:3 fails
        // here even though it matches the pattern above.
        for (String part : new String[] {"2015/0", "2015/064/1", "2015/064/12:3", "2015/064/12:30:1", "2015-064"})
            assertFalse(TimeUtil.isFullLength(part), part);
    }
}
