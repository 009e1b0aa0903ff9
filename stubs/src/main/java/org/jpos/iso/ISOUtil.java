// Stand-in for the ISO-8583 framework's ISOUtil: padding and hex helpers.
package org.jpos.iso;

public class ISOUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ISOUtil() {
    }

    public static String padleft(String s, int len, char c) throws ISOException {
        s = s.trim();
        if (s.length() > len)
            throw new ISOException("invalid len " + s.length() + "/" + len);
        StringBuilder sb = new StringBuilder(len);
        for (int i = s.length(); i < len; i++)
            sb.append(c);
        return sb.append(s).toString();
    }
    public static String zeropad(String s, int len) throws ISOException {
        return padleft(s, len, '0');
    }
    public static String zeropad(long l, int len) {
        return String.format("%0" + len + "d", l);
    }
    public static String strpad(String s, int len) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len)
            sb.append(' ');
        return sb.toString();
    }
    /** "4, 11 41" gives {4, 11, 41}; null or blank gives an empty array. */
    public static int[] toIntArray(String s) {
        if (s == null || s.trim().isEmpty())
            return new int[0];
        return java.util.Arrays.stream(s.trim().split("[\\s,]+")).mapToInt(Integer::parseInt).toArray();
    }
    /** Splits at commas; a backslash makes the next character plain ("a\\,b" is one value). */
    public static String[] commaDecode(String s) {
        java.util.List<String> l = new java.util.ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
                sb.append(s.charAt(++i));
            else if (c == ',') {
                l.add(sb.toString());
                sb.setLength(0);
            } else
                sb.append(c);
        }
        l.add(sb.toString());
        return l.toArray(new String[0]);
    }
    public static String zeropadRight(String s, int len) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len)
            sb.append('0');
        return sb.toString();
    }
    /** Strips c from the left: unPadLeft("000123", '0') is "123" (and "0" for all zeros). */
    public static String unPadLeft(String s, char c) {
        int i = 0;
        while (i < s.length() - 1 && s.charAt(i) == c)
            i++;
        return s.substring(i);
    }
    /** len random characters from the first radix digits. */
    public static String getRandomDigits(java.util.Random r, int len, int radix) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(Character.forDigit(r.nextInt(radix), radix));
        return sb.toString();
    }
    /** Sixteen bytes a line: offset, hex, printable characters. */
    public static String hexdump(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i += 16) {
            int n = Math.min(16, b.length - i);
            sb.append(String.format("%04X  %-48s ", i, byte2hex(b, i, n).replaceAll("(..)", "$1 ")));
            for (int j = i; j < i + n; j++)
                sb.append(b[j] >= 32 && b[j] < 127 ? (char) b[j] : '.');
            sb.append('\n');
        }
        return sb.toString();
    }
    public static String hexString(byte[] b) {
        return b == null ? null : byte2hex(b, 0, b.length);
    }
    public static String byte2hex(byte[] b) {
        return hexString(b);
    }
    public static String byte2hex(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++)
            sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
        return sb.toString();
    }
    public static byte[] hex2byte(String s) {
        if (s.length() % 2 != 0)
            s = "0" + s;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
