// Stand-in for the ISO-8583 framework's Caller: names the code that called the current method.
package org.jpos.util;

public class Caller {
    public static String info() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        StackTraceElement e = st.length > 2 ? st[2] : st[st.length - 1];
        return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
    }
}
