/*
 * Checks CoordinateTransform against reference points: WGS-84 to GCJ-02 and back must match to
 * 1e-9 degrees, and points outside China must come back unchanged.
 */
package com.veldavio.icons;

import static org.junit.Assert.assertArrayEquals;

import com.veldavio.AppTestBase;
import org.junit.Test;

public class CoordinateTransformTest extends AppTestBase {
    /** {wgsLat, wgsLon, gcjLat, gcjLon}: the published eviltransform test points. */
    private static final double[][] REFERENCE = {
        {31.1774276, 121.5272106, 31.17530398364597, 121.531541859215},
        {22.543847, 113.912316, 22.540796131694766, 113.9171764808363},
        {39.911954, 116.377817, 39.91334545536069, 116.38404722455657},
    };

    @Test
    public void convertsPublishedPointsBothWays() {
        for (double[] p : REFERENCE) {
            // Both methods take longitude before latitude and return {longitude, latitude}, hence
            // the swapped indices into each row.
            assertArrayEquals(new double[] {p[3], p[2]}, CoordinateTransform.toGcj02(p[1], p[0]), 1e-9);
            assertArrayEquals(new double[] {p[1], p[0]}, CoordinateTransform.toWgs84(p[3], p[2]), 1e-9);
        }
    }

    @Test
    public void leavesPointsOutsideChinaUnchanged() {
        // A delta of 0 demands exact equality.
        assertArrayEquals(new double[] {2.35, 48.85}, CoordinateTransform.toGcj02(2.35, 48.85), 0);
        assertArrayEquals(new double[] {-74.0, 40.7}, CoordinateTransform.toWgs84(-74.0, 40.7), 0);
    }
}
