package com.lornevo.mx.video.mxlite.player;

import static org.junit.Assert.assertEquals;

import b.s.y;

import org.junit.Test;

import java.util.TimeZone;

public class TextsTest {

    @Test
    public void sizeTextUsesBinaryOrSiUnitsFromOneUnitUp() {
        assertEquals("1023 B", y.a(1023, false));
        assertEquals("1.5 KiB", y.a(1536, false));
        assertEquals("5.0 MiB", y.a(5 * 1024 * 1024, false));
        assertEquals("1.5 kB", y.a(1500, true));
    }

    @Test
    public void durationTextAddsHoursOnlyFromOneHour() {
        assertEquals("00:59", y.e("59999"));
        assertEquals("01:05", y.e("65000"));
        assertEquals("1:02:03", y.e("3723000"));
    }

    @Test
    public void dateTextShowsDayMonthYearAndTime() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("14 Nov 2023, 22:13", y.a(1_700_000_000_000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
