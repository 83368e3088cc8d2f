// Stand-in for the outside servers' files and pages: stored photos (dispatch centre), avatars
// (HR service), AMap static maps, map icons, the fee-standard page and the signature page.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class FileRoutes {

    private final Store store;

    FileRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/wpc/getImage", q -> photo(store.photo(q.q("photoId"))));
        r.route("/kg_fksc/pubevent/showPic", q -> photo(store.photoByPath(q.q("objName", "").trim())));
        r.prefix("/kg_fksc/images/app/", q -> Resp.bytes(Media.image(q.path, 48, 48, "png"), "image/png"));
        r.route("/hr/getUserPhoto", this::avatar);
        r.route("/staff/hr/getUserPhoto", this::avatar);
        r.route("/hr/hr/getUserPhoto", this::avatar);
        r.route("/v3/staticmap", this::staticMap);
        r.route("/kg_pidwx/hsrc/ChargingStandard", q -> Resp.html(feePage()));
        r.route("/signature/index.html", q -> Resp.html(SIGNATURE));
        r.prefix("/myspringdemo/", q -> {
            store.logOther(q.path, q.q("param"));
            return Resp.text("ok");
        });
    }

    private static Resp photo(Store.Photo p) {
        if (p == null) {
            return Resp.notFound();
        }
        byte[] data = p.data();
        return Resp.bytes(data, Media.typeOf(data));
    }

    /** The id is a user id, its Base64 form (as the app sends it) or an HR uuid. */
    private Resp avatar(Req q) {
        String raw = q.q("userId", "").trim();
        JSONObject u = store.user(raw);
        if (u == null) {
            try {
                u = store.user(new String(Base64.getMimeDecoder().decode(raw.replace(' ', '+')), StandardCharsets.UTF_8).trim());
            } catch (IllegalArgumentException ignored) {
                // not Base64
            }
        }
        if (u == null) {
            for (JSONObject e : store.usersList()) {
                if (raw.equals(e.getString("uuid"))) {
                    u = e;
                }
            }
        }
        return u == null ? Resp.notFound() : Resp.bytes(Media.image("avatar" + u.getString("userId"), 96, 96, "png"), "image/png");
    }

    /**
     * Draws a plain picture whose colour comes from the markers text and whose size comes from the
     * size parameter, ignoring the location, zoom and key parameters. AMap's static map service,
     * by contrast, draws the requested map area.
     */
    private Resp staticMap(Req q) {
        int[] size = Media.size(q.q("size"), 350, 400);
        return Resp.bytes(Media.image("map" + q.q("markers", ""), size[0], size[1], "png"), "image/png");
    }

    private String feePage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>收费标准</title></head><body>");
        sb.append("<h3>清障救援收费标准</h3><table border=\"1\"><tr><th>路段中心</th><th>车型</th><th>起步价(元)</th><th>含里程(公里)</th><th>超出单价(元/公里)</th></tr>");
        for (JSONObject f : store.fees()) {
            JSONObject rc = store.roadCenter(f.getString("roadCenterId"));
            sb.append("<tr><td>").append(rc != null ? rc.getString("name") : f.getString("roadCenterId"))
                    .append("</td><td>").append(f.getString("name"))
                    .append("</td><td>").append(f.get("base"))
                    .append("</td><td>").append(f.get("includedKm"))
                    .append("</td><td>").append(f.get("perKm")).append("</td></tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    private static final String SIGNATURE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签字</title></head><body>"
            + "<h3>客户签字</h3><div id=\"pad\" style=\"border:1px solid #888;height:200px\"></div>"
            + "<button id=\"done\" onclick=\"if(window.test){window.test.hello('signed');}\">完成</button>"
            + "</body></html>";
}
