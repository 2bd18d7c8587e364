// Stand-in for the outside servers the MIDlet talks to (news feeds, thumbnails, gallery, the two ad
// servers, the photo upload, the mobile site), answering as their HTTP proxy on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One HTTP server that answers absolute-form proxy requests ("GET http://host/path HTTP/1.1") for
 * every URL the MIDlet names; run the MIDlet with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Feed and gallery data come from the folder named by -Dstandin.data (default stubs/data).
 */
public final class StandInServer implements HttpHandler {

    static final String FEEDS = "feeds.acme-daily.example";
    static final String DART = "ad.mo.doubleclick.net";
    static final String MYDAS = "ads.mp.mydas.mobi";
    static final String UPLOAD = "upload.example";
    static final int PAGE_SIZE = 3;
    static final Pattern FEED = Pattern.compile("/rss/(news|finance|sport|other|women|motoring)/\\d+");
    static final Pattern PNG = Pattern.compile("/(thumbs|gallery|DARTProxy/images|images)/([A-Za-z0-9_.-]+)\\.png");
    static final Pattern ID = Pattern.compile("[A-Za-z0-9_.-]+");
    static final Pattern DISPOSITION =
            Pattern.compile("(?im)^Content-Disposition: *form-data; *name=\"([^\"]*)\"(; *filename=\"([^\"]*)\")?$");

    /** What one upload carried: its form fields in order and the image part. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        public byte[] image;
    }

    private static HttpServer server;
    private static ExecutorService pool;
    private static int uploadCount;
    private static Upload lastUpload;

    private final File data = new File(System.getProperty("standin.data", "stubs/data"));

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        start(port);
        System.out.println("StandInServer: proxy on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", new StandInServer());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The last upload received, or null. */
    public static synchronized Upload lastUpload() {
        return lastUpload;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d*$", "");
            }
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            boolean get = "GET".equals(ex.getRequestMethod());
            Matcher png = PNG.matcher(path);
            if (host.equals("127.0.0.1") || host.equals("localhost")) {
                if (get && path.equals("/__uploads")) {
                    send(ex, 200, "text/plain", uploadReport());
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes());
                }
            } else if (host.equals(UPLOAD)) {
                if ("POST".equals(ex.getRequestMethod()) && path.equals("/UploadImage.ashx")) {
                    upload(ex);
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes());
                }
            } else if (!get) {
                send(ex, 400, "text/plain", "bad request".getBytes());
            } else if (host.equals(FEEDS) && FEED.matcher(path).matches()) {
                feed(ex, path.split("/")[2], query.get("page"));
            } else if (host.equals(FEEDS) && path.equals("/gallery/entities")) {
                send(ex, 200, "application/json", Files.readAllBytes(new File(data, "gallery.json").toPath()));
            } else if (png.matches() && (host.equals(FEEDS) && !png.group(1).endsWith("images")
                    || host.equals(DART) && png.group(1).equals("DARTProxy/images")
                    || host.equals(MYDAS) && png.group(1).equals("images"))) {
                boolean thumb = png.group(1).equals("thumbs");
                boolean ad = png.group(1).endsWith("images");
                send(ex, 200, "image/png", draw(png.group(2), thumb ? 48 : 120, thumb ? 36 : ad ? 24 : 90));
            } else if (host.equals(DART) && path.equals("/DARTProxy/mobile.handler")) {
                String k = id(ex, query.get("k"));
                if (k != null) {
                    send(ex, 200, "text/xml", ("\n<MobileCreative>"
                            + "<ClickThroughUrl>http://m.acme-daily.example/ads/click?k=" + k + "</ClickThroughUrl>"
                            + "<Url>http://" + DART + "/DARTProxy/images/" + k + ".png</Url>"
                            + "<AltText>Ad " + k + "</AltText>"
                            + "<Text>Sponsored by " + k + "</Text></MobileCreative>").getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals(MYDAS) && path.equals("/getAd.php5")) {
                String apid = id(ex, query.get("apid"));
                if (apid != null) {
                    send(ex, 200, "text/html", ("<a href=\"http://m.acme-daily.example/ads/click?apid=" + apid
                            + "&amp;from=mm\"><img src=\"http://" + MYDAS + "/images/" + apid + ".png\" alt=\"Sponsored+by+"
                            + apid + ":+see+more%3F\"/></a>").getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals(FEEDS) || host.equals(DART) || host.equals(MYDAS)) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else {
                String named = escape(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                send(ex, 200, "text/html", ("<html><head><title>" + escape(host) + "</title></head><body><h1>"
                        + escape(host) + "</h1><p>Page " + named + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes());
            } catch (IOException alreadySent) {
            }
        } finally {
            ex.close();
        }
    }

    /** Serves the requested page (3 items each, page 1 when none is given) of a section's data file. */
    private void feed(HttpExchange ex, String section, String page) throws IOException {
        int n;
        try {
            n = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", "bad page".getBytes());
            return;
        }
        String all = new String(Files.readAllBytes(new File(data, "feeds/" + section + ".xml").toPath()),
                StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<newspackage>");
        int at = 0;
        for (int i = 0; (at = all.indexOf("<newsitem>", at)) >= 0; i++) {
            int end = all.indexOf("</newsitem>", at) + "</newsitem>".length();
            if (n >= 1 && i >= (n - 1) * PAGE_SIZE && i < n * PAGE_SIZE) {
                out.append('\n').append(all, at, end);
            }
            at = end;
        }
        send(ex, 200, "text/xml", out.append("</newspackage>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps a multipart/form-data upload (RFC 2046, RFC 7578): the boundary comes from the
     * Content-Type header; each part is "--" boundary CRLF, its header lines, a blank line and its
     * value, and CRLF "--" boundary "--" closes the body. Any other body is answered 400.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        String body = "\r\n" + new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Upload up = new Upload();
        String delimiter = "\r\n--" + (b < 0 ? "" : type.substring(b + 9).trim().replace("\"", ""));
        int start = b < 0 ? -1 : body.indexOf(delimiter + "\r\n");
        int end = start < 0 ? -1 : body.indexOf(delimiter + "--", start);
        String[] parts = end < 0 ? new String[0]
                : body.substring(start + delimiter.length() + 2, end).split(Pattern.quote(delimiter + "\r\n"), -1);
        for (String part : parts) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = DISPOSITION.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                up = null;
                break;
            }
            byte[] bytes = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(3) != null) {
                up.image = bytes;
            } else {
                up.fields.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        if (up == null || up.image == null) {
            send(ex, 400, "text/plain", "unreadable upload".getBytes());
            return;
        }
        synchronized (StandInServer.class) {
            uploadCount++;
            lastUpload = up;
        }
        send(ex, 200, "text/plain", "OK".getBytes());
    }

    private static synchronized byte[] uploadReport() {
        StringBuilder s = new StringBuilder("count: " + uploadCount + "\n");
        if (lastUpload != null) {
            for (Map.Entry<String, String> e : lastUpload.fields.entrySet()) {
                s.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            s.append("image bytes: ").append(lastUpload.image.length).append('\n');
        }
        return s.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A PNG of the given size, coloured from the name. */
    static byte[] draw(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The request field as a plain name, or null after answering 400. */
    private static String id(HttpExchange ex, String value) throws IOException {
        if (value != null && ID.matcher(value).matches()) {
            return value;
        }
        send(ex, 400, "text/plain", "missing or bad id".getBytes());
        return null;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
