/*
 * Stand-in for NASA's site and API, as there is no network here: a small HTTP server (the JDK's
 * own) on 127.0.0.1 at the port that the setting hubble.stub.port gives. start() runs it once per
 * JVM and points every https URL of a nasa.gov host at it, so the app's URLs stay as written.
 * It serves, from nasa-stub-data.txt, what the app's tasks select: the news list, the story pages,
 * the gallery pages (40 pictures a page), the APOD API (one entry a day from start_date to today)
 * and the pictures that they name, made on request as PNGs of a colour for each name. It also
 * lists what the app leaves out: a news entry with no date, a story's video thumbnail with no img,
 * and a video with no caption at the end of each gallery page.
 */
package com.dravetro.hubble.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class NasaStubServer {
    public static final int PAGE_SIZE = 40;
    private static final String SITE = "https://science.nasa.gov";
    private static final String UPLOADS = SITE + "/wp-content/uploads/";
    private static final Pattern STORY = Pattern.compile("/missions/hubble/story-(\\d+)/");
    private static final Pattern GALLERY = Pattern.compile("/gallery/hubbles-universe/page/(\\d+)/");
    private static NasaStubServer running;

    private final List<String[]> news = new ArrayList<>();
    private final List<String[]> pictures = new ArrayList<>();
    private final List<String[]> apods = new ArrayList<>();
    private int galleryPages;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public static synchronized NasaStubServer start() throws IOException {
        if (running == null) {
            final int port = Integer.getInteger("hubble.stub.port", 8765);
            NasaStubServer stub = new NasaStubServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith("nasa.gov")) {
                        throw new UnknownHostException(url.getHost());
                    }
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            } : null);
            running = stub;
        }
        return running;
    }

    private NasaStubServer() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                NasaStubServer.class.getResourceAsStream("/nasa-stub-data.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split(" \\| ");
                switch (f[0]) {
                    case "news": news.add(f); break;
                    case "picture": pictures.add(f); break;
                    case "apod": apods.add(f); break;
                    case "gallery": galleryPages = Integer.parseInt(f[1]); break;
                    default: throw new IOException("unknown record: " + line);
                }
            }
        }
    }

    /** The paths and queries asked so far, oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Matcher story = STORY.matcher(path);
        Matcher gallery = GALLERY.matcher(path);
        try {
            if (path.equals("/mission/hubble/hubble-news/")) {
                send(exchange, 200, "text/html", newsList().getBytes(StandardCharsets.UTF_8));
            } else if (story.matches() && Integer.parseInt(story.group(1)) <= news.size()) {
                send(exchange, 200, "text/html", story(Integer.parseInt(story.group(1))).getBytes(StandardCharsets.UTF_8));
            } else if (gallery.matches() && Integer.parseInt(gallery.group(1)) >= 1
                    && Integer.parseInt(gallery.group(1)) <= galleryPages) {
                send(exchange, 200, "text/html", galleryPage(Integer.parseInt(gallery.group(1))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/planetary/apod") && param(query, "api_key") != null && param(query, "start_date") != null) {
                send(exchange, 200, "application/json", apod(LocalDate.parse(param(query, "start_date"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png")) {
                String w = param(query, "w");
                int width = Math.max(16, Math.min(1600, w == null ? 800 : Integer.parseInt(w)));
                send(exchange, 200, "image/png", png(path, width, width * 2 / 3));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private String newsList() {
        StringBuilder html = new StringBuilder("<html><body><h1>Hubble News</h1>\n");
        for (int i = 1; i <= news.size(); i++) {
            String[] f = news.get(i - 1);
            String img = UPLOADS + "news-" + i + ".png";
            html.append("<div class=\"hds-content-item content-list-item-news\">\n")
                .append(" <a class=\"hds-content-item-thumbnail\" href=\"").append(SITE).append("/missions/hubble/story-").append(i).append("/\">")
                .append("<img src=\"").append(img).append("?w=300\" srcset=\"").append(img).append("?w=300 300w, ")
                .append(img).append("?w=600 600w\" alt=\"\"></a>\n")
                .append(" <div class=\"hds-a11y-heading-22\">").append(f[1]).append("</div>\n")
                .append(" <p class=\"margin-top-0 margin-bottom-1\">").append(f[3]).append("</p>\n");
            if (!f[2].isEmpty()) { // an entry with no date has no label
                html.append(" <div class=\"label margin-y-1\">").append(f[2]).append("</div>\n");
            }
            html.append("</div>\n");
        }
        return html.append("</body></html>").toString();
    }

    private String story(int i) {
        String[] f = news.get(i - 1);
        StringBuilder html = new StringBuilder("<html><head><title>").append(f[1]).append("</title></head><body>\n")
            .append("<header>NASA header</header>\n")
            .append("<div class=\"hds-secondary-navigation-wrapper\">Secondary navigation</div>\n")
            .append("<div class=\"desktop:grid-col-3 desktop:padding-right-5 desktop:padding-left-3 padding-top-3\">Left bar</div>\n")
            .append("<article><h1>").append(f[1]).append("</h1><p>").append(f[4]).append("</p>\n");
        for (int k = 1; k <= 3; k++) {
            String img = UPLOADS + "story-" + i + "-" + k + ".png";
            html.append(k == 1 ? "<div class=\"thumbnail\"></div>\n" : "") // a video's, with no img
                .append("<div class=\"thumbnail\"><img src=\"").append(img).append("?w=200\" srcset=\"").append(img)
                .append("?w=800 2x\" alt=\"Picture ").append(k).append(" of ").append(f[1]).append("\"></div>\n");
        }
        return html.append("</article>\n<div class=\"hds-social-media\">Social links</div>\n")
            .append("<div class=\"nasa-gb-align-full\">Full-width block</div>\n")
            .append("<div class=\"hds-topic-cards\">Topic cards</div>\n")
            .append("<footer>NASA footer</footer>\n<div>After the footer</div>\n</body></html>").toString();
    }

    private String galleryPage(int page) {
        StringBuilder html = new StringBuilder("<html><body><h1>Hubble's Universe</h1>\n");
        for (int k = (page - 1) * PAGE_SIZE + 1; k <= page * PAGE_SIZE; k++) {
            String[] f = pictures.get((k - 1) % pictures.size());
            String title = k % 7 == 0 ? "" : f[1] + " " + k;
            html.append("<a class=\"hds-gallery-item-link hds-gallery-image-link\" href=\"").append(SITE)
                .append("/image-detail/gallery-").append(k).append("/\"><img src=\"").append(UPLOADS).append("gallery-").append(k)
                .append(".png?w=400\" alt=\"").append(title).append("\">")
                .append("<div class=\"hds-gallery-item-caption hds-gallery-image-caption\">").append(f[2]).append(" (").append(k)
                .append(")</div></a>\n");
        }
        // and a video, which has no caption
        html.append("<a class=\"hds-gallery-item-link hds-gallery-image-link\" href=\"").append(SITE)
            .append("/video-detail/page-").append(page).append("/\"><img src=\"").append(UPLOADS).append("video-").append(page)
            .append(".png?w=400\" alt=\"Video\"></a>\n");
        return html.append("</body></html>").toString();
    }

    private String apod(LocalDate start) {
        StringBuilder json = new StringBuilder("[");
        // Every day up to today gets an image entry, never a video as the real feed sometimes
        // gives, with the apod records reused in turn by epoch day.
        for (LocalDate day = start; !day.isAfter(LocalDate.now()); day = day.plusDays(1)) {
            String[] f = apods.get((int) (day.toEpochDay() % apods.size()));
            String img = "https://apod.nasa.gov/apod/image/" + day.toString().substring(2, 7).replace("-", "")
                + "/apod-" + day.toString().replace("-", "");
            json.append(json.length() > 1 ? "," : "").append("{\"date\":\"").append(day)
                .append("\",\"title\":\"").append(f[1].replace("\"", "\\\""))
                .append("\",\"explanation\":\"").append(f[2].replace("\"", "\\\""))
                .append("\",\"url\":\"").append(img).append("_1024.png\",\"hdurl\":\"").append(img)
                .append(".png\",\"media_type\":\"image\",\"service_version\":\"v1\"}");
        }
        return json.append("]").toString();
    }

    /** A picture of the given size: a disc on a ground, in colours taken from its name. */
    private static byte[] png(String name, int width, int height) throws IOException {
        float hue = ((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f;
        int ground = java.awt.Color.HSBtoRGB(hue, 0.7f, 0.45f);
        int disc = java.awt.Color.HSBtoRGB(hue, 0.35f, 0.95f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_SPEED))) {
            byte[] row = new byte[1 + width * 3];
            int r = Math.min(width, height) / 3;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int dx = x - width / 2;
                    int dy = y - height / 2;
                    int c = dx * dx + dy * dy <= r * r ? disc : ground;
                    row[1 + x * 3] = (byte) (c >> 16);
                    row[2 + x * 3] = (byte) (c >> 8);
                    row[3 + x * 3] = (byte) c;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
