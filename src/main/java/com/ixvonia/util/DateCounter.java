/*
 * Counts pregnancy weeks, days left and days or months since birth from a due date stored as
 * year-month-day text, measured against the start of the current day in the Asia/Seoul zone. Each
 * method reads and splits the stored date again, builds a Calendar for it and steps it one day, or
 * thirty days, at a time until it passes the start-of-day value fixed at construction.
 */
package com.ixvonia.util;

import android.content.Context;

import com.ixvonia.R;
import com.ixvonia.helper.PreferencesManager;

import java.util.Calendar;
import java.util.TimeZone;

public class DateCounter {
	private Context mContext;
	private PreferencesManager pm;
	private Calendar now;
	
	public DateCounter(Context context) {
		mContext = context;
		pm = new PreferencesManager(context);
		// The fields below zero the time, so now stays at the start of the day this object was
		// built on; a long-lived instance does not move on to the next day.
		now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Steps day by day from 280 days before the due date up to now and splits the count into whole
	 * weeks and leftover days, so 100 days give {14, 2}; a start already at or after now gives {0,
	 * 0}.
	 */
	public int[] weekCount() {
		// 280 = 40주
		String[] date = pm.getBabydue().split("-");
		Calendar due = Calendar.getInstance();
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]));
		//해당 기준일의 40주를 구함
		due.add(Calendar.DATE, -280);
		int count = 0;
		while(due.before(now)) {
			due.add(Calendar.DATE, 1);
			count++;
		}
		int[] counts = {count / 7, count % 7};
		return counts;
	}
	
	public int dueCount() {
		String[] date = pm.getBabydue().split("-");
		Calendar due = Calendar.getInstance();
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]));
		
		int count = 0;
		while(due.after(now)) {
			due.add(Calendar.DATE, -1);
			count++;
		}
		// When the due date is not after now the loop never runs and the result is -1.
		return count - 1;
	}
	/**
	 * Counts thirty-day steps from the due date until it reaches now, so a partial step counts as
	 * a whole month: now 31 days after the due date gives 2.
	 */
	public int babyMonth() {
		String[] date = pm.getBabydue().split("-");
		Calendar due = Calendar.getInstance();
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]), 0, 0, 0);
		int count = 0;
		while(due.before(now)) {
			due.add(Calendar.DATE, 30);
			count++;
		}
		return count;
	}
	
	public int babyDay() {
		String[] date = pm.getBabydue().split("-");
		Calendar due = Calendar.getInstance();
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]), 0, 0, 0);
		int count = 0;
		while(due.before(now)) {
			due.add(Calendar.DATE, 1);
			count++;
		}
		return count;
	}
	public String dueDate() {
		String[] date = pm.getBabydue().split("-");
		return String.format(mContext.getResources().getString(R.string.yearmonthday), date[0], date[1], date[2]);
	}
	
	public boolean isSameDate() {
		String[] date = pm.getBabydue().split("-");
		// Calendar.equals also compares time zone and other calendar settings, not only the
		// instant, so due takes now's zone and whole seconds.
		Calendar due = Calendar.getInstance(now.getTimeZone());
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]), 0, 0, 0);
		// The six-argument set keeps the milliseconds of the current time, which equals would
		// otherwise compare.
		due.set(Calendar.MILLISECOND, 0);
		return due.equals(now);
	}
	/**
	 * True when the point 280 days before the due date is still after now, that is, when the due
	 * date lies more than 280 days ahead.
	 */
	public boolean isDueDateError() {
		String[] date = pm.getBabydue().split("-");
		Calendar due = Calendar.getInstance();
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]), 0, 0, 0);
		due.add(Calendar.DATE, -280);
		return due.after(now);
	}
	
	public boolean isBabyCare() {
		String[] date = pm.getBabydue().split("-");
		Calendar due = Calendar.getInstance();
		due.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,Integer.parseInt(date[2]), 0, 0, 0);
		return due.before(now);
	}
	

}
