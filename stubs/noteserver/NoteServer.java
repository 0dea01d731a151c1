package noteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the note sync server, which can't be had. Plain Java on the JDK's HTTP server,
 * written from what the app's network classes send and parse; sign-in is not rebuilt.
 * It listens on loopback only and keeps everything under one data folder:
 * <ul>
 * <li>POST login/: accepts anyone: {"statues":"sucess","method":"login","value":user_name}.</li>
 * <li>POST upload_notes/: keeps json_str as notes/&lt;note_id&gt;.json and answers note_id as value.</li>
 * <li>POST upload_file/ (multipart): keeps the file as media/ink/ or media/thumb/&lt;filename&gt; by
 * its method field ("ink" or "thumb") and echoes that method with note_id as value.</li>
 * <li>POST get_notes/: the kept notes' JSON whose ids are not in the "notes" field (ids each
 * followed by "!!"), at most "limit" of them, joined by "&amp;&amp;".</li>
 * <li>POST get_bg_pics/: the paths, relative to the root, of the pictures in media/bg/, joined by
 * "&amp;&amp;".</li>
 * <li>GET media/...: the kept files and pictures.</li>
 * </ul>
 * A refused upload answers {"statues":"error",...}; an unknown path a plain-text 404 page.
 * Start: {@code java -cp target/classes noteserver.NoteServer [port] [data-dir]}; tests use
 * {@code new NoteServer(dir).start(0)} for a free port and set SERVER_ROOT to {@link #getRoot()}.
 */
public class NoteServer {
    private static final String SPLITER = "&&";
    private static final String CLIENT_SPLITER = "!!";

    private final File dir;
    private HttpServer server;
    private ExecutorService executor;

    public NoteServer(File dir) {
        this.dir = dir;
        new File(dir, "notes").mkdirs();
        new File(dir, "media/ink").mkdirs();
        new File(dir, "media/thumb").mkdirs();
        new File(dir, "media/bg").mkdirs();
    }

    /** Listens on 127.0.0.1 at the port given, or a free one for 0. */
    public NoteServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    reply(ex, 500, result("error", "", String.valueOf(e.getMessage())));
                } finally {
                    ex.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The root address with its trailing slash, e.g. http://127.0.0.1:41234/ */
    public String getRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File getDir() {
        return dir;
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            sendFile(ex, path);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), form, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }

        if (path.equals("/login/")) {
            reply(ex, 200, result("sucess", "login", form.get("user_name")));
        } else if (path.equals("/upload_notes/")) {
            uploadNote(ex, form);
        } else if (path.equals("/upload_file/")) {
            uploadFile(ex, form, files);
        } else if (path.equals("/get_notes/")) {
            getNotes(ex, form);
        } else if (path.equals("/get_bg_pics/")) {
            StringBuilder sb = new StringBuilder();
            String[] names = new File(dir, "media/bg").list();
            Arrays.sort(names);
            for (String name : names) {
                sb.append(sb.length() > 0 ? SPLITER : "").append("media/bg/").append(name);
            }
            reply(ex, 200, sb.toString());
        } else {
            reply(ex, 404, "not found: " + path);
        }
    }

    private void uploadNote(HttpExchange ex, Map<String, String> form) throws IOException {
        String id = form.get("note_id");
        if (!safeName(id)) {
            reply(ex, 400, result("error", "upload_notes", "no note_id"));
            return;
        }
        // Notes sent again without json_str (not new) keep what was stored.
        String json = form.get("json_str");
        if (json != null) {
            write(new File(dir, "notes/" + id + ".json"), json.getBytes(StandardCharsets.UTF_8));
        }
        reply(ex, 200, result("sucess", "upload_notes", id));
    }

    private void uploadFile(HttpExchange ex, Map<String, String> form, Map<String, byte[]> files)
            throws IOException {
        String method = form.get("method");
        String id = form.get("note_id");
        String name = form.get("filename");
        byte[] data = files.isEmpty() ? null : files.values().iterator().next();
        if (!("ink".equals(method) || "thumb".equals(method)) || !safeName(name) || data == null) {
            reply(ex, 400, result("error", String.valueOf(method), "bad upload"));
            return;
        }
        write(new File(dir, "media/" + method + "/" + name), data);
        reply(ex, 200, result("sucess", method, id));
    }

    private void getNotes(HttpExchange ex, Map<String, String> form) throws IOException {
        Set<String> has = new HashSet<String>();
        String notes = form.get("notes");
        if (notes != null) {
            has.addAll(Arrays.asList(notes.split(CLIENT_SPLITER)));
        }
        int limit = 100;
        try {
            limit = Integer.parseInt(form.get("limit"));
        } catch (RuntimeException e) {
        }
        String[] names = new File(dir, "notes").list();
        Arrays.sort(names);
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String name : names) {
            String id = name.substring(0, name.length() - ".json".length());
            if (has.contains(id) || count >= limit) {
                continue;
            }
            byte[] json = readAll(new FileInputStream(new File(dir, "notes/" + name)));
            sb.append(count++ > 0 ? SPLITER : "").append(new String(json, StandardCharsets.UTF_8));
        }
        reply(ex, 200, sb.toString());
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File f = new File(dir, path);
        if (!path.startsWith("/media/") || path.contains("..") || !f.isFile()) {
            reply(ex, 404, result("error", "", "no such file"));
            return;
        }
        // The client reads files with URL.getContent(), which gives a plain stream only for a
        // type it has no content handler for.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        InputStream in = new FileInputStream(f);
        try {
            in.transferTo(ex.getResponseBody());
        } finally {
            in.close();
        }
    }

    private static boolean safeName(String name) {
        return name != null && name.length() > 0 && !name.contains("/") && !name.contains("\\")
                && !name.startsWith(".");
    }

    private static String result(String statues, String method, String value) {
        return "{\"statues\":\"" + esc(statues) + "\",\"method\":\"" + esc(method)
                + "\",\"value\":\"" + esc(value) + "\"}";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
        }
    }

    private static void parseForm(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart body into text fields and file parts (those with a filename). */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
            Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // the part's data ends before the CR LF that precedes the next delimiter
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) {
                    files.put(name, data);
                } else {
                    form.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String k = " " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) {
            k = ";" + key + "=\"";
            i = head.indexOf(k);
        }
        if (i < 0) {
            return null;
        }
        int s = i + k.length();
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File f, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File dir = new File(args.length > 1 ? args[1] : "target/noteserver");
        NoteServer s = new NoteServer(dir).start(port);
        System.out.println("note server stand-in at " + s.getRoot() + " keeping data in "
                + dir.getAbsolutePath());
    }
}
