/*
 * Static helpers that turn date strings into Date, Calendar or epoch-millisecond values and back,
 * and shift dates by days, months, years, hours or minutes. Formatters and calendars are created
 * inside each call, so calls share no formatter state; the only static field is the logger. Some
 * methods chain: the four-argument getAddDateTime goes through formatDate, dateToTime and
 * getTimeStampToDate, and monthToMonth trims days before calling getMonthBetweenByMonth. Most
 * parse failures are printed and turned into a sentinel such as 0, -2 or null that callers must
 * check, while a few methods throw ParseException instead.
 */
package net.melvelin.zkb.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.melvelin.zkb.log.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * 说明: 日期操作工具类
 * 
 */
public class DateUtils {

	// 日志操作类
	private static final Logger log = Logger.getLogger(DateUtils.class);

	/**
	 * 根据指定时间获取月最后一天
	 * 
	 * @param _Date
	 * @return
	 */
	public static String getMonthLastDay(Date _Date) {
		// Adding a month may clamp the day, so the 31st can become the 30th. Setting day 1 and
		// then stepping back one day still lands on the last day of the original month, whatever
		// day was given. The result is in yyyyMMdd form.
		SimpleDateFormat Format = new SimpleDateFormat("yyyyMMdd");
		String DayLast = "";
		Calendar _Calendar = Calendar.getInstance();
		_Calendar.setTime(_Date);
		// 加一个月
		_Calendar.add(Calendar.MONTH, 1);
		// 设置为该月第一天
		_Calendar.set(Calendar.DATE, 1);
		// 再减一天即为指定月份的最后一天
		_Calendar.add(Calendar.DATE, -1);
		DayLast = Format.format(_Calendar.getTime());
		StringBuffer EndStr = new StringBuffer().append(DayLast);
		return EndStr.toString();
	}

