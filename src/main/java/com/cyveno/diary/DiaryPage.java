/*
 * Implements one diary page view. After inflation it looks up its editor, photo layout and
 * attachment indicator, and it reports typing in the focused editor to a registered
 * DiaryPageEditListener. Callers fill the page through setters for the date labels, text, font and
 * calendar. They build its attachment list with setAttachment, then call reloadAttachmentView to
 * stack thumbnails in the attachment holder. A tap from the photo layout opens a full-width dialog
 * gallery over the same mAttachments list, where a tap views an entry and a long press offers to
 * delete it; every path that reaches the listener first checks that it is set.
 */
package com.cyveno.diary;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Registered with the photo layout in onFinishInflate as its tap listener, so the overridden
 * onPhotoView, onPhotoReplace and onPhotoDelete run when that layout reports taps.
 */
public class DiaryPage extends RelativeLayout implements PagePhotoLayout.OnPhotoTapListener
{
    /**
     * Raw attachment string set by setAttachmentData and handed back unchanged by getAttachment;
     * nothing in this class parses it or links it to mAttachments.
     */
    private String mAttachmentData;
    /**
     * Ordered list that both the page thumbnails and the dialog gallery read. Gallery positions
     * index it directly, and removeTopmostAttachment drops its last entry, the one setAttachment
     * appended most recently.
     */
    public ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();

    /**
     * Shared source for the per-thumbnail margins in addToAttachmentHolder, so the offsets usually
     * change each time the holder is rebuilt.
     */
    Random mRandom = new Random();

    /**
     * One entry of mAttachments: mUrl is an absolute file path, and mMimeType comes from
     * DiaryActivity.getMimeType and picks the gallery item layout. setAttachment never fills
     * mThumbnail, so a new entry shows no page thumbnail until a bitmap is assigned to that public
     * field.
     */
    public class Attachment
    {
        public String mUrl;
        String mMimeType;
        public Bitmap mThumbnail;
    }

    /**
     * Callbacks a page sends to its owner. The one-argument onPhotoDelete comes from the photo
     * layout's delete tap, while the overload with a URL comes from the gallery's delete menu
     * after the entry has already left mAttachments.
     */
    public interface DiaryPageEditListener
    {
        void onPageEdited(DiaryPage page);

        void onPhotoReplace(DiaryPage diaryPage);

        void onPhotoDelete(DiaryPage diaryPage);

        void onPhotoDelete(DiaryPage diaryPage, String attachmentUrl);

        void onPhotoView(DiaryPage diaryPage, String attachmentUrl);
    }

    /**
     * Set through setPageEditListener and may stay null; while it is null, edits, views and
     * deletes are not reported and gallery deletion does nothing.
     */
    private DiaryPageEditListener mPageEditListener;
    /************************************************************************************************************
     * CONSTRUCTORS
     ************************************************************************************************************/
    public DiaryPage(Context context)
    {
        super(context);
    }

    public DiaryPage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPageEditListener(DiaryPageEditListener listener)
    {
        mPageEditListener = listener;
    }

    public  View mAccountWarning;

    /**
     * Looks up child views once inflation has finished, since they don't exist before this point.
     * The layout must contain the photo layout, because its tap listener is set without a null
     * check.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mEditor = findViewById(R.id.diary_editor);
        // Must follow the mEditor lookup, as setTextWatcher adds nothing while mEditor is still
        // null.
        setTextWatcher();
        mAttachIndicator = findViewById(R.id.attachment_indicator);
        mPhotoLyaout = findViewById(R.id.diary_page_photo_layout);
        mAccountWarning = findViewById(R.id.account_warning);

        mPhotoLyaout.setOnTapListener(this);
    }


    private void setTextWatcher()
    {
        if (mEditor != null) {
            mEditor.addTextChangedListener
                    (new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The focus check keeps programmatic text changes, such as
                            // setPageContent filling an unfocused editor, from being reported as
                            // user edits.
                            if (mPageEditListener != null && mEditor.hasFocus()) {
                                mPageEditListener.onPageEdited(DiaryPage.this);
                            }
                        }
                    });
        }
    }

    /************************************************************************************************************
     * METHODS TO MANIPULATE CONTENT VIEW OF THE PAGE
     ************************************************************************************************************/
    public DiaryEditor getEditor()
    {
        return mEditor;
    }

