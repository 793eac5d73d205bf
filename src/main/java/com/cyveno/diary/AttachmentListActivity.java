package com.cyveno.diary;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Lists one diary entry's attachments in a two-column staggered grid. Names arrive as a
 * "|"-separated "attachments" extra plus an optional "drawing" name, all resolved against the
 * private "attachments" folder.
 */
public class AttachmentListActivity extends BaseActivity {
	RecyclerView mGrid;
	AttachmentAdapter mAdapter;
	ArrayList<String> mFiles = new ArrayList<String>();

	File mAttachmentFolder;

	String mAttachments;
	String mDrawing;
	String mContent;
	Calendar mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_grid);
		init();
		addInset();
		ViewGroup adHolder = (ViewGroup) findViewById(R.id.diary_ad_layout);
		setAdHolder(adHolder);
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
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	private void init() {
		// Created here if absent so every name resolves against the same folder; only this last
		// directory level is made.
		mAttachmentFolder = new File(getFilesDir(), "attachments");
		if (!mAttachmentFolder.exists()) {
			mAttachmentFolder.mkdir();
		}

		mGrid = (RecyclerView) findViewById(R.id.attachments);
		StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		mGrid.setLayoutManager(layout);
		mAdapter = new AttachmentAdapter();
		mGrid.setAdapter(mAdapter);

		Intent intent = getIntent();

		mAttachments = intent.getStringExtra("attachments");
		mDrawing = intent.getStringExtra("drawing");
		// A missing "date" extra gives 0, so the subtitle then shows the epoch day in the local
		// time zone.
		long date = intent.getLongExtra("date", 0);
		mContent = intent.getStringExtra("content");
		mDate = Calendar.getInstance();
		mDate.setTimeInMillis(date);
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setSubtitle(format.format(mDate.getTime()));
		loadAttachments();
	}

	private void loadAttachments() {
		if (mAttachments != null) {
			// StringTokenizer skips empty tokens, so "a.jpg||b.png|" yields two names. The
			// do-while asks for a token before checking, so an empty or all-separator string
			// throws there and the catch leaves the list unchanged.
			StringTokenizer st = new StringTokenizer(mAttachments, "|");
			do {
				try {
					String fileName = st.nextToken();
					mFiles.add(fileName);
					Utils.log("fileName : " + fileName);
				} catch (Exception e) {
				}
			} while (st.hasMoreTokens());

			// The count covers only the "|" list; the drawing is appended afterwards and is not
			// included. With no list the title is left as it was.
			getSupportActionBar()
					.setTitle(
							getString(R.string.attachments) + " ("
									+ mFiles.size() + ")");
		}

		if (!TextUtils.isEmpty(mDrawing)) {
			Utils.log("attachment : " + mDrawing);
			// The drawing always sits after the listed attachments.
			mFiles.add(mDrawing);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the list from the current grid, dropping every entry equal to filename and ending
	 * each kept name with "|". Removing "b" from [a, b, c] gives "a|c|", which the tokenizer reads
	 * back as two names. The drawing, shown last, stays out of the list.
	 */
	private void deleteAttachment(String filename) {
		int oldSize = mFiles.size();
		String filenames = "";
		for (String f : mFiles) {
			if (!TextUtils.equals(filename, f) && !TextUtils.equals(mDrawing, f))
				filenames += f + "|";
		}

		if (filename.equals(mDrawing)) {
			mDrawing = null;
		}
		// Cleared because loadAttachments appends; without this every remaining name would show
		// twice.
		mFiles.clear();
		mAttachments = filenames;

		File outputFolder = new File(getFilesDir(), "attachments");
		File output = new File(outputFolder, filename);

		try {
			Utils.log("File present : " + output.exists());
			// File.delete reports a missing file by returning false rather than throwing.
			boolean result = output.delete();
			Utils.log("File deleted : " + output.getAbsolutePath() + " result : "
					+ result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is set before either reloading or finishing, so the caller gets the new list,
		// the drawing (null once deleted) and the date in both cases.
		Intent intent = new Intent();
		intent.putExtra("attachments", mAttachments);
		intent.putExtra("drawing", mDrawing);
		intent.putExtra("date", mDate.getTimeInMillis());
		setResult(RESULT_OK, intent);

		// More than one item before deletion means at least one is left to show; removing the last
		// one closes the screen.
		if (oldSize > 1) {
			loadAttachments();
		} else {
			finish();
		}
	}

	/**
	 * Position and file name are refreshed on every bind and read by the click handler, so a
	 * recycled holder acts on the item it currently shows.
	 */
	class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		ImageView mImage;
		ImageView mPlay;
		TextView mName;
		View mDelete;
		View mShare;
		int mPosition;
		String mFileName;
		String mMime;

		public ViewHolder(View itemView) {
			super(itemView);
			mImage = (ImageView) itemView
					.findViewById(R.id.attachment_item);
			mPlay = (ImageView) itemView.findViewById(R.id.play);
			mName = (TextView) itemView.findViewById(R.id.attachment_name);
			mDelete = itemView.findViewById(R.id.delete);
			mShare = itemView.findViewById(R.id.share);

			mImage.setOnClickListener(this);
			mDelete.setOnClickListener(this);
			mShare.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.attachment_item) {
				Intent intent = new Intent(AttachmentListActivity.this,
						AttachmentpagerActivity.class);
				intent.putExtra("position", mPosition);
				intent.putExtra("attachments", mFiles);
				safedkStartActivity(
						AttachmentListActivity.this, intent);
			} else if (v.getId() == R.id.delete) {
				onPhotoDelete(mFileName);
			} else if (v.getId() == R.id.share) {
				onPhotoShare(mFileName);
			}
		}
	}

	/**
	 * Plain suffix tests after lower-casing, with no dot required: "Photo.JPG" and "xpng" both
	 * count. A null name throws.
	 */
	public static boolean isImage(String string) {
		string = string.toLowerCase();
		return string.endsWith("jpg") || string.endsWith("jpeg")
				|| string.endsWith("png") || string.endsWith("tiff")
				|| string.endsWith("gif") || string.endsWith("svg")
				|| string.endsWith("bmp");
	}

	public static boolean isAudio(String string) {
		string = string.toLowerCase();
		return string.endsWith("mp3") || string.endsWith("m4u")
				|| string.endsWith("pcm") || string.endsWith("m4a")
				|| string.endsWith("aac") || string.endsWith("ogg")
				|| string.endsWith("wma") || string.endsWith("flac")
				|| string.endsWith("alac") || string.endsWith("aiff");
	}

	public static boolean isVideo(String string) {
		string = string.toLowerCase();
		return string.endsWith("mp4") || string.endsWith("3gp")
				|| string.endsWith("avi") || string.endsWith("wmv")
				|| string.endsWith("flv") || string.endsWith("mkv")
				|| string.endsWith("vob") || string.endsWith("mov");
	}

	/** The type a shared attachment is sent as: video/*, audio/* or otherwise image/*. */
	static String shareType(String filename) {
		return isVideo(filename) ? "video/*" : isAudio(filename) ? "audio/*" : "image/*";
	}

	void onPhotoShare(String filename) {
		Intent sintent = new Intent(Intent.ACTION_SEND);
		sintent.setType(shareType(filename));
		Uri uri = FileProvider.getUriForFile(this, getPackageName(), new File(
				mAttachmentFolder, filename));
		// Gives the receiving app temporary read access to the content URI.
		sintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sintent.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			safedkStartActivity(this, sintent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletion happens only after the user confirms; "No" just dismisses the dialog.
	 */
	public void onPhotoDelete(final String filename) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
				AttachmentListActivity.this);
		builder.setTitle("Delete Attachment");
		builder.setMessage("Are you sure you want to delete the Attachment?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAttachment(filename);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.show();
	}

	// Logs the call and skips a null intent before starting the activity
	public static void safedkStartActivity(
			AttachmentListActivity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/cyveno/diary/AttachmentListActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public class AttachmentAdapter extends
			RecyclerView.Adapter<AttachmentListActivity.ViewHolder> {

		@Override
		public AttachmentListActivity.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View v = getLayoutInflater()
					.inflate(R.layout.attachment_item, null);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(
				AttachmentListActivity.ViewHolder holder, int position) {
			holder.mPosition = position;
			String filename = mFiles.get(position);
			holder.mFileName = filename;
			// Types are tested image, then audio, then video. Each branch sets visibility for all
			// three views because holders are reused across items.
			if (isImage(filename)) {
				// The 0.1 thumbnail multiplier shows a tenth-size preview first, then the full
				// image.
				Glide.with(AttachmentListActivity.this)
						.load("file://" + mAttachmentFolder.getAbsolutePath()
								+ "/" + filename).thumbnail(0.1f)
						.into(holder.mImage);
				holder.mPlay.setVisibility(View.GONE);
				holder.mName.setVisibility(View.GONE);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mMime = "image";
			} else if (isAudio(filename)) {
				// Clears any image left from a previous item, so audio shows only the name and the
				// track icon.
				holder.mImage.setImageDrawable(null);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mPlay.setVisibility(View.VISIBLE);
				holder.mName.setVisibility(View.VISIBLE);
				File file = new File(filename);
				holder.mName.setText(file.getName());
				holder.mMime = "audio";
				holder.mPlay.setImageResource(R.drawable.ic_audiotrack_white_48dp);
			} else if (isVideo(filename)) {
				holder.mPlay.setVisibility(View.VISIBLE);
				holder.mImage.setVisibility(View.VISIBLE);
				holder.mName.setVisibility(View.VISIBLE);
				File file = new File(filename);
				holder.mName.setText(file.getName());
				holder.mPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
				holder.mImage.setImageBitmap(ThumbnailUtils
						.createVideoThumbnail(new File(mAttachmentFolder, filename).getAbsolutePath(),
								MediaStore.Images.Thumbnails.MICRO_KIND));
				holder.mMime = "video";
			}
		}

		@Override
		public int getItemCount() {
			if (mFiles == null)
				return 0;
			return mFiles.size();
		}
	}
}
