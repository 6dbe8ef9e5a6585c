// Stand-in for the native engine's data codec: encode and decode leave the bytes as they are, so
// what the app stores it reads back.
package com.torbedor.iReader.JNI;

public class Common {
    public static void DataEncode(byte[] data, int length, String key) {
    }

    public static void DataDecode(byte[] data, int length, String key) {
    }
}