    /**
     * Returns pixels from getTextSize, or 0 without an editor. setEditorFontSize takes pixels too.
     */
    public float getEditorFontSize()
    {
        if (mEditor != null) {
            return  mEditor.getTextSize();
        }

        return 0;
    }

    /**
     * Treats size as pixels so a value read from getEditorFontSize round-trips unchanged; the
     * default SP unit of setTextSize would scale it again by the display density.
     */
    public void setEditorFontSize(float size)
    {
        if (mEditor != null) {
            mEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mEditor.invalidate();
        }
    }

    /**
     * Each date setter looks its label up by id on every call and writes the text exactly as
     * given.
     */
    public void setDate(String date)
    {
        TextView tv = findViewById(R.id.diary_todays_date);
        tv.setText(date);
    }

    public void setDay(String date)
    {
        TextView tv = findViewById(R.id.diary_todays_weekday);
        tv.setText(date);
    }

    public void setMonth(String date)
    {
        TextView tv = findViewById(R.id.diary_month);
        tv.setText(date);
    }

    public void setYear(String year)
    {
        TextView tv = findViewById(R.id.diary_year);
        tv.setText(year);
    }

    /**
     * Does nothing when there is no editor. The text watcher fires here too, but it reports an
     * edit only if the editor has focus.
     */
    public void setPageContent(String content)
    {
        if (mEditor != null) {
            mEditor.setText(content);
        }
    }

    public void setReadonly(boolean readOnly)
    {
        if(mEditor != null) {
            mEditor.setReadOnly(readOnly);
        }
    }

    /**
     * Returns the editor text with surrounding whitespace trimmed, so "  Dear diary" followed by a
     * newline becomes "Dear diary". An empty text comes back as is, and a page with no editor
     * yields an empty string.
     */
    public String getPageContent()
    {
        if (mEditor != null) {
            String rc = mEditor.getEditableText().toString();
            if(!TextUtils.isEmpty(rc)) {
                return rc.trim();
            }

            return rc;
        }

        return "";
    }

    private Calendar mCalendar;

    /**
     * Stores a clone so later changes to the caller's Calendar don't move this page's date;
     * calendar must not be null. getCalendar returns that stored copy itself, so changes made
     * through it do stick.
     */
    public void setCalendar(Calendar calendar)
    {
        mCalendar = (Calendar) calendar.clone();
    }

    public Calendar getCalendar()
    {
        return mCalendar;
    }

    public void setAttachmentData(String data)
    {
        mAttachmentData = data;
    }

    /**
     * Maps a font menu id to a typeface loaded from the app assets, and any id not listed keeps
     * Typeface.DEFAULT. A new typeface is loaded from assets on each call.
     */
    public void setFont(int id)
    {
        Typeface face = Typeface.DEFAULT;

        switch (id) {
            case R.id.font_2:
                face = Typeface.createFromAsset(getResources().getAssets(), "Belligerent.ttf");
                break;
            case R.id.font_3:
                face = Typeface.createFromAsset(getResources().getAssets(), "Blokletters-Balpen.ttf");
                break;
            case R.id.font_4:
                face = Typeface.createFromAsset(getResources().getAssets(), "Calluna-Regular.otf");
                break;
            case R.id.font_5:
                face = Typeface.createFromAsset(getResources().getAssets(), "Architects Daughter.ttf");
                break;
            case R.id.font_6:
                face = Typeface.createFromAsset(getResources().getAssets(), "Pacifico.ttf");
                break;
            case R.id.font_7:
                face = Typeface.createFromAsset(getResources().getAssets(), "ShortStack-Regular.otf");
                break;
            default:
                break;
        }

        if(mEditor != null) {
            mEditor.setTypeface(face);
        }
    }

    private PagePhotoLayout mPhotoLyaout;
    public ImageView mAttachIndicator;
    private Bitmap mImageBmp;
    public String getAttachment()
    {
        return mAttachmentData;
    }

