/*
 * Shows a dialog with a grid of sixteen fixed colour swatches, drawn by an inner view, and hands
 * the tapped colour to the listener. onCreate installs the palette view as the content. The view
 * sizes itself from a density-scaled cell and draws each swatch inset by a gap, with a thick black
 * frame around any swatch equal to the initial colour. On finger-up it maps the touch to a cell
 * index and calls pick, which reports once and dismisses.
 */
package com.cyveno.diary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user pick the pen colour from a palette of swatches that it draws itself, so it needs
 * no resources. The swatch of the initial colour is ringed. A tap on a swatch reports its colour
 * once through the listener and closes the dialog; closing it otherwise reports nothing.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Row-major order: index i sits in column i % COLUMNS and row i / COLUMNS, so these sixteen
     * entries fill four full rows.
     */
    private static final int[] COLORS = {
            Color.BLACK, 0xFF757575, Color.WHITE, 0xFF795548,
            Color.RED, 0xFFFF9800, 0xFFFFEB3B, 0xFF8BC34A,
            0xFF2E7D32, 0xFF009688, 0xFF00BCD4, 0xFF1E88E5,
            0xFF3949AB, 0xFF8E24AA, 0xFFE91E63, Color.MAGENTA
    };
    private static final int COLUMNS = 4;
    private static final int SWATCH_DP = 56;

    private final OnColorChangedListener mListener;
    private final int mInitialColor;
    /**
     * Set by the first pick and never cleared, so a second tap before the dismissal takes effect
     * reports nothing.
     */
    private boolean mReported;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a colour");
        setContentView(new PaletteView(getContext()));
    }

    private void pick(int color) {
        if (mReported) {
            return;
        }
        mReported = true;
        mListener.colorChanged(color);
        dismiss();
    }

    /** The swatches in rows of COLUMNS; a tap picks the swatch under the finger. */
    private class PaletteView extends View {
        private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mEdge = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Cell side in pixels, rounded half up: 56 dp at density 2.0 gives 112 + 0.5, truncated to
         * 112.
         */
        private final int mCell;

        PaletteView(Context context) {
            super(context);
            mCell = (int) (SWATCH_DP * getResources().getDisplayMetrics().density + 0.5f);
            mEdge.setStyle(Paint.Style.STROKE);
            mEdge.setColor(Color.GRAY);
        }

        private int rows() {
            // Ceiling division: 16 colours in 4 columns gives (16 + 3) / 4 = 4 rows, and a 17th
            // colour would add a fifth, partly empty row.
            return (COLORS.length + COLUMNS - 1) / COLUMNS;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measure specs are ignored, and the view always asks for exactly the grid's size.
            setMeasuredDimension(mCell * COLUMNS, mCell * rows());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each swatch is inset by an eighth of the cell on every side, so a 112 px cell has a
            // 14 px gap and an 84 px square.
            float gap = mCell / 8f;
            for (int i = 0; i < COLORS.length; i++) {
                float left = (i % COLUMNS) * mCell + gap;
                float top = (i / COLUMNS) * mCell + gap;
                float right = left + mCell - 2 * gap;
                float bottom = top + mCell - 2 * gap;
                mFill.setColor(COLORS[i]);
                canvas.drawRect(left, top, right, bottom, mFill);
                // Exact int comparison, so an initial colour that is not in the palette rings no
                // swatch.
                boolean current = COLORS[i] == mInitialColor;
                mEdge.setStrokeWidth(current ? gap / 1.5f : 1);
                mEdge.setColor(current ? Color.BLACK : Color.GRAY);
                // The ring sits half a gap outside the swatch with a stroke of gap / 1.5; a 14 px
                // gap puts it 7 px out and about 9.3 px wide. Other swatches get a 1 px grey edge
                // on their own bounds.
                float out = current ? gap / 2 : 0;
                canvas.drawRect(left - out, top - out, right + out, bottom + out, mEdge);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP picks, so a drag that ends on a swatch picks that swatch. Returning
            // true for every event keeps the rest of the gesture coming to this view.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int column = (int) (event.getX() / mCell);
                int row = (int) (event.getY() / mCell);
                int index = row * COLUMNS + column;
                // Drops touches past the right or bottom edge, and the empty cells of a partial
                // last row.
                if (column >= 0 && column < COLUMNS && row >= 0 && index < COLORS.length) {
                    pick(COLORS[index]);
                }
            }
            return true;
        }
    }
}
