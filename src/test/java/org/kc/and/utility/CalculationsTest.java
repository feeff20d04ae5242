/*
 * Checks that Calculations.intersection returns the factors a and b at which the lines p + a·u and
 * q + b·v meet, rather than the meeting point itself.
 */
package org.kc.and.utility;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculationsTest {

	@Test
	public void linesMeetWhereBothFactorsPoint() {
		// (0,0) + a*(1,1) meets (2,0) + b*(-1,1) at (1,1): a = 1, b = 1
		Pair<Double, Double> f = Calculations.intersection(new Vector2D(0, 0), new Vector2D(1, 1),
				new Vector2D(2, 0), new Vector2D(-1, 1));
		assertEquals(1.0, f.first, 1e-9);
		assertEquals(1.0, f.second, 1e-9);

		// an axis-parallel line: (0,1) + a*(1,0) meets (3,0) + b*(0,2) at (3,1)
		f = Calculations.intersection(new Vector2D(0, 1), new Vector2D(1, 0), new Vector2D(3, 0),
				new Vector2D(0, 2));
		// Traced: (0,1) + 3·(1,0) = (3,1), and (3,0) + 0.5·(0,2) = (3,1), so a = 3 and b = 0.5.
		assertEquals(3.0, f.first, 1e-9);
		assertEquals(0.5, f.second, 1e-9);
	}
}
