// Small replacement for the maker's HTTP library: holds the host-to-address table sent by the server.
package com.torbedor.net;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsManager {
	private static Map<String, List<InetAddress>> sDnsConfig = new ConcurrentHashMap<String, List<InetAddress>>();

	public static void setDnsConfig(Map<String, List<InetAddress>> config) {
		sDnsConfig = config;
	}
}
