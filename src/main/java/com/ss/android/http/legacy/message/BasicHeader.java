/*
 * Holds an immutable header and parses its value into elements on demand: getElements splits at
 * commas, cuts each part at its first ';', splits name from value at the first '=', and strips one
 * pair of surrounding quotes from the value through unquote.
 */
package com.ss.android.http.legacy.message;

import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.HeaderElement;
import com.ss.android.http.legacy.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * A header with a fixed name and value.
 */
public class BasicHeader implements Header {

    private final String mName;
    private final String mValue;

    public BasicHeader(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        mName = name;
        mValue = value;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    /**
     * Splits the value at commas into name[=value] elements; parameters after ';' are dropped.
     */
    @Override
    public HeaderElement[] getElements() throws ParseException {
        // A null value has no elements, so the result is an empty array, never null.
        if (mValue == null) {
            return new HeaderElement[0];
        }
        List<HeaderElement> elements = new ArrayList<HeaderElement>();
        for (String part : mValue.split(",")) {
            // For "gzip, max-age="60"; private, , x" the parts give gzip with a null value,
            // max-age with 60 unquoted, and x; the blank part is skipped.
            int semi = part.indexOf(';');
            String token = (semi >= 0 ? part.substring(0, semi) : part).trim();
            if (token.length() == 0) {
                continue;
            }
            int eq = token.indexOf('=');
            String name = (eq >= 0 ? token.substring(0, eq) : token).trim();
            // A part such as "=5" has no name, and that aborts the whole parse rather than
            // skipping the part.
            if (name.length() == 0) {
                throw new ParseException("Invalid header element: " + part);
            }
            String value = eq >= 0 ? unquote(token.substring(eq + 1).trim()) : null;
            elements.add(new Element(name, value));
        }
        return elements.toArray(new HeaderElement[elements.size()]);
    }

    private static String unquote(String s) {
        // Strips only when both ends are quotes and there are at least two characters, so a lone
        // quote is returned as it is.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static class Element implements HeaderElement {
        private final String mName;
        private final String mValue;

        Element(String name, String value) {
            mName = name;
            mValue = value;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }
}
