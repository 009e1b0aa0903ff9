/*
 * Converts between a long and a byte array that holds one decimal digit per byte, most significant
 * first; long2byte leaves every byte zero when l is zero or negative. exp raises l to the power s
 * by repeated multiplication.
 */
package org.jpos.util;

public class GTXUtil {

    public static final int WORD_SIZE = 2;        
    public static final int STEP = 10;
    
    public static long exp(long l, int s) {
        long tmp = 1;
        for (int i=0; i<s; i++) {
            tmp = tmp * l;    
        }
        return tmp;
    }
    
    public static long byte2long(byte[] b) {
        int l      = b.length;
        long tmp  = 0;
        for (int i=0; i<l; i++) {
            tmp = tmp*STEP+b[i];
        }
        return tmp;    
    }
    
    public static byte[] long2byte(long l, int len) {
        byte[] b = new byte[len];
        int i = 1;
        while (l > 0) {
            b[len-i] = (byte)(l % STEP);
            l = (l / STEP);
            i++;
        }
        return b;
    }
}
