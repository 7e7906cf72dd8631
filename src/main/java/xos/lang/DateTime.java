/*
 * Wraps a java.util.Date with calendar-field getters and setters, arithmetic, parsing and
 * formatting, plus a sentinel minimum at local midnight starting 1900. Every field read or write
 * builds a fresh GregorianCalendar in the default zone and locale. Setters replace the held Date,
 * while the add methods return a new DateTime and leave this one unchanged. When the string
 * constructor fails to parse, it falls back to the sentinel, which isMinDateTime detects. The
 * static parse returns null instead.
 */
package xos.lang;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;

import xos.JsonUtil;
import xos.thread.RWHashtable;

public class DateTime implements Serializable, Cloneable, Comparable<DateTime> {
	
	private static final long serialVersionUID = 6718207637636536423L;
	private Date date;
	/**
	 * Built in the default time zone, so its instant depends on the JVM zone. It is shared by
	 * MinDateTime and by the string constructor's fallback.
	 */
	private final static Date minDate = new GregorianCalendar(1900, Calendar.JANUARY, 1, 0, 0, 0).getTime();
	public final static DateTime MinDateTime = new DateTime(minDate);
	
	public DateTime() {
		super();
		date = new Date();
	}
/**
 * 自 unix 纪元以来的毫秒数. GMT 时间 1970 年 1 月 1 日 00:00:00 的时间戳。
 * @param millis 输入从 UTC1970 年 1 月 1 日 00:00:00 到当前流逝的毫秒数.
 */	
	public DateTime(long millis) {
		super();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		date = cal.getTime();
	}
	
	public void setTime(long millis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		date = cal.getTime();
	}
	
	public DateTime(String strDate){
		// A new formatter is created on each call, so no formatter state is shared between
		// callers.
		SimpleDateFormat sdf=new SimpleDateFormat(JsonUtil.decode(""));
		try{
			date=sdf.parse(strDate);
		}catch (Exception e){
			// The fallback is the shared minDate instance, so isMinDateTime returns true after a
			// failed parse.
			date=minDate;
		}
	}
	
	public DateTime(int year, int month, int date) {
		this(year, month, date, 0, 0, 0);
	}

	public DateTime(int year, int month, int date, int hrs, int min, int sec) {
		super();
		// Month is zero-based as in Calendar, so 0 is January. The lenient GregorianCalendar rolls
		// out-of-range fields over; for example, month 12 becomes month 0 of the next year.
		this.date = new GregorianCalendar(year, month, date, hrs, min, sec).getTime();
	}

	public DateTime(int year, int month, int date, int hrs, int min) {
		this(year, month, date, hrs, min, 0);
	}
	
	public DateTime(Date date) {
		super();
		// The reference is stored without copying, so mutating the passed Date changes this value
		// too.
		this.date = date;
	}
/**
 * 字符串按指定格式转换为时间.
 */
	public static DateTime parse(String strFormat, String strDate)
	{
		// On a bad format or unparsable text this returns null. The string constructor uses the
		// minimum date in that case instead.
		DateTime dt = null;
		SimpleDateFormat formatter;
		try{
			dt = new DateTime();
			formatter = new SimpleDateFormat(strFormat);
			dt.date = formatter.parse(strDate);
		}catch(Exception e){
			dt = null;
		}
		return dt;
	}

