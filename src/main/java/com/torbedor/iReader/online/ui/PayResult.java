/*
 * The raw string is split on semicolons. From each part, the text between its first "={" and last
 * "}" is kept as resultStatus or result; memo and any other key are dropped.
 */
package com.torbedor.iReader.online.ui;

/**
 * A payment result as the pay SDK gives it: "resultStatus={...};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            // For resultStatus={42}, begin is 12 + 2 = 14 and end is 18, which gives "42". A part
            // without a closing brace makes substring throw.
            String value = part.substring(part.indexOf("={") + 2, part.lastIndexOf('}'));
            // resultStatus must be tested first, because it also starts with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = value;
            } else if (part.startsWith("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
