/*
 * Robolectric tests that open ErrorActivity through its intent extras. Each intent carries a
 * timeout message id and, optionally, an exception. The tests check the two text fields, that
 * Report rethrows the passed exception, that Close finishes the activity, and when Report is
 * hidden.
 */
package org.kc.and.ical.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.UnknownHostException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.and.ical.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

	/**
	 * The message id is always the timeout string; the exception extra is added only when it is
	 * not null, so open(null) covers the case of a missing exception.
	 */
	private static ErrorActivity open(Exception e) {
		Intent intent = new Intent().putExtra(ErrorActivity.EXTRA_ERRORID, R.string.connection_error_timeout);
		if (e != null)
			intent.putExtra(ErrorActivity.EXTRA_EXCEPTION, e);
		return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheErrorReportsAReportableExceptionAndCloses() {
		RuntimeException boom = new RuntimeException("boom");
		ErrorActivity screen = open(boom);
		assertEquals(screen.getString(R.string.connection_error_timeout),
				((TextView) screen.findViewById(R.id.txtErrorMessage)).getText().toString());
		assertEquals("boom", ((TextView) screen.findViewById(R.id.txtExceptionText)).getText().toString());
		// Report must throw a RuntimeException whose cause is the same exception object that was
		// passed in; if nothing is thrown, fail ends the test.
		try {
			screen.findViewById(R.id.btnReport).performClick();
			fail("report re-throws");
		} catch (RuntimeException reported) {
			assertSame(boom, reported.getCause());
		}
		screen.findViewById(R.id.btnClose).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void reportIsHiddenForAnUnreportableOrMissingException() {
		// An UnknownHostException counts as not reportable, as does no exception at all.
		assertEquals(View.GONE, open(new UnknownHostException("nowhere")).findViewById(R.id.btnReport).getVisibility());
		assertEquals(View.GONE, open(null).findViewById(R.id.btnReport).getVisibility());
	}
}
