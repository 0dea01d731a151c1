package com.evlazo.note.ink.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Great-circle distances in kilometres. */
public class GeoBeanTest {

    @Test
    public void distanceIsInKilometresWithItsFraction() {
        // one degree of longitude on the equator, then a thousandth of one
        assertEquals(111.3195, GeoBean.GetDistance(0, 0, 0, 1), 0.0001);
        assertEquals(0.1113, GeoBean.GetDistance(new GeoBean(0, 0), new GeoBean(0, 0.001)), 0.0001);
    }
}
