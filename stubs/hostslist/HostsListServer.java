// Stand-in for the external hosts list http://someonewhocares.org/hosts/hosts (AdBlocker's
// AD_HOSTS_SWCLIST), which cannot be reached here.
//
// HostsListServer is a small local HTTP server (JDK com.sun.net.httpserver, 127.0.0.1, free port)
// that answers every request, whatever its path, with the sectioned hosts list in the data file
// stubs/hostslist/hosts.txt (relative to the working directory, the project root under Maven;
// override with -Dhostslist.file=/path/to/hosts.txt). start() also makes it the JVM's HTTP proxy
// (http.proxyHost / http.proxyPort), so AdBlocker's plain http:// URL reaches it unchanged: the
// request line then carries the absolute URI, which this server ignores.
package hostslist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class HostsListServer {

    private static final String PORT_PROPERTY = "hostslist.port";
    private static final String FILE_PROPERTY = "hostslist.file";
    private static final String DEFAULT_FILE = "stubs/hostslist/hosts.txt";

    private HostsListServer() {
    }

    /**
     * Starts the server once per JVM (the port is kept in a system property, so a copy of this
     * class in another class loader reuses it) and points http.proxyHost/http.proxyPort at it.
     * Returns the port.
     */
    public static synchronized int start() {
        String running = System.getProperty(PORT_PROPERTY);
        int port;
        if (running != null) {
            port = Integer.parseInt(running);
        } else {
            port = startServer();
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    private static int startServer() {
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("hosts list server: " + e, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int status = 200;
                try {
                    body = Files.readAllBytes(Paths.get(System.getProperty(FILE_PROPERTY, DEFAULT_FILE)));
                } catch (IOException e) {
                    body = ("hosts list not found: " + e).getBytes("UTF-8");
                    status = 404;
                }
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "hosts-list-server");
                t.setDaemon(true);
                return t;
            }
        };
        server.setExecutor(Executors.newCachedThreadPool(daemons));
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it,
        // so start it from a daemon thread: it must not keep the JVM alive.
        Thread starter = daemons.newThread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server.getAddress().getPort();
    }
}
