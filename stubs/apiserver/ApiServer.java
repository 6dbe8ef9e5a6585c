// Replacement for the company's HTTP API, which can't be had here: a small server on 127.0.0.1
// (the JDK's com.sun.net.httpserver, on a free port). start() also points this JVM's http and
// https URL connections at it (URL.setURLStreamHandlerFactory, once per JVM): path, query, method,
// headers and body go through unchanged, and the URL the app asked for travels in the header
// X-Original-Url, so neither app/URL.java nor the app's network code changes for it.
// It answers only what the app's jobs ask, through the Api parts in this folder, each keeping
// what is posted to it; a GET that no part answers is served from files(), the folder of files a
// run gives it (the URL's decoded path, host left out), with an ETag; anything else gets 404.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class ApiServer {

	public static final String ORIGINAL_URL = "X-Original-Url";

	private static ApiServer sServer;

	private final HttpServer mServer;
	private final File mFiles;
	private final URL mBase;
	private final List<Api> mApis = new ArrayList<Api>();

	/** One part of the API: answers the calls it knows and returns true, false for the others. */
	public interface Api {
		boolean serve(Call call) throws Exception;
	}

	private ApiServer() throws IOException {
		mFiles = Files.createTempDirectory("apiserver").toFile();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		WifiReceiveApi wifi = new WifiReceiveApi();
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(new Call(exchange));
			}
		}).getFilters().add(wifi);
		mServer.start();
		// the parts of the API, one a line
		add(new StartApi());
		add(new WebCacheApi());
		add(new AccountApi());
		add(new MessageApi());
		add(new PriceRemindApi());
		add(new StoreApi());
		add(new EventsApi());
		add(new AvatarApi());
		add(new CoverApi());
		add(new PreferApi());
		add(new OnlineApi());
		add(new BookListApi());
		add(wifi);
		add(new ChapterListApi());
		add(new BookListShareApi());
		// asked before OnlineApi, which takes every uploadData (a note's edit carries "unique")
		add(new CloudNoteApi());
		add(new IdeaApi());
		// made before the factory is set, so it keeps the JDK's own http handler
		mBase = new URL("http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
	}

	/** Starts the server once per JVM and routes http and https to it. */
	public static synchronized ApiServer start() throws IOException {
		if (sServer == null) {
			final ApiServer server = new ApiServer();
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					if (!"http".equals(protocol) && !"https".equals(protocol)) {
						return null;
					}
					return new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL u) throws IOException {
							String file = u.getFile().length() == 0 ? "/" : u.getFile();
							URLConnection conn = new URL(server.mBase, file).openConnection();
							conn.setRequestProperty(ORIGINAL_URL, u.toString());
							return conn;
						}
					};
				}
			});
			sServer = server;
		}
		return sServer;
	}

	public static ApiServer get() {
		return sServer;
	}

	/** The folder whose files the server serves: a run puts book files, pages and patches here. */
	public File files() {
		return mFiles;
	}

	/** Adds a part of the API; later parts are asked first. */
	public synchronized <T extends Api> T add(T api) {
		mApis.add(0, api);
		return api;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T extends Api> T api(Class<T> type) {
		for (Api api : mApis) {
			if (type.isInstance(api)) {
				return (T) api;
			}
		}
		return null;
	}

	private void dispatch(Call call) throws IOException {
		try {
			List<Api> apis;
			synchronized (this) {
				apis = new ArrayList<Api>(mApis);
			}
			for (Api api : apis) {
				if (api.serve(call)) {
					return;
				}
			}
			File file = new File(mFiles, URI.create(call.path).getPath());
			if ("GET".equals(call.method) && file.isFile()) {
				call.tagged(Call.typeOf(file.getName()), Files.readAllBytes(file.toPath()));
				return;
			}
			System.out.println("apiserver: no answer for " + call.method + " " + call.host + call.path);
			call.reply(404, "text/plain", "no such request".getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			call.reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
