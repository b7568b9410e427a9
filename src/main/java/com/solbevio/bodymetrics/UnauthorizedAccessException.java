/*
 * Checked exception carrying only a message, thrown by the calculator's getters.
 */
package com.solbevio.bodymetrics;

public class UnauthorizedAccessException extends Exception {
    public UnauthorizedAccessException(String msg){
        super(msg);
    }
}
