// Stand-in for the app's back-end server: a small HTTP server on 127.0.0.1 that the app reaches through
// the JVM proxy settings (http.proxyHost/Port; https.proxyHost/Port for its https URLs, tunnelled with the
// certificate in stubs/server/stand-in.p12). It routes by jsp (or htm) file name + action (+ single),
// ignoring host and folder, answers in GBK, serves placeholder pictures and small downloads.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BackendServer extends Shops {
    static final Charset GBK = Charset.forName("GBK");
    static final Charset ISO = StandardCharsets.ISO_8859_1;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int wanted;
    static final String STORE = System.getProperty("backend.keystore", "stubs/server/stand-in.p12");
    private HttpServer server;
    private ServerSocket tls;
    private ExecutorService pool;

    /** Seeded from stubs/server/data.json (relative to the working directory) or -Dbackend.data. */
    public BackendServer() {
        this(0);
    }

    public BackendServer(int port) {
        wanted = port;
    }

    /** Starts listening on 127.0.0.1 and returns the port (an ephemeral one when 0 was given). */
    public int start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "back-end stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
        tls = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        SSLContext ctx = sslContext();
        pool.execute(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket s = tls.accept();
                    pool.execute(() -> tunnel(s, ctx));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return port();
    }

    /** The port of plain http requests (http.proxyPort). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The port that tunnels https requests (https.proxyPort). */
    public int tlsPort() {
        return tls.getLocalPort();
    }

    /** Points this JVM's proxy settings at the server and makes it trust the server's certificate. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsPort()));
        System.setProperty("javax.net.ssl.trustStore", Paths.get(STORE).toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() throws IOException {
        server.stop(0);
        tls.close();
        pool.shutdownNow();
    }

    /** The data held in memory (the tables of data.json), for checks and set-ups. */
    public JsonObject data() {
        return db;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("back-end stand-in on 127.0.0.1:" + s.start() + ", https tunnel on " + s.tlsPort());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(STORE))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "stand-in".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stand-in".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers a CONNECT, ends its TLS with the stand-in certificate and passes the requests to the http port. */
    private void tunnel(Socket c, SSLContext ctx) {
        try (c; Socket plain = new Socket("127.0.0.1", port())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO));
            SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
            ssl.setUseClientMode(false);
            pool.execute(() -> pipe(ssl, plain));
            pipe(plain, ssl);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "text/html;charset=GBK";
        try {
            URI u = exchange.getRequestURI();
            Req r = new Req();
            r.path = u.getPath() == null ? "/" : u.getPath();
            r.jsp = r.path.substring(r.path.lastIndexOf('/') + 1);
            form(u.getRawQuery(), r, true, null);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String ct = exchange.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                multipart(body, ct, r);
            } else if (body.length > 0) {
                form(new String(body, ISO), r, false, charset(ct));
            }
            String low = r.path.toLowerCase();
            if (low.matches(".*\\.(jpg|jpeg|png|gif)$")) {
                out = uploads.containsKey(r.path) ? uploads.get(r.path) : png(r.path);
                type = "image/png";
            } else if (low.endsWith(".jsp") || low.endsWith(".htm")) {
                Object res;
                synchronized (this) {
                    res = dispatch(r);
                }
                if (res instanceof JsonElement) {
                    out = gson.toJson((JsonElement) res).getBytes(GBK);
                    type = "application/json;charset=GBK";
                } else {
                    out = String.valueOf(res).getBytes(GBK);
                }
            } else if (low.contains("download") || low.endsWith(".apk")) {
                // The body is a single line of text naming the query rather than an installable
                // package, even though the Content-Type names an APK.
                out = ("stand-in download " + u.getRawQuery()).getBytes(ISO);
                type = "application/vnd.android.package-archive";
            } else {
                out = ("<html><body><p>" + r.path + "</p></body></html>").getBytes(GBK);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = String.valueOf(e).getBytes(GBK);
            exchange.sendResponseHeaders(500, out.length);
        }
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object dispatch(Req r) {
        r.jsp = r.jsp.equals("app_mobile.jsp") ? "dyb_mobile.jsp" : r.jsp.equals("hotel_mobile.jsp") ? "dyb_hotel_mobile.jsp" : r.jsp;
        String action = r.param("action");
        Handler h = routes.get(r.jsp + "?action=" + action + "&single=" + r.param("single"));
        if (h == null) {
            h = routes.get(r.jsp + "?action=" + action);
        }
        if (h == null) {
            h = routes.get(r.jsp);
        }
        if (h == null) {
            System.err.println("back-end stand-in: no endpoint for " + r.path + " " + r.params);
            return err("0001", "未知请求");
        }
        return h.handle(r);
    }

    /** Adds urlencoded pairs: a query value wins over a form value, else the last value of a name wins. */
    private static void form(String s, Req r, boolean inQuery, Charset cs) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String k = decode(i < 0 ? pair : pair.substring(0, i), cs);
            if (inQuery || !r.query.contains(k)) {
                r.params.put(k, i < 0 ? "" : decode(pair.substring(i + 1), cs));
            }
            if (inQuery) {
                r.query.add(k);
            }
        }
    }

    /** The charset that a Content-Type names, or null when it names none that is known. */
    private static Charset charset(String ct) {
        int i = ct == null ? -1 : ct.toLowerCase().indexOf("charset=");
        try {
            return i < 0 ? null : Charset.forName(ct.substring(i + 8).split(";")[0].replace("\"", "").trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Percent-decodes, then reads the bytes in cs, or with none as UTF-8 when they are valid UTF-8, else as GBK. */
    static String decode(String s, Charset cs) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.write(c == '+' ? ' ' : c);
            }
        }
        return cs == null ? text(b.toByteArray()) : new String(b.toByteArray(), cs);
    }

    static String text(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, GBK);
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, ISO);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2)).getBytes(ISO);
            if (part.substring(0, headEnd).contains("filename=")) {
                r.file = value;
            } else {
                r.params.putIfAbsent(name, text(value));
            }
        }
    }

    /** A 48x48 PNG of one colour taken from the path, so that pictures tell apart. */
    static byte[] png(String path) {
        int side = 48, rgb = path.hashCode() | 0x505050;
        byte[] raw = new byte[side * (side * 3 + 1)];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int i = y * (side * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] deflated = new byte[raw.length + 64];
        int deflatedLength = deflater.deflate(deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put(new byte[] {8, 2, 0, 0, 0}).array(), 13);
        chunk(out, "IDAT", deflated, deflatedLength);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int n) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO));
        crc.update(data, 0, n);
        out.writeBytes(ByteBuffer.allocate(4).putInt(n).array());
        out.writeBytes(type.getBytes(ISO));
        out.write(data, 0, n);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
