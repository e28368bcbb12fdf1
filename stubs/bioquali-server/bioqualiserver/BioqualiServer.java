// Stands in for the Bioquali server; meant for small networks only.
package bioqualiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server that answers like the Bioquali server. Clients reach it as an HTTP proxy,
 * so request targets are absolute URLs and only their path is looked at: a path ending in
 * {@code index.php} gives the upload form (GET) or starts a job (POST, multipart/form-data) and
 * redirects to {@code result.php?job=N}, which shows a waiting page until the job is done and
 * the result page after. Each job is held {@code delaySeconds} before it is computed.
 */
public class BioqualiServer {

    private final HttpServer server;
    private final ExecutorService jobs = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bioquali-job");
        t.setDaemon(true);
        return t;
    });
    /** Page per submitted job: empty while it runs, the finished page after. */
    private final Map<Integer, String> results = new ConcurrentHashMap<>();
    private final AtomicInteger nextJob = new AtomicInteger(1);
    private final int delaySeconds;

    /** Binds to the loopback address on {@code port} (0 = any free port) and starts. */
    public BioqualiServer(int port, int delaySeconds) throws IOException {
        this.delaySeconds = delaySeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Contexts are looked up by the path of the request target, absolute or not.
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops answering and drops running jobs. */
    public void stop() {
        server.stop(0);
        jobs.shutdownNow();
    }

    /** Runs the server: {@code PORT [DELAY_SECONDS]}. */
    public static void main(String[] args) throws IOException {
        int delay = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        BioqualiServer s = new BioqualiServer(Integer.parseInt(args[0]), delay);
        System.out.println("Bioquali server replacement listening on port " + s.getPort());
        // The server's dispatcher thread keeps the JVM running.
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String query = uri.getQuery();
            if (path.endsWith("index.php") && ex.getRequestMethod().equals("POST")) {
                int job = submit(ex);
                // Absolute Location, on the same host and directory as the form.
                URI base = uri.isAbsolute() ? uri
                        : URI.create("http://" + ex.getRequestHeaders().getFirst("Host") + path);
                ex.getResponseHeaders().set("Location", base.resolve("result.php?job=" + job).toString());
                send(ex, 302, "<html><body>Job " + job + " submitted.</body></html>\n");
            } else if (path.endsWith("index.php")) {
                send(ex, 200, ResultPage.form());
            } else if (path.endsWith("result.php") && query != null && query.matches("job=\\d{1,9}")
                    && results.containsKey(Integer.valueOf(query.substring(4)))) {
                int job = Integer.parseInt(query.substring(4));
                String page = results.get(job);
                send(ex, 200, page.isEmpty() ? ResultPage.pending(job) : page);
            } else {
                send(ex, 404, "<html><body>Not found</body></html>\n");
            }
        } finally {
            ex.close();
        }
    }

    /** Reads the upload and starts its job in the background; returns the job number. */
    private int submit(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String graph = parts.getOrDefault("dataFileStep1", "");
        String obs = parts.get("dataFileStep2");
        boolean core = parts.containsKey("coreGraph");
        boolean all = parts.containsKey("incSubgraph");
        int job = nextJob.getAndIncrement();
        results.put(job, "");
        jobs.submit(() -> {
            try {
                TimeUnit.SECONDS.sleep(delaySeconds);
            } catch (InterruptedException e) {
                return;
            }
            try {
                results.put(job, ResultPage.result(new SignNetwork(graph, obs), obs != null, core, all));
            } catch (RuntimeException e) {
                // A finished page all the same, so that the client stops waiting.
                results.put(job, ResultPage.error(e));
            }
        });
        return job;
    }

    /**
     * Parts of a multipart/form-data body by field name, values decoded as UTF-8. A part with
     * neither a file name nor content (an empty file field) is left out.
     */
    static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) {
            return parts;
        }
        // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the splitting.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
        Pattern file = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            Matcher n = name.matcher(headers);
            Matcher f = file.matcher(headers);
            boolean namedFile = f.find() && !f.group(1).isEmpty();
            if (n.find() && (namedFile || !value.isEmpty())) {
                byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(n.group(1), new String(raw, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static void send(HttpExchange ex, int status, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
