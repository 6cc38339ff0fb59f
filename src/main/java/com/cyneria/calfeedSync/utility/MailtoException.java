/*
 * Unchecked exception MailtoUri.parse throws for strings not starting with "mailto:".
 */
package com.cyneria.calfeedSync.utility;

class MailtoException extends RuntimeException {
    String message;

    MailtoException(String message) {
        super(message);
        this.message = message;
    }
}
