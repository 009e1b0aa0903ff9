/*
 * Turns each newline into a literal \r\n marker, two spaces, a backslash, a real newline and a
 * space.
 */
package org.jpos.ee.action.isotest;

/**
 * Class for test purpose
 */
public class Util1 {
    
    public static String formatMultiline (String s){
        s = s.replace("\n", "\\r\\n  \\\n ");
        return s;
    }
    
    public void main(String[] s){
        String test = "aku sedang test \ncoba lagi deh \nfinish";
        System.out.println(formatMultiline(test));
    }
}
