/*
 * A Q2 service that computes the current capture date, meaning midnight of the day on which the
 * next cutover falls. While running, it registers itself in NameRegistrar under its own name.
 * getCutover finds the next occurrence of the configured time. getCaptureDate caches the result
 * and recomputes it after the cache expires, at most one minute later and never later than the
 * cutover.
 */
package org.jpos.ee;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jpos.q2.QBeanSupport;
import org.jpos.util.NameRegistrar;

public class CaptureDate extends QBeanSupport implements CaptureDateMBean {
    public static String DEFAULT_CUTOVER = "22:45:00";
    public static final long ONEDAY = 24 * 60 * 60 * 1000L;
    public static final long TIMEOUT = 60 * 1000L; // one minute
    private Date captureDate;
    private long expire ;

    public void initService() {
        captureDate = getCaptureDate();
        NameRegistrar.register(getName(), this);
    }
    public void destroyService() {
        NameRegistrar.unregister(getName());
    }

    /**
     * The fast path returns the cached date without locking. For example, with a 22:45 cutover, a
     * call at 23:00 moves to tomorrow's cutover and tomorrow's date, while a call at 10:00 gets
     * today's date.
     */
    public Date getCaptureDate() {
        long now = System.currentTimeMillis();
        if (now < expire) {
            return captureDate;
        } else {
            synchronized(this) {
                Date cutover = getCutover();
                Calendar cal = new GregorianCalendar();
                cal.setTime (cutover);
                cal.set (Calendar.HOUR_OF_DAY, 0);
                cal.set (Calendar.MINUTE,      0);
                cal.set (Calendar.SECOND,      0);
                captureDate = cal.getTime();
                // Caps the cache lifetime at the time left before the cutover, so the date rolls
                // over at the cutover instead of up to a minute late.
                long timeout = Math.min(cutover.getTime()-now, TIMEOUT);
                expire = now + timeout;
            }
        }
        log.info ("CaptureDate: " + captureDate);
        return captureDate;
    }

    public Date getCutover()
    {
        // A configured value such as "23" becomes "23:00:00" once ":00:00" is appended. The
        // default still parses when cfg is present without a cutover value, because only
        // characters 0 to 8 are read.
        String s = cfg != null
            ? cfg.get("cutover", DEFAULT_CUTOVER) + ":00:00"
            : DEFAULT_CUTOVER;

        int hh = Integer.parseInt (s.substring (0, 2));
        int mm = Integer.parseInt (s.substring (3, 5));
        int ss = Integer.parseInt (s.substring (6, 8));
        Date now = new Date ();
        Calendar cal = new GregorianCalendar();
        cal.setTime (now);
        cal.set (Calendar.HOUR_OF_DAY, hh);
        cal.set (Calendar.MINUTE,      mm);
        cal.set (Calendar.SECOND,      ss);
        Date when = cal.getTime();
        // If today's time has already passed, it moves forward by a fixed 24 hours.
        if (when.before (now))
            when = new Date (when.getTime() + ONEDAY);
        return when;
    }
}
