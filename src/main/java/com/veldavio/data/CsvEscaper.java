/*
 * Turns single values into CSV fields. toCsvField decides whether a value needs quoting, and
 * quoteValue wraps it in double quotes, doubling inner quotes and escaping line breaks. The
 * separator defaults to a comma and can be set per instance.
 */
package com.veldavio.data;

public class CsvEscaper {
    private final boolean alwaysQuote;
    private char separator = ',';

    public CsvEscaper() {
        alwaysQuote = false;
    }

    public CsvEscaper(char separator) {
        alwaysQuote = false;
        this.separator = separator;
    }

    private String quoteValue(String value) {
        // Capacity estimate: two for the surrounding quotes, plus one extra for each quote, CR or
        // LF, since each of these is written as two characters.
        int count = 2;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
            case '"':
            case '\r':
            case '\n':
                ++count;
                break;
            }
        }


        StringBuffer sb = new StringBuffer(value.length() + count);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
            case '"':
                sb.append("\"\"");
                break;
            case '\r':
                // Line breaks are written as the two-character text escapes \r and \n rather than
                // raw characters, so a quoted field never spans lines; a"b becomes "a""b".
                sb.append("\\r");
                break;
            case '\n':
                sb.append("\\n");
                break;
            default:
                sb.append(ch);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    public String toCsvField(String input) {
        boolean needQuote = false;
        if (input == null) input = "";  // using empty string instead
        int len = input.length();
        if (len > 0) {
            char first = input.charAt(0);
            // Leading or trailing space, tab or form feed forces quoting, so readers that trim
            // whitespace keep it.
            if (first == ' ' || first == '\t' || first == '\f') {
                needQuote = true;
            }
            for (int i = 0; i < len; i++) {
                char ch = input.charAt(i);
                if (ch == '"' || ch == separator
                        || ch == '\n' || ch == '\r') {
                    needQuote = true;
                }
            }
            char last = input.charAt(len - 1);
            if (last == ' ' || last == '\t' || last == '\f')
                needQuote = true;
        } else {
            needQuote = true;  // empty values are written as a quoted empty string
        }
        return needQuote || alwaysQuote ? quoteValue(input) : input;
    }
    
}
