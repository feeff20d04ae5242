/*
 * Compares every public field of every nested class of R, found by reflection, with the id the
 * packaged resources give the same name and type.
 */
package org.kc.and.ical;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every resource that res/ defines has the id the committed R.java gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void packagedIdsMatchCommittedR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int packaged = res.getIdentifier(field.getName(), type.getSimpleName(), "org.kc.and.ical");
				// A name with no packaged resource of that type gives 0 and is skipped, so only
				// the total below notices a resource that fails to resolve.
				if (packaged != 0) {
					assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), packaged);
					checked++;
				}
			}
		}
		// The count pins how many resources matched, so adding or dropping one fails this test
		// until the number is updated.
		assertEquals(264, checked);
	}
}
