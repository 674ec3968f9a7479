/*
 * Converts between date strings, Date objects and milliseconds. Most parsers take no pattern from
 * the caller: DatePattern.findPattern matches the text against each constant's regex and returns
 * that constant's SimpleDateFormat pattern, so adding a constant widens what every parser accepts.
 * Errors are logged to CrashlyticsLogger and become null, -1, 0 or the original string instead of
 * being thrown. Each call builds its own SimpleDateFormat, so no formatter instance is shared.
 */
package com.drarato.compass.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DateUtils
{
    /**
     * @return age in full years for the given birthdate; 0 if the birthdate lies in the future
     */
    public static int getAgeInYears( Date birthdate )
    {
        // Takes the difference in calendar years, then subtracts one if any of the listed
        // conditions holds. For example, a birthday on day 10 of a month, checked on day 9 of that
        // same month, takes the same-month branch and lowers the count by one. A future birthdate
        // returns 0 first.
        Calendar today = Calendar.getInstance();
        Calendar bday = Calendar.getInstance();
        bday.setTime( birthdate );

        if( bday.after( today ) )
        {
            return 0;
        }

        int years = today.get( Calendar.YEAR ) - bday.get( Calendar.YEAR );
        int todayDay = today.get( Calendar.DAY_OF_YEAR );
        int birthDay = bday.get( Calendar.DAY_OF_YEAR );

        int birthMonth = bday.get( Calendar.MONTH );
        int curMonth = today.get( Calendar.MONTH );

        int birthDate = bday.get( Calendar.DATE );
        int curDate = today.get( Calendar.DATE );

        if( ( birthDay - todayDay > 3 ) ||
                ( birthMonth > curMonth ) ||
                ( birthMonth == curMonth && birthDate > curDate ) )
        {
            years--;
        }

        return years;
    }


    /**
     * This function parses the date string and returns a date object if possible
     *
     * @param date       date String
     * @param datePattern unused; the pattern is detected from the date string
     * @return variable date in date format
     */
    public static Date parseDate( @Nullable String date, DatePattern datePattern )
    {
        // A null or empty string, or a lone en dash, returns null without logging. Otherwise the
        // pattern comes from the string's own shape, and any parse failure is logged and also
        // gives null.
        if( TextUtils.isEmpty( date ) || date.equals( "–" ) )
        {
            return null;
        }

        try
        {
            return new SimpleDateFormat( DatePattern.findPattern( date ), Locale.ENGLISH )
                    .parse( date );
        }
        catch( ParseException | NullPointerException | IllegalArgumentException exception )
        {
            CrashlyticsLogger.recordException(
                    new Exception( "Invalid date format: " + exception ) );
            return null;
        }
    }

    /**
     * @return returns today's date in M/D/YY
     */
    @NonNull
    public static String getTodayShortDate()
    {
        // M/d/yy does not pad, so the fifth day of the third month renders as 3/5/ followed by the
        // two-digit year.
        return formatNow( DatePattern.M_D_YY.toString() );
    }


    /**
     * @return returns today's date in MM/DD/YYYY
     */
    public static String getTodayMonthDateYear()
    {
        return formatNow( DatePattern.MONTH_DATE_YEAR.toString() );
    }


    /**
     * @param pattern is the date pattern to be used in the format
     * @return returns today's date based on the specified pattern
     */
    public static String formatNow( String pattern )
    {
        Calendar cal = Calendar.getInstance();
        // Uses the device's default locale, unlike the parsers here, which fix Locale.ENGLISH, so
        // month names in the pattern come out localized.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( pattern );
        return simpleDateFormat.format( cal.getTime() );
    }


    /**
     * @return variable date in ISO format
     */
    public static String getIsoTimestamp()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" );
        simpleDateFormat.setTimeZone( TimeZone.getDefault() );
        return simpleDateFormat.format( cal.getTime() );
    }


    @Nullable
    public static String getCurrentMonthYear()
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get( Calendar.YEAR );
        // Calendar.MONTH is zero-based, so one is added. The resulting M/D/YYYY string matches
        // MONTH_DATE_YEAR's regex and is re-rendered by reformatDate as full month name and year.
        int month = calendar.get( Calendar.MONTH ) + 1;
        int date = calendar.get( Calendar.DATE );
        return reformatDate( month + "/" + date + "/" + year, DatePattern.MONTH_YEAR );
    }


    /**
     * @return returns specified date in MM/DD/YYYY
     */
    public static String formatDate( @NonNull Date date )
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( DatePattern.MONTH_DATE_YEAR.toString(),
                Locale.ENGLISH );
        return simpleDateFormat.format( date );
    }


    public static String formatPreviousMonthStart( String pattern )
    {
        Calendar calendar = Calendar.getInstance();
        // Stepping back one month before setting the day lets Calendar roll the year back when the
        // current month is the first one. The day is then pinned to the first day of that previous
        // month.
        calendar.add( Calendar.MONTH, -1 );
        calendar.set( Calendar.DATE, calendar.getActualMinimum( Calendar.DATE ) );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( pattern );
        return simpleDateFormat.format( calendar.getTime() );
    }


    public static String formatPreviousMonthEnd( String pattern )
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add( Calendar.MONTH, -1 );
        // getActualMaximum gives the real length of the previous month, for example 30 for the
        // fourth month or 28 or 29 for the second, so the result is that month's last day.
        calendar.set( Calendar.DATE, calendar.getActualMaximum( Calendar.DATE ) );
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( pattern );
        return simpleDateFormat.format( calendar.getTime() );
    }


    public static long getMillis( String date )
    {
        SimpleDateFormat formatter =
                new SimpleDateFormat( DatePattern.findPattern( date ), Locale.ENGLISH );
        Date parsedDate = null;
        try
        {
            parsedDate = formatter.parse( date );
            return parsedDate.getTime();
        }
        catch( ParseException exception )
        {
            CrashlyticsLogger.recordException( new Exception(
                    "Invalid date format for millis from date: " + exception ) );
            return -1;
        }
    }


    public static long daysSince( @Nullable String date )
    {
        long daysSince = 0;
        if( date != null )
        {
            SimpleDateFormat formatter =
                    new SimpleDateFormat( DatePattern.findPattern( date ), Locale.ENGLISH );
            Date parsedDate = null;
            Date today;
            try
            {
                parsedDate = formatter.parse( date );
                today = new Date();
                // Counts whole days elapsed: the millisecond gap is divided by 86,400,000 and
                // truncated toward zero. So 36 hours gives 1, and a later date gives zero or a
                // negative count. Null input or a parse failure leaves the result at 0.
                daysSince = ( today.getTime() - parsedDate.getTime() ) / ( 1000 * 60 * 60 * 24 );
            }
            catch( ParseException exception )
            {
                CrashlyticsLogger.recordException( new Exception(
                        "Invalid number format for number of days " + daysSince ) );
            }
        }

        return daysSince;
    }


    /**
     * Reformats date from date string
     *
     * @param dateString    to be converted
     * @param datePatternTo date pattern to be applied to converted date
     *
     * @return corrected date string according to given pattern
     *         returns the given string if it cannot be reformatted
     */
    @Nullable
    public static String reformatDate(
            @Nullable String dateString, @NonNull DatePattern datePatternTo )
    {
        try
        {
            if( TextUtils.isEmpty( dateString ) ||
                    dateString.equals( "–" ) )
            {
                return dateString;
            }

            SimpleDateFormat simpleDateFormatTo =
                    new SimpleDateFormat( datePatternTo.toString(), Locale.ENGLISH );

            // When no regex matches, the text is tried as an ISO local date-time with no offset.
            // If that also fails, the original string is returned unchanged.
            String pattern = DatePattern.findPattern( dateString );
            SimpleDateFormat simpleDateFormatFrom;
            if( TextUtils.isEmpty( pattern ) )
            {
                simpleDateFormatFrom = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss",
                        Locale.ENGLISH );
            }
            else
            {
                simpleDateFormatFrom = new SimpleDateFormat( pattern, Locale.ENGLISH );

            }
            final Date date = simpleDateFormatFrom.parse( dateString );

            return simpleDateFormatTo.format( date );
        }
        catch( ParseException | NullPointerException | IllegalArgumentException exception )
        {
            CrashlyticsLogger.recordException(
                    new Exception( "Invalid date format: " + exception ) );
        }

        return dateString;
    }


    public enum DatePattern
    {
        ISO_LOCAL_DATE_TIME( "^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{2}:\\d{2}$",
                "yyyy-MM-dd'T'HH:mm:ss" ),
        ISO_OFFSET_DATE_TIME( "^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{2}:\\d{2}[+-]\\d{4}$",
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ" ), ISO_OFFSET_DATE_TIME_XXX(
                "^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{2}:\\d{2}[+,-]{1}\\d{1,2}:\\d{1,2}$",
                "yyyy-MM-dd'T'HH:mm:ssXXX" ), YEAR_MONTH_DATE( "^\\d{4}-\\d{1,2}-\\d{1,2}$",
                "yyyy-MM-dd" ), MONTH_DATE( "^\\d{1,2}/\\d{1,2}$", "MM/dd" ),
        MONTH_YEAR( "^[A-Za-z]+\\s\\d{4}$", "MMMM yyyy" ),
        MONTH_DATE_YEAR( "^\\d{1,2}/\\d{1,2}/\\d{4}$", "MM/dd/yyyy" ),
        M_D_YY( "^\\d{1,2}/\\d{1,2}/\\d{2}$", "M/d/yy" ),
        HOURS_MINS( "\\d{1,2}:\\d{2}$", "HH:mm" ),
        SHORT_DATE_MONTH_YEAR( "^\\d{1,2}/\\d{1,2}/\\d{2}$", "MM/dd/yy" ),
        MONTH_SHORT_YEAR( "^\\s[a-z]{3}\\s'\\d{2}$", "MMM ''yy" ),


        MONTH_ABBREV_DATE( "^[A-Za-z]{3}'\\d{1,2}$", "MMM''dd" ), YEAR_MONTH_DATE_HOUR_MIN_SEC(
                "^(\\d{2})/(\\d{2})/(\\d{4})\\s?(\\d{2}):(\\d{2}):(\\d{2})\\s?((?:[Aa]|[Pp])\\.?[Mm]\\.?)$",
                "MM/dd/yyyy hh:mm:ss a" );


        @NonNull
        private static Map< String, String > regexToPattern = new HashMap<>();


        /**
         * Runs after all constants are constructed, because an enum constructor cannot touch its
         * enum's static fields. The map is keyed by regex, and M_D_YY and SHORT_DATE_MONTH_YEAR
         * share the same one, so the later put wins and two-digit-year slash dates are parsed with
         * MM/dd/yy.
         */
        static
        {
            for( DatePattern format : DatePattern.values() )
            {
                regexToPattern.put( format.getRegex(), format.getPattern() );
            }
        }


        private final String regex;

        private final String pattern;


        DatePattern( String regex, String pattern )
        {
            this.regex = regex;
            this.pattern = pattern;
        }


        @NonNull
        private static String findPattern( @NonNull String target )
        {
            // HashMap iteration order is unspecified, so the regexes must stay mutually exclusive
            // for the choice to be predictable. String.matches tests the whole string, so
            // HOURS_MINS must still match from the start even without a leading ^.
            for( String key : regexToPattern.keySet() )
            {
                if( target.matches( key ) )
                {
                    return regexToPattern.get( key );
                }
            }
            // An empty result means no regex matched. reformatDate checks for this, while the
            // other callers hand it to SimpleDateFormat as is.
            return "";
        }


        private String getRegex()
        {
            return regex;
        }


        private String getPattern()
        {
            return pattern;
        }


        /**
         * Returns the SimpleDateFormat pattern rather than the constant name, which is why callers
         * pass toString() straight to SimpleDateFormat.
         */
        @NonNull
        @Override
        public String toString()
        {
            return getPattern();
        }
    }
}
