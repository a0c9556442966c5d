// Stand-in for fi.iki.elonen.NanoHTTPD (the published org.nanohttpd build answers 400 to any verb outside
// its own enum, so the RD verbs RDSERVICE, DEVICEINFO and CAPTURE would never reach serve()).
// A small HTTP/1.1 server written from the app's callers: it accepts any verb, listens on loopback,
// runs one thread per connection, leaves a Content-Length body in getInputStream() for serve(),
// sends a fixed-length response and closes the connection.
package fi.iki.elonen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public abstract class NanoHTTPD {

    public interface IHTTPSession {
        String getMethod();

        String getUri();

        /** Header names in lower case. */
        Map<String, String> getHeaders();

        /** The connection's input, positioned at the start of the body. */
        InputStream getInputStream();
    }

    public static class Response {
        /**
         * Only five statuses exist here, while the library's Status enum has many more, such as
         * BAD_REQUEST.
         */
        public enum Status {
            OK(200, "OK"),
            UNAUTHORIZED(401, "Unauthorized"),
            NOT_FOUND(404, "Not Found"),
            METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
            INTERNAL_ERROR(500, "Internal Server Error");

            private final int code;
            private final String description;

            Status(int code, String description) {
                this.code = code;
                this.description = description;
            }
        }

        private final Status status;
        private final String mimeType;
        private final byte[] body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        private Response(Status status, String mimeType, byte[] body) {
            this.status = status;
            this.mimeType = mimeType;
            this.body = body;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        private void send(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status.code + " " + status.description + "\r\n");
            if (mimeType != null)
                head.append("Content-Type: ").append(mimeType).append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // the length sent is always that of the body below
                if (!header.getKey().equalsIgnoreCase("Content-Length"))
                    head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            // Only the headers added through addHeader are written before the length, unlike the
            // library, whose Response also writes a Date header itself when none was added.
            head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        }
    }

    /**
     * A null txt throws here, where the library answers with an empty body.
     */
    public static Response newFixedLengthResponse(Response.Status status, String mimeType, String txt) {
        return new Response(status, mimeType, txt.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * loadedKeyStore is ignored and no trust managers are set in this stub, unlike the library,
     * which builds trust managers from that key store.
     */
    public static SSLServerSocketFactory makeSSLSocketFactory(KeyStore loadedKeyStore, KeyManagerFactory loadedKeyFactory) throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(loadedKeyFactory.getKeyManagers(), null, null);
            return context.getServerSocketFactory();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private final int port;
    private SSLServerSocketFactory sslServerSocketFactory;
    private String[] sslProtocols;
    private ServerSocket serverSocket;

    public NanoHTTPD(int port) {
        this.port = port;
    }

    public void makeSecure(SSLServerSocketFactory sslServerSocketFactory, String[] sslProtocols) {
        this.sslServerSocketFactory = sslServerSocketFactory;
        this.sslProtocols = sslProtocols;
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        if (sslServerSocketFactory != null) {
            SSLServerSocket sslServerSocket = (SSLServerSocket) sslServerSocketFactory.createServerSocket();
            if (sslProtocols != null)
                sslServerSocket.setEnabledProtocols(sslProtocols);
            serverSocket = sslServerSocket;
        } else {
            serverSocket = new ServerSocket();
        }
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final ServerSocket listening = serverSocket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (Exception ignored) {
        }
    }

    private void handle(Socket socket) {
        try {
            final InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            final String method = requestLine[0];
            if (method.isEmpty())
                return; // closed before a request line (a port probe): NanoHTTPD does not call serve then
            // The path is kept as sent, without the percent-decoding the library applies, and the
            // query string is dropped rather than parsed into parameters.
            final String uri = requestLine.length > 1 ? requestLine[1].split("\\?")[0] : "/";
            final Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0)
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            Response response = serve(new IHTTPSession() {
                public String getMethod() { return method; }

                public String getUri() { return uri; }

                public Map<String, String> getHeaders() { return headers; }

                public InputStream getInputStream() { return in; }
            });
            if (response == null)
                response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "");
            response.send(socket.getOutputStream());
        } catch (Exception ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One header line, without its CRLF; "" at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r')
                line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
