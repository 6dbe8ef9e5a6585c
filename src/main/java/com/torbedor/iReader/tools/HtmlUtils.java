/*
 * Provides shared, precompiled case-insensitive matchers for HTML entities, tags, attributes and
 * line breaks, plus a helper that trims a text block. Each matcher starts bound to an empty
 * string, so a caller must `reset` it with real input before matching. Because a `Matcher` holds
 * the state of its current match and these are static singletons, two threads must not use the
 * same one at the same time.
 */
package com.torbedor.iReader.tools;

import com.android.internal.util.Predicate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlUtils {
    
    public static final Matcher nbspPattern           = Pattern.compile("\\&nbsp;", Pattern.CASE_INSENSITIVE).matcher("");
    public static final Matcher gtPattern             = Pattern.compile("\\&gt;", Pattern.CASE_INSENSITIVE).matcher("");
    public static final Matcher ltPattern             = Pattern.compile("\\&lt;", Pattern.CASE_INSENSITIVE).matcher("");
    public static final Matcher quotPattern           = Pattern.compile("\\&quot;", Pattern.CASE_INSENSITIVE).matcher("");
    public static final Matcher apostrophePattern     = Pattern.compile("\\&\\#39;", Pattern.CASE_INSENSITIVE).matcher("");

    public static final Matcher titlePattern          = Pattern.compile("<\\s*title\\s*>.*<\\s*/title\\s*>", Pattern.CASE_INSENSITIVE).matcher("");
    public static final Matcher bodyPattern           = Pattern.compile("<\\s*body\\s*", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * Matches `charset=` followed by optional whitespace or a single double quote, so the charset
     * name starts right after the match end.
     */
    public static final Matcher charsetPattern        = Pattern.compile("charset\\s*=(\\s*|\")", Pattern.CASE_INSENSITIVE).matcher("");

    public static final Matcher prePattern            = Pattern.compile("<\\s*pre\\s*>", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * The greedy `.*` extends the match to the last `>` on the line, not just to the end of the
     * closing pre tag.
     */
    public static final Matcher preEndPattern         = Pattern.compile("<\\s*\\/pre\\s*.*>", Pattern.CASE_INSENSITIVE).matcher("");
    public static final Matcher leadingSpacePattern   = Pattern.compile("^\\s+").matcher("");
    public static final Matcher spaceOrTabPattern     = Pattern.compile("( |\t)").matcher("");

    public static final Matcher layoutTagPattern      = Pattern.compile("<\\s*(table|td|div)\\s", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * Requires a non-word character on both sides, so `width` at the very start or end of the
     * input, or inside a longer word such as `maxwidth`, does not match.
     */
    public static final Matcher widthAttrPattern      = Pattern.compile("\\Wwidth\\W", Pattern.CASE_INSENSITIVE).matcher("");
    /**
     * `\r\n` is listed first so that a CRLF pair counts as one line break rather than two.
     */
    public static final Matcher newlinePattern        = Pattern.compile("(\\r\\n|\\r|\\n)", Pattern.CASE_INSENSITIVE).matcher("");
    
    public HtmlUtils() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    // 去掉首尾空白，再去掉首尾多余的换行符
    public static String trimBlankLines(String buf) {
        // Passing null fails here with `NullPointerException`; empty or whitespace-only input ends
        // up returning "".
        String t = buf.trim();
        int i = 0;
        // `i` stops at the first character that is neither CR nor LF, or at `len` if there is
        // none.
        for (int len = t.length(); i < len; ++i) {
            char c = t.charAt(i);
            if ('\r' != c && '\n' != c) break;
        }

        // `i` equal to the length means the string is empty or made only of line breaks, which
        // falls through to return "".
        if (i < t.length()) {
            if (i > 0) {
                t = t.substring(i);
            }

            for (i = t.length() - 1; i >= 0; --i) {
                char c = t.charAt(i);
                if ('\r' != c && '\n' != c) break;
            }

            // Keeps everything up to and including the last non-CR/LF character, for example
            // "abc\r\n" gives "abc".
            return i < 0 ? "" : t.substring(0, i + 1);
        }

        return "";
    }
}
