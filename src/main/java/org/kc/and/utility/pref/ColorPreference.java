/*
 * Shows a color swatch beside a preference and lets the user pick a new color in a ColorsDialog.
 * The chosen color lives in the color field. onBindView finds the swatch view and paints it
 * through updateColorPreview. The dialog callback writes the field back, repaints and notifies
 * listeners. Before the first bind there is no swatch view, so color changes only update the field
 * until the view exists.
 */
package org.kc.and.utility.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.kc.and.ical.R;
import org.kc.and.ical.ui.dialogs.ColorsDialog;

public class ColorPreference extends Preference {
    /**
     * White also serves as the unset color: createBackground draws it as an empty box, so an
     * explicit pick of white looks the same as the default.
     */
    private static final int DEFAULT_COLOR = Color.WHITE;

    private int color = DEFAULT_COLOR;
    private ImageView image = null;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must contain a view with id color, which onBindView looks up.
        setWidgetLayoutResource(R.layout.preference_color);
    }

    public void setColor(int color) {
        this.color = color;
        // Before the first bind image is null, so only the field changes and onBindView paints it
        // later.
        updateColorPreview();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Falls back to white when the XML attribute is absent.
        return ta.getInt(index, Color.WHITE);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        color = DEFAULT_COLOR;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Cached so later setColor calls can repaint without waiting for another bind.
        image = (ImageView) view.findViewById(R.id.color);
        updateColorPreview();
    }

    @Override
    public void onClick() {
        // The current color is passed as the dialog's starting choice.
        ColorsDialog cd = new ColorsDialog(getContext(),
                new ColorsDialog.OnColorChangedListener() {
                    @Override
                    public void colorChanged(int c) {
                        color = c;
                        updateColorPreview();
                        // The field is already updated here, so the listener's return value cannot
                        // undo the pick.
                        callChangeListener(c);
                        notifyChanged();
                    }
                }, color);
        cd.show();
    }

    private Drawable createBackground() {
        // the default color is previewed as an empty (transparent) box
        int fillColor = color == DEFAULT_COLOR ? Color.TRANSPARENT : color;

        GradientDrawable gd = new GradientDrawable();
        // A 2-pixel white border keeps the swatch visible even when its fill is transparent.
        gd.setStroke(2, Color.WHITE);
        gd.setColor(fillColor);
        return gd;
    }

    @SuppressWarnings("deprecation")
    public void updateColorPreview() {
        if (image != null) {
            image.setBackgroundDrawable(createBackground());
        }
    }
}
