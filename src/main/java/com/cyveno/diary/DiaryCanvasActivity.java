/*
 * Hosts DiaryCanvas and passes it the drawing to edit through the static mPreviousDrawingFile,
 * which init sets from the prvs_drawing_file extra. Toolbar clicks all go through onClick. The
 * radio group switches between pencil and eraser, and the color wheel opens ColorPickerDialog,
 * whose colorChanged callback forwards the color to the canvas. Clear and delete each ask for
 * confirmation first. Done saves the canvas and returns the saved path, delete removes the old
 * file and returns with isDelete set, and cancel just finishes.
 */
package com.cyveno.diary;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

/**
 * Hosts the drawing canvas. It returns RESULT_FIRST_USER with the extras drawing_file and isDelete.
 */
public class DiaryCanvasActivity extends BaseActivity implements ColorPickerDialog.OnColorChangedListener,
        View.OnClickListener{

    DiaryCanvas mCanvas;
    Dialog mDialog;

    /**
     * Set only by saveDrawing, so it stays null unless the done button saved successfully.
     */
    private String mCurrentDrawingFile=null;
    private boolean mIsDelete=false;
    /**
     * Static so that DiaryCanvas can read it while the layout inflates; an empty string means a
     * new drawing, and TextUtils.isEmpty treats the null set by delete the same way.
     */
    public static String mPreviousDrawingFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Below API 26 the screen is locked to portrait before super.onCreate runs.
        if(Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        init();
        setAdHolder((ViewGroup) findViewById(R.id.canvas_diary_ad_layout));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        // The extra is a bare file name, resolved under the app's attachments folder, the same
        // folder DiaryCanvas saves into.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("prvs_drawing_file")))
            mPreviousDrawingFile=getFilesDir().getAbsolutePath()+"/attachments/"+getIntent().getStringExtra("prvs_drawing_file");
        else
            mPreviousDrawingFile="";
        // Inflated only after mPreviousDrawingFile is set, since the canvas reads it.
        setContentView(R.layout.diary_canvas_layout);
        mCanvas=(DiaryCanvas) findViewById(R.id.diary_canvas_view);

        ((RadioGroup)findViewById(R.id.paint_edit_ctrl_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other checked id in the group is ignored.
                switch (checkedId) {
                    case R.id.radio_erasor:
                        mCanvas.onEraserSelected();
                        break;
                    case R.id.radio_pencil:
                        mCanvas.onPencilSelected();
                        break;
                }
            }
        });
        findViewById(R.id.color_wheel).setOnClickListener(this);
        findViewById(R.id.paint_done).setOnClickListener(this);
        findViewById(R.id.paint_cancel).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
    }


    @Override
    public void colorChanged(int color) {
        mCanvas.onColorChanged(color);

    }

    @Override
    public void onClick(View v) {
        Intent returnIntent=null;
        switch(v.getId()) {
            case R.id.color_wheel:
                // The picker opens with the canvas's current color and reports back through
                // colorChanged.
                new ColorPickerDialog(this,this,mCanvas.getColor()).show();
                break;
            case R.id.paint_done:
                saveDrawing();
                // The launching intent is reused as the result; drawing_file is null when the save
                // failed.
                returnIntent= getIntent();
                returnIntent.putExtra("drawing_file", mCurrentDrawingFile);
                returnIntent.putExtra("isDelete", mIsDelete);
                setResult(RESULT_FIRST_USER, returnIntent);
                finish();
                break;
            case R.id.paint_cancel:
                // Finishing without setResult leaves the caller with the default canceled result.
                finish();
                break;
            case R.id.clear:
                clearDrawing();
                break;
            case R.id.delete:
                deleteDrawing();
                break;
        }
    }

    private void deleteDrawing() {
        MaterialAlertDialogBuilder alert=new MaterialAlertDialogBuilder(this);
        alert.setTitle("Delete");
        alert.setMessage("This will remove your drawing permanantly!");
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // mCurrentDrawingFile is still null here, because only the done path calls
                // saveDrawing, so the result carries no file and isDelete is true.
                mIsDelete=true;
                if(!TextUtils.isEmpty(mPreviousDrawingFile)) {
                    File delFile = new File(mPreviousDrawingFile);
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                    mPreviousDrawingFile=null;
                }
                Intent returnIntent = getIntent();
                returnIntent.putExtra("drawing_file", mCurrentDrawingFile);
                returnIntent.putExtra("isDelete", mIsDelete);
                setResult(RESULT_FIRST_USER, returnIntent);
                finish();
            }
        });

        alert.show();
    }

    private void clearDrawing() {
        MaterialAlertDialogBuilder alert=new MaterialAlertDialogBuilder(this);
        alert.setTitle("Clear");
        alert.setMessage("Are you sure you want clear the drawing?");
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the bitmap is blanked; the file in storage is untouched until done saves
                // over it.
                mCanvas.clear();
            }
        });

        alert.show();
    }


    private void saveDrawing() {
        mCurrentDrawingFile=mCanvas.saveDrawing();
    }

    @Override
    public void finish() {
        Utils.log("finish...");
        super.finish();
    }
}
