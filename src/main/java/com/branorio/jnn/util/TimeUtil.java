package com.branorio.jnn.util;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static methods for time 
 *
 */
public class TimeUtil {
	
	/**Patterns for a string has a valid time tags: YYYY/JJJ/HH:MM:SS, indexed by the string length.*/
	protected static final String[] TIMEPATTERN={
		".",
		"^\\d",
		"^\\d{2}",
		"^\\d{3}",
		"^\\d{4}",												//4.year.
		"^\\d{4}/",
		"^\\d{4}/\\d",
		"^\\d{4}/\\d{2}",
		"^\\d{4}/\\d{3}",										//8.year, day of the year.
		"^\\d{4}/\\d{3}/",
		"^\\d{4}/\\d{3}/\\d",
		"^\\d{4}/\\d{3}/\\d{2}",
		"^\\d{4}/\\d{3}/\\d{2}:",
		"^\\d{4}/\\d{3}/\\d{2}:\\d",
		"^\\d{4}/\\d{3}/\\d{2}:\\d{2}",
		"^\\d{4}/\\d{3}/\\d{2}:\\d{2}:",
		"^\\d{4}/\\d{3}/\\d{2}:\\d{2}:\\d",
		"^\\d{4}/\\d{3}/\\d{2}:\\d{2}:\\d{2}"					//17.yyyy/jjj/hh:mm:ss
	};
    
    public static final int[] TIMETYPE={
    	Calendar.YEAR,
    	Calendar.DAY_OF_YEAR,
    	Calendar.HOUR_OF_DAY,
    	Calendar.MINUTE,
    	Calendar.SECOND,
    	Calendar.MILLISECOND
    };
    
    public static final String[] TSTRING={
    	"YEAR",
    	"JDAY",
    	"HOUR",
    	"MINUTE",
    	"SECOND",
    	"MILISECOND"
    };
	
	/**Seconds distance between (year 1970) and (year 2000).*/
	public static final double TIMEJ2000=946728000.0;
	/**
	 * TIMEJ2000 is 2000-01-01 12:00:00 GMT, not midnight: 946684800 s at midnight plus 43200; main
	 * computes the same value. DAY_IN_SECONDS is in seconds, while ONEHOUR is in milliseconds.
	 */
	public static final int DAY_IN_SECONDS=60*60*24;
	public static final long ONEHOUR=60*60*1000;

    private static final String[] week={"Sunday",
        "Monday",
        "Tuesday",
        "Wednsday",
        "Thursday",
        "Friday",
        "Saturday"};
    
