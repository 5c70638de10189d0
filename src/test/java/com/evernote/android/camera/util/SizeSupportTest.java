/*
 * Checks that a size survives toString and parseSize and that non-numeric text is refused. It also
 * checks how the resolution, area and sensor filters choose among camera sizes.
 */
package com.evernote.android.camera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Size parsing and the size filters that choose camera picture and preview sizes. */
public class SizeSupportTest {

    @Test
    public void toStringParsesBack() {
        SizeSupport size = new SizeSupport(1920, 1080);
        assertEquals(size, SizeSupport.parseSize(size.toString()));
    }

    @Test(expected = NumberFormatException.class)
    public void parseSizeRejectsText() {
        SizeSupport.parseSize("large");
    }

    @Test
    public void resolutionAndAreaFiltersKeepSizesWithinBounds() {
        List<SizeSupport> sizes = Arrays.asList(new SizeSupport(640, 480), new SizeSupport(1920, 1080), new SizeSupport(4000, 3000));
        // Both bounds are inclusive. 1920 x 1080 meets the upper limits and is kept, while 4000 x
        // 3000 is wider than 1920 and is dropped.
        assertEquals(Arrays.asList(new SizeSupport(640, 480), new SizeSupport(1920, 1080)),
                new SizeFilter.ResolutionFilter(0, 1920, 0, 1080).filter(sizes));
        // The areas are 307,200, 2,073,600 and 12,000,000. Only the last lies between 2,500,000
        // and 12,000,000, with the upper bound included.
        assertEquals(Arrays.asList(new SizeSupport(4000, 3000)),
                new SizeFilter.AreaFilter(2500000, 12000000).filter(sizes));
    }

    @Test
    public void sensorFilterKeepsSensorAspectRatioButNeverEmpties() {
        List<SizeSupport> sizes = Arrays.asList(new SizeSupport(1600, 1200), new SizeSupport(1920, 1080));
        SizeFilter.SensorFilter filter = new SizeFilter.SensorFilter(new SizeSupport(4000, 3000));
        // The 4000 x 3000 sensor has a 4:3 ratio, which 1600 x 1200 shares and 1920 x 1080 does
        // not. When no size matches, the filter still returns one size rather than an empty list.
        assertEquals(Arrays.asList(new SizeSupport(1600, 1200)), filter.filter(sizes));
        assertEquals(1, filter.filter(Arrays.asList(new SizeSupport(1920, 1080))).size());
    }

    @Test
    public void sortsByArea() {
        // Ordering compares areas: 307,200 against 3,145,728.
        assertTrue(new SizeSupport(640, 480).compareTo(new SizeSupport(2048, 1536)) < 0);
    }
}