	public void setDate(Date date) {
		// A null argument is ignored and the previous Date is kept.
		if(date!=null)
			this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public Calendar getCalendar() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	@Override
	public DateTime clone() {
		// The clone shares the same Date object. Setters on either side assign a new Date, so the
		// two then diverge. Mutating the object returned by getDate affects both.
		DateTime dateTime = new DateTime();
		dateTime.date = this.date;
		return dateTime;
	}
/**
 * 是否为最小时间的时间类型. 
 */
	public boolean isMinDateTime() {
		return date.equals(minDate);
	}
	
	@Override
	public int compareTo(DateTime date2) {
		// A null argument is compared as MinDateTime, so any later time compares greater.
		if (date2 == null) {
			date2 = MinDateTime;
		}
		if (date2 != null)
			return date.compareTo(date2.date);
		else
			return 1;
	}
/**
 * 判断当前时间已是否超出时间限额,超出之后是否重新计时. 
 */
	public boolean isOvertime(long millis, boolean bResetTime) {
		boolean bOvertime = false;
		Date now = new Date();
		// Only elapsed time strictly greater than millis counts. With date 5000 ms ago and millis
		// 3000, the result is true, and bResetTime restarts the measurement from now.
		Long lElapsed = now.getTime() - date.getTime();
		if(lElapsed > millis){
			if(bResetTime){
				date = now;
			}
			bOvertime = true;
		}
		return bOvertime;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean success = false;
		// Both DateTime and Date arguments compare by instant. Any other type gives false.
		if (obj instanceof DateTime) {
			success = getDate().equals(((DateTime) obj).getDate());
		} else if (obj instanceof Date) {
			success = getDate().equals((Date) obj);
		}
		return success;
	}
	
	@Override
	public String toString() {
		return toString(RWHashtable.decode(""));
	}
	
	public static DateTime now() {
		return new DateTime();
	}
/**
 * 自 unix 纪元（1970 年 1 月 1 日 00:00:00 GMT）以来的毫秒数.
 * @return long 类型，unix 纪元（1970 年 1 月 1 日 00:00:00 GMT）以来的毫秒数。
 */	
	public long toMilliseconds() {
		return date.getTime();
	}
/**
 * 自 unix 纪元（1970 年 1 月 1 日 00:00:00 GMT）以来的秒数.
 * @return long 类型，unix 纪元（1970 年 1 月 1 日 00:00:00 GMT）以来的秒数。
 */	
	public long toSeconds() {
		return toSeconds(getTime());
	}
	public static long toSeconds(long millis) {
		// Integer division truncates toward zero, so -1500 ms gives -1 second.
		return (millis / 1000);
	}
/**
 * 自 unix 纪元（1970 年 1 月 1 日 00:00:00 GMT）以来的分钟数.
 * @return long 类型，unix 纪元（1970 年 1 月 1 日 00:00:00 GMT）以来的分钟数。
 */	
	public long toMinutes() {
		return toMinutes(getTime());
	}
/**
 * 将毫秒数转换为分钟数.
 * @return long 类型，分钟数。
 */
	public static long toMinutes(long millis) {
		return (millis / (60 * 1000));
	}
	
	public long toHours() {
		return toHours(getTime());
	}
	public static long toHours(long millis) {
		return (millis / (60 * 60 * 1000));
	}
	
	public long toDays() {
		return toDays(getTime());
	}
	
	public static long toDays(long millis) {
		// The divisor is 86,400,000, which fits in an int.
		return (millis / (24 * 60 * 60 * 1000));
	}
	public long getTime() {
		return date.getTime();
	}
	public int getYear() {
		return getCalendar().get(Calendar.YEAR);
	}
	public int getMonth() {
		// The result is zero-based like Calendar.MONTH.
		return getCalendar().get(Calendar.MONTH);
	}
	public int getDay() {
		return getCalendar().get(Calendar.DATE);
	}
	public int getDayOfWeek() {
		Calendar c = getCalendar();
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. When the locale's week starts on
		// Sunday, the result shifts to 0 to 6; otherwise the raw 1 to 7 value is returned.
		boolean isFirstSunday = (c.getFirstDayOfWeek() == Calendar.SUNDAY);
		// 获得当前日期是一个星期的第几天
		int weekDay = c.get(Calendar.DAY_OF_WEEK);
		if (isFirstSunday) {
			weekDay = weekDay - 1;
		}
		return weekDay;
	}
	public int getDayOfYear() {
		return getCalendar().get(Calendar.DAY_OF_YEAR);
	}
	public int getHour() {
		return getCalendar().get(Calendar.HOUR_OF_DAY);
	}
	public int getMinute() {
		return getCalendar().get(Calendar.MINUTE);
	}
	public int getSecond() {
		return getCalendar().get(Calendar.SECOND);
	}
	public int getMillisecond() {
		return getCalendar().get(Calendar.MILLISECOND);
	}
	
	public void setYear(int year) {
		Calendar cal = getCalendar();
		cal.set(Calendar.YEAR, year);
		date = cal.getTime();
	}
	public void setMonth(int month) {
		// The set is lenient, so setMonth(12) moves into month 0 of the following year.
		Calendar cal = getCalendar();
		cal.set(Calendar.MONTH, month);
		date = cal.getTime();
	}
	public void setDay(int day) {
		Calendar cal = getCalendar();
		cal.set(Calendar.DATE, day);
		date = cal.getTime();
	}
	public void setHour(int hour) {
		Calendar cal = getCalendar();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		date = cal.getTime();
	}
	public void setMinute(int minute) {
		Calendar cal = getCalendar();
		cal.set(Calendar.MINUTE, minute);
		date = cal.getTime();
	}
	public void setSecond(int second) {
		Calendar cal = getCalendar();
		cal.set(Calendar.SECOND, second);
		date = cal.getTime();
	}
	public void setMillisecond(int millisecond) {
		Calendar cal = getCalendar();
		cal.set(Calendar.MILLISECOND, millisecond);
		date = cal.getTime();
	}
	public DateTime addYears(int year) {
		Calendar cal = getCalendar();
		// Calendar.add carries into larger fields and clamps the day of month. For example, adding
		// one month to day 31 lands on the last day of a shorter month.
		cal.add(Calendar.YEAR, year);
		return new DateTime(cal.getTime());
	}

	public DateTime addMonths(int month) {
		Calendar cal = getCalendar();
		cal.add(Calendar.MONTH, month);
		return new DateTime(cal.getTime());
	}

	public DateTime addDays(int day) {
		Calendar cal = getCalendar();
		cal.add(Calendar.DAY_OF_YEAR, day);
		return new DateTime(cal.getTime());
	}

	public DateTime addHours(int hour) {
		Calendar cal = getCalendar();
		cal.add(Calendar.HOUR_OF_DAY, hour);
		return new DateTime(cal.getTime());
	}

	public DateTime addMinutes(int minute) {
		Calendar cal = getCalendar();
		cal.add(Calendar.MINUTE, minute);
		return new DateTime(cal.getTime());
	}

	public DateTime addSeconds(int second) {
		Calendar cal = getCalendar();
		cal.add(Calendar.SECOND, second);
		return new DateTime(cal.getTime());
	}

	public DateTime addMilliseconds(int millisecond) {
		Calendar cal = getCalendar();
		cal.add(Calendar.MILLISECOND, millisecond);
		return new DateTime(cal.getTime());
	}

	public String toString(String strFormat) {
		SimpleDateFormat tempDate = new SimpleDateFormat(strFormat);
		return tempDate.format(date);
	}
	
	public String toGMTString() {
		String result = "";
		try {
			// English month and day names with a zero-offset zone make the output independent of
			// the default locale and zone. Any failure gives an empty result.
			SimpleDateFormat format = new SimpleDateFormat(JsonUtil.decode(""), Locale.ENGLISH);
			format.setCalendar(Calendar.getInstance(new SimpleTimeZone(0, RWHashtable.decode(""))));
			result = format.format(date);
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
}