    public void setAttachment(Uri attachUri)
    {
        // A null URI only decides the indicator: it is hidden when the photo layout holds no
        // attachments, and the list is left untouched.
        if(attachUri == null) {
            if (!mPhotoLyaout.hasAttachments()) {
                mAttachIndicator.setVisibility(View.GONE);
            }
            return;
        }

        mAttachIndicator.setVisibility(View.VISIBLE);

        Attachment at = new Attachment();
        at.mUrl = new File(attachUri.getPath()).getAbsolutePath();
        at.mMimeType = DiaryActivity.getMimeType(at.mUrl);

        mAttachments.add(at);

    }

    /**
     * Rebuilds the holder from scratch, so repeated calls don't stack duplicate thumbnails.
     * Thumbnails are added in list order, so later attachments are drawn over earlier ones.
     * Entries without a bitmap are skipped, and an empty list only hides the indicator.
     */
    void reloadAttachmentView()
    {
        clearAttachmentHolder();
        if(mAttachments == null || mAttachments.size() <= 0) {

            hidePhotoLayout();
            return;
        }

        for(Attachment at : mAttachments)
        {
            if(at.mThumbnail == null) {
                continue;
            }
            ImageView iv = new ImageView(getContext());
            iv.setImageBitmap(at.mThumbnail);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            addToAttachmentHolder(iv);
        }
    }

    /**
     * Recycles every live thumbnail and clears the field, skipping any already recycled.
     * Afterwards reloadAttachmentView shows nothing until new bitmaps are assigned.
     */
    public void releaseBitmaps()
    {
        if(mAttachments == null) {
            return;
        }

        for(Attachment at : mAttachments)
        {
            if(at.mThumbnail == null || at.mThumbnail.isRecycled()) {
                continue;
            }

            at.mThumbnail.recycle();
            at.mThumbnail = null;
        }
    }

    private void addToAttachmentHolder(ImageView iv)
    {
        // Each image fills the holder apart from its margins, so all thumbnails overlap in the
        // same area.
        RelativeLayout holder = findViewById(R.id.diary_page_attachment_holder);

        // The random margins of 0–19 px on top and 0–14 px on the other sides make stacked
        // thumbnails look offset.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp.topMargin = mRandom.nextInt(20);

        lp.bottomMargin = mRandom.nextInt(15);
        lp.leftMargin = mRandom.nextInt(15);
        lp.rightMargin = mRandom.nextInt(15);

        iv.setLayoutParams(lp);

        holder.addView(iv);
    }

    private void clearAttachmentHolder()
    {
        RelativeLayout holder = findViewById(R.id.diary_page_attachment_holder);
        holder.removeAllViews();
    }

    /**
     * Hides only the attachment indicator; views already in the holder are left as they are.
     */
    public void hidePhotoLayout()
    {
        mAttachIndicator.setVisibility(GONE);
    }

    /**
     * Kept so the delete menu can refresh the gallery after removing an entry; it is replaced each
     * time onPhotoView builds a new gallery.
     */
    AttachmentAdapter mAttachmnetAdapter;
    /**
     * The most recently shown gallery dialog, which the delete menu dismisses once the last
     * attachment is removed.
     */
    private Dialog mAttachmentDlg;

