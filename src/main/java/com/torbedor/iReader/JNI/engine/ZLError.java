/*
 * A mutable holder for an integer error code; toString prints it as "ZLError code=<code>".
 */
package com.torbedor.iReader.JNI.engine;

public class ZLError {
    public int code;

    public ZLError() {
    }

    public ZLError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ZLError code=" + code;
    }
}
