package fox.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Splits at each separator, dropping empty parts; null or empty input gives an empty array.
     */
    public static String[] split(String s, String sep) {
        List<String> parts = new ArrayList<>();
        if (s != null) {
            int start = 0;
            int at;
            while ((at = s.indexOf(sep, start)) >= 0) {
                add(parts, s.substring(start, at));
                start = at + sep.length();
            }
            add(parts, s.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Makes JSON text safe inside a JS string literal while keeping it the same JSON: the line
     * separators U+2028/U+2029 and, with escapeUnicode, every non-ASCII character become \\uXXXX
     * escapes (they can only stand inside JSON strings). Null gives "".
     */
    public static String stringJsonEscape(String json, boolean escapeUnicode) {
        if (json == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '\u2028' || c == '\u2029' || (escapeUnicode && c > 0x7e)) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void add(List<String> parts, String part) {
        if (part.trim().length() > 0) {
            parts.add(part.trim());
        }
    }
}
