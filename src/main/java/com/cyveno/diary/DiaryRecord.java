/*
 * Holds one day's diary entry as numeric date fields, cached month and weekday labels, the text,
 * and a |-joined list of attachment names. compareTo orders records by day of year, latest first.
 * getAttachments and addAttachment read and extend the joined attachment string.
 */
package com.cyveno.diary;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class DiaryRecord implements Comparable<DiaryRecord>
{
    int mDate;

	int mDayOfWeek;

	String mDayOfWeekStr;

	int mMonth;

	String mMonthStr;

	int mYear;

	int mDayOfYear;

	String mContent;

	public String mRecordId;
	public String mAttachment;
	public String mDrawingFile;

    public long mLastModified;

	/**
	 * dayOfYear is stored as mDayOfYear, which compareTo orders by.
	 */
	public DiaryRecord(String content, int date,
                       int dayOfWeek, int month, int year, int dayOfYear, String attachment, String drawingFile) {

		mContent = content;
        mDate = date;
		mDayOfWeek = dayOfWeek;
		mMonth = month;
		mYear = year;
		mDayOfYear = dayOfYear;

		mAttachment = attachment;
		mDrawingFile = drawingFile;

		// Labels are computed once here, so later changes to mMonth or mDayOfWeek don't update
		// them.
		mMonthStr = DiaryActivity.getMonth(mMonth);
		mDayOfWeekStr = DiaryActivity.getWeekDay(mDayOfWeek);
	}


	@Override
	public int compareTo(DiaryRecord another)
	{
		if(mDayOfYear == another.mDayOfYear)
		{
			return 0;
		}

		// A larger day of year sorts first, so 40 against 10 gives -1. Records from different
		// years with the same day compare as equal.
		return mDayOfYear > another.mDayOfYear ? -1 : 1;
	}

	public ArrayList<String> getAttachments(String rootPath)
	{
		ArrayList<String> rc = new ArrayList<String>();

		if (TextUtils.isEmpty(mAttachment)) {
			return rc;
		}

		// With root /data/att, "a.jpg|b.png" yields /data/att/a.jpg and /data/att/b.png. A string
		// of only separators makes the first nextToken throw; that is caught and printed, leaving
		// the list empty.
		StringTokenizer toks = new StringTokenizer(mAttachment, "|");

		do
		{
			try {
				String attachm = toks.nextToken();
				if(TextUtils.isEmpty(attachm)) continue;

				if(TextUtils.isEmpty(rootPath)) {
					rc.add(attachm);
				}
				else {
					rc.add(rootPath + "/" + attachm);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} while(toks.hasMoreTokens());

		return rc;
	}

	/**
	 * Appends with a leading "|" unless the name already occurs anywhere in the joined string.
	 * "a.jpg" plus "b.png" gives "a.jpg|b.png". A record without attachments gets just the name.
	 */
	public void addAttachment(String attachment)
    {
        if(TextUtils.isEmpty(mAttachment)) {
            mAttachment = attachment;
        } else if(!mAttachment.contains(attachment)) {
            mAttachment += ("|" + attachment);
        }
    }
}
