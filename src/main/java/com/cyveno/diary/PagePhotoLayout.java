/*
 * Wraps a diary page's photo attachment area and adds a small options panel with view, replace and
 * delete actions. Tapping the attachment holder toggles the panel. Each action notifies the
 * registered OnPhotoTapListener, if there is one, and then hides the panel. Callers can also
 * remove the topmost attachment and check whether any attachment is present.
 */
package com.cyveno.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PagePhotoLayout extends RelativeLayout implements View.OnClickListener {

    public interface OnPhotoTapListener {
        void onPhotoView();

        void onPhotoReplace();

        void onPhotoDelete();
    }

    private OnPhotoTapListener mListener;

    public void setOnTapListener(OnPhotoTapListener listener) {
        mListener = listener;
    }

    public PagePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views can be found only after inflation, so the holder's tap handler is attached
        // here.
        findViewById(R.id.diary_page_attachment_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageOptions();
            }
        });

        super.onFinishInflate();
    }

    /**
     * Removes the child added last, which is the one drawn on top; the call does nothing when the
     * holder is empty.
     */
    public void clearTopItem() {
        RelativeLayout attachmentHolder = findViewById(R.id.diary_page_attachment_holder);
        if (attachmentHolder.getChildCount() > 0) {
            attachmentHolder.removeViewAt(attachmentHolder.getChildCount() - 1);
        }
    }

    public boolean hasAttachments() {
        return ((RelativeLayout)findViewById(R.id.diary_page_attachment_holder)).getChildCount() != 0;
    }

    private void showImageOptions() {
        RelativeLayout layout = findViewById(R.id.diary_photo_options);

        // The panel gets this listener too, but its id matches none of the branches in onClick, so
        // tapping the panel itself does nothing.
        layout.setOnClickListener(this);
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            // The action listeners are set again each time the panel opens; setting the same
            // listener again has no further effect.
            findViewById(R.id.diary_replace_photo).setOnClickListener(this);
            findViewById(R.id.diary_view_photo).setOnClickListener(this);
            findViewById(R.id.diary_delete_photo).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch hides the panel even when no listener is registered.
        if (id == R.id.diary_view_photo) {

                if (mListener != null)
                    mListener.onPhotoView();

                hidePhotoOptions();
        } else if (id == R.id.diary_delete_photo) {
                if (mListener != null)
                    mListener.onPhotoDelete();

                hidePhotoOptions();
        } else if (id == R.id.diary_replace_photo) {
                if (mListener != null)
                    mListener.onPhotoReplace();

                hidePhotoOptions();
        }
    }

    private void hidePhotoOptions() {
        RelativeLayout layout = findViewById(R.id.diary_photo_options);
        layout.setVisibility(View.GONE);
    }
}
