/*
 * Runs a loopback-only HTTP/1.0 server for the media player. start binds the socket once, and run
 * accepts connections on a daemon thread, handing each socket to serve on a thread of its own.
 * serve reads only the request line and takes the path query parameter from it. It then streams
 * either a local file or, for /app requests, a remote http(s) url, which it opens only while
 * mProxy reports online. register stores a proxy and then starts the server, so a proxy given
 * after startup still applies to later /app requests. getBaseUrl returns an empty string until the
 * socket is bound.
 */
package httpserver;

import android.net.Uri;

import com.torbedor.iReader.tools.LOG;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import proxy.ProxyRegistration;

/**
 * Small HTTP server on the loopback address that feeds the media player: "/?path=" serves a local
 * media file, "/app?path=" relays a remote url while the registered proxy is online.
 */
public class LocalHttpServer implements Runnable {
    /**
     * Eager singleton shared by register, start and getBaseUrl.
     */
    private static final LocalHttpServer sInstance = new LocalHttpServer();
    private ServerSocket mSocket;
    private ProxyRegistration mProxy;

    public static LocalHttpServer getInstance() {
        return sInstance;
    }

    /** Starts the server once; the port is the one the system gives. */
    public synchronized void start(int bookId, int port) {
        // Later calls are ignored even with another port; if binding failed, mSocket stays null
        // and the next call tries again.
        if (mSocket != null) {
            return;
        }
        try {
            // Backlog of 8 pending connections; port 0 lets the system choose, and getBaseUrl then
            // reports the chosen port.
            mSocket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(this, "LocalHttpServer");
            // Daemon, so the accept loop does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            LOG.E("LocalHttpServer", "start failed: " + e);
        }
    }

    /** source is the proxy for remote media or the book's media source for local files. */
    public void register(Object source, int port) {
        if (source instanceof ProxyRegistration) {
            mProxy = (ProxyRegistration) source;
        }
        // A source that is not a ProxyRegistration is not stored; the call then only makes sure
        // the server is running.
        start(0, port);
    }

    public String getBaseUrl() {
        return mSocket == null ? "" : "http://127.0.0.1:" + mSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Blocks until a client connects; if accept throws, the loop ends and no further
                // requests are served.
                final Socket socket = mSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        InputStream in = null;
        try {
            StringBuilder line = new StringBuilder();
            InputStream req = socket.getInputStream();
            // Reads byte by byte up to the first newline, so headers are never read; for "GET
            // /?path=/sdcard/a.mp3 HTTP/1.1\r" the second token is "/?path=/sdcard/a.mp3".
            for (int c = req.read(); c != -1 && c != '\n'; c = req.read()) {
                line.append((char) c);
            }
            // The fixed host prefix lets Uri split the request target into path and query; a line
            // with no space throws and is only logged below.
            Uri uri = Uri.parse("http://localhost" + line.toString().split(" ")[1]);
            String path = uri.getQueryParameter("path");
            OutputStream out = socket.getOutputStream();
            if (uri.getPath().startsWith("/app")) {
                // A path with scheme http or https counts as remote; a missing path gives a null
                // scheme and so not remote.
                String scheme = path == null ? null : Uri.parse(path).getScheme();
                boolean remote = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                in = remote && mProxy != null && mProxy.isOnline() ? new java.net.URL(path).openStream() : null;
            } else {
                in = new FileInputStream(path);
            }
            // in is null only in the /app branch (not remote, no proxy, or offline); a file that
            // cannot be opened throws instead and gets no response.
            if (in == null) {
                out.write("HTTP/1.0 503 Service Unavailable\r\n\r\n".getBytes());
                return;
            }
            // No headers such as Content-Length are sent; the body ends when the socket is closed
            // in finally.
            out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
            byte[] buf = new byte[8192];
            for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            LOG.E("LocalHttpServer", "serve failed: " + e);
        } finally {
            // Runs on every exit, including the early 503 return, closing the stream and then the
            // socket.
            try {
                if (in != null) {
                    in.close();
                }
                socket.close();
            } catch (Exception e) {
                // closed
            }
        }
    }
}
