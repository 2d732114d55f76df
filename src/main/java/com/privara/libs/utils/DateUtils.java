/*
 * Static helpers that convert between epoch-millisecond timestamps, Date objects and formatted
 * date strings, and build relative-time labels for display. subDate counts local calendar-day
 * boundaries between two timestamps and drives getDateDistanceString. turnDate chains
 * getTimeStampFromDateTime into getFormatTimeStamp to turn a date string into a short label. Every
 * parser, formatter and Calendar is created inside the call that uses it, so no formatter state is
 * shared. Several results read the current clock, so the same input gives different output over
 * time.
 */
package com.privara.libs.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
	/**
	 * 获得当前时间与指定时间区间的关系
	 * 
	 * @param startDate
	 * @param endDate
	 * @return -1:startDate之前，1：endDate之后，0:startDate和endDate之间
	 * @throws ParseException
	 */
	public static int getCurrentDateStatus(String startDate, String endDate)
			throws ParseException {
		// 得到当前时间
		Date currentDate = new Date(System.currentTimeMillis());
		// 转化开始时间与结束时间
		Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA).parse(startDate);
		Date endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.parse(endDate);

		// Equal start and end are allowed; only a start strictly after the end is rejected.
		if (startTime.after(endTime)) {
			throw new IllegalArgumentException("startDate must before endDate");
		}

		// 判断开始与结束时间关系
		int result;
		// before and after are strict, so a current time exactly equal to startTime or endTime
		// gives 0.
		if (currentDate.before(startTime)) {
			result = -1;
		} else {
			if (currentDate.after(endTime)) {
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 获得指定日期与当前时间的时间距离
	 * 
	 * @param updateDate
	 *            指定日期
	 * @return String 差距
	 */
	public static String getDateDistanceString(Date updateDate) {
		String date = null;
		if (updateDate == null) {
			date = null;
		} else {
			long now = System.currentTimeMillis();
			long timeStamp = updateDate.getTime();
			// Positive when updateDate falls on an earlier local day than now; a future date gives
			// zero or a negative count and reaches the else branch.
			int subDate = subDate(timeStamp, now); // 现在和指定日期间的时间相差的天数
			// Counts calendar days, not 24-hour spans: 23:50 yesterday seen at 00:30 today is
			// already 1 day, shown as 1天前, and anything over 7 days shows the plain date.
			if (subDate > 7) {
				date = getDateTimeFromTimeStamp(timeStamp, "yyyy-MM-dd");
			} else if (subDate <= 7 && subDate >= 1) {
				date = subDate + "天前";
			} else {
				// Same-day path; a future timestamp makes lag negative and lands in the 刚刚 case.
				// Example: 90 minutes earlier today gives lag 5,400,000 ms, which is over an hour,
				// so integer division gives 1小时前.
				long lag = now - timeStamp;
				if (lag < 1000 * 60) {
					date = "刚刚";
				} else {
					if (lag < 1000 * 60 * 60) {
						date = (lag / (1000 * 60)) + "分钟前";
					} else {
						date = (lag / (1000 * 60 * 60)) + "小时前";
					}
				}
			}
		}
		return date;
	}

	/**
	 * 获取今天的日期
	 * 
	 * @param pattern
	 *            日期模式,为"MM-dd"时返回月-日,否则返回yyyy-MM-dd
	 */
	public static String getDateOfToday(String pattern) {
		String dateOfToday = null;
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added for display.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DATE);
		// pattern must be non-null; any value other than exactly MM-dd gives the full yyyy-MM-dd
		// form.
		if (pattern.equals("MM-dd")) {
			dateOfToday = String.format(Locale.CHINA, "%02d-%02d", month, day);
		} else {
			dateOfToday = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month,
					day);
		}
		return dateOfToday;
	}

	/**
	 * 获取昨天的日期
	 * 
	 * @param pattern
	 *            日期模式,为"MM-dd"时返回月-日,否则返回yyyy-MM-dd
	 */
	public static String getDateOfYestoday(String pattern) {
		String dateOfYestoday = null;
		Calendar cal = Calendar.getInstance();
		// Calendar.add rolls the month and year as needed, so on the first of a month this yields
		// the last day of the previous month.
		cal.add(Calendar.DATE, -1);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		if (pattern.equals("MM-dd")) {
			dateOfYestoday = String.format(Locale.CHINA, "%02d-%02d", month, day);
		} else {
			dateOfYestoday = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month,
					day);
		}
		return dateOfYestoday;
	}

	/**
	 * 根据一个时间戳获取指定格式的时间
	 * 
	 * @param timeStamp
	 * @param pattern
	 *            时间格式,应该是yyyy-MM-dd HH:mm:ss的排序的组合
	 * @return 时间
	 */
	public static String getDateTimeFromTimeStamp(long timeStamp, String pattern) {
		// Pattern letters follow SimpleDateFormat and the result uses the default time zone; a
		// malformed pattern throws IllegalArgumentException.
		String date = new SimpleDateFormat(pattern, Locale.CHINA).format(new Timestamp(
				timeStamp));
		return date;
	}

	/**
	 * 获取时间戳格式化的结果
	 * 
	 * @param timeStamp
	 */
	public static String getFormatTimeStamp(long timeStamp) {
		Calendar cal = Calendar.getInstance();
		Calendar otherCal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		otherCal.setTimeInMillis(timeStamp);
		String timeStr = null;
		// Only timestamps in the current year and month get the finer labels; every other
		// timestamp, past or future, shows month-day.
		if (otherCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& otherCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
			if (otherCal.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
				// Minutes-of-day difference. Example: now 10:03 and timestamp 09:59 give 603 - 599
				// = 4, inside 0..5, so 刚刚; a later time today gives a negative diff and shows its
				// HH:mm.
				long diff = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
						- otherCal.get(Calendar.HOUR_OF_DAY) * 60 - otherCal.get(Calendar.MINUTE);
				if (diff <= 5 && diff >= 0) {
					timeStr = "刚刚";
				} else {
					timeStr = String.format(Locale.CHINA, "%02d:%02d",
							otherCal.get(Calendar.HOUR_OF_DAY),
							otherCal.get(Calendar.MINUTE));
				}
			} else if (cal.get(Calendar.DATE) - otherCal.get(Calendar.DATE) == 1) {
				timeStr = "昨天";
			} else {
				timeStr = String.format(Locale.CHINA, "%02d-%02d",
						otherCal.get(Calendar.MONTH) + 1,
						otherCal.get(Calendar.DATE));
			}
		} else {
			timeStr = String.format(Locale.CHINA, "%02d-%02d",
					otherCal.get(Calendar.MONTH) + 1,
					otherCal.get(Calendar.DATE));
		}
		return timeStr;
	}

	/**
	 * 计算获得时间戳中的时分秒
	 * 
	 * @param timeStamp
	 * @return 一个长度为4的数组，第0位是小时，第1位是分钟，第2位是秒，第3位是传入的时间戳
	 */
	public static long[] getHMS(long timeStamp) {
		// Splits a duration by integer division; leftover milliseconds push the seconds one step
		// away from zero. Example: 3,725,400 ms gives 1 h, 2 min, 5 s and 400 ms, so seconds
		// become 6.
		long hour = timeStamp / (1000 * 60 * 60);
		long minute = (timeStamp - hour * (1000 * 60 * 60)) / (1000 * 60);
		long second = (timeStamp - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
		long millisecond = (timeStamp - hour * (1000 * 60 * 60) - minute
				* (1000 * 60))
				% 1000;
		if (millisecond > 0) {
			second = second + 1;
		} else if (millisecond < 0) {
			second = second - 1;
		}
		// Carries are needed because rounding can reach 60: 59,500 ms gives 59 s rounded to 60,
		// which becomes 1 min 0 s.
		minute = minute + second / 60;
		second = second % 60;
		hour = hour + minute / 60;
		minute = minute % 60;
		long[] time = { hour, minute, second, timeStamp };
		return time;
	}

	/**
	 * 从指定的格式的时间获取对应的时间戳
	 * 
	 * @param datetime
	 * @param pattern
	 *            时间格式,应该是yyyy-MM-dd HH:mm:ss的排序的组合
	 * @return 时间戳,解析失败或datetime为空时为0
	 */
	public static long getTimeStampFromDateTime(String datetime, String pattern) {
		// Stays 0 for null, empty or unparsable input, so callers cannot tell those cases from the
		// epoch itself.
		long timeStamp = 0;
		if (datetime != null && datetime.length() != 0) {
			try {
				timeStamp = new SimpleDateFormat(pattern, Locale.CHINA).parse(
						datetime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return timeStamp;
	}

	/**
	 * 描述： 用于senddatetime和receivetime的比较,两者须在同一天;若该日与今天的日相同,还须时、分都相同,才认为足够接近
	 */
	public static boolean isCloseEnough(long longSendtime, long longReceiveTime) {
		boolean isCloseEnough = true;

		Calendar sendCal = new GregorianCalendar(Locale.CHINA);
		Calendar receiveCal = new GregorianCalendar(Locale.CHINA);
		Calendar now = new GregorianCalendar(Locale.CHINA);
		sendCal.setTimeInMillis(longSendtime);
		receiveCal.setTimeInMillis(longReceiveTime);
		now.setTimeInMillis(System.currentTimeMillis());
		// 如果年月日相同
		if (sendCal.get(Calendar.YEAR) == receiveCal.get(Calendar.YEAR)
				&& sendCal.get(Calendar.MONTH) == receiveCal.get(Calendar.MONTH)
				&& sendCal.get(Calendar.DATE) == receiveCal.get(Calendar.DATE)) {
			// 如果现在的日与发送时间的日相同
			if (sendCal.get(Calendar.DATE) == now.get(Calendar.DATE)) {
				// On that day both instants must share hour and minute: 10:15:59 and 10:15:01
				// pass, but 10:15:59 and 10:16:00 fail though one second apart.
				if (sendCal.get(Calendar.HOUR_OF_DAY) == receiveCal
						.get(Calendar.HOUR_OF_DAY)
						&& (sendCal.get(Calendar.MINUTE) == receiveCal
								.get(Calendar.MINUTE))) {
					isCloseEnough = true;
				} else {
					isCloseEnough = false;
				}
			} else {
				// Only the day-of-month is compared with now, so a same-day pair whose day number
				// differs from today's passes with any times.
				isCloseEnough = true;
			}
		} else {
			isCloseEnough = false;
		}

		return isCloseEnough;
	}

	/**
	 * 得到二个日期间的间隔天数
	 * 
	 * @param time1
	 *            时间戳1
	 * @param time2
	 *            时间戳2
	 * @return 天数差，可正可负
	 */
	public static int subDate(long time1, long time2) {
		GregorianCalendar gc = new GregorianCalendar(Locale.CHINA);
		// ZONE_OFFSET is the raw zone offset without daylight saving; adding it before dividing by
		// a day's milliseconds counts local midnights. With +8 h, 23:00 and 01:00 the next local
		// day give day numbers one apart, so the result is 1.
		long timeZone = gc.get(Calendar.ZONE_OFFSET);
		int day1 = (int) ((time1 + timeZone) / (24 * 60 * 60 * 1000));
		int day2 = (int) ((time2 + timeZone) / (24 * 60 * 60 * 1000));
		// time2's day minus time1's, so the result is positive when time1 is earlier.
		return (day2 - day1);
	}

	/**
	 * 
	 * 按指定格式(为null时按yyyy-MM-dd HH:mm:ss)解析日期,再转化为显示用的格式
	 * 
	 * @param datetime
	 * @param pattern
	 * @return String
	 */
	public static String turnDate(String datetime, String pattern) {
		long timeStamp;
		// A null pattern falls back to yyyy-MM-dd HH:mm:ss. An unparsable datetime becomes
		// timestamp 0, which getFormatTimeStamp then shows as a month-day label.
		if (pattern == null) {
			timeStamp = getTimeStampFromDateTime(datetime, "yyyy-MM-dd HH:mm:ss");
		} else {
			timeStamp = getTimeStampFromDateTime(datetime, pattern);
		}
		return getFormatTimeStamp(timeStamp);
	}

}
