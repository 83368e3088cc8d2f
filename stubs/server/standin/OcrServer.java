// Stand-in for the outside vehicle-licence OCR service (http://api.exocr.com/ocr/v1/...): it reads
// the posted image but recognises no plate (error_code 1, empty result), so the user types it.
package standin;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class OcrServer {

    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    public void mount(Router r) {
        r.prefix("/ocr/", this::recognise);
    }

    /** The requests seen (path, app_key, image size in bytes, answer code). */
    public List<JSONObject> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private Resp recognise(Req q) {
        long t0 = System.currentTimeMillis();
        String b64 = q.q("image_base64");
        byte[] image = null;
        if (b64 != null) {
            try {
                image = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
            } catch (IllegalArgumentException ignored) {
                // answered as a bad image below
            }
        }
        boolean readable = false;
        if (image != null && image.length > 0) {
            try {
                readable = ImageIO.read(new ByteArrayInputStream(image)) != null;
            } catch (Exception ignored) {
                // not an image
            }
        }
        JSONObject o = new JSONObject();
        o.put("error_code", readable ? 1 : 2);
        o.put("description", readable ? "无法识别" : "图像格式错误");
        o.put("request_id", UUID.randomUUID().toString().replace("-", ""));
        o.put("recognize_time", (int) (System.currentTimeMillis() - t0));
        o.put("available_count", 1000 - requests.size());
        o.put("result", new JSONObject());
        JSONObject rec = new JSONObject();
        rec.put("path", q.path);
        rec.put("app_key", q.q("app_key"));
        rec.put("imageBytes", image != null ? image.length : 0);
        rec.put("error_code", o.get("error_code"));
        requests.add(rec);
        return Resp.json(o);
    }
}