	/**
	 * Convert a time string: year-month-day_of_monthThour:min:sec to
	 * double.
	 * @param time_string -- a string with time information in it.
	 * -- The input time_string must has the format: year-month-dayTHour:Mins:Sec
	 * @return time in seconds since January 1, 1970 GMT.
	 */
	public static double getDoubleTimeFromString(String time_string){
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		//YYYY-MM-DD
		String[] tokens=time_string.split("T");
		String[] y_m_d=tokens[0].split("-");
		//2.1 YEAR
		cal.set(Calendar.YEAR,Integer.parseInt(y_m_d[0]));
		//2.2MONTH. month must be less 1, because the calendar month start
		//from 0.
		cal.set(Calendar.MONTH,Integer.parseInt(y_m_d[1])-1);
		//DAY
		cal.set(Calendar.DATE,Integer.parseInt(y_m_d[2]));
		
		//3--handle hour, minutes, seconds and milisecond
		//HH:MM:SS.233567Z
		if(tokens[1].endsWith("Z")){
			tokens[1]=tokens[1].substring(0, tokens[1].length()-1);
		}//3.1 removing 'Z' at the end;
		String[] h_m_s=tokens[1].split(":");
		//3.2 handle hour
		cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(h_m_s[0]));
		//3.3 handle minutes
		cal.set(Calendar.MINUTE,Integer.parseInt(h_m_s[1]));
		//3.4 handle second and milisecond
		if(h_m_s[2].contains(".")){
			String[] s_mili=h_m_s[2].split("\\.");
			cal.set(Calendar.SECOND,Integer.parseInt(s_mili[0]));
			//the fraction of a second: its first three digits are the milliseconds.
			cal.set(Calendar.MILLISECOND, Integer.parseInt((s_mili[1]+"00").substring(0,3)));
		}else{
			cal.set(Calendar.SECOND,Integer.parseInt(h_m_s[2]));
			cal.set(Calendar.MILLISECOND,0);
		}
		return cal.getTimeInMillis()/1000.0;
	}

	/**
	 * Convert a time string: year/day_of_year/hour:min:sec to
	 * double.
	 * @param s -- a string with time information in it.
	 * -- The input s must has the format: yyyy/jjj/hh:mm:ss or a leading part of it
	 * @return time in seconds since January 1, 1970 GMT.
	 * @throws NumberFormatException
	 */
	public static double getTimeFromString(String s) throws NumberFormatException{
		/**These are some defaults values for 
		 * 1.year
		 * 2.day of the year
		 * 3.hour, minute, second and millisecond
		 */
		int[] time_int=new int[6];
		for(int i=0;i<6;i++){
			switch(i){
			case 0:
				time_int[0]=1970;
				break;
			case 1:
				time_int[1]=1;
				break;
			default:
				time_int[i]=0;
				break;
			}//EndSwitch
		}//End for.
		
		if(TimeUtil.isTimePattern(s)){
			//1.Split the input string into tokens.
			String[] tokens=s.split("/|:|\\.");
			//2.create a GMT calendar
			Calendar cal=new GregorianCalendar();
			cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
			//3.set time: the segmanted time has order of (year, day of year, hour, 
			//                     minute, second, ms).
			for(int i=0;i<tokens.length;i++){
				// Ranges are not checked and the lenient calendar rolls values over, so day 000
				// becomes the last day of the previous year.
				int time_type=Integer.parseInt(tokens[i]);
				System.out.println("Time "+TSTRING[i]+"="+time_type);
				cal.set(TIMETYPE[i], time_type);
			}//End for.
			
			//4.fill the missing fields with the defaults.
			if(tokens.length<time_int.length){
				// Only fields past the parsed tokens take defaults. A matching string always
				// starts with a year token, so the 1970 default is never applied.
				for(int i=tokens.length;i<time_int.length;i++){
					cal.set(TIMETYPE[i], time_int[i]);
				}//End for.
			}
			//5.return the time in seconds. 'cal' is set time in GMT
			return cal.getTimeInMillis()/1000.0;
		}//End for time pattern s.
		// A non-matching string throws without a message; null already fails in isTimePattern.
		throw new NumberFormatException();
	}//getTimeFromString.
	
	/**
	 * To determine whether a string has a pattern of YYYY/JJJ/HH:MM:SS, which
	 * is a typical time tag.
	 * @param input -- a input string to be tested.
	 * @return -- If the input is a time String then return true else return 
	 * false.
	 */
	public static boolean isTimePattern(String input)
	{
        int length=input.length();
        if(length<TimeUtil.TIMEPATTERN.length){
        	// Patterns are indexed by input length, so each one checks a string of exactly that
        	// length against the start of yyyy/jjj/hh:mm:ss. An empty string fails, since "."
        	// needs one character. Anything over 17 characters is rejected, so milliseconds never
        	// pass.
        	Pattern time_pattern=Pattern.compile(TIMEPATTERN[length]);
        	Matcher matcher=time_pattern.matcher(input);
        	return matcher.matches();
        }
        return false;
	}//isTimePattern.
	
	/**
	 * Get a calendar from time in seconds. The calendar is in GMT time zone.
	 * @param time -- time in seconds.
	 * @return calendar
	 */
	public static Calendar getCalendar(double time){
		//1.convert time back to milisecond
		long time_long=(long)(time*1000.0);
		//2.get an instance of calendar in GMT
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		//3.set time to cal.
		cal.setTimeInMillis(time_long);
		return  cal;
	}//getCalendar.

	public static String getTimeTagFromSeconds(double s){
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		long mili=(long)(s*1000);
		cal.setTimeInMillis(mili);
		return TimeUtil.getStringFormat(cal);
	}//getTimeTagFromSeconds.

	public static String getSimpleTimeTagFromSeconds(double s){
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		long mili=(long)s*1000;
		cal.setTimeInMillis(mili);
		return TimeUtil.getSimpleStringFormat(cal);
	}//getSimpleTimeTagFromSeconds.
	
	public static String getDateFormatFromSeconds(double s){
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		long mili=(long)(s*1000);
		cal.setTimeInMillis(mili);
		return getDateStringFormat(cal);
	}//getDateFormatFromSeconds.
	
	protected static String getDateStringFormat(Calendar cal){
		String year=String.valueOf(cal.get(Calendar.YEAR));
		//the calendar month starts from 0.
		String month=String.valueOf(cal.get(Calendar.MONTH)+1);
		if(month.length()<2){
			month=TimeUtil.addLength(month, 2);
		}
		String day=String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if(day.length()<2)
			day=TimeUtil.addLength(day, 2);
		String hour=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(hour.length()<2)
			hour=TimeUtil.addLength(hour, 2);
		String minutes=String.valueOf(cal.get(Calendar.MINUTE));
		if(minutes.length()<2)
			minutes=TimeUtil.addLength(minutes, 2);
		String seconds=String.valueOf(cal.get(Calendar.SECOND));
		if(seconds.length()<2)
			seconds=TimeUtil.addLength(seconds, 2);
		String mili_seconds=String.valueOf(cal.get(Calendar.MILLISECOND));
		if(mili_seconds.length()<3)
			mili_seconds=TimeUtil.addLength(mili_seconds, 3);
		return year+"-"+month+"-"+day+"T"+hour+":"+minutes+":"+seconds
			+"."+mili_seconds+"Z";
	}//getDateStringFormat.
	
	public static String getStringFormat(Calendar cal){
		String year=String.valueOf(cal.get(Calendar.YEAR));		
		String jDay=String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
		if(jDay.length()<3)
			jDay=TimeUtil.addLength(jDay, 3);
		String hour=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(hour.length()<2)
			hour=TimeUtil.addLength(hour, 2);
		
		String min=String.valueOf(cal.get(Calendar.MINUTE));
		if(min.length()<2)
			min=TimeUtil.addLength(min, 2);
		String sec=String.valueOf(cal.get(Calendar.SECOND));
		if(sec.length()<2)
			sec=TimeUtil.addLength(sec, 2);
		String milsec=String.valueOf(cal.get(Calendar.MILLISECOND));
		if(milsec.length()<3)
			milsec=TimeUtil.addLength(milsec, 3);
		// With milliseconds this is 21 characters, longer than any time pattern, so
		// getTimeFromString cannot read it back.
		return year+"/"+jDay+"/"+hour+":"+min+":"+sec+"."+milsec;
	}//getStringFormat.

	protected static String getSimpleStringFormat(Calendar cal){
		String year=String.valueOf(cal.get(Calendar.YEAR));		
		String jDay=String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
		if(jDay.length()<3)
			jDay=TimeUtil.addLength(jDay, 3);
		String hour=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(hour.length()<2)
			hour=TimeUtil.addLength(hour, 2);
		
		String min=String.valueOf(cal.get(Calendar.MINUTE));
		if(min.length()<2)
			min=TimeUtil.addLength(min, 2);
		String sec=String.valueOf(cal.get(Calendar.SECOND));
		if(sec.length()<2)
			sec=TimeUtil.addLength(sec, 2);
		// Thirteen digits for a four-digit year: day 45 of 2010 at 09:05:03 gives 2010045090503.
		return year+jDay+hour+min+sec;
	}//getSimpleStringFormat.
	
	/**
	 * Add extra length by using 0 to a string.
	 * @param s -- a string to be processed.
	 * @param l -- length needs to be create, must bigger than the string length.
	 * @return a string added with 0.
	 */
	protected static String addLength(String s,int l){
		int length=s.length();
		// Pads with zeros on the left; when l is not above the current length the string is
		// returned unchanged. "7" with 3 gives "007".
		for(int i=0;i<l-length;i++){
			s="0"+s;
		}//End for.
		return s;
	}//addLength.
	
	/**
	 * Format a time in milliseconds as a GMT time tag; for VAX time 20 years
	 * are substracted from the calendar.
	 * @param s -- time in milliseconds.
	 * @param vaxTime -- whether the time is a VAX time.
	 * @return time tag yyyy/jjj/hh:mm:ss.mmm
	 */
	public static String getTimeTagFromMiliSeconds(long s,boolean vaxTime){
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		cal.setTimeInMillis(s);
		if(vaxTime)
		    cal.add(Calendar.YEAR, -20);
		String year=String.valueOf(cal.get(Calendar.YEAR));		
		String jDay=String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
		if(jDay.length()<3)
			jDay=TimeUtil.addLength(jDay, 3);
		String hour=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(hour.length()<2)
			hour=TimeUtil.addLength(hour, 2);
		
		String min=String.valueOf(cal.get(Calendar.MINUTE));
		if(min.length()<2)
			min=TimeUtil.addLength(min, 2);
		String sec=String.valueOf(cal.get(Calendar.SECOND));
		if(sec.length()<2)
			sec=TimeUtil.addLength(sec, 2);
		String milsec=String.valueOf(cal.get(Calendar.MILLISECOND));
		if(milsec.length()<3)
			milsec=TimeUtil.addLength(milsec, 3);
		return year+"/"+jDay+"/"+hour+":"+min+":"+sec+"."+milsec;
	}//getTimeTagFromMiliSeconds.
	
	/**
	 * @return Day Of the Week
	 */
	public static String getDayOfTheWeek(){
		GregorianCalendar cal=new GregorianCalendar();
		// A SimpleTimeZone with offset 0 is UTC whatever its ID, so this gives the GMT weekday.
		// week is indexed by DAY_OF_WEEK-1 because Calendar.SUNDAY is 1.
		cal.setTimeZone(new SimpleTimeZone(0,"EST"));
		cal.setTimeInMillis(System.currentTimeMillis());
		return TimeUtil.week[cal.get(Calendar.DAY_OF_WEEK)-1];
	}//getDayOfTheWeek.
	
	/**
	 * @param time_string
	 * @return The offset (in seconds) from current time.
	 */
	public static double getOffset(String time_string){
		// Throws NumberFormatException when the string fails the pattern. The result is positive
		// for times in the past.
		double _time=TimeUtil.getTimeFromString(time_string);
		double current_time=System.currentTimeMillis()/1000.0;
		return current_time-_time;
	}//getOffset.
	
	/**
	 * To determine if the time string can represent a full length and valid
	 * time tags.
	 * @param time_string
	 * @return
	 */
	public static boolean isFullLength(String time_string){
		if(TimeUtil.isTimePattern(time_string)){
			int length=time_string.length();
			return (length==4||length==8||length==11||length==14||length==17);
		}else{
			return false;
		}//End if.
	}//isFullLength.
	
	/**
	 * Input time tag should in GMT.
	 * @param input -- time tag in milisecond.
	 * @return the time truncated to the full hour, in milisecond.
	 */
	public static long getHours(long input){
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		cal.setTimeInMillis(input);
		// Clears minute, second and millisecond in GMT: 10:45:30.250 becomes 10:00:00.000.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}//getHours.

	public static void main(String[] args) {
		Calendar cal=new GregorianCalendar();
		cal.setTimeZone(new SimpleTimeZone(0,"GMT"));
		//YEAR
		cal.set(Calendar.YEAR, 2000);
		//MONTH
		cal.set(Calendar.MONTH, 0);
		//DAY OF MONTH
		cal.set(Calendar.DATE, 1);
		//HOUR
		cal.set(Calendar.HOUR_OF_DAY, 12);
		//MINUTE
		cal.set(Calendar.MINUTE, 0);
		//SECOND
		cal.set(Calendar.SECOND, 0);
		//MILI_SECOND
		cal.set(Calendar.MILLISECOND, 0);
		//TIME IN SECONDS
		double d=cal.getTimeInMillis()/1000.0;
		//Check Current Time
		long current_time=System.currentTimeMillis();
		long current_hour=TimeUtil.getHours(current_time);
		System.out.println("Current time="+current_time+" Current hour="+current_hour);
		System.out.println("The time since 2000/001/12:00:00 in seconds="+d);
		//Get System Properties
		Properties properties=System.getProperties();
		Enumeration names=properties.propertyNames();
		while(names.hasMoreElements()){
			String p_name=(String)names.nextElement();
			System.out.println("Name="+p_name+" value="+properties.getProperty(p_name));
		}//End while.
		
		try{
			short value=Short.MIN_VALUE;
			// The short is widened to int before the unsigned shift. -32768 is 0xFFFF8000,
			// shifting right by 14 gives 0x3FFFE, and the cast keeps 0xFFFE, which prints -2.
			short new_value=(short)(value>>>14);
			System.out.println("the new value is: "+new_value);
		}catch(Exception ex){
			ex.printStackTrace();
		}//End try-catch.

	}

}
