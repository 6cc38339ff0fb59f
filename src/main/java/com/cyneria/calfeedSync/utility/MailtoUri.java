/*
 * Parses a mailto string into a map of lowercased header names to decoded values and writes that
 * map back as a query-only mailto string. parse strips the scheme, fills the map from the query
 * pairs, then puts the path addresses in front of any to header.
 */
package com.cyneria.calfeedSync.utility;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MailtoUri {

    private HashMap<String, String> headers;

    public static boolean isMailto(String uri) {
        return uri != null && uri.startsWith("mailto:");
    }

    public static MailtoUri parse(String uri) throws MailtoException {
        if (uri == null)
            throw new NullPointerException();

        if(!isMailto(uri))
            throw new MailtoException("Not a mailto scheme");

        // The part after "mailto:" parses as a relative URI, which has a path and a query.
        Uri parsed = Uri.parse(uri.substring("mailto:".length()));
        MailtoUri result = new MailtoUri();

        String rawHeaders = parsed.getEncodedQuery();
        if(rawHeaders != null) {
            String pairs[] = rawHeaders.split("&");
            for(String pair : pairs) {
                // A pair with no "=" stores a null value, a later duplicate header replaces the
                // earlier one, and only the text between the first and second "=" becomes the
                // value.
                String components[] = pair.split("=");
                if(components.length == 0)
                    continue;
                String header = Uri.decode(components[0]).toLowerCase(Locale.ROOT);
                String value = components.length > 1 ? Uri.decode(components[1]) : null;
                result.headers.put(header, value);
            }
        }

        String sendTo = parsed.getPath();
        String oldSendTo = result.getTo();
        if(sendTo != null) {
            if(oldSendTo != null)
                sendTo = sendTo+", "+oldSendTo;
            result.headers.put("to",  sendTo);
        }

        return result;
    }

    private MailtoUri() {
        headers = new HashMap<String, String>();
    }

    public String getTo() {
        return headers.get("to");
    }

    public String getSubject() {
        return headers.get("subject");
    }

    public String getBody() {
        return headers.get("body");
    }

    /**
     * Writes only a query: addresses travel in the to header, every pair ends with "&", and pair
     * order follows the HashMap.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("mailto:");
        builder.append('?');
        for(Map.Entry<String, String> header : headers.entrySet()) {
            builder.append(Uri.encode(header.getKey()));
            builder.append('=');
            builder.append(Uri.encode(header.getValue()));
            builder.append('&');
        }
        return builder.toString();
    }

}
