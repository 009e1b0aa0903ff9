// Stand-in for the ISO-8583 framework's ISODate: the date formats of ISO-8583 fields.
package org.jpos.iso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ISODate {
    private ISODate() {
    }
    public static String formatDate(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }
    /** MMddHHmmss, as field 7 carries it. */
    public static String getDateTime(Date d) {
        return formatDate(d, "MMddHHmmss");
    }
    /** YDDD: last digit of the year and day of the year. */
    public static String getJulianDate(Date d) {
        return formatDate(d, "yyyyDDD").substring(3);
    }
    /** Parses yyyyMMddHHmmss, or MMddHHmmss in the current year. */
    public static Date parseISODate(String d) {
        try {
            if (d.length() == 14)
                return new SimpleDateFormat("yyyyMMddHHmmss").parse(d);
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(Calendar.getInstance().get(Calendar.YEAR) + d);
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid date " + d, e);
        }
    }
}