	/**
	 * 获取系统当前年月日时间
	 * 
	 * @return
	 */
	public static String getNowDateTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		String time = format.format(new Date());
		return time;
	}

	/**
	 * 获取当前日期加减指定天数后的日期
	 * 
	 * @param step
	 * @param format
	 * @return
	 */
	public static String getAddDateTime(int step, String format) {
		// Shifts today by step days, backwards when step is negative, and keeps the current time
		// of day, which only shows if the pattern has time fields.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, step);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
		return simpleDateFormat.format(cal.getTime());
	}

	/**
	 * 获取指定日期加减指定天数后的日期
	 * 
	 * @param step
	 * @param format
	 * @param DateTime
	 * @param _format
	 * @return
	 */
	public static String getAddDateTime(int step, String format, String DateTime, String _format) {
		// Normalises DateTime from _format to yyyy-MM-dd so that dateToTime sees a 10-character
		// date and pads it to midnight; a DateTime that does not fit _format fails inside
		// formatDate.
		String _DateTime = DateUtils.formatDate(DateTime, _format, "yyyy-MM-dd");
		long time = DateUtils.dateToTime(_DateTime);
		// Each step is 86,400,000 ms, so step 2 adds 172,800,000 ms to the parsed instant.
		long _time = time + step * 24 * 60 * 60 * 1000L;
		// getTimeStampToDate(long) returns yyyy-MM-dd HH:mm:ss, and parsing that with yyyy-MM-dd
		// reads only the leading date because DateFormat.parse ignores trailing text; the date is
		// then written in the requested format.
		return DateUtils.formatDate(DateUtils.getTimeStampToDate(_time), "yyyy-MM-dd", format);
	}

	/**
	 * 根据指定格式获取系统当前年月日时间
	 * 
	 * @param formatType
	 * @return
	 */
	public static String getDateByFormat(String formatType) {
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		String time = format.format(new Date());
		return time;
	}

	/**
	 * 根据指定格式获取指定时间日期
	 * 
	 * @param formatType
	 * @param date
	 * @return
	 */
	public static String getDateByFormat(String formatType, String date) {
		// A null, empty or unparsable date gives 0 from dateToTime, so the result is instant 0
		// formatted in the local time zone rather than an error.
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		// The date is read as dateToTime reads it
		String time = format.format(new Date(dateToTime(date)));
		return time;
	}

	/**
	 * 根据指定格式获取指定时间日期
	 * 
	 * @param formatType
	 * @param date
	 * @return
	 */
	public static String getDateByFormat(String formatType, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		String time = format.format(date);
		return time;
	}

	/**
	 * 根据实际时间获取时间戳
	 * 
	 * @return
	 */
	public static long getTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * 根据指定格式和实际时间获取时间戳
	 * 
	 * @param DateTime
	 * @param format
	 * @return
	 * @throws ParseException
	 */
	public static long getTimeStamp(String DateTime, String format) throws ParseException {
		// Unlike most methods here, a failed parse reaches the caller as ParseException instead of
		// being printed.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date temp = sdf.parse(DateTime);
		return temp.getTime();
	}

	/**
	 * 根据指定格式解析时间戳， 得到实际时间
	 * 
	 * @param timeStamp
	 * @param format
	 * @return
	 */
	public static String getTimeStampToDate(long timeStamp, String format) {
		// Timestamp extends Date, so it can be handed straight to the formatter.
		Timestamp ts = new Timestamp(timeStamp);
		Date date;
		date = ts;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String now = sdf.format(date);
		return now;
	}

	/**
	 * 时间戳转换成时间格式
	 */
	public static String getTimeStampToDate(String timeStamp) {
		String result = "";
		// null, empty and "0" all return an empty string; testing "".equals first is harmless for
		// null because equals(null) is false. Other non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		if (!"".equals(timeStamp) && timeStamp != null && !"0".equals(timeStamp)) {
			Timestamp ts = new Timestamp(Long.parseLong(timeStamp));
			// Timestamp.toString ends in a fractional-seconds part after a dot; splitting on the
			// escaped dot and keeping part 0 leaves yyyy-MM-dd HH:mm:ss in local time.
			result = ts.toString().split("\\x2E")[0];
		}
		return result;
	}

	/**
	 * 时间戳转换成时间格式
	 *
	 */
	public static String getTimeStampToDate(long timeStamp) {
		Timestamp ts = new Timestamp(timeStamp);
		return ts.toString().split("\\x2E")[0];
	}

	/**
	 * timestamp转换成字符串
	 */
	public static String getTimeStampToDate(Object ts) {
		// A non-null argument must be a java.sql.Timestamp, or the cast throws ClassCastException;
		// null comes back as null.
		return ts == null ? null : getTimeStampToDate(((Timestamp) ts).getTime());
	}

	/**
	 * 将YYYY-MM-DD HH:MM:SS的形式转换成时间戳
	 */
	public static long dateToTime(String timeStr) {
		long time = 0;
		if (timeStr == null || StringUtils.isEmpty(timeStr)) {
			return 0;
		}
		// d starts at 0, so any later failure returns 0, as for empty input.
		Date d = new Date(0);
		try {
			String[] times = timeStr.split(" ");
			String[] temp = times[0].split("/");
			// Only the part before the first space is checked for slashes. A dd/MM/yyyy date is
			// reordered into yyyy-MM-dd and replaces the whole string, so a time after the space
			// is dropped: dd/MM/yyyy 10:30:00 becomes midnight of that day.
			if (temp.length > 1) {
				timeStr = new StringBuffer(temp[2]).append("-").append(temp[1]).append("-").append(temp[0]).toString();
			}
			// A bare 10-character date is padded to midnight so it fits the full yyyy-MM-dd
			// HH:mm:ss pattern.
			if (timeStr.trim().length() <= 10) {
				timeStr += " 00:00:00";
			}
			// Longer input is cut to 19 characters, which drops a millisecond suffix. Input of 11
			// to 18 characters is left as it is and must already fit the full pattern, so
			// yyyy-MM-dd HH:mm gives 0.
			if (timeStr.trim().length() >= 19) {
				timeStr = timeStr.substring(0, 19);
			}
			SimpleDateFormat formatter;
			try {
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			} catch (Exception ex) {
				try {
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				} catch (Exception ex1) {
					try {
						formatter = new SimpleDateFormat("yyyy-MM-dd HH");
					} catch (Exception ex2) {
						formatter = new SimpleDateFormat("yyyy-MM-dd");
					}
				}
			}
			// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
			// into the next year instead of failing.
			try {
				d = (Date) formatter.parseObject(timeStr);
			} catch (Exception ex3) {
				// 解析失败时保留 0
			}
		} catch (Exception e) {
			// Reached for other errors, such as a slash date with fewer than three parts where
			// temp[2] is out of bounds; d is still 0 then.
			e.printStackTrace();
		}
		time = d.getTime();
		return time;
	}

	/**
	 * 根据contest起始月，截止月，获得之间的月份列表
	 * 
	 * @param cashFromDate
	 * @param cashToDate
	 * @return
	 * @throws ParseException
	 */
	public static List<String> monthToMonth(String cashFromDate, String cashToDate) throws ParseException {

		// Drops the last two characters, the day, of each yyyyMMdd value to leave yyyyMM. A value
		// shorter than two characters throws StringIndexOutOfBoundsException, and an unparsable
		// month yields null rather than a ParseException.
		String startTime = cashFromDate.substring(0, cashFromDate.length() - 2);
		String endTime = cashToDate.substring(0, cashToDate.length() - 2);
		// 得到两个月份之间的月份集合
		List<String> betweenMonth = getMonthBetweenByMonth(startTime, endTime);
		return betweenMonth;
	}

	/**
	 * 日期转换显示格式
	 * 
	 * @param dateValue
	 * @param beforeFormat
	 * @param afterFormat
	 * @return
	 */
	public static String formatDate(String dateValue, String beforeFormat, String afterFormat) {
		String formatedDate = "";
		Date date = null;
		SimpleDateFormat beforeFormatDate = new SimpleDateFormat(beforeFormat);
		SimpleDateFormat afterFormatDate = new SimpleDateFormat(afterFormat);
		try {
			// If dateValue does not fit beforeFormat, the trace is printed and date stays null, so
			// the format call below throws NullPointerException instead of returning. Text after
			// the matched pattern is ignored.
			date = beforeFormatDate.parse(dateValue);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		formatedDate = afterFormatDate.format(date);
		return formatedDate;
	}

	public static void main(String[] args) {
		// Prints the time 90 minutes before now as yyyy-MM-dd HH:mm:ss.
		System.out.println(getBeforeDateByYMdHms(new Date(), "yyyy-MM-dd HH:mm:ss", "MINUTE", -90));
	}

	/**
	 * 日期计算，返回计算后的日期
	 * 
	 * @param date
	 *            :需要计算的日期，为当前时间时可以为<b>null</b>
	 * @param dateFormat
	 *            :定义日期显示的格式
	 * @param beforeTime
	 *            : 值为当前日期+|-操作后，结果为年 YEAR | 月 MONTH | 天DATE; 时HOUR | 分MINUTE
	 * @param step
	 *            :int类型，-1减一 ,1 则为加一
	 * @return 返回格式化日期
	 */
	public static String getBeforeDateByYMdHms(Date date, String dateFormat, String beforeTime, int step) {
		SimpleDateFormat format = null;
		// A null or empty dateFormat falls back to yyyy-MM-dd HH:mm:ss. That pattern both shapes
		// the result and holds the calendar that is shifted.
		if (dateFormat == null || dateFormat.equals("")) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			format = new SimpleDateFormat(dateFormat);
		}
		Calendar cal = null;
		if (date != null) {
			// Formatting date loads it into the formatter's own calendar, which is then changed in
			// place and read back; the formatted string itself is discarded.
			format.format(date);
			cal = format.getCalendar();
		} else {
			cal = Calendar.getInstance();
		}
		cal = format.getCalendar();
		// The unit is matched by exact, case-sensitive name, and an unknown unit leaves the
		// calendar unchanged. add carries into larger fields: MINUTE with -90 from 01:00 gives
		// 23:30 of the previous day.
		if ("YEAR".equals(beforeTime)) {
			cal.add(Calendar.YEAR, step);
		}
		if ("MONTH".equals(beforeTime)) {
			cal.add(Calendar.MONTH, step);
		}
		if ("DATE".equals(beforeTime)) {
			cal.add(Calendar.DATE, step);
		}
		if ("HOUR".equals(beforeTime)) {
			cal.add(Calendar.HOUR, step);
		}
		if ("MINUTE".equals(beforeTime)) {
			cal.add(Calendar.MINUTE, step);
		}
		return format.format(cal.getTime());
	}

	/**
	 * 根据日期字符串和格式输出日期
	 * 
	 * @param dateString
	 * @param strFormat
	 * @return
	 */
	public static Date getDateByString(String dateString, String strFormat) {
		// Returns null after printing the trace when dateString does not fit strFormat.
		Date date = null;
		SimpleDateFormat formatDate = new SimpleDateFormat(strFormat);
		try {
			date = formatDate.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 根据指定格式获取日期
	 * 
	 * @param date
	 * @param strFormat
	 * @return
	 */
	public static String getTodayByFormat(Date date, String strFormat) {
		if (strFormat == null || strFormat.equals("")) {
			strFormat = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat format = new SimpleDateFormat(strFormat);
		String strDate = format.format(date);
		return strDate;
	}

	/**
	 * 根据日期返回星期几
	 * 
	 * @param dateStr
	 * @param formatStr
	 * @return
	 */
	public static int getWeekdayByDate(String dateStr, String formatStr) {
		// Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday. If parsing fails it
		// returns 0, after printing and logging the error.
		SimpleDateFormat Format = new SimpleDateFormat(formatStr);
		int Weekday = 0;
		try {
			Date date = Format.parse(dateStr);
			// 格式化时将日期写入格式化器的日历
			Format.format(date);
			Calendar _Calendar = Format.getCalendar();
			Weekday = _Calendar.get(Calendar.DAY_OF_WEEK);
		} catch (ParseException e) {
			e.printStackTrace();
			log.error(e);
		}
		return Weekday;
	}

	/**
	 * 根据日期返回星期几 1-周日，2-周一，3-周二，4-周三，5-周四，6-周五，7-周六
	 * 
	 * @return int Week
	 */
	public static int getWeekday() {
		Calendar cd = Calendar.getInstance();
		// 获得当前日期对象
		int w = cd.get(Calendar.DAY_OF_WEEK);
		// 获得当前是一周的第几天
		// 星期天为每周第一天
		return w;
	}

	/**
	 * 返回当前小时数
	 * 
	 * @return
	 */
	public static int getHour() {
		Calendar cd = Calendar.getInstance();
		// 获得当前日期对象
		int hour = cd.get(Calendar.HOUR_OF_DAY);
		// 获得当前小时数
		return hour;
	}

	/**
	 * 返回当前年
	 * 
	 * @return
	 */
	public static int getYear() {
		Calendar cd = Calendar.getInstance();
		// 获得当前日期对象
		int Year = cd.get(Calendar.YEAR);
		// 获得当前年
		return Year;
	}

	/**
	 * 返回当前月份
	 * 
	 * @return
	 */
	public static int getMonth() {
		// Calendar.MONTH counts from 0, so the +1 below turns it into 1 to 12.
		Calendar cd = Calendar.getInstance();
		// 获得当前日期对象
		int Month = cd.get(Calendar.MONTH);
		// 获得当前月份
		return Month + 1;
	}

	/**
	 * 返回当前Day
	 * 
	 * @return
	 */
	public static int getDay() {
		Calendar cd = Calendar.getInstance();
		// 获得当前日期对象
		int Day = cd.get(Calendar.DAY_OF_MONTH);
		// 获得当前日
		return Day;
	}

	/**
	 * 根据日期返回月份
	 * 
	 * @param dateStr
	 * @param formatStr
	 * @return
	 */
	public static int getMonthByDate(String dateStr, String formatStr) {
		// Returns 1 to 12, or 0 if dateStr does not parse.
		SimpleDateFormat Format = new SimpleDateFormat(formatStr);
		// 获得月份
		int Month = 0;
		try {
			Date date = Format.parse(dateStr);
			// 格式化时将日期写入格式化器的日历
			Format.format(date);
			Calendar _Calendar = Format.getCalendar();
			Month = _Calendar.get(Calendar.MONTH) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 获得月份
		return Month;
	}

	/**
	 * 根据日期返回年份
	 * 
	 * @param dateStr
	 * @param formatStr
	 * @return
	 */
	public static int getYearByDate(String dateStr, String formatStr) {
		// Returns 0 if dateStr does not parse.
		SimpleDateFormat Format = new SimpleDateFormat(formatStr);
		// 获得年
		int Year = 0;
		try {
			Date date = Format.parse(dateStr);
			// 格式化时将日期写入格式化器的日历
			Format.format(date);
			Calendar _Calendar = Format.getCalendar();
			Year = _Calendar.get(Calendar.YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 获得年
		return Year;
	}

	/**
	 * 比较两个日期大小 Date1>Date2,返回1,Date1<Date2,返回-1,Date1=Date2,返回0,解析失败返回-2
	 * 
	 * @param Date1
	 * @param Date2
	 * @param formate
	 * @return int 1 0 -1 -2
	 */
	public static int compareDate(String Date1, String Date2, String formate) {
		// Both strings are parsed with the same pattern and compared as milliseconds, so fields
		// missing from the pattern default alike. -2 covers parse errors and any other exception,
		// such as a null argument or a bad pattern.
		try {
			DateFormat df = new SimpleDateFormat(formate);
			Date date1 = df.parse(Date1);
			Date date2 = df.parse(Date2);
			if (date1.getTime() > date2.getTime()) {
				return 1;
			} else if (date1.getTime() < date2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}

	/**
	 * 根据指定时间格式date，返回下几个月或者上几个月的时间。
	 * 
	 * @param step
	 * @param format
	 * @param date
	 * @param _format
	 * @return
	 */
	public static String getNextMonth(int step, String format, String date, String _format) {
		// add clamps the day, so the 31st plus one month becomes the last day of a shorter month.
		// Any exception is printed and gives null.
		String nextMonth = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date));
			cal.add(Calendar.MONTH, step);
			SimpleDateFormat _sdf = new SimpleDateFormat(_format);
			nextMonth = _sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nextMonth;
	}

	/**
	 * 返回当前指定格式下几个月或者之前几个月的日期
	 * 
	 * @param step
	 * @param format
	 * @param _format
	 * @return
	 */
	public static String getNextMonth(int step, String format, String _format) {
		// Counts from the current moment; any exception is printed and gives null.
		String nextMonth = null;
		try {
			new SimpleDateFormat(format);
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MONTH, step);
			SimpleDateFormat _sdf = new SimpleDateFormat(_format);
			nextMonth = _sdf.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nextMonth;
	}

	/**
	 * 根据指定时间格式date，返回下几年或者上几年的时间。
	 * 
	 * @param step
	 * @param format
	 * @param date
	 * @param _format
	 * @return
	 */
	public static String getNextYear(int step, String format, String date, String _format) {
		// Works like getNextMonth but in years: the 29th of February plus one year clamps to the
		// 28th. Only ParseException is caught here, so a bad pattern still throws.
		String nextDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date));
			cal.add(Calendar.YEAR, step);
			SimpleDateFormat _sdf = new SimpleDateFormat(_format);
			nextDate = _sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nextDate;
	}

	/**
	 * 根据日期格式得到两个日期之间的日期集合列表
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static List<String> getDayBetweenByDate(String startTime, String endTime) {
		// Both bounds are read as yyyyMMdd and both are included: day 30 to day 2 of the next
		// month, in a 31-day month, gives four entries ending 30, 31, 01, 02. Returns null if
		// either bound fails to parse.
		try {
			List<GregorianCalendar> list = new ArrayList<GregorianCalendar>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			GregorianCalendar gc1 = new GregorianCalendar();
			GregorianCalendar gc2 = new GregorianCalendar();
			gc1.setTime(sdf.parse(startTime));
			gc2.setTime(sdf.parse(endTime));
			// The do-while adds the start before its first check, so a start after the end still
			// yields a one-element list.
			do {
				GregorianCalendar gc3 = (GregorianCalendar) gc1.clone();
				list.add(gc3);
				gc1.add(Calendar.DATE, 1);
			} while (!gc1.after(gc2));
			GregorianCalendar[] ga = list.toArray(new GregorianCalendar[list.size()]);
			if (ga != null && ga.length > 0) {
				List<String> list1 = new ArrayList<String>();
				for (GregorianCalendar e : ga) {
					String date;
					int month = e.get(Calendar.MONTH) + 1;
					String monthString;
					int day = e.get(Calendar.DATE);
					// Month and day are zero-padded here so that each entry is exactly yyyyMMdd.
					if (month < 10)
						monthString = "0" + month;
					else {
						monthString = String.valueOf(month);
					}
					String s = day < 10 ? "0" + day : String.valueOf(day);
					date = String.valueOf(e.get(Calendar.YEAR)) + monthString + s;
					list1.add(date);
				}
				return list1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据日期格式得到两个月份之间的月份集合列表
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static List<String> getMonthBetweenByMonth(String startTime, String endTime) {
		// Works like getDayBetweenByDate but on yyyyMM bounds. Both bounds are included, there is
		// at least one entry and a parse error gives null; months 11 to 02 of the next year give
		// 11, 12, 01, 02 with their years.
		List<String> list1 = null;
		try {
			List<GregorianCalendar> list = new ArrayList<GregorianCalendar>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			GregorianCalendar gc1 = new GregorianCalendar();
			GregorianCalendar gc2 = new GregorianCalendar();
			gc1.setTime(sdf.parse(startTime));
			gc2.setTime(sdf.parse(endTime));
			do {
				GregorianCalendar gc3 = (GregorianCalendar) gc1.clone();
				list.add(gc3);
				gc1.add(Calendar.MONTH, 1);
			} while (!gc1.after(gc2));
			GregorianCalendar[] ga = list.toArray(new GregorianCalendar[list.size()]);
			if (ga != null && ga.length > 0) {
				list1 = new ArrayList<String>();
				for (GregorianCalendar e : ga) {
					String date;
					int month = e.get(Calendar.MONTH) + 1;
					String s = month < 10 ? "0" + month : String.valueOf(month);
					date = String.valueOf(e.get(Calendar.YEAR)) + s;
					list1.add(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list1;
	}

	/**
	 * 根据时间
	 * 
	 * @param beforTimes
	 * @return
	 */
	public static List<String> getBetweenByBeforMonths(String beforTimes) {
		// Lists the beforTimes months before the current month as yyyyMM, oldest first and without
		// the current month; a non-numeric beforTimes throws NumberFormatException.
		List<String> list = new ArrayList<String>();
		if (Integer.parseInt(getDateByFormat("MM")) > Integer.parseInt(beforTimes)) {
			// Inside the current year, subtracting from the yyyyMM number is enough: current month
			// 08 with 3 gives yyyy05, yyyy06, yyyy07.
			String startMonth = (Integer.parseInt(getDateByFormat("yyyyMM")) - Integer.parseInt(beforTimes)) + "";
			String endMonth = Integer.parseInt(getDateByFormat("yyyyMM")) + "";
			for (int i = Integer.parseInt(startMonth); i < Integer.parseInt(endMonth); i++) {
				list.add(i + "");
			}
		} else {
			// Otherwise the range crosses into last year. Months 12-step to 12 come from last year
			// and months 1 up to the current one from this year: current month 02 with 3 gives
			// step 1, so 11 and 12 of last year, then 01.
			int step = Integer.parseInt(beforTimes) - Integer.parseInt(getDateByFormat("MM"));
			String beforeYear = (Integer.parseInt(getDateByFormat("yyyy")) - 1) + "";
			for (int i = 12 - step; i <= 12; i++) {
				list.add(beforeYear.trim() + (i < 10 ? "0" + i : i));
			}
			for (int i = 1; i < Integer.parseInt(getDateByFormat("MM")); i++) {
				list.add(getDateByFormat("yyyy").trim() + (i < 10 ? "0" + i : i));
			}
		}
		return list;
	}

	/**
	 * 根据日期格式计算两个日期相差天数
	 */
	public static long getQuotDate(String startDate, String endDate, String format) {
		// Subtracts the parsed instants and divides down to whole days with integer division, so
		// part days are cut toward zero: 36 hours gives 1 and -36 hours gives -1. A parse failure
		// is printed and returns 0.
		long quot = 0;
		SimpleDateFormat ft = new SimpleDateFormat(format);
		try {
			Date date1 = ft.parse(startDate);
			Date date2 = ft.parse(endDate);
			quot = date2.getTime() - date1.getTime();
			quot = quot / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return quot;
	}

	/**
	 * change Calendar to String
	 * 
	 * @param cal
	 *            Calendar
	 * @param format
	 * @return String
	 */
	public static String changeCalendarToString(Calendar cal, String format) {
		SimpleDateFormat ft = new SimpleDateFormat(format);
		return ft.format(cal.getTime());
	}

	/**
	 * 获取几小时前
	 * 
	 * @param step
	 * @return
	 */
	public static String beforeHourToNowDate(int step) {
		// Sets the hour field to the current hour plus step rather than calling add. The lenient
		// calendar rolls out-of-range values over, so hour 1 with step -3 becomes hour 22 of the
		// previous day. Minutes and seconds are kept.
		Calendar calendar = Calendar.getInstance();
		int Hour = calendar.get(Calendar.HOUR_OF_DAY) + step;
		calendar.set(Calendar.HOUR_OF_DAY, Hour);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(calendar.getTime());
	}

	/**
	 * 获取几分钟前
	 * 
	 * @param step
	 * @return
	 */
	public static String beforeMinuteToNowDate(int step) {
		// A negative step gives a past time, so -90 is an hour and a half ago, and day changes
		// carry over.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, step);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(calendar.getTime());
	}

}
