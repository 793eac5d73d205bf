/*
 * A RadioButton whose typeface is loaded from an asset file named by the custom typeface XML
 * attribute.
 */
package com.cyveno.diary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TypefacedTextView extends RadioButton {

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);

        // The typeface attribute's value is used as an asset path.
        String font = ta.getString(R.styleable.TypefacedTextView_typeface);

        // Recycled right after reading, since the font path string no longer needs the array.
        ta.recycle();

        // Without the attribute the button keeps its default typeface.
        if (font != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
            setTypeface(tf);
        }
    }
}
