package com.torbedor.iReader.tools;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DnsHelper {

    private final static String LOG_TAG = DnsHelper.class.getSimpleName();
    
    private final static String[] DNS_PROPERTY_KEYS = new String[] {
        "net.dns1",
        "net.dns2",
        "net.dns3",
        "net.dns4"
    };

    public static String getSystemDns() {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            String dnsValue = null;
            for (String dnsKey : DNS_PROPERTY_KEYS) {
                dnsValue = (String) get.invoke(null, dnsKey);
                if (!TextUtils.isEmpty(dnsValue)) {
                    if (!isInnerIp(dnsValue)){
                        return dnsValue;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "getRadomDNSServer::", e);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "getRadomDNSServer::", e);
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "getRadomDNSServer::", e);
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "getRadomDNSServer::", e);
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "getRadomDNSServer::", e);
        }
        return null;
    }
    
    /**
     * 内网ip地址
     */
    public static boolean isInnerIp(String strIp) {
        long ipAddress = ipToLong(strIp);
        long aBegin = ipToLong("10.0.0.0");
        long aEnd = ipToLong("10.255.255.255");
        long bBegin = ipToLong("172.16.0.0");
        long bEnd = ipToLong("172.31.255.255");
        long cBegin = ipToLong("192.168.0.0");
        long cEnd = ipToLong("192.168.255.255");
        boolean isInnerIp = false;
        isInnerIp = isInRange(ipAddress, aBegin, aEnd) ||
                isInRange(ipAddress, bBegin, bEnd) ||
                isInRange(ipAddress, cBegin, cEnd) || strIp.equals("127.0.0.1");
        return isInnerIp;
    }

    private static long ipToLong(String strIp) {
        String[] ip = strIp.split("\\.");
        long a = Integer.parseInt(ip[0]);
        long b = Integer.parseInt(ip[1]);
        long c = Integer.parseInt(ip[2]);
        long d = Integer.parseInt(ip[3]);
        long ipNum = a * 256 * 256 * 256 + b * 256 * 256 + c * 256 + d;
        return ipNum;
    }

    private static boolean isInRange(long ip, long begin, long end) {
        return (ip >= begin) && (ip <= end);
    }
    
}
