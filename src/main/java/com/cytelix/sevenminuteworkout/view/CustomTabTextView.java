package com.cytelix.sevenminuteworkout.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cytelix.sevenminuteworkout.R;

/**
 * Text used as a tab's custom view. TabLayout passes the tab's selected state on to it; the
 * selected tab is written in Open Sans Condensed Bold, the others keep the typeface they were
 * inflated with.
 */
public class CustomTabTextView extends TextView {

    private Typeface defaultTypeface;
    private Typeface selectedTypeface;

    public CustomTabTextView(Context context) {
        super(context);
        defaultTypeface = getTypeface();
    }

    public CustomTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultTypeface = getTypeface();
    }

    public CustomTabTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultTypeface = getTypeface();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Loaded on first selection only.
            if (selectedTypeface == null) {
                selectedTypeface = ResourcesCompat.getFont(getContext(), R.font.open_sans_condensed_bold);
            }
            setTypeface(selectedTypeface);
        } else {
            setTypeface(defaultTypeface);
        }
    }
}
