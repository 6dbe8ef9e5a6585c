// Part of the replacement API server (see ApiServer): the computer that receives the books sent
// over Wi-Fi. The sender posts each file's bytes to the address the user typed, with "?name=" the
// file's name; it keeps what it receives by name. While a run holds it, it reads nothing of a file
// sent, as a slow receiver, so the sender stops part-way until the run releases it.
package apiserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class WifiReceiveApi extends Filter implements ApiServer.Api {

	private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();
	private volatile CountDownLatch mHeld = new CountDownLatch(0);

	public synchronized byte[] file(String name) {
		return mFiles.get(name);
	}

	public void hold() {
		mHeld = new CountDownLatch(1);
	}

	public void release() {
		mHeld.countDown();
	}

	@Override
	public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
		String original = exchange.getRequestHeaders().getFirst(ApiServer.ORIGINAL_URL);
		if ("POST".equals(exchange.getRequestMethod()) && original != null && "127.0.0.1".equals(URI.create(original).getHost())) {
			try {
				mHeld.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		chain.doFilter(exchange);
	}

	@Override
	public String description() {
		return "the Wi-Fi receiver's hold";
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (!"POST".equals(call.method) || !"127.0.0.1".equals(call.host) || call.param("name") == null) {
			return false;
		}
		mFiles.put(call.param("name"), call.body);
		call.reply(200, "text/plain", "OK".getBytes("UTF-8"));
		return true;
	}
}
