/*
 * Produces Base64 text of an RSA signature (SHA1WithRSA) over the UTF-8 bytes of a string, using a
 * PKCS#8 private key that the class holds as Base64 text. Both string entry points create a
 * KeyFactory and a Signature, and they pass them to the byte-level hash2. That method decodes the
 * key, signs the bytes and returns the raw signature, which the string methods then Base64-encode.
 * Failures are printed and turned into null rather than thrown.
 */
package com.torbedor.iReader.JNI.runtime;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.BASE64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Security {
    public static final String ALGORITHM = "RSA";
    static final String       SIGN_ALGORITHMS = "SHA1WithRSA";

    public Security() {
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
     * A null data argument throws a NullPointerException inside the try, which is caught as a
     * Throwable, so the caller gets null instead of an exception.
     */
    public static String hash(String data) {
        try {
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            Signature sg = Signature.getInstance(SIGN_ALGORITHMS);
            byte[] rt = hash2(sg, keyf, data.getBytes("utf-8"));
            String info = BASE64.encode(rt);
            return info;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same steps as hash, so both methods give the same output for the same input.
     */
    public static String hash2(String str) {
        try {
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            Signature sg = Signature.getInstance(SIGN_ALGORITHMS);
            byte[] rt = hash2(sg, keyf, str.getBytes("utf-8"));
            String info = BASE64.encode(rt);
            return info;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * initSign runs on every call, which resets any earlier state in sg. If decoding, key
     * generation or signing fails, result stays null.
     */
    public static byte[] hash2(Signature sg,KeyFactory keyf,byte[] data) {
        byte[] result = null;
        String strKey = "";
        try {
            strKey = "PKCS8_PRIVATE_KEY_BASE64_PLACEHOLDER";
            byte[] enkey = BASE64.decode(strKey);
            // 从信息中恢复PKCS#8编码的私钥对象
            PKCS8EncodedKeySpec jpkcs = new PKCS8EncodedKeySpec(enkey);
            // 用私钥对信息生成数字签名
            PrivateKey jpkey = keyf.generatePrivate(jpkcs);
            // The key must be in place before update, because a Signature that has not been
            // initialised for signing throws on update.
            sg.initSign(jpkey);
            sg.update(data);
            result = sg.sign();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
