/*
 * Shows a read-only information row whose text is the preference summary and which can be hidden
 * and shown again. The hidden flag records each request, so a hide made before the row is bound is
 * applied when onBindView runs. onBindView caches the layout and summary views that hide and show
 * toggle. Clicks go to an optional listener.
 */
package org.kc.and.utility.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.kc.and.ical.R;

public class InformationPreference extends Preference {
    private boolean hidden = false;
    private View parent;
    private TextView textView;

    private View.OnClickListener listener = null;

    public InformationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_information);
    }

    private void setOnClickListener(View.OnClickListener l) {
        listener = l;
    }

    public void hide() {
        // Before binding, parent is null and only the flag is recorded. The summary view is
        // assumed to exist whenever the layout view does.
        if (parent != null) {
            textView.setVisibility(View.GONE);
            textView.invalidate();
            parent.setVisibility(View.GONE);
            parent.invalidate();
        }

        hidden = true;
    }

    public void show() {
        if (parent != null) {
            textView.setVisibility(View.VISIBLE);
            textView.invalidate();
            parent.setVisibility(View.VISIBLE);
            parent.invalidate();
        }

        hidden = false;
    }

    public void setText(String text) {
        // The text is kept as the summary, so it survives rebinding; onBindView copies it into the
        // text view.
        setSummary(text);
    }

    @Override
    public void onClick() {
        if (listener != null) {
            // The parent layout is passed as the clicked view; it is null before the first bind.
            listener.onClick(parent);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        parent = view.findViewById(R.id.layout);
        textView = (TextView) view.findViewById(R.id.summary);
        if (textView != null) {
            textView.setText(getSummary());
        }

        // Reapplies a hide requested earlier, including one made before any view existed.
        if (hidden)
            hide();
    }
}
