/*
 * A plain pair of public int fields, x and y, with no behaviour.
 */
package com.torbedor.iReader.JNI.ui;

public class JNIMessageInts {
    public int x;
    public int y;
}
