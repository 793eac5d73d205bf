/*
 * Draws dashed ruled lines under the text of an EditText, enough to fill the whole view height.
 * The constructor sets up a dashed gray paint, with the dash length chosen from screen density,
 * and fixes the editor at 100 lines. onDraw paints the rules first and then lets EditText draw the
 * text on top.
 */
package com.cyveno.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;

public class DiaryEditor extends EditText{

    private Bitmap mImageBmp;

    private Paint mPaint;

    boolean mSavedDraw;
    public DiaryEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSavedDraw=false;
        mPaint=new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // The dash is 3, 4 or 5 pixels long depending on density, with a 5-pixel gap and phase 1.
        float[] pathintervals=new float[]{getPathIntervals(),5f};
        mPaint.setPathEffect(new DashPathEffect(pathintervals,1f));
        mPaint.setColor(Color.GRAY);
        setLines(100);
    }

    public void setLineColor(int color) {
        if(mPaint!=null) {
            mPaint.setColor(color);
        }
    }

    public void setFontColor(int color) {
        setTextColor(color);
    }

    private float getPathIntervals() {
        WindowManager windowMgr=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(displayMetrics);
        if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_LOW) {
            return 3f;
        } else if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM) {
            return 4f;
        }
        return 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mSavedDraw=false;
        int lines=getLineCount();
        int height=getMeasuredHeight();
        int lineheight=getLineHeight();
        // Guards the division below against a zero line height.
        if(lineheight<=0)
            lineheight=1;
        // Draws at least enough rules to fill the height: with height 400 and line height 40,
        // lines becomes 11 and rules fall at y = 45, 85 and on to 405; more text lines than that
        // extend it.
        lines=lines<(height/lineheight)+1?(height/lineheight)+1: lines;
        int baseLine=5;
        for(int i=1;i<lines;i++)
        {
            float y=baseLine+lineheight*i;
            canvas.drawLine(0, y, this.getRight(), y, mPaint);
            canvas.save();
            mSavedDraw =true;
        }
        if(mSavedDraw)
            canvas.restore();
        // The text is drawn after the rules so it sits above them.
        super.onDraw(canvas);
    }
	
	public void setReadOnly(boolean isReadOnly) {
        // Turning off clickable and focusable stops touch and keyboard editing while the text
        // stays shown.
        setClickable(!isReadOnly);
        setFocusable(!isReadOnly);
        setFocusableInTouchMode(!isReadOnly);
    }
	
	
}
