/*
 * Holds one diary event: the person it concerns, its date and time, its reminder settings and
 * computed counters such as days left. Events sort by ascending mDaysLeft, and toBundle flattens
 * most of the fields into an Android Bundle under fixed string keys.
 */
package com.cyveno.diary;

import android.os.Bundle;

public class Event implements Comparable<Event> {

    public String mId;
    public String mName;
    public String mEmail;
    public String mPhone;
    public Boolean mReminderEnabled;
    public Integer mType;
    public Integer mDate;
    public Integer mMonth;
    public Integer mYear;
    public Integer mHour, mMin;
    public Long mReminderTime;
    /**
     * -1 is the value before any days-left computation. Since compareTo sorts ascending, events
     * still at -1 sort ahead of every event with zero or more days left.
     */
    public Integer mDaysLeft = -1;
    public Integer mYearsCompleted = 1;
    public long mLastModified;
    public long mLastReminded;
    public long mTodaysRemindingTime = 0;

    /**
     * Orders by mDaysLeft alone, in ascending order: an event with 3 days left compared with one
     * with 10 returns -1, so it sorts first. Equal counts return 0 whatever the other fields hold.
     */
    @Override
    public int compareTo(Event o) {
        if(o.mDaysLeft > mDaysLeft ) {
            return -1;
        } else if ( o.mDaysLeft < mDaysLeft ) {
            return 1;
        } else {
            // even
            return 0;
        }
    }

    /**
     * Only these keys are written; mReminderTime, mLastModified and mTodaysRemindingTime are left
     * out. The Integer and Boolean fields are unboxed here, so each must be non-null before this
     * is called.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("id", mId);
        bundle.putString("name", mName);
        bundle.putString("email", mEmail);
        bundle.putString("phone", mPhone);
        bundle.putInt("type", mType);
        bundle.putInt("year", mYear);
        bundle.putInt("month", mMonth);
        bundle.putInt("date", mDate);
        bundle.putInt("hour", mHour);
        bundle.putInt("min", mMin);
        bundle.putBoolean("reminder_enabled", mReminderEnabled);
        bundle.putInt("days_left", mDaysLeft);
        bundle.putInt("years_completed", mYearsCompleted);
        bundle.putLong("last_reminded", mLastReminded);
        return bundle;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Event{");
        builder.append("mId='").append(mId).append('\'');
        builder.append(", mName='").append(mName).append('\'');
        builder.append(", mEmail='").append(mEmail).append('\'');
        builder.append(", mPhone='").append(mPhone).append('\'');
        builder.append(", mReminderEnabled=").append(mReminderEnabled);
        builder.append(", mType=").append(mType);
        builder.append(", mDate=").append(mDate);
        builder.append(", mMonth=").append(mMonth);
        builder.append(", mYear=").append(mYear);
        builder.append(", mHour=").append(mHour);
        builder.append(", mMin=").append(mMin);
        builder.append(", mDaysLeft=").append(mDaysLeft);
        builder.append(", mYearsCompleted=").append(mYearsCompleted);
        builder.append('}');
        return builder.toString();
    }
}
