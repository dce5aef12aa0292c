/*
 * Stand-in for every server the app names, which can't be had here: the TWSE quote API, Yahoo's
 * stock RSS, the PTT board index, the app's own file server and message board, and the
 * favourites sync endpoint. One HTTP server on 127.0.0.1 answers them all, computing each answer
 * from the request and the data files in stubs/data.
 */
package localserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {
    private static final File DATA = new File("stubs/data");
    private static final String[] QUOTE_FIELDS = {"ex", "c", "n", "z", "y", "o", "h", "l", "u", "w", "v", "tv", "t", "b", "g", "a", "f"};

    private final ServerSocket socket;
    /** Answers that replace the usual ones, by the start of the request target. */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    /** The favourites list last uploaded by each user id. */
    private final Map<String, String> uploads = new ConcurrentHashMap<>();

    private LocalServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "local-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static LocalServer start() throws IOException {
        return new LocalServer();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /**
     * Serves body for every request whose target (path and query) starts with prefix, in place of
     * the usual answer, as when a server's file or answer changes; null serves the usual answer
     * again.
     */
    public void setFile(String prefix, String body) {
        if (body == null) {
            files.remove(prefix);
        } else {
            files.put(prefix, body);
        }
    }

    public Map<String, String> uploads() {
        return uploads;
    }

    /**
     * Points the app's URLs at this server by settings only: https becomes http, and every http
     * request goes through this server as its proxy.
     */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // The factory may be set once per JVM; an earlier call already set this one.
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "local-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads the request line itself, so '|' and absolute (proxy form) targets are accepted. */
    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            String target = requestLine == null ? "/" : requestLine.split(" ")[1];
            if (target.startsWith("http")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String[] answer = answer(target, path, query);
            byte[] body = answer[2].getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[1] + "; charset=utf-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns status, content type and body. */
    private String[] answer(String target, String path, Map<String, String> query) throws IOException {
        for (Map.Entry<String, String> file : files.entrySet()) {
            if (target.startsWith(file.getKey())) {
                return ok("text/csv", file.getValue());
            }
        }
        switch (path) {
            case "/stock/api/getStockInfo.jsp":
                return ok("application/json", quotes(query.getOrDefault("ex_ch", "")));
            case "/rss":
                return ok("application/rss+xml", rss(query.containsKey("s") ? query.get("s") : query.get("category")));
            case "/bbs/Stock/index.html":
                return ok("text/html", pttIndex());
            case "/upload.php":
                String id = query.get("id");
                if (id == null || id.isEmpty() || !query.containsKey("number")) {
                    return new String[] {"400 Bad Request", "text/plain", "no id"};
                }
                uploads.put(id, query.get("number"));
                return ok("text/plain", "OK");
        }
        File file = new File(DATA, path);
        if (path.startsWith("/stock/") && file.isFile()) {
            return ok("text/csv", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return new String[] {"404 Not Found", "text/plain", "not found"};
    }

    private static String[] ok(String type, String body) {
        return new String[] {"200 OK", type, body};
    }

    /** Rows of a tab-separated data file, its header line skipped. */
    private static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** One quote object per requested "ex_code.tw" found in quotes.tsv; others are left out. */
    private static String quotes(String exCh) throws IOException {
        List<String[]> quotes = rows("quotes.tsv");
        StringBuilder json = new StringBuilder("{\"msgArray\":[");
        String separator = "";
        for (String key : exCh.split("\\|")) {
            for (String[] quote : quotes) {
                if (key.equals(quote[0] + "_" + quote[1] + ".tw")) {
                    json.append(separator).append('{');
                    for (int i = 0; i < QUOTE_FIELDS.length; i++) {
                        json.append(i == 0 ? "" : ",").append('"').append(QUOTE_FIELDS[i]).append("\":\"").append(quote[i]).append('"');
                    }
                    json.append('}');
                    separator = ",";
                }
            }
        }
        return json.append("],\"rtmessage\":\"OK\",\"rtcode\":\"0000\"}").toString();
    }

    /**
     * RSS 2.0, its items indented, of the news.tsv items whose key is the category or the stock
     * symbol asked for.
     */
    private static String rss(String key) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n<title>")
                .append(escape(String.valueOf(key))).append("</title>\n");
        for (String[] item : rows("news.tsv")) {
            if (item[0].equals(key)) {
                xml.append("<item>\n  <title>").append(escape(item[1])).append("</title>\n  <link>").append(escape(item[2]))
                        .append("</link>\n  <description>").append(escape(item[3])).append("</description>\n  <pubDate>")
                        .append(item[4]).append("</pubDate>\n</item>\n");
            }
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The board's newest index page: the link to the page before it (ptt_posts.tsv's first line
     * holds the newest page number) and one r-ent block per post (push count, title, link, date,
     * author; a post without a link was deleted), each field on its own line.
     */
    private static String pttIndex() throws IOException {
        List<String> lines = Files.readAllLines(new File(DATA, "ptt_posts.tsv").toPath(), StandardCharsets.UTF_8);
        int newest = Integer.parseInt(lines.get(0).split("\t")[1]);
        StringBuilder html = new StringBuilder("<html><head><title>Stock</title></head><body>\n<div class=\"btn-group btn-group-paging\">\n")
                .append("<a class=\"btn wide\" href=\"/bbs/Stock/index").append(newest - 1).append(".html\">&lsaquo; 上頁</a>\n</div>\n");
        for (String[] post : rows("ptt_posts.tsv")) {
            html.append("<div class=\"r-ent\">\n<div class=\"nrec\">")
                    .append(post[0].isEmpty() ? "" : "<span class=\"hl f3\">" + post[0] + "</span>")
                    .append("</div>\n<div class=\"title\">\n\n")
                    .append(post[2].isEmpty() ? "\t\t\t\t" + post[1] : "<a href=\"" + post[2] + "\">" + post[1] + "</a>")
                    .append("\n</div>\n<div class=\"meta\">\n<div class=\"date\">").append(post[3])
                    .append("</div>\n<div class=\"author\">").append(post[4]).append("</div>\n</div>\n</div>\n");
        }
        return html.append("</body></html>\n").toString();
    }
}
