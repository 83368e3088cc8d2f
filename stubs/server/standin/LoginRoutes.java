// Stand-in for the outside dispatch-centre server: sign-in (password, WeWork code, phone), the
// version check with its update package, and the department member list.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class LoginRoutes {

    private final Store store;

    LoginRoutes(Store store) {
        this.store = store;
    }

    void mount(Router r) {
        r.route("/kg_fksc/czapp/apploginNew", this::loginByPassword);
        r.route("/kg_fksc/app/applogin", this::loginByWeWork);
        r.route("/kg_fksc/app/apploginByPhone", this::loginByPhone);
        r.route("/kg_fksc/app/checkVersion", this::checkVersion);
        r.prefix("/kg_fksc/app/download/", this::download);
        r.route("/kg_fksc/app/getqsuserbyouid", this::deptMembers);
    }

    /** The user's UserInfoBean, or an empty body (read as "no such member") on a wrong password. */
    private Resp loginByPassword(Req q) {
        JSONObject u = store.login(q.q("userid"), q.q("password", ""));
        return u == null ? Resp.empty() : Resp.json(store.userInfo(u));
    }

    /** The WeWork auth code "ww-" + userid names the user. */
    private Resp loginByWeWork(Req q) {
        JSONObject u = store.userByCode(q.q("code"));
        return u == null ? Resp.empty() : Resp.json(store.userInfo(u));
    }

    private Resp loginByPhone(Req q) {
        JSONObject u = store.userByPhone(q.q("userId"));
        return u == null ? Resp.empty() : Resp.json(store.userInfo(u));
    }

    /** The version from the data; app_url points at this server's own download route. */
    private Resp checkVersion(Req q) {
        JSONObject v = store.version();
        JSONObject o = new JSONObject();
        for (String k : new String[]{"version_code", "version_name", "update_desc", "min_support_version_code", "update_dtae"}) {
            o.put(k, v.get(k));
        }
        o.put("app_url", "http://" + q.host + "/kg_fksc/app/download/" + v.getString("apk"));
        return Resp.json(o);
    }

    private Resp download(Req q) {
        JSONObject v = store.version();
        String name = q.path.substring(q.path.lastIndexOf('/') + 1);
        if (!name.equals(v.getString("apk"))) {
            return Resp.notFound();
        }
        // Sent over about two seconds, so that the app's progress dialog can be watched.
        return Resp.bytes(Media.dummyApk(v.getString("version_name")), "application/vnd.android.package-archive").paced(2000);
    }

    private Resp deptMembers(Req q) {
        JSONArray list = new JSONArray();
        for (JSONObject u : store.deptUsers(q.q("ouid"))) {
            JSONObject p = new JSONObject();
            p.put("uid", u.getString("userId"));
            p.put("name", u.getString("username"));
            p.put("uuid", u.getString("uuid"));
            list.add(p);
        }
        JSONObject o = new JSONObject();
        o.put("count", list.size());
        o.put("list", list);
        return Resp.json(o);
    }
}
