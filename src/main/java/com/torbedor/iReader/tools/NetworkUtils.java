/*
 * Collects network facts for the device: IPv4 addresses from Wi-Fi info and network interfaces,
 * the Wi-Fi gateway, `net.*` system properties, connectivity state and ping reachability. The
 * system properties and ping run shell commands and read their standard output. Failures are
 * printed, and the methods then return null, "", false or a short message string rather than
 * throwing.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torbedor.iReader.app.Device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {
    /**
     * Throws even when called through reflection, so the class cannot be instantiated.
     */
    private NetworkUtils(){
        /** cannot be instantiated **/
        throw new AssertionError();
    }
    
    /**
     * 获取wifi连接下自己的IP地址
     * @param context  context
     * @return 本机Ip地址；获取不到WifiManager或WifiInfo时返回对应的提示信息
     */
    @SuppressLint("DefaultLocale")
    public static String getWifiIpAddress(Context context) {
        String ip = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            ip = "wifiManager not found";
        } else {
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (wifiInfo == null) {
                ip = "wifiInfo not found";
            } else {
                int ipAddress = wifiInfo.getIpAddress();
                ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
            }
        }
        return ip;
    }
    
    /**
     * 获取本机第一个非回环的IPv4地址
     * @return IPv4地址，找不到或出错时返回null
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback IPv4 address in the order the interfaces and their
        // addresses are listed; any failure, caught as `Throwable`, yields null.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            if (ex != null) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 获取wifi连接下ap的IP地址
     * @param context  context
     */
    @SuppressLint("DefaultLocale")
    public static String getWifiGateway(Context context) {
        String lwifiGateway = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            lwifiGateway = "wifiManager not found";
        } else { 
            // A null `DhcpInfo` leaves the result null, unlike a missing manager, which yields a
            // message string; the gateway int uses the same low-byte-first layout as the Wi-Fi IP.
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo != null) {
                int gateway = dhcpInfo.gateway;
                lwifiGateway = String.format("%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff),(gateway >> 16 & 0xff), (gateway >> 24 & 0xff));
            }
        }
        return lwifiGateway;
    }
    
    /**
     * 通过getprop读取net.前缀的系统属性
     */
    public static String getSystemProperty(String name) {
        Process process = null;
        BufferedReader reader = null;
        String str = "";
        try {
            // Only `net.` properties are reachable: a name of "dns1" runs `getprop net.dns1`.
            // Output lines are joined with no separator, and on an error any text read so far is
            // still returned, trimmed.
            process = Runtime.getRuntime().exec("getprop " + "net." + name);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                str = str + line;
            }
            reader.close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
            Util.close(reader);
        }
        return str.trim();
    }
    
    /**
     * 网络已经断开
     */
    public static boolean isNetworkDisconnected() {
        // Only -1 from `Device.getNetType` counts as disconnected.
        return Device.getNetType() == -1;
    }
    
    /**
     * ping指定ip
     * @param ip  ip地址
     * @param times ping次数
     * @param stringBuffer ping结果信息
     * @return true：ping通
     */
    public static boolean ping(String ip, int times, StringBuffer stringBuffer) {
        // `-c` sets the packet count and `-w 5` caps the whole run at five seconds, so `times` of
        // 3 sends at most three pings within that limit.
        String command = "ping -c " + times + " -w 5 " + ip;
        Process process = null;
        BufferedReader reader = null;
        String line = null;
        try {
            boolean isSuccess = false;
            
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                appendLine(stringBuffer, "ping fail:process is null.");
                isSuccess = false;
            } else {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Standard output is read to its end before `waitFor`, so the process cannot stall
                // on a full output pipe while this thread waits for it to exit.
                while ((line = reader.readLine()) != null) {
                    appendLine(stringBuffer, line);
                }

                int status = process.waitFor();

                // Only an exit status of 0 counts as reachable; any other status is reported as a
                // failure.
                if (status == 0) {
                    appendLine(stringBuffer, "exec cmd success:" + command);
                    isSuccess = true;
                } else {
                    appendLine(stringBuffer, "exec cmd fail.");
                    isSuccess = false;
                }
                appendLine(stringBuffer, "exec finished.");
            }
            
            return isSuccess;
        } catch (IOException e) {
            // I/O and interruption failures return false without adding anything to the buffer.
            return false;
        } catch (InterruptedException e) {
            return false;
        } finally {
            // Runs after the return value has been decided, and kills the process even when it
            // already exited normally.
            if (process != null) {
                process.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    private static void appendLine(StringBuffer stringBuffer, String line) {
        // A null buffer means the caller does not want the output; each line gets a trailing
        // newline.
        if (stringBuffer != null) {
            stringBuffer.append(line + "\n");
        }
    }
}
