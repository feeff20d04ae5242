/*
 * When AndroidInfo.eqOrGt30() is true, switches the view to software layer rendering.
 */
package org.kc.and.utility;

import android.view.View;

import org.kc.and.ical.AndroidInfo;

public class HWFix {
	
	public static void fix(View v) {
		if(AndroidInfo.eqOrGt30())
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

}
