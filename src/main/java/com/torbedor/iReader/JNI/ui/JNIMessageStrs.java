/*
 * A plain pair of public string fields with no behaviour.
 */
package com.torbedor.iReader.JNI.ui;

public class JNIMessageStrs {
    public String str1;
    public String str2;
}
