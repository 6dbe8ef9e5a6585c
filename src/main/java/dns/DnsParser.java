/*
 * Turns a JSON object that maps host names to address arrays into a concurrent map of InetAddress
 * lists, skipping values that are not arrays and hosts left with no addresses.
 */
package dns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析DNS配置：{"域名": ["地址", ...]}
 */
public class DnsParser {

    /**
     * @param resolveNames 为false时只接受IP字面量，不做DNS查询
     * @return 没有任何有效条目时返回空表
     */
    public static ConcurrentHashMap<String, List<InetAddress>> parse(JSONObject json, boolean resolveNames) throws Exception {
        ConcurrentHashMap<String, List<InetAddress>> map = new ConcurrentHashMap<String, List<InetAddress>>();
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            String host = it.next();
            JSONArray array = json.optJSONArray(host);
            if (array == null) continue;
            List<InetAddress> list = new ArrayList<InetAddress>();
            for (int i = 0; i < array.length(); i++) {
                String addr = array.optString(i);
                if (resolveNames || addr.matches("[0-9.]+|[0-9a-fA-F:]*:[0-9a-fA-F:.]*")) {
                    // A failed lookup throws out of parse, and the entries already built are lost.
                    list.add(InetAddress.getByName(addr));
                }
            }
            if (!list.isEmpty()) map.put(host, list);
        }
        return map;
    }
}
