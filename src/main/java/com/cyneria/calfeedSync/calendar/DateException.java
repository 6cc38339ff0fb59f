/*
 * Checked exception that carries only a message string.
 */
package com.cyneria.calfeedSync.calendar;

public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
