/*
 * Checks AppUtils' text formatting: byte counts in binary or SI units, millisecond strings as
 * clock-style durations, and epoch milliseconds as a date and time in the default zone.
 */
package com.lornevo.mx.video.mxlite.player;

import static org.junit.Assert.assertEquals;

import com.lornevo.mx.video.mxlite.player.util.AppUtils;

import org.junit.Test;

import java.util.TimeZone;

public class TextsTest {

    @Test
    public void sizeTextUsesBinaryOrSiUnitsFromOneUnitUp() {
        assertEquals("1023 B", AppUtils.formatSize(1023, false));
        // 1536 / 1024 = 1.5, shown with one decimal place and the binary unit.
        assertEquals("1.5 KiB", AppUtils.formatSize(1536, false));
        assertEquals("5.0 MiB", AppUtils.formatSize(5 * 1024 * 1024, false));
        assertEquals("1.5 kB", AppUtils.formatSize(1500, true));
    }

    @Test
    public void durationTextAddsHoursOnlyFromOneHour() {
        // 59999 ms must read 00:59, so leftover milliseconds are dropped, not rounded up.
        assertEquals("00:59", AppUtils.formatDuration("59999"));
        assertEquals("01:05", AppUtils.formatDuration("65000"));
        assertEquals("1:02:03", AppUtils.formatDuration("3723000"));
    }

    @Test
    public void dateTextShowsDayMonthYearAndTime() {
        TimeZone zone = TimeZone.getDefault();
        // UTC gives the fixed instant the same text on any machine; the finally block restores the
        // default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("14 Nov 2023, 22:13", AppUtils.formatDate(1_700_000_000_000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
