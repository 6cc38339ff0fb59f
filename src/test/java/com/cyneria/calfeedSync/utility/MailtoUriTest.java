/*
 * Checks that mailto strings are split into recipients, subject and body, and that other strings
 * are refused.
 */
package com.cyneria.calfeedSync.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MailtoUriTest {

    @Test
    public void parsesAddressesSubjectAndBody() {
        MailtoUri mailto = MailtoUri.parse("mailto:a@example.org?subject=Hi%20there&body=x&To=b@example.org");

        // A "To" query parameter, matched whatever its case, is joined after the address in the
        // path with ", ".
        assertEquals("a@example.org, b@example.org", mailto.getTo());
        // Percent escapes in the subject are decoded, so %20 becomes a space.
        assertEquals("Hi there", mailto.getSubject());
        assertEquals("x", mailto.getBody());
    }

    @Test
    public void refusesOtherStrings() {
        // A string with another scheme throws MailtoException, while null throws
        // NullPointerException.
        try {
            MailtoUri.parse("http://example.org");
            fail();
        } catch (MailtoException expected) {
        }
        try {
            MailtoUri.parse(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
