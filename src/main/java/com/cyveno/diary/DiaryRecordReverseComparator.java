/*
 * Orders diary records newest first. It compares cleared Calendars built from year, month and day
 * in swapped order, the reverse of DiaryRecordComparator.
 */
package com.cyveno.diary;

import java.util.Calendar;
import java.util.Comparator;

public class DiaryRecordReverseComparator implements Comparator<DiaryRecord> 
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
		
		return cl2.compareTo(cl1);
	}

}
