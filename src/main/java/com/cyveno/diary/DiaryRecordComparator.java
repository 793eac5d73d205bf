/*
 * Orders diary records chronologically by year, month and day. It builds a cleared Calendar for
 * each, so time-of-day fields are zero and don't affect the result.
 */
package com.cyveno.diary;

import java.util.Calendar;
import java.util.Comparator;

public class DiaryRecordComparator implements Comparator<DiaryRecord>
{

	@Override
	public int compare(DiaryRecord lhs, DiaryRecord rhs) 
	{
		Calendar cl1 = Calendar.getInstance();
		cl1.clear();
		cl1.set(lhs.mYear, lhs.mMonth, lhs.mDate);

		Calendar cl2 = Calendar.getInstance();
		cl2.clear();
		cl2.set(rhs.mYear, rhs.mMonth, rhs.mDate);
		
		return cl1.compareTo(cl2);
	}
}
