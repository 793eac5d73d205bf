/*
 * Lists every file attached to diary entries, including each entry's drawing, in a two-column
 * staggered grid with size, entry date and a preview, and lets the user open, share or delete each
 * one. On creation the activity builds the grid and starts RecordsLoader, which reads entries from
 * DiaryStore on a background thread, splits each entry's "|"-separated attachment string into
 * AttachmentInfo items, sorts them newest first and hands them to the shared mRecords list on the
 * main thread. AttachmentAdapter binds mRecords to ViewHolder rows, whose clicks open a pager over
 * the same list, send a share intent or start deletion. Deletion edits the owning DiaryRecord and
 * updates mRecords at once, then saves or removes the entry and deletes the file on a separate
 * thread.
 */
package com.cyveno.diary;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Show list of embedded image/ videos/ audio files in all diary entries
 *
 */
public class AttachmentInfoActivity extends BaseActivity
{
    RecyclerView mGrid;
    AttachmentAdapter mAdapter;
    ArrayList<AttachmentInfo> mRecords=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init and setAdHolder, because both look up views inside
        // it.
        setContentView(R.layout.activity_new_my_grid);
        init();
        addInset();
        setAdHolder((ViewGroup) findViewById(R.id.diary_ad_layout));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in init and simply closes this screen; every other item
        // goes to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:{
                this.finish();
            }
            break;

            default:return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Initialize the general UI component and data
     */
    private void init() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        ActionBar ab = getSupportActionBar();
        // The support action bar here is the toolbar registered on the line above.
        ab.setDisplayHomeAsUpEnabled(true);

        mGrid=(RecyclerView)findViewById(R.id.attachments);
        // Two columns that scroll vertically, with each cell sized by its own content.
        StaggeredGridLayoutManager sl=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mGrid.setLayoutManager(sl);
        mAdapter=new AttachmentAdapter();
        mGrid.setAdapter(mAdapter);

        // Loading starts only after the adapter is attached, because the loader's onPostExecute
        // notifies mAdapter.
        loadAttachments();
    }

    private void loadAttachments() {
        // The attachments folder in the app's private files directory is where the loader and
        // share resolve every stored file name; mkdir creates only this last level.
        File filesDir=new File(getFilesDir(), "attachments");
        if(!filesDir.exists()){
            filesDir.mkdir();
        }
        // The loader gathers the attachments on a background thread, so mRecords is still empty
        // here; onPostExecute hands them to mRecords and notifies the adapter again.
        new RecordsLoader().execute();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Sorts newest first: the item with the larger mDateMillis returns -1 and so comes earlier,
     * e.g. comparing 2000 with 1000 gives -1 and 1000 with 2000 gives 1.
     */
    class DateComparator implements Comparator<AttachmentInfo>{
        @Override
        public int compare(AttachmentInfo attachmentInfo, AttachmentInfo to) {
            if(attachmentInfo.mDateMillis == to.mDateMillis){
                return 0;
            }
            else if(attachmentInfo.mDateMillis > to.mDateMillis){
                return -1;
            }
            return 1;
        }
    }

    /**
     * Orders smallest file first by current length on disk, read again on every comparison.
     */
    class SizeComparator implements Comparator<AttachmentInfo>{
        @Override
        public int compare(AttachmentInfo attachmentInfo, AttachmentInfo to) {
            if(attachmentInfo.file.length()==to.file.length()){
                return 0;
            }else if(attachmentInfo.file.length()>to.file.length()){
                return 1;
            }

            return -1;
        }
    }

    /**
     * Names are returned in mRecords order, so an adapter position indexes the same item in this
     * list.
     */
    ArrayList<String> getFilesList(){
        ArrayList<String> files=new ArrayList<>();
        for(AttachmentInfo ai:mRecords){
            files.add(ai.fileName);
        }
        return files;
    }

    /**
     * Matching is by ending only, after lowercasing and with no dot required, so "Trip.JPEG"
     * becomes "trip.jpeg" and matches "jpeg"; isAudio and isVideo follow the same rule, and
     * binding tries image, then audio, then video.
     */
    public static boolean isImage(String fileName) {
        fileName=fileName.toLowerCase();
        return fileName.endsWith("jpg")||
                fileName.endsWith("jpeg")||
                fileName.endsWith("png")||
                fileName.endsWith("tiff")||
                fileName.endsWith("gif")||
                fileName.endsWith("svg")||
                fileName.endsWith("bmp");
    }

    public static boolean isAudio(String fileName) {
        fileName=fileName.toLowerCase();
        return fileName.endsWith("mp3")||
                fileName.endsWith("m4u")||
                fileName.endsWith("pcm")||
                fileName.endsWith("m4a")||
                fileName.endsWith("aac")||
                fileName.endsWith("ogg")||
                fileName.endsWith("wma")||
                fileName.endsWith("flac")||
                fileName.endsWith("alac")||
                fileName.endsWith("aiff");
    }

    public static boolean isVideo(String fileName) {
        fileName=fileName.toLowerCase();
        return fileName.endsWith("mp4")||
                fileName.endsWith("3gp")||
                fileName.endsWith("avi")||
                fileName.endsWith("wmv")||
                fileName.endsWith("flv")||
                fileName.endsWith("mkv")||
                fileName.endsWith("vob")||
                fileName.endsWith("mov");
    }

    void onPhotoShare(String fileName){
        File filesDir=new File(getFilesDir(), "attachments");
        if(!filesDir.exists()){
            filesDir.mkdir();
        }

        Intent share=new Intent(Intent.ACTION_SEND);
        share.setType(AttachmentListActivity.shareType(fileName));
        // The FileProvider authority used is the package name, and the file must lie under a path
        // that provider exposes.
        Uri shareDest= FileProvider.getUriForFile(this, getPackageName(), new File(filesDir,fileName));
        // The read grant lets the receiving app open the content URI for this one share.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM,shareDest);
        try{
            startActivity(share);
        }catch (android.content.ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Nothing is changed until the user confirms with Yes; No closes the dialog without effect.
     */
    public void onPhotoDelete(final AttachmentInfo attachmentInfo){
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Delete Attachment");
        builder.setMessage("Are you sure you want to delete the Attachment?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A drawing lives in its own field, so clearing it leaves the attachment string
                // untouched.
                if(attachmentInfo.drawingFile){
                    attachmentInfo.record.mDrawingFile=null;
                }else {
                    String toDeleteAttachment= attachmentInfo.fileName;
                    ArrayList<String> attachments = new ArrayList<>();
                    String newAttachment="";
                    Utils.log("old attachments : "+attachmentInfo.record.mAttachment);
                    // The do-while calls nextToken at least once; for a string with no tokens it
                    // throws, the empty catch swallows it, and the list stays empty.
                    StringTokenizer st = new StringTokenizer(attachmentInfo.record.mAttachment, "|");
                    do{
                        try{
                            String attachment = st.nextToken();
                            attachments.add(attachment);
                        }catch (Exception e){

                        }
                    }while (st.hasMoreTokens());

                    // Every token equal to the deleted name, duplicates included, is dropped and
                    // the rest rejoined with a trailing separator: deleting "a.jpg" from
                    // "a.jpg|b.mp3" gives "b.mp3|", and deleting the only name gives "".
                    for(String attachment:attachments){
                        if(!TextUtils.equals(toDeleteAttachment,attachment)){
                            newAttachment+=attachment + "|";
                        }
                    }
                    attachmentInfo.record.mAttachment=newAttachment;

                    Utils.log("new attachments : "+attachmentInfo.record.mAttachment);
                }
                // The grid is updated on the main thread straight away; saving and file removal
                // follow on the background thread.
                mRecords.remove(attachmentInfo);
                mAdapter.notifyDataSetChanged();
                Thread save=new Thread(){
                    @Override
                    public void run() {
                        DiaryStore store = new DiaryStore(AttachmentInfoActivity.this);
                        // An entry left with no text, no attachments and no drawing is removed
                        // entirely; otherwise it is saved with the edited fields.
                        if(TextUtils.isEmpty(attachmentInfo.record.mContent)&&TextUtils.isEmpty(attachmentInfo.record.mAttachment)&& TextUtils.isEmpty(attachmentInfo.record.mDrawingFile)){
                            store.delete(attachmentInfo.record);
                        }else {
                            store.persist(attachmentInfo.record);
                        }
                        try {
                            // The file is removed only after the store has been updated, so the
                            // entry no longer names it.
                            attachmentInfo.file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.run();
                    }
                };

                // RESULT_OK is set on every confirmed deletion, telling the calling screen that
                // entries changed.
                setResult(RESULT_OK);
                save.start();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public class AttachmentAdapter extends RecyclerView.Adapter<ViewHolder>{
        /**
         * One formatter per adapter, giving a two-digit day, abbreviated month name and four-digit
         * year.
         */
        SimpleDateFormat format=new SimpleDateFormat("dd-MMM-yyyy");

        AttachmentAdapter(){}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's own root layout parameters are not
            // applied.
            View view=getLayoutInflater().inflate(R.layout.attachment_info,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            // The position is kept so an image click can open the pager at this item.
            vh.mPosition=position;
            AttachmentInfo attachmentInfo=mRecords.get(position);
            vh.mAttachInfo =attachmentInfo;
            vh.mFileName=attachmentInfo.file.getName();
            vh.mSize.setText(Utils.getFileSize(attachmentInfo.file.length()));
            Calendar c=Calendar.getInstance();
            // Calendar.set with year, month and day replaces only the date; the time of day stays
            // the current one.
            c.set(attachmentInfo.record.mYear,attachmentInfo.record.mMonth,attachmentInfo.record.mDate);
            vh.mDate.setText(format.format(c.getTime()));
            if (isImage(vh.mFileName)) {
                ImageView photo = vh.mImage;
                // Glide loads the file through a file URI and first shows a thumbnail at a tenth
                // of the full size.
                Glide.with(AttachmentInfoActivity.this).load("file://" + attachmentInfo.file.getAbsolutePath()).thumbnail(0.1f).into(photo);
                vh.mPlay.setVisibility(View.GONE);
                vh.mName.setVisibility(View.GONE);
                vh.mImage.setVisibility(View.VISIBLE);
                vh.mMime= "image";
            }else
            if(isAudio(vh.mFileName)){
                // Clearing the image keeps a recycled holder from showing a previous picture
                // behind the audio icon and name.
                vh.mImage.setImageDrawable(null);
                vh.mImage.setVisibility(View.VISIBLE);
                vh.mPlay.setVisibility(View.VISIBLE);
                vh.mName.setVisibility(View.VISIBLE);
                File f=new File(vh.mFileName);
                vh.mName.setText(f.getName());

                vh.mMime= "audio";
                vh.mPlay.setImageResource(R.drawable.ic_audiotrack_white_48dp);
            }
            else
            if(isVideo(vh.mFileName)){
                vh.mPlay.setVisibility(View.VISIBLE);
                vh.mImage.setVisibility(View.VISIBLE);
                vh.mName.setVisibility(View.VISIBLE);
                File f=new File(vh.mFileName);
                vh.mName.setText(f.getName());

                vh.mPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                // The micro thumbnail is decoded from the video file synchronously during each
                // bind.
                vh.mImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(attachmentInfo.file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND));
                vh.mMime= "video";
            }
        }

        @Override
        public int getItemCount() {
            if(mRecords == null)
                return 0;
            return mRecords.size();
        }
    }

    /**
     * Caches one cell's views and the item last bound to it; one click listener serves the image,
     * delete and share views, and the fields it reads are refreshed on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ViewHolder(View itemView) {
            super(itemView);
            mImage=(ImageView)itemView.findViewById(R.id.attachment_item);
            mPlay=(ImageView)itemView.findViewById(R.id.play);
            mName=(TextView)itemView.findViewById(R.id.attachment_name);
            mSize=(TextView)itemView.findViewById(R.id.size);
            mDate=(TextView)itemView.findViewById(R.id.date);
            mShare=itemView.findViewById(R.id.share);
            mDelete=itemView.findViewById(R.id.delete);
            mImage.setOnClickListener(this);
            mDelete.setOnClickListener(this);
            mShare.setOnClickListener(this);
        }
        ImageView mImage,mPlay;
        TextView mName,mSize,mDate;
        View mShare,mDelete;
        String mFileName,mMime;
        AttachmentInfo mAttachInfo;

        int mPosition;

        @Override
        public void onClick(View view) {
            // The pager receives this position together with the full name list from getFilesList,
            // whose order matches the grid.
            if(view.getId()==R.id.attachment_item){
                Intent photoPager=new Intent(AttachmentInfoActivity.this,AttachmentpagerActivity.class);
                photoPager.putExtra("position",mPosition);
                photoPager.putExtra("attachments",getFilesList());
                startActivity(photoPager);
            }else if(view.getId()==R.id.delete){
                onPhotoDelete(mAttachInfo);
            }
            else if(view.getId()==R.id.share){
                onPhotoShare(mFileName);
            }
        }
    }

    /**
     * Builds the attachment list off the main thread and publishes it, with the total size, only
     * in onPostExecute.
     */
    public class RecordsLoader extends AsyncTask<Void,Void,Void>
    {
        /**
         * Sum of all listed file lengths; File.length gives 0 for a file that does not exist, so
         * missing files add nothing.
         */
        long totalSize=0;
        /**
         * Filled on the background thread; the grid's list takes it only on the main thread.
         */
        ArrayList<AttachmentInfo> records=new ArrayList<>();
        @Override
        protected Void doInBackground(Void... voids) {
            DiaryStore store=new DiaryStore(AttachmentInfoActivity.this);
            ArrayList<DiaryRecord> diaryRecords = store.getRecordsWithAttachments();
            File attachmentsDir;

            // One Calendar is reused, and set changes only the date, so every item shares the same
            // time of day and the ordering depends on the entry date alone.
            Calendar c=Calendar.getInstance();
            attachmentsDir=new File(getFilesDir(),"attachments");
            for (DiaryRecord record : diaryRecords) {
                if (!TextUtils.isEmpty(record.mAttachment)) {
                    // StringTokenizer skips empty tokens, so the trailing "|" left by deletion
                    // adds no empty item; a string made only of separators makes the first
                    // nextToken throw, which is caught and printed.
                    StringTokenizer st = new StringTokenizer(record.mAttachment, "|");
                    do{
                        try{
                            String attachment = st.nextToken();
                            AttachmentInfo ai=new AttachmentInfo(attachment,record,false);
                            ai.file=new File(attachmentsDir,attachment);
                            c.set(record.mYear,record.mMonth,record.mDate);
                            ai.mDateMillis =c.getTimeInMillis();
                            totalSize+=ai.file.length();
                            records.add(ai);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }while (st.hasMoreTokens());
                }

                // The drawing becomes its own item, flagged true so that deleting it clears
                // mDrawingFile instead of editing the attachment string.
                if(!TextUtils.isEmpty(record.mDrawingFile)){
                    AttachmentInfo ai=new AttachmentInfo(record.mDrawingFile,record,true);
                    c.set(record.mYear,record.mMonth,record.mDate);
                    ai.mDateMillis =c.getTimeInMillis();
                    ai.file=new File(attachmentsDir,record.mDrawingFile);
                    totalSize+=ai.file.length();
                    records.add(ai);
                }
            }
            //Sort items on newer first basis.
            Collections.sort(records, new DateComparator());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so mRecords is only changed where the adapter reads it;
            // addAll appends, filling the list once per loader run.
            mRecords.addAll(records);
            mAdapter.notifyDataSetChanged();
            // The title shows the summed size of all files and the subtitle shows how many items
            // are listed.
            getSupportActionBar().setTitle(getString(R.string.attachments) + " (" + Utils.getFileSize(totalSize) + ")");
            getSupportActionBar().setSubtitle(""+mRecords.size());
            super.onPostExecute(aVoid);
        }
    }


    /**
     * One file and the diary entry that owns it; fileName is the name stored in the entry, and the
     * loader resolves file against the attachments folder.
     */
    class AttachmentInfo{
        String fileName;
        File file;
        DiaryRecord record;
        boolean drawingFile;
        long size;
        long mDateMillis=0;

        AttachmentInfo(String name,DiaryRecord record,boolean drawingFile){
            fileName=name;
            this.record=record;
            this.drawingFile =drawingFile;
        }
    }
}
