/*
 * Unchecked exception GLChecker throws when an expected entry or balance does not match.
 */
package org.jpos.ee.minigl.checker;

public class ValidationException extends RuntimeException{

    public ValidationException(String msg) {
        super(msg);
    }
}
