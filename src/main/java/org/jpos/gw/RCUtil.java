/*
 * Static helpers that record a failure or an info entry in the context's Result, tagged with a
 * source location. That location is either the top frame of a given Throwable or the frame of the
 * code that called the helper.
 */
package org.jpos.gw;

import org.jpos.rc.IRC;
import org.jpos.rc.Result;
import org.jpos.transaction.Context;

public class RCUtil {

  public static int fail(Context context, IRC irc, Throwable t, String message, Object... params) {
    // The throwable's message prefixes the text, e.g. "timeout" and "sending" give "timeout:
    // sending".
    return context.getResult().
        fail(irc, t.getStackTrace()[0].toString(), t.getMessage() + ": " + message, params).
        FAIL();
  }

  public static int fail(Context context, IRC irc, String message, Object... params) {
    // Frame 0 is getStackTrace itself and frame 1 is this helper, so frame 2 is its caller.
    return context.getResult().
        fail(irc, Thread.currentThread().getStackTrace()[2].toString(), message, params).
        FAIL();
  }

  public static Result info(Context context, Throwable t, String message, Object... params) {
    return context.getResult().
        info(t.getStackTrace()[0].toString(), message, params);
  }

  public static Result info(Context context, String message, Object... params) {
    return context.getResult().
        info(Thread.currentThread().getStackTrace()[2].toString(), message, params);
  }

}
