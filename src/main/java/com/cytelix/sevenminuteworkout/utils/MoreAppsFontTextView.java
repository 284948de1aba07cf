/*
 * A TextView that loads its typeface from an asset file named by the font_name XML attribute, and
 * clears any text shadow whenever its drawable state changes. The constructors that take
 * attributes read that attribute and pass it to the public setCustomFont. That method can also be
 * called directly with an asset path. The plain constructor leaves the default typeface.
 */
package com.cytelix.sevenminuteworkout.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cytelix.sevenminuteworkout.R;

public class MoreAppsFontTextView extends TextView {

    private static final String TAG = "TextView";

    public MoreAppsFontTextView(Context context) {
        super(context);
    }

    public MoreAppsFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public MoreAppsFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontView);
        String customFont = ta.getString(R.styleable.FontView_font_name);
        setCustomFont(context, customFont);
        // Recycled after the string is read, because the styled attributes must be handed back
        // once used.
        ta.recycle();
    }

    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            // Any failure while loading the asset, such as a missing file, is reported as false
            // and leaves the current typeface in place.
            return false;
        }

        setTypeface(tf);
        return true;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A zero radius with a transparent colour removes any shadow the new state might apply.
        setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);

    }
}