    /**
     * Builds a fresh full-width dialog around a Gallery over mAttachments each time it is called,
     * and shows a short hint toast with it.
     */
    @Override
    public void onPhotoView()
    {
        RelativeLayout view = (RelativeLayout) View.inflate(getContext(), R.layout.attachment_gallery_layout, null);

        Gallery gallery = view.findViewById(R.id.diary_attachment_gallery);

        gallery.setAdapter(mAttachmnetAdapter = new AttachmentAdapter());
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is captured now and used later, when Delete is chosen.
                showAttachmentDelMenu(position);
                return false;
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Gallery positions match list indexes because the adapter reads mAttachments
                // directly.
                onView(mAttachments.get(i).mUrl);
            }
        });

        mAttachmentDlg = new Dialog(getContext(), R.style.FullHeightDialog_no_animatation);

        // The no-title feature must be requested before setContentView, since Android throws if a
        // feature is requested after content is added.
        mAttachmentDlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mAttachmentDlg.setContentView(view);

        // Widens the dialog window to the full screen width; the height is left as the window
        // already has it.
        WindowManager.LayoutParams wmlp = mAttachmentDlg.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mAttachmentDlg.getWindow().setAttributes(wmlp);

        mAttachmentDlg.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        mAttachmentDlg.show();

        Toast.makeText(getContext(), "Tap to view & Long press to delete", Toast.LENGTH_SHORT).show();
    }

    /**
     * Images go to the listener's onPhotoView and return. Anything else is opened with an
     * ACTION_VIEW intent on a file URI, with no MIME type set on the intent. Nothing happens
     * without a listener.
     */
    private void onView(String url)
    {
        if(mPageEditListener != null) {
            String mime = DiaryActivity.getMimeType(url);
            if(mime.contains("image")) {
                if (mPageEditListener != null){
                    mPageEditListener.onPhotoView(this, url);
                }

                return;
            }

            // Video and audio fall through to the generic viewer below
            if(mime.contains("video"))
            {
            }

            if(mime.contains("audio"))
            {
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

            File file = new File(url);

            intent.setData(Uri.fromFile(file));

            try {
                // Routed through safedkStartActivity; if no app can handle the URI, the exception
                // is caught here and a toast is shown instead.
                safedkStartActivity(getContext(), intent);
            }catch(ActivityNotFoundException anfex)
            {
                Toast.makeText(getContext(), "No supported applications found to view the attachmnet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a one-item action dialog for the gallery entry at pos; pos must still be a valid index
     * when Delete is picked.
     */
    private void showAttachmentDelMenu(final int pos)
    {
        final DiaryActivity.Item[] items = {
                new DiaryActivity.Item("Delete", R.drawable.trash)
        };

        ArrayAdapter<DiaryActivity.Item> adapter = new ArrayAdapter<DiaryActivity.Item>(
                getContext(),
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Reuses the stock row and only adds the item's icon to the left of its text.
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels with rounding: at density 1.5 this is (int)(7.5 + 0.5) =
                // 8 px, and at density 2 it is 10 px.
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };

        new MaterialAlertDialogBuilder(getContext())
                .setTitle("Select Action")
                .setAdapter( adapter, new DialogInterface.OnClickListener()
                {
                    public void onClick( DialogInterface dialog, int item )
                    {
                        switch (item)
                        {
                            // Index 0 is the only item, Delete.
                            case 0:
                                dialog.dismiss();
                                if(mPageEditListener != null){
                                    // The URL is read before removal, since the entry is gone from
                                    // the list by the time the listener is called. Deletion only
                                    // happens when a listener is set.
                                    String attachmentUrl = mAttachments.get(pos).mUrl;
                                    mAttachments.remove(pos);
                                    // The adapter reads the list live, so notifying right after
                                    // the removal keeps gallery positions in step with list
                                    // indexes.
                                    mAttachmnetAdapter.notifyDataSetChanged();
                                    mPageEditListener.onPhotoDelete(DiaryPage.this, attachmentUrl);
                                    // Closes the gallery once it has nothing left to show; the
                                    // page thumbnails are rebuilt either way.
                                    if(mAttachments.size() == 0) {
                                        mAttachmentDlg.dismiss();
                                    }
                                    reloadAttachmentView();
                                }
                                break;
                        }
                    }
                } ).show();
    }

    /**
     * Feeds the gallery straight from mAttachments and inflates a new item view on each call,
     * without reusing the old one. The thumbnail is sized 130 x 110 dp converted to pixels; at
     * density 2 that is (int)260.5 = 260 by (int)220.5 = 220 px.
     */
    private class AttachmentAdapter extends BaseAdapter
    {
        private static final int ITEM_WIDTH = 130;
        private static final int ITEM_HEIGHT = 110;

        private final int mGalleryItemBackground;
        private final float mDensity;

        public AttachmentAdapter() {
            // Gallery1's galleryItemBackground gives the item background, or 0 if it is unset.
            // The TypedArray is recycled once it has been read.
            TypedArray a = getContext().obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            a.recycle();

            // Cached once for the dp-to-pixel sizing in getView.
            mDensity = getContext().getResources().getDisplayMetrics().density;
        }

        @Override
        public int getCount()
        {
            return mAttachments.size();
        }

        @Override
        public Object getItem(int i) {
            return mAttachments.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; the click listeners use the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Attachment at = mAttachments.get(i);

            // The layout is picked by a substring of the MIME type, so "image/png" takes the first
            // branch; mMimeType must not be null.
            if(at.mMimeType.contains("image")) {
                View photo_item = View.inflate(getContext(), R.layout.photo_item, null);
                ImageView thumb = photo_item.findViewById(R.id.diary_photo_thumb);

                thumb.setImageBitmap(at.mThumbnail);

                RelativeLayout.LayoutParams paranms = new RelativeLayout.LayoutParams(
                        (int) (ITEM_WIDTH * mDensity + 0.5f),
                        (int) (ITEM_HEIGHT * mDensity + 0.5f));

                thumb.setLayoutParams(paranms);

                thumb.setBackgroundResource(mGalleryItemBackground);

                return photo_item;
            }
            else if(at.mMimeType.contains("video")) {
                View photo_item = View.inflate(getContext(), R.layout.video_item, null);
                ImageView thumb = photo_item.findViewById(R.id.diary_video_thumb);

                thumb.setImageBitmap(at.mThumbnail);
                thumb.setImageBitmap(at.mThumbnail);

                RelativeLayout.LayoutParams paranms = new RelativeLayout.LayoutParams(
                        (int)(ITEM_WIDTH * mDensity + 0.5f),
                        (int)(ITEM_HEIGHT * mDensity + 0.5f));


                thumb.setLayoutParams(paranms);

                thumb.setBackgroundResource(mGalleryItemBackground);
                return photo_item;
            }
            else if(at.mMimeType.contains("audio")) {

                View photo_item = View.inflate(getContext(), R.layout.audio_item, null);
                ImageView thumb = photo_item.findViewById(R.id.diary_audio_thumb);

                thumb.setImageBitmap(at.mThumbnail);
                thumb.setImageBitmap(at.mThumbnail);

                RelativeLayout.LayoutParams paranms = new RelativeLayout.LayoutParams(
                        (int)(ITEM_WIDTH * mDensity + 0.5f),
                        (int)(ITEM_HEIGHT * mDensity + 0.5f));


                thumb.setLayoutParams(paranms);

                thumb.setBackgroundResource(mGalleryItemBackground);

                return photo_item;
            }

            // Types that match none of the three branches use the audio item layout.
            View photo_item = View.inflate(getContext(), R.layout.audio_item, null);
            ImageView thumb = photo_item.findViewById(R.id.diary_audio_thumb);

            thumb.setImageBitmap(at.mThumbnail);
            thumb.setImageBitmap(at.mThumbnail);

            RelativeLayout.LayoutParams paranms = new RelativeLayout.LayoutParams(
                    (int)(ITEM_WIDTH * mDensity + 0.5f),
                    (int)(ITEM_HEIGHT * mDensity + 0.5f));

            thumb.setLayoutParams(paranms);

            thumb.setBackgroundResource(mGalleryItemBackground);

            return photo_item;
        }
    }

    /**
     * Forwards the photo layout's replace tap to the listener, if one is set; the page's own list
     * is not changed here.
     */
    @Override
    public void onPhotoReplace() {
        if(mPageEditListener != null){
            mPageEditListener.onPhotoReplace(DiaryPage.this);
        }
    }

    /**
     * Forwards the photo layout's delete tap without touching mAttachments, so the owner decides
     * what to remove.
     */
    @Override
    public void onPhotoDelete() {
        if(mPhotoLyaout != null){

            if(mPageEditListener != null){
                mPageEditListener.onPhotoDelete(DiaryPage.this);
            }
        }
    }


    public void hideSoftKeyboard()
    {
    }

    private DiaryRecord mRecord;
    private DiaryEditor mEditor;

    /**
     * Drops the last list entry and, separately, the top item of the photo layout. The two are not
     * checked against each other, so each side is trimmed even if the other is empty.
     */
    public void removeTopmostAttachment()
    {
        if(mAttachments != null && mAttachments.size() > 0) {
            mAttachments.remove(mAttachments.size() - 1);
        }

        if(mPhotoLyaout != null){

            mPhotoLyaout.clearTopItem();
        }
    }

    public void setRecord(DiaryRecord rec)
    {
        mRecord = rec;
    }

    public DiaryRecord getRecord()
    {
        return mRecord;
    }

    /**
     * Writes a fixed debug line through Logger before starting the activity; a null intent is
     * logged and then ignored. Exceptions from startActivity, such as ActivityNotFoundException,
     * reach the caller.
     */
    public static void safedkStartActivity(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
