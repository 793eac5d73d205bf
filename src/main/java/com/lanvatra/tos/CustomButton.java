package com.lanvatra.tos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The accept button of the terms screen.
 */
public class CustomButton extends Button {
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
