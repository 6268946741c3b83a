/*
 * Remembers cookies from the Set-Cookie headers of HTTP answers and sends them back as one Cookie
 * header. storeCookies runs once a response has arrived, and setCookies runs before the next
 * connect. All three methods synchronize on the manager around one shared map, so several
 * connections can use one instance.
 */
package com.ericsson.subscription;

import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session cookies that the server sets and sends them back on later requests.
 */
public class CookieManager {

    /**
     * LinkedHashMap keeps first-seen order, so the header lists names stably; putting an existing
     * name replaces its value in place.
     */
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();

    /**
     * Reads every Set-Cookie header of the answer; a later value replaces an earlier one.
     */
    public synchronized void storeCookies(URLConnection connection) {
        List<String> headers = connection.getHeaderFields().get("Set-Cookie");
        if (headers == null) {
            return;
        }
        for (String header : headers) {
            // Keeps only the name=value part before the first semicolon and drops attributes;
            // 'sid=ab12; Path=/' stores sid as ab12.
            String pair = header.split(";", 2)[0];
            int eq = pair.indexOf('=');
            // eq > 0 skips pieces with no '=' or with an empty name; an empty value is still
            // stored.
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /**
     * Must be called before connect().
     */
    public synchronized void setCookies(URLConnection connection) {
        // With nothing stored, no Cookie header is added rather than an empty one.
        if (!cookies.isEmpty()) {
            connection.setRequestProperty("Cookie", toString());
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder header = new StringBuilder();
        // Joins the pairs with '; ', so sid=ab12 and lang=en give 'sid=ab12; lang=en'.
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }
}
