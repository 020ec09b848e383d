/*
 * Stand-in for the app's API server, which is not here. A small working replacement that answers the
 * form posts of com.norsavik.android.core.model.http.ZQSWApis in the envelope {status, data, message}
 * (status 200 = success, 401 = token not handed out by this server) from the JSON it ships in
 * stubs/server/data, keeps what the app posts in memory, and serves the shipped images, audio, video
 * and documents under /files/. URLs in the answers are built from the request's Host header.
 * Start: java -cp <gson.jar>:<classes> apistub.ApiStubServer <port, 0 = free port> <data folder>
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiStubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Api api;
    private final File dataDir;
    private HttpServer http;
    private ExecutorService executor;

    private ApiStubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.api = new Api(dataDir);
    }

    public static ApiStubServer start(int port, File dataDir) throws IOException {
        ApiStubServer server = new ApiStubServer(dataDir);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The code that getVerify last sent to this phone number (the stand-in sends no SMS), or null. */
    public String verifyCode(String phone) {
        return api.verifyCode(phone);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println(start(port, data).port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            if (!api.knows(path)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Req req = new Req(base, ex.getRequestHeaders().getFirst("token"),
                    ex.getRequestHeaders().getFirst("clientVersion"));
            parseParams(ex, req);
            Object data;
            int status = 200;
            String message = "成功";
            try {
                data = api.call(path, req);
            } catch (Api.ApiError e) {
                data = null;
                status = e.status;
                message = e.getMessage();
            }
            if (data instanceof byte[]) {
                ex.getResponseHeaders().add("length", String.valueOf(((byte[]) data).length));
                send(ex, 200, "application/octet-stream", (byte[]) data);
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("status", status);
            envelope.put("data", data);
            envelope.put("message", message);
            String json = GSON.toJson(envelope).replace("\"/files/", "\"" + base + "/files/");
            // A failed raw download answers with an HTTP error, so the client gets no body to store.
            send(ex, path.startsWith("api/drm/") ? status : 200, "application/json; charset=utf-8",
                    json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = api.upload(name);
        File file = new File(new File(dataDir, "files"), name);
        if (bytes == null && !name.contains("..") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        Map<String, String> types = new HashMap<>();
        types.put("png", "image/png");
        types.put("jpg", "image/jpeg");
        types.put("wav", "audio/wav");
        types.put("mp4", "video/mp4");
        types.put("txt", "text/plain; charset=utf-8");
        types.put("html", "text/html; charset=utf-8");
        types.put("apk", "application/vnd.android.package-archive");
        send(ex, 200, types.getOrDefault(ext, "application/octet-stream"), bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and body: form-urlencoded fields, or the fields and first file of a multipart post. */
    private static void parseParams(HttpExchange ex, Req req) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                params.put(key, value);
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name");
            if (attribute(head, "filename") != null) {
                req.file = req.file == null ? content : req.file;
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        return i < 0 ? null : head.substring(i + key.length() + 3, head.indexOf('"', i + key.length() + 3));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One call: its fields, the token header, the client version header and an uploaded file. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final String base;
        final String token;
        final String clientVersion;
        byte[] file;

        Req(String base, String token, String clientVersion) {
            this.base = base;
            this.token = token;
            this.clientVersion = clientVersion;
        }

        String str(String key) {
            return params.get(key);
        }

        long num(String key) {
            String value = params.get(key);
            try {
                return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new Api.ApiError(400, "参数错误：" + key);
            }
        }

        boolean has(String key) {
            return params.containsKey(key);
        }
    }
}
