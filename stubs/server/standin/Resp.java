// Part of the stand-ins for the app's outside servers (dispatch centre, payment centre, OCR):
// one HTTP answer (status, content type, bytes).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

public final class Resp {

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** When above 0, the body goes out in PACE_PARTS parts over this many ms, as over a slow network. */
    public final long paceMs;

    /** Parts of a paced body. */
    static final int PACE_PARTS = 20;

    public Resp(int status, String contentType, byte[] body) {
        this(status, contentType, body, 0);
    }

    private Resp(int status, String contentType, byte[] body, long paceMs) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.paceMs = paceMs;
    }

    /** This answer, its body sent in parts over about this many ms (a download the user can watch). */
    public Resp paced(long ms) {
        return new Resp(status, contentType, body, ms);
    }

    public static Resp text(String s) {
        return new Resp(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON answer; dates go out as epoch milliseconds, null values are left out, no "$ref". */
    public static Resp json(Object o) {
        return new Resp(200, "application/json;charset=UTF-8", JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /** An empty 200 answer: the app's fastjson reads it as null. */
    public static Resp empty() {
        return new Resp(200, "application/json;charset=UTF-8", new byte[0]);
    }

    public static Resp bytes(byte[] data, String type) {
        return new Resp(200, type, data);
    }

    public static Resp html(String s) {
        return new Resp(200, "text/html;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Resp notFound() {
        return new Resp(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    public static Resp error(int status, String msg) {
        return new Resp(status, "text/plain;charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
    }
}
