/*
 * Substitutes named values into text templates. extractParamNames collects the names enclosed by
 * pairs of a delimiter, and replaceTemplateParams swaps each delimited name found in the context
 * for its value, leaving unknown names in place; fillTemplate does this with "$$".
 * replaceNamedParams skips the scan and replaces caller-supplied literal strings directly.
 */
package com.torbedor.iReader.tools;

import com.android.internal.util.Predicate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 认为模板变量命名为 $$PARAM_NAME$$
 */
public class TemplateUtil {

    public static final String DEFAULT_DELIMITER = "$$";

    public TemplateUtil() {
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

    /**
     * template由多份字符串类型的文本组成，context中包含了一些key->value的键值对，
     * 当context中的key和value中的一个key相同时，就用context中的key的value，
     * 将temp中的所有这个key替换成value，
     * 并用DEFAULT_DELIMITER分隔标识变量名。
     */
    public static String fillTemplate(String template, Map<String, String> context) {
        return replaceTemplateParams(template, DEFAULT_DELIMITER, context);
    }

    /**
     * Names missing from the context stay delimited in the output, and a null value erases its
     * placeholder. The names come from a HashSet, so replacement order is unspecified, and a value
     * that itself contains another delimited name may or may not be substituted.
     */
    public static String replaceTemplateParams(String template, String delimiter, Map<String, String> context) {
        Set<String> params = extractParamNames(template, delimiter);
        for (String param : params) {
            if (context.containsKey(param)) {
                String value = context.get(param);
                if (value == null) value = "";
                String regex = delimiter + param + delimiter;
                // 分隔符按字面替换，"$$" 等字符不作正则解释
                template = template.replace(regex, value);
            }
        }
        return template;
    }

    /**
     * 替换多个非成对分割符夹住的字符段
     */
    public static String replaceNamedParams(String temp, Map<String, String> context, Set<String> params) {
        // Both name and value are quoted, so regex metacharacters in the name and $ or \ in the
        // value are taken literally. With overlapping names such as A and AB, the iteration order
        // of the caller's set decides which replacement happens first.
        for (String param : params) {
            if (context.containsKey(param)) {
                String value = context.get(param);
                if (value == null) value = "";
                String regex = Pattern.quote(param);
                temp = temp.replaceAll(regex, Matcher.quoteReplacement(value));
            }
        }
        return temp;
    }

    /**
     * Pairs delimiters from left to right and jumps past each closing delimiter, so text between
     * two placeholders is never read as a name. For example, with "$$", "a$$X$$b$$Y$$" gives start
     * 3, end 4, name X and cursor 6, then name Y and cursor 12. A trailing unpaired delimiter ends
     * the scan, and "$$$$" yields an empty name.
     */
    public static Set<String> extractParamNames(String template, String delimiter) {
        Set<String> params = new HashSet<String>();
        int cursor = 0;
        while (cursor < template.length()) {
            int start = template.indexOf(delimiter, cursor);
            if (start == -1) break;
            start += delimiter.length();
            int end = template.indexOf(delimiter, start);
            if (end == -1) break;
            String p = template.substring(start, end);
            params.add(p);
            cursor = end + delimiter.length();
        }
        return params;
    }


}
