package welledex;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class isual_time {

// Convert ISUAL time to other formats.

	public double epoch_ms = 0.0;
	/**
	 * Defaults stand for day 1 of 2002 at midnight until decode or copyFrom sets them.
	 */
	public int year = 2002;
	public int day_of_year = 1;
	public int hour = 0;
	public int minute = 0;
	public int second = 0;
	public int millisecond = 0;

	public void copyFrom(isual_time x) {
		epoch_ms = x.epoch_ms;
		year = x.year;
		day_of_year = x.day_of_year;
		hour = x.hour;
		minute = x.minute;
		second = x.second;
		millisecond =x.millisecond;
	}

	public void decode(byte y[], int loc) {
		/* Decode time in ISUAL format */
		year = isual.cvb(y, loc, 2);
		day_of_year = isual.cvb(y, loc + 2, 2);
		hour = isual.cvb(y, loc + 4, 1);
		minute = isual.cvb(y, loc + 5, 1);
		second = isual.cvb(y, loc + 6, 1);
		// The last two bytes are a fraction of a second in 1/65536 units, so 0x8000 gives 500 ms.
		millisecond = 1000 * isual.cvb(y, loc + 7, 2) / 65536;
		epoch_ms = dt();
	}

	/**
	 * Epoch is 2000 day 1; years 2000, 2004, and so on count as leap, with no century rule. Years
	 * before 2000 add no days.
	 */
	private double dt() {
		/* Convert time in ISUAL format (y, day, h, m, s, ms)
		to milliseconds since 1-1-2000, 0:00. This just looks
		at the year to account for leap years.
		*/
		long k;
		long dse = 0;
		long j = (year - 2000);
		for (k = 0; k < j; k++) {
			if ((k % 4) == 0) {
				dse = dse + 366;
			} else {
				dse = dse + 365;
			}
		}
		// Day 1 adds no days, so 2001 day 1 is 366 days after the epoch.
		dse = dse + (day_of_year - 1);
		return millisecond
				+ 1000.0
					* (second + 60L * (minute + 60L * (hour + 24L * dse)));
	}
	
	/**
	 * epoch_ms is not recomputed here. Going forward each field carries once, and a day count past
	 * year end sets day 1 of the next year.
	 */
	public void advanceBy(int ms) {
		/* Advance time by milliseconds. */
		boolean leap = (((year - 2000) % 4) == 0);
		int days_in_year = 365;
		if (leap) days_in_year = 366;
		if (ms < 0) {
			millisecond = millisecond + ms;
			while (millisecond < 0) {
				second = second - 1;
				millisecond = millisecond + 1000;
			}
			while (second < 0) {
				minute = minute - 1;
				second = second + 60;
			}
			while (minute < 0) {
				hour = hour - 1;
				minute = minute + 60;
			}
			while (hour < 0) {
				day_of_year = day_of_year - 1;
				hour = hour + 24;
			}
			while (day_of_year < 1) {
				year = year - 1;
				// The leap test uses the year just stepped back to.
				day_of_year = day_of_year + ((((year - 2000) % 4) == 0) ? 366 : 365);
			}
		} else {
			millisecond = millisecond + ms;
			second = second + millisecond/1000;
			millisecond = millisecond % 1000;
			minute = minute + second/60;
			second = second % 60;
			hour = hour + minute/60;
			minute = minute % 60;
			day_of_year = day_of_year + hour / 24;
			hour = hour % 24;
			if (day_of_year > days_in_year) {
				year = year + 1;
				day_of_year = 1;
			}
		}
	}

	/**
	 * US locale keeps digits ASCII. The formatter is shared, so every use sets its pattern first.
	 */
	private NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

	public String display() {
		/* Rudimentary utility to display the time.
		*/
		String strng = "";
		DecimalFormat dc = (DecimalFormat)nf;
		dc.applyPattern("0000");
		strng = strng + dc.format(year);
		dc.applyPattern("000");
		strng = strng + " " + dc.format(day_of_year);
		dc.applyPattern("00");
		strng = strng + "/" + dc.format(hour);
		strng = strng + ":" + dc.format(minute);
		strng = strng + ":" + dc.format(second);
		dc.applyPattern("000");
		strng = strng + "." + dc.format(millisecond);
		return strng;
	}

	private int month;
	private int day;
	/**
	 * February's entry is rewritten on every moday call to suit the current year.
	 */
	private int[] moda = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private void moday() {
		/* Just a little thing to get day of month and month of year
		from day of year and year mod 4.
		*/
		int month_index = 0;
		boolean leap = (((year - 2000) % 4) == 0);
		if (leap) {
			moda[1] = 29;
		} else {
			moda[1] = 28;
		}
		int dom = day_of_year;
		// day_of_year must be 1..365, or 366 in a leap year, or the index runs past December and
		// throws.
		while (dom > moda[month_index]) {
			dom = dom - moda[month_index];
			month_index = month_index + 1;
		}
		month = month_index + 1;
		day = dom;
	}

	/**
	 * For example year 2004, day 60 gives "20040229".
	 */
	public String istp_string() {
		// Generate istp string from year, month and day of month.
		DecimalFormat dc = (DecimalFormat) nf;
		dc.applyPattern("0000");
		String s = dc.format(year);
		dc.applyPattern("00");
		moday();
		s = s + dc.format(month);
		s = s + dc.format(day);
		return s;
	}

}
