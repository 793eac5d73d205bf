/*
 * Implements a finger-drawing view that keeps the picture in an offscreen ARGB bitmap and paints
 * that bitmap, plus the stroke in progress, on each draw. onFinishInflate builds the paints.
 * onSizeChanged then creates a bitmap at the view's size, or loads it from the file named in
 * DiaryCanvasActivity.mPreviousDrawingFile, so that static must be set before layout. Touch events
 * build a smoothed pencil path and a raw erase path, and on lift the active path is committed to
 * the bitmap through mCanvas. saveDrawing writes the bitmap out as a PNG, and the mode and color
 * setters switch between a colored pencil and a CLEAR-mode eraser.
 */
package com.cyveno.diary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DiaryCanvas extends View {

    private Paint mPaint;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    private float mX, mY, moveX, moveY;
    /**
     * Minimum movement in pixels, on either axis, before touch_move adds a curve segment to the
     * pencil path.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * mPath is the smoothed pencil stroke being drawn; mErasePath follows every raw touch point
     * for the eraser.
     */
    private Path mPath,mErasePath;
    private Paint mBitmapPaint;
    /**
     * Backing bitmap that holds all committed strokes; mCanvas draws into it and must be recreated
     * whenever the bitmap is replaced.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    ArrayList<Path> mTempPath=new ArrayList<Path>();
    /**
     * Set by onEraserSelected and onPencilSelected; decides which path onDraw and touch_up use.
     */
    private boolean mIsEraseMode;
    private Paint mErasePaint;
    /**
     * Remembered pencil color, restored by onPencilSelected when leaving the eraser.
     */
    private int mPencilColor=Color.RED;
    private static final float MINP = 0.25f;
    private static final float MAXP = 0.75f;

    String mStorageFolder;

    public DiaryCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same folder that saveDrawing writes into and that getMutableBitmap uses for its temp
        // file.
        mStorageFolder = context.getFilesDir().getAbsolutePath() + "/attachments";
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The paints are built after inflation; onDraw, the touch handlers and the color setters
        // use them without null checks, except getColor.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);

        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                                       0.4f, 6, 3.5f);

        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        mPath=new Path();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mErasePath=new Path();
        mErasePaint=new Paint();
        mErasePaint.setAntiAlias(true);
        mErasePaint.setDither(true);
        mErasePaint.setXfermode(null);
        mErasePaint.setAlpha(0xFF);
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        // The erase stroke is wider than the 3-pixel pencil, and CLEAR mode makes its pixels
        // transparent in the bitmap instead of painting a color.
        mErasePaint.setStrokeWidth(16);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first nonzero size creates the bitmap; later size changes keep the existing
        // bitmap and its drawing.
        if(w>0 && h>0)
            if(mBitmap==null) {
                if(TextUtils.isEmpty(DiaryCanvasActivity.mPreviousDrawingFile)) {
                    mBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                    if(!mBitmap.isMutable()) {
                        mBitmap= getMutableBitmap(mBitmap);
                    }
                } else {
                    if(new File(DiaryCanvasActivity.mPreviousDrawingFile).exists()) {
                        Bitmap bmp=BitmapFactory.decodeFile(DiaryCanvasActivity.mPreviousDrawingFile);
                        if(bmp!=null) {
                            // A saved drawing is stretched to the current view size, so a file
                            // saved at another size is rescaled rather than cropped.
                            mBitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
                            if(!mBitmap.isMutable()) {
                                mBitmap= getMutableBitmap(mBitmap);
                            }
                        } else {
                            // A file that cannot be decoded also gives a blank canvas.
                            mBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                        }
                    } else {
                        mBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                    }
                }
                // A bitmap that could not be made mutable gets no canvas.
                if(mBitmap!=null && !mBitmap.isRecycled() && mBitmap.isMutable())
                    mCanvas = new Canvas(mBitmap);
            }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has produced a usable bitmap.
        if(mBitmap==null || mBitmap.isRecycled()) return;
        canvas.drawColor(0xF7F7F7AA);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        // In erase mode the erase path is drawn straight into the bitmap on every frame, so
        // cleared pixels show while the finger moves; the pencil stroke is only drawn on screen
        // until touch_up commits it.
        if(mIsEraseMode)
            mCanvas.drawPath(mErasePath, mErasePaint);
        else
            canvas.drawPath(mPath, mPaint);
    }

    /**
     * Starts both paths at the touch point; the erase path is a fresh Path each time, while the
     * pencil path is reset and reused.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        mErasePath=new Path();
        mErasePath.moveTo(x,y);
    }

    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        moveX=x;
        moveY=y;
        // Small moves are skipped for the pencil: with mX=10, a move to x=13 gives dx=3 and adds
        // nothing, while a move to x=16 gives dx=6 and adds a quadratic curve through control
        // point 10 ending at the midpoint 13, after which mX becomes 16.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;

        }
        // The erase path takes every point, without the tolerance check.
        mErasePath.lineTo(x,y);
    }

    private void touch_up() {
        // Ends the pencil stroke at the last accepted point, because quadTo only reached
        // midpoints.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        if(mIsEraseMode)
            mCanvas.drawPath(mErasePath, mErasePaint);
        else
            mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
        mErasePath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true for every event keeps this view receiving the move and up events of a
        // gesture after its down event.
        return true;
    }

    public int getColor() {
        if(mPaint!=null)
            return mPaint.getColor();
        // Before onFinishInflate has run, 0 is reported as the color.
        return 0;
    }

    public void clear() {
        // Replaces the bitmap with a blank one at the current view size; the canvas is rebuilt
        // because the old one still targets the recycled bitmap.
        mBitmap.recycle();
        mBitmap=null;
        mBitmap= Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        invalidate();
    }

    public void onColorChanged(int color) {
        mPaint.setColor(color);
        // The color is also kept in mPencilColor so that switching from eraser back to pencil
        // restores it.
        mPencilColor=color;
    }

    public void onEraserSelected() {
        mIsEraseMode=true;
    }

    public void onPencilSelected() {
        mIsEraseMode=false;
        // SRC mode makes the pencil write its color over the pixels below instead of blending with
        // them.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaint.setColor(mPencilColor);
    }

    /**
     * Save this drawing to storage
     * @return the path of the saved file, or null if saving failed
     */
    public String saveDrawing() {

        String saveFile;
        // An existing drawing is overwritten at its own path; a new one gets a name from the
        // current time in milliseconds under mStorageFolder.
        if(TextUtils.isEmpty(DiaryCanvasActivity.mPreviousDrawingFile)) {
            saveFile=mStorageFolder+"/"+getRandomName()+".png";
        } else
            saveFile=DiaryCanvasActivity.mPreviousDrawingFile;

        File file=new File(saveFile);
        Utils.log("Diary canvas : "+file.getAbsolutePath()+" storage : "+mStorageFolder+" Previous file : "+DiaryCanvasActivity.mPreviousDrawingFile);
        // Creates the attachments folder if needed; mkdir makes only that last level.
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }

        // Try-with-resources closes the stream both on the return and when an exception leads to
        // the null below.
        try (OutputStream fOut=new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
            fOut.flush();
            return saveFile;
        } catch (FileNotFoundException e) {
            Utils.log("Diary canvas 1 : "+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Utils.log("Diary canvas 2 : "+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private String getRandomName(){
        return System.currentTimeMillis()+"";
    }

    /**
     * Copies old's pixels into a new bitmap of the same size and config by way of a memory-mapped
     * temp file, recycling old along the way; if the file cannot be opened or mapped, old is
     * returned unchanged.
     */
    public Bitmap getMutableBitmap(Bitmap old) {

        Bitmap mutable = old;
        File file = new File(mStorageFolder+File.separator+"temp.tmp");
        // copy the pixels through a memory-mapped temp file into a new mutable bitmap
        try (RandomAccessFile rAccFile = new RandomAccessFile(file, "rw")) {
            int w = old.getWidth();
            int h = old.getHeight();
            Bitmap.Config type = old.getConfig();

            FileChannel ch = rAccFile.getChannel();
            MappedByteBuffer buf = ch.map(FileChannel.MapMode.READ_WRITE, 0,
                    old.getRowBytes() * h);
            old.copyPixelsToBuffer(buf);
            // The original is recycled as soon as its pixels are in the buffer, so only the buffer
            // holds them while the new bitmap is allocated.
            old.recycle();
            System.gc();

            mutable = Bitmap.createBitmap(w, h, type);
            // Rewinds the buffer, which copyPixelsToBuffer advanced, so the copy back starts at
            // the first pixel.
            buf.position(0);

            mutable.copyPixelsFromBuffer(buf);

            ch.close();
            return mutable;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The temp file is deleted whether the copy succeeded or not.
            file.delete();
        }

        return mutable;
    }
}
