// Part of the stand-ins for the app's outside servers (dispatch centre, payment centre, OCR):
// one HTTP request as the stand-ins read it (query, form, multipart and Gson-quoted JSON bodies).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String path;
    public final String rawQuery;
    public final String host;
    public final String contentType;
    public final byte[] body;
    private final Map<String, String> query;
    private Map<String, String> form;
    private List<Part> parts;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        rawQuery = ex.getRequestURI().getRawQuery();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "127.0.0.1";
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        contentType = ct != null ? ct : "";
        body = readAll(ex.getRequestBody());
        query = parsePairs(rawQuery);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A query parameter, else a form field; null when absent. */
    public String q(String name) {
        String v = query.get(name);
        if (v == null) {
            v = form().get(name);
        }
        return v;
    }

    public String q(String name, String def) {
        String v = q(name);
        return v != null ? v : def;
    }

    public int qInt(String name, int def) {
        try {
            return Integer.parseInt(q(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double qDouble(String name, double def) {
        try {
            return Double.parseDouble(q(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public boolean qBool(String name, boolean def) {
        String v = q(name);
        return v == null ? def : Boolean.parseBoolean(v.trim());
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The JSON object of the body. A Retrofit {@code @Body String} sent through the Gson converter
     * arrives as a JSON string literal holding the JSON text, so a string result is parsed again.
     */
    public JSONObject json() {
        String t = text().trim();
        if (t.isEmpty()) {
            return new JSONObject();
        }
        Object o = JSON.parse(t);
        if (o instanceof String) {
            o = JSON.parse((String) o);
        }
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    /** Fields of an application/x-www-form-urlencoded body. */
    public Map<String, String> form() {
        if (form == null) {
            form = contentType.startsWith("application/x-www-form-urlencoded")
                    ? parsePairs(text()) : new LinkedHashMap<String, String>();
        }
        return form;
    }

    /** Parts of a multipart/form-data body, in order; empty for other bodies. */
    public List<Part> parts() {
        if (parts == null) {
            parts = new ArrayList<>();
            int b = contentType.indexOf("boundary=");
            if (contentType.startsWith("multipart/") && b >= 0) {
                String boundary = contentType.substring(b + 9).split(";")[0].trim();
                if (boundary.startsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                parseMultipart(("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** The parts that carry a file name. */
    public List<Part> files() {
        List<Part> list = new ArrayList<>();
        for (Part p : parts()) {
            if (p.filename != null) {
                list.add(p);
            }
        }
        return list;
    }

    private void parseMultipart(byte[] delim) {
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            parts.add(new Part(name, filename, type, data));
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + path + (rawQuery != null ? "?" + rawQuery : "");
    }
}
