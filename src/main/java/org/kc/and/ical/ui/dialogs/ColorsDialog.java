/*
 * Builds a dialog with a single horizontal row of fixed colour swatches. Tapping a swatch passes
 * its colour to the listener and then dismisses the dialog. The colour passed in only decides
 * which swatch is drawn taller.
 */
package org.kc.and.ical.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.kc.and.ical.R;

/**
 * Offers a row of colours; a tap reports the colour and closes the dialog.
 */
public class ColorsDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { 0xffcc0000, 0xffff8800, 0xffffcc00, 0xff669900,
			0xff00aaaa, 0xff3366cc, 0xff9933cc, 0xff666666 };

	public ColorsDialog(Context context, final OnColorChangedListener listener, int color) {
		super(context);
		setTitle(R.string.pick_a_color);
		LinearLayout row = new LinearLayout(context);
		// 48 dp converted to pixels: on a screen of density 2 each swatch is 96 px square, and the
		// current one is 96 by 144 px.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		for (final int c : COLORS) {
			View swatch = new View(context);
			swatch.setBackgroundColor(c);
			// the current colour stands out by its height
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, c == color ? size * 3 / 2 : size);
			// The margins are raw pixels and are not scaled by density.
			params.setMargins(4, 4, 4, 4);
			row.addView(swatch, params);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.colorChanged(c);
					dismiss();
				}
			});
		}
		setContentView(row);
	}
}
