// Stand-in for the outside dispatch-centre server (and the payment centre's view of its rows):
// the in-memory state, seeded from stubs/data/dispatch.json. Routes read and change it; tests may
// inspect and alter it through the public methods (records are live fastjson objects).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    /** A stored photo (uploaded, or a seeded one drawn on first request). */
    public static final class Photo {
        public final String photoId;
        public final String path;
        public final String eventId;
        public final int rescueStateImage;
        public final String userId;
        public final String username;
        public final Date time;
        public final double lon;
        public final double lat;
        private byte[] data;

        Photo(String photoId, String path, String eventId, int state, String userId, String username,
              Date time, double lon, double lat, byte[] data) {
            this.photoId = photoId;
            this.path = path;
            this.eventId = eventId;
            this.rescueStateImage = state;
            this.userId = userId;
            this.username = username;
            this.time = time;
            this.lon = lon;
            this.lat = lat;
            this.data = data;
        }

        public synchronized byte[] data() {
            if (data == null) {
                data = Media.image(photoId, 640, 480, "jpg");
            }
            return data;
        }
    }

    private static final Pattern REL = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");
    static final String CLOSED = "10";

    private final JSONObject version;
    private final Map<String, JSONObject> units = new LinkedHashMap<>();
    private final Map<String, JSONObject> depts = new LinkedHashMap<>();
    private final Map<String, JSONObject> roadCenters = new LinkedHashMap<>();
    private final Map<String, JSONObject> roads = new LinkedHashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> cars = new LinkedHashMap<>();
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final List<JSONObject> managedRoads = new ArrayList<>();
    private final List<JSONObject> fees = new ArrayList<>();
    private final List<JSONObject> weatherParams = new ArrayList<>();
    private final Map<String, JSONObject> rescues = new LinkedHashMap<>();
    private final Map<String, JSONObject> fenliu = new LinkedHashMap<>();
    private final Map<String, JSONObject> rescuedCars = new LinkedHashMap<>();
    private final Map<String, JSONObject> payRows = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private final Map<String, String> dutyRefusals = new LinkedHashMap<>();

    private final List<JSONObject> opLogs = new ArrayList<>();
    private final List<JSONObject> unifyLogs = new ArrayList<>();
    private final List<JSONObject> createdEvents = new ArrayList<>();
    private final List<JSONObject> weatherReports = new ArrayList<>();
    private final List<JSONObject> carDeleteRequests = new ArrayList<>();
    private final List<JSONObject> remoteStarts = new ArrayList<>();
    private final List<JSONObject> vehicleLicences = new ArrayList<>();
    private final List<JSONObject> acceptances = new ArrayList<>();
    private final List<JSONObject> dutyChanges = new ArrayList<>();
    private final List<JSONObject> specialEndings = new ArrayList<>();
    private final List<JSONObject> trades = new ArrayList<>();
    private final List<JSONObject> otherLogs = new ArrayList<>();

    private final AtomicInteger seq = new AtomicInteger(100);
    private volatile Supplier<List<GpsServer.Fix>> gpsFixes = ArrayList::new;

    // ------------------------------------------------------------------ loading

    public static Store load(Path file) throws IOException {
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        return new Store(d);
    }

    private Store(JSONObject d) {
        resolveDates(d, System.currentTimeMillis());
        version = d.getJSONObject("version") != null ? d.getJSONObject("version") : new JSONObject();
        index(d.getJSONArray("units"), "unitid", units);
        index(d.getJSONArray("departments"), "deptid", depts);
        index(d.getJSONArray("roadCenters"), "id", roadCenters);
        index(d.getJSONArray("roads"), "roadnum", roads);
        index(d.getJSONArray("users"), "userId", users);
        index(d.getJSONArray("cars"), "f_rescue_carid", cars);
        index(d.getJSONArray("events"), "f_eventid", events);
        addAll(d.getJSONArray("managedRoads"), managedRoads);
        addAll(d.getJSONArray("fees"), fees);
        addAll(d.getJSONArray("weatherParams"), weatherParams);
        for (JSONObject ev : events.values()) {
            finishEvent(ev);
        }
        for (JSONObject r : list(d.getJSONArray("rescues"))) {
            loadTask(r, false);
        }
        for (JSONObject f : list(d.getJSONArray("fenliu"))) {
            loadTask(f, true);
        }
        index(d.getJSONArray("rescuedCars"), "f_id", rescuedCars);
        for (JSONObject row : list(d.getJSONArray("payRows"))) {
            payRows.put(row.getString("eventcarid"), row);
        }
        for (JSONObject rc : rescuedCars.values()) {
            payRow(rc.getString("f_id"));
        }
    }

    private static void resolveDates(Object o, long now) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Map.Entry<String, Object> e : j.entrySet()) {
                Date dt = relDate(e.getValue(), now);
                if (dt != null) {
                    e.setValue(dt);
                } else {
                    resolveDates(e.getValue(), now);
                }
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                Date dt = relDate(a.get(i), now);
                if (dt != null) {
                    a.set(i, dt);
                } else {
                    resolveDates(a.get(i), now);
                }
            }
        }
    }

    private static Date relDate(Object v, long now) {
        if (!(v instanceof String)) {
            return null;
        }
        Matcher m = REL.matcher((String) v);
        if (!m.matches()) {
            return null;
        }
        if (m.group(1) == null) {
            return new Date(now);
        }
        long n = Long.parseLong(m.group(2));
        long unit = "s".equals(m.group(3)) ? 1000L : "m".equals(m.group(3)) ? 60000L : "h".equals(m.group(3)) ? 3600000L : 86400000L;
        return new Date(now + ("-".equals(m.group(1)) ? -1 : 1) * n * unit);
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                l.add(a.getJSONObject(i));
            }
        }
        return l;
    }

    private static void index(JSONArray a, String key, Map<String, JSONObject> into) {
        for (JSONObject o : list(a)) {
            into.put(o.getString(key), o);
        }
    }

    private static void addAll(JSONArray a, List<JSONObject> into) {
        into.addAll(list(a));
    }

    private void loadTask(JSONObject t, boolean isFenliu) {
        String eventId = t.getString("eventId");
        JSONObject ev = events.get(eventId);
        String taskId = isFenliu ? t.getString("f_id") : t.getString("rescueId");
        JSONArray crew = new JSONArray();
        for (JSONObject c : list(t.getJSONArray("crew"))) {
            crew.add(crewMember(eventId, taskId, users.get(c.getString("userId")), cars.get(c.getString("carId")),
                    c.getBooleanValue("login"), t.getString("deptid")));
        }
        t.put("crew", crew);
        for (JSONObject p : list((JSONArray) t.remove("photos"))) {
            JSONObject u = users.get(p.getString("userId"));
            String id = "ph-" + seq.incrementAndGet();
            addPhoto(new Photo(id, "pubevent/" + eventId + "/" + id + ".jpg", eventId, p.getIntValue("rescueStateImage"),
                    p.getString("userId"), u != null ? u.getString("username") : "", p.getDate("time"), lonOf(ev), latOf(ev), null));
        }
        if (isFenliu) {
            t.put("f_eventid", eventId);
            if (ev != null) {
                t.put("f_ctime", ev.getDate("f_createtime"));
            }
            fenliu.put(eventId, t);
            applyLeaveNotice(t);
        } else {
            rescues.put(eventId, t);
        }
    }

    /** Fills what the data leaves out: coordinates from the stake, the name from time, road and title. */
    private void finishEvent(JSONObject ev) {
        JSONObject road = roads.get(ev.getString("f_vc_roadid"));
        if (ev.getString("f_vc_longitude") == null && road != null) {
            double[] p = Geo.at(road.getJSONArray("stakes"), stakeKm(ev.getString("f_str_position"), ev.getString("f_str_mileage")));
            if (p != null) {
                ev.put("f_vc_longitude", String.format("%.6f", p[0]));
                ev.put("f_vc_latitude", String.format("%.6f", p[1]));
            }
        }
        if (ev.getString("f_eventname") == null) {
            String time = ev.getDate("f_createtime") != null ? new SimpleDateFormat("HH:mm").format(ev.getDate("f_createtime")) : "00:00";
            String mileage = ev.getString("f_str_mileage");
            ev.put("f_eventname", time + " " + ev.getString("f_vc_roadid") + (road != null ? road.getString("roadname") : "")
                    + "K" + ev.getString("f_str_position") + (mileage != null && !mileage.isEmpty() ? "+" + mileage : "")
                    + " " + ev.getString("title"));
        }
    }

    static double stakeKm(String km, String m) {
        double v = 0;
        try {
            v = Double.parseDouble(km);
        } catch (Exception ignored) {
            // no stake
        }
        try {
            v += Double.parseDouble(m) / 1000.0;
        } catch (Exception ignored) {
            // no metres
        }
        return v;
    }

    private static double lonOf(JSONObject ev) {
        return ev == null ? 0 : parseD(ev.getString("f_vc_longitude"));
    }

    private static double latOf(JSONObject ev) {
        return ev == null ? 0 : parseD(ev.getString("f_vc_latitude"));
    }

    private static double parseD(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    String nextId(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    // ------------------------------------------------------------------ test hooks and accessors

    public synchronized JSONObject version() {
        return version;
    }

    public synchronized JSONObject user(String userId) {
        return users.get(userId);
    }

    public synchronized List<JSONObject> usersList() {
        return new ArrayList<>(users.values());
    }

    public synchronized JSONObject dept(String deptId) {
        return deptId == null ? null : depts.get(deptId);
    }

    public synchronized JSONObject roadCenter(String id) {
        return id == null ? null : roadCenters.get(id);
    }

    public synchronized JSONObject road(String roadnum) {
        return roadnum == null ? null : roads.get(roadnum);
    }

    public synchronized JSONObject car(String carId) {
        return carId == null ? null : cars.get(carId);
    }

    public synchronized JSONObject event(String eventId) {
        return eventId == null ? null : events.get(eventId);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events.values());
    }

    /** The rescue (types 0/1) of an event, or null. */
    public synchronized JSONObject rescue(String eventId) {
        return eventId == null ? null : rescues.get(eventId);
    }

    /** The diversion task (type 4) of an event, or null. */
    public synchronized JSONObject fenliuTask(String eventId) {
        return eventId == null ? null : fenliu.get(eventId);
    }

    public synchronized JSONObject rescuedCar(String id) {
        return id == null ? null : rescuedCars.get(id);
    }

    public synchronized List<JSONObject> rescuedCars(String eventId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject rc : rescuedCars.values()) {
            if (rc.getString("f_eventid").equals(eventId)) {
                l.add(rc);
            }
        }
        return l;
    }

    public synchronized Photo photo(String photoId) {
        return photoId == null ? null : photos.get(photoId);
    }

    public synchronized Photo photoByPath(String path) {
        for (Photo p : photos.values()) {
            if (p.path.equals(path)) {
                return p;
            }
        }
        return null;
    }

    public synchronized List<Photo> photos(String eventId) {
        List<Photo> l = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (eventId.equals(p.eventId)) {
                l.add(p);
            }
        }
        return l;
    }

    /** The operation logs (addAppOperateRecord bodies, plus "time"). */
    public synchronized List<JSONObject> opLogs() {
        return new ArrayList<>(opLogs);
    }

    /** The unified action logs (unifyLog: userId, action, time). */
    public synchronized List<JSONObject> unifyLogs() {
        return new ArrayList<>(unifyLogs);
    }

    public synchronized List<JSONObject> createdEvents() {
        return new ArrayList<>(createdEvents);
    }

    public synchronized List<JSONObject> weatherReports() {
        return new ArrayList<>(weatherReports);
    }

    public synchronized List<JSONObject> carDeleteRequests() {
        return new ArrayList<>(carDeleteRequests);
    }

    public synchronized List<JSONObject> remoteStarts() {
        return new ArrayList<>(remoteStarts);
    }

    public synchronized List<JSONObject> vehicleLicences() {
        return new ArrayList<>(vehicleLicences);
    }

    public synchronized List<JSONObject> acceptances() {
        return new ArrayList<>(acceptances);
    }

    public synchronized List<JSONObject> dutyChanges() {
        return new ArrayList<>(dutyChanges);
    }

    public synchronized List<JSONObject> specialEndings() {
        return new ArrayList<>(specialEndings);
    }

    /** Payment-centre trades (toPay bodies with the answer given). */
    public synchronized List<JSONObject> trades() {
        return new ArrayList<>(trades);
    }

    /** Other recorded calls (reqtest, debug GPS logs, ...). */
    public synchronized List<JSONObject> otherLogs() {
        return new ArrayList<>(otherLogs);
    }

    /** The control centre issues the leave notice of a diversion task (step 6 once step 5 is done). */
    public synchronized void setLeaveNotice(String eventId) {
        JSONObject f = fenliu.get(eventId);
        if (f != null) {
            f.put("leaveNotice", true);
            f.put("leaveNoticeTime", new Date());
            applyLeaveNotice(f);
        }
    }

    /** Closes an event at the centre (state 10): state checks then answer 10. */
    public synchronized void closeEvent(String eventId) {
        JSONObject ev = events.get(eventId);
        if (ev != null) {
            ev.put("f_state", CLOSED);
        }
    }

    public synchronized void setWorking(String userId, boolean working) {
        JSONObject u = users.get(userId);
        if (u != null) {
            u.put("working", working);
        }
    }

    /** Makes recuseOnLine refuse this user with the given text (null: accept again). */
    public synchronized void refuseDuty(String userId, String message) {
        if (message == null) {
            dutyRefusals.remove(userId);
        } else {
            dutyRefusals.put(userId, message);
        }
    }

    public synchronized void setPayConfigured(String roadCenterId, boolean configured) {
        JSONObject rc = roadCenters.get(roadCenterId);
        if (rc != null) {
            rc.put("payConfigured", configured);
        }
    }

    /** The centre takes every managed road segment from this department. */
    public synchronized void dropManagedRoads(String deptId) {
        managedRoads.removeIf(m -> deptId.equals(m.getString("deptid")));
    }

    /** The centre drops every weather-report parameter of this pType (e.g. minimumvisibility). */
    public synchronized void dropWeatherParams(String pType) {
        weatherParams.removeIf(p -> pType.equals(p.getString("pType")));
    }

    /** Where the GPS fixes come from (StandIns links the GPS stand-in). */
    public void setGpsFixes(Supplier<List<GpsServer.Fix>> source) {
        gpsFixes = source;
    }

    synchronized void log(List<JSONObject> into, JSONObject entry) {
        entry.put("time", new Date());
        into.add(entry);
    }

    void logOp(JSONObject body) {
        log(opLogs, body);
    }

    void logUnify(String userId, String action) {
        JSONObject o = new JSONObject();
        o.put("userId", userId);
        o.put("action", action);
        log(unifyLogs, o);
    }

    void logOther(String kind, Object body) {
        JSONObject o = new JSONObject();
        o.put("kind", kind);
        o.put("body", body);
        log(otherLogs, o);
    }

    void logVehicleLicence(JSONObject body) {
        log(vehicleLicences, body);
    }

    void logTrade(JSONObject trade) {
        log(trades, trade);
    }

    // ------------------------------------------------------------------ users and login

    /** The user as the app's UserInfoBean reads it (no password). */
    synchronized JSONObject userInfo(JSONObject u) {
        JSONObject o = new JSONObject();
        o.put("userId", u.getString("userId"));
        o.put("username", u.getString("username"));
        o.put("workType", u.getIntValue("workType"));
        o.put("working", u.getBooleanValue("working"));
        o.put("useMobilePay", u.getBooleanValue("useMobilePay"));
        o.put("useRemoteBoot", u.getBooleanValue("useRemoteBoot"));
        o.put("f_pay_usetxb", u.getBooleanValue("f_pay_usetxb"));
        JSONObject dept = depts.get(u.getString("deptid"));
        if (dept != null) {
            o.put("deptid", dept.getString("deptid"));
            o.put("deptname", dept.getString("deptname"));
            o.put("shortname", dept.getString("shortname"));
            o.put("f_vc_teamconfigid", dept.getString("teamconfigid"));
            JSONObject unit = units.get(dept.getString("unitid"));
            o.put("unitid", dept.getString("unitid"));
            o.put("unitname", unit != null ? unit.getString("unitname") : null);
            JSONObject rc = roadCenters.get(dept.getString("roadCenterId"));
            if (rc != null) {
                o.put("roadCenterId", rc.getString("id"));
                o.put("roadCenterName", rc.getString("name"));
                JSONArray phones = new JSONArray();
                for (JSONObject p : list(rc.getJSONArray("phones"))) {
                    JSONObject ph = new JSONObject(new LinkedHashMap<String, Object>(p));
                    ph.put("f_vc_roadcenterid", rc.getString("id"));
                    ph.put("f_vc_roadcentername", rc.getString("name"));
                    ph.put("f_vc_unitid", dept.getString("unitid"));
                    ph.put("f_vc_unitname", unit != null ? unit.getString("unitname") : null);
                    phones.add(ph);
                }
                o.put("pubRoadToPhoneList", phones);
            }
        }
        return o;
    }

    /** The user when the password matches, else null. */
    public synchronized JSONObject login(String userId, String password) {
        JSONObject u = userId == null ? null : users.get(userId.trim());
        return u != null && u.getString("password").equals(password) ? u : null;
    }

    /** The WeWork sign-in stand-in hands out "ww-" + userid as the auth code. */
    public synchronized JSONObject userByCode(String code) {
        return code != null && code.startsWith("ww-") ? users.get(code.substring(3)) : null;
    }

    public synchronized JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phone") != null && u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    synchronized List<JSONObject> deptUsers(String deptId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (deptId != null && deptId.equals(u.getString("deptid"))) {
                l.add(u);
            }
        }
        return l;
    }

    synchronized String goOnline(JSONObject param) {
        String userId = param.getString("f_rescueuserid");
        JSONObject u = userId != null ? users.get(userId) : null;
        if (u == null) {
            return "fail:用户不存在";
        }
        if (dutyRefusals.containsKey(userId)) {
            return dutyRefusals.get(userId);
        }
        if (u.getIntValue("workType") == 1 && (param.getString("f_roadcenterid") == null || param.getString("f_roadcenterid").isEmpty())) {
            return "fail:未配置所属路段中心";
        }
        u.put("working", true);
        JSONObject o = new JSONObject(param);
        o.put("action", "online");
        log(dutyChanges, o);
        return "success";
    }

    synchronized String goOffline(String userId) {
        JSONObject u = userId != null ? users.get(userId) : null;
        if (u == null) {
            return "fail:用户不存在";
        }
        u.put("working", false);
        JSONObject o = new JSONObject();
        o.put("userId", userId);
        o.put("action", "offline");
        log(dutyChanges, o);
        return "success";
    }

    // ------------------------------------------------------------------ roads and positions

    synchronized List<JSONObject> managedRoads(String deptId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : managedRoads) {
            if (m.getString("deptid").equals(deptId)) {
                JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(m));
                o.remove("deptid");
                JSONObject road = roads.get(m.getString("f_roadnum"));
                o.put("f_roadname", road != null ? road.getString("roadname") : "");
                l.add(o);
            }
        }
        return l;
    }

    private static double segStart(JSONObject m) {
        return m.getIntValue("f_startpoint") + m.getIntValue("f_startpoint_mileage") / 1000.0;
    }

    private static double segEnd(JSONObject m) {
        return m.getIntValue("f_endpoint") + m.getIntValue("f_endpoint_mileage") / 1000.0;
    }

    /** Whether the event's road and stake (or stake range) lie in a segment the department manages. */
    synchronized boolean visible(JSONObject ev, String deptId) {
        double from = stakeKm(ev.getString("f_str_position"), ev.getString("f_str_mileage"));
        double to = ev.getString("f_end_position") != null ? stakeKm(ev.getString("f_end_position"), ev.getString("f_end_mileage")) : from;
        double lo = Math.min(from, to), hi = Math.max(from, to);
        for (JSONObject m : managedRoads) {
            if (m.getString("deptid").equals(deptId) && m.getString("f_roadnum").equals(ev.getString("f_vc_roadid"))) {
                double s = Math.min(segStart(m), segEnd(m)), e = Math.max(segStart(m), segEnd(m));
                if (hi >= s && lo <= e) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized JSONObject direction(String roadId) {
        JSONObject road = roads.get(roadId);
        if (road == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("startDerect", road.getString("startDerect"));
        o.put("endDerect", road.getString("endDerect"));
        return o;
    }

    /** Stake of a WGS-84 point on one road: {code "0", km, m}, or code "1" when it is off the road. */
    synchronized JSONObject coordToMi(double lon, double lat, String roadnum) {
        JSONObject o = new JSONObject();
        JSONObject road = roads.get(roadnum);
        if (road == null) {
            o.put("code", "2");
            o.put("msg", "未知路线");
            return o;
        }
        double[] p = Geo.project(road.getJSONArray("stakes"), lon, lat);
        if (p[1] > 3000) {
            o.put("code", "1");
            o.put("msg", "坐标不在该路线附近");
            return o;
        }
        putStake(o, p[0]);
        o.put("code", "0");
        return o;
    }

    /** Nearest road and stake of a GCJ-02 (AMap) point: {code "0", roadnum, km, m}, else code "1". */
    synchronized JSONObject coordToKMm(double lonGcj, double latGcj) {
        double[] w = Geo.gcjToWgs(lonGcj, latGcj);
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        double bestKm = 0;
        for (JSONObject road : roads.values()) {
            double[] p = Geo.project(road.getJSONArray("stakes"), w[0], w[1]);
            if (p[1] < bestD) {
                bestD = p[1];
                bestKm = p[0];
                best = road;
            }
        }
        JSONObject o = new JSONObject();
        if (best == null || bestD > 3000) {
            o.put("code", "1");
            o.put("msg", "未匹配到桩号");
            return o;
        }
        o.put("code", "0");
        o.put("roadnum", best.getString("roadnum"));
        putStake(o, bestKm);
        return o;
    }

    private static void putStake(JSONObject o, double km) {
        long metres = Math.round(km * 1000);
        o.put("km", String.valueOf(metres / 1000));
        o.put("m", String.valueOf(metres % 1000));
    }

    /** Road distance estimate (straight line x 1.3) from a department's base to an event, km. */
    synchronized double roadKm(String deptId, JSONObject ev) {
        JSONObject d = depts.get(deptId);
        if (d == null || ev == null || lonOf(ev) == 0) {
            return 0;
        }
        return Geo.r1(Geo.km(d.getDoubleValue("baseLon"), d.getDoubleValue("baseLat"), lonOf(ev), latOf(ev)) * 1.3);
    }

    // ------------------------------------------------------------------ events

    /** The event as the app's EventInfoBean reads it, seen by a department (may be null). */
    synchronized JSONObject eventOut(JSONObject ev, String deptId) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : ev.entrySet()) {
            if (e.getKey().startsWith("f_")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        JSONObject road = roads.get(ev.getString("f_vc_roadid"));
        o.put("f_vc_roadname", road != null ? road.getString("roadname") : "");
        JSONObject rc = roadCenters.get(ev.getString("f_sectioncenterid"));
        o.put("f_sectioncentername", rc != null ? rc.getString("name") : null);
        String evId = ev.getString("f_eventid");
        JSONObject r = rescues.get(evId);
        JSONObject f = fenliu.get(evId);
        if (r != null || f != null) {
            o.put("f_handle_stu", "1");
            o.put("f_event_chuli_date", r != null ? r.getDate("rescueDate") : f.getDate("f_jieshoutime"));
        }
        String fromDept = r != null ? r.getString("deptid") : f != null ? f.getString("deptid") : deptId;
        double dist = roadKm(fromDept, ev);
        if (dist > 0) {
            o.put("f_expectedDistance", String.valueOf(dist));
            Date start = r != null ? r.getDate("rescueDate") : ev.getDate("f_createtime");
            if (start != null) {
                o.put("f_estiarrivaldate", new Date(start.getTime() + (long) (dist / 60.0 * 3600000L)));
            }
        }
        return o;
    }

    synchronized JSONArray eventsForDept(String deptId, boolean accidents, boolean weather) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject ev : events.values()) {
            String type = ev.getString("f_typeid");
            boolean wanted = ("4".equals(type) && weather) || (("0".equals(type) || "1".equals(type)) && accidents);
            if (wanted && !CLOSED.equals(ev.getString("f_state")) && visible(ev, deptId)) {
                l.add(ev);
            }
        }
        return newestFirst(l, deptId);
    }

    synchronized JSONArray eventsForCenter(String roadCenterId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject ev : events.values()) {
            if (roadCenterId != null && roadCenterId.equals(ev.getString("f_sectioncenterid"))
                    && !CLOSED.equals(ev.getString("f_state"))) {
                l.add(ev);
            }
        }
        return newestFirst(l, null);
    }

    private JSONArray newestFirst(List<JSONObject> l, String deptId) {
        l.sort(Comparator.comparing((JSONObject e) -> e.getDate("f_createtime"), Comparator.nullsLast(Comparator.<Date>naturalOrder())).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject ev : l) {
            a.add(eventOut(ev, deptId));
        }
        return a;
    }

    /** saveTempEventInfo: a new accident (rescuetype "0") or clearance ("1") event. */
    synchronized String createEvent(JSONObject b) {
        JSONObject road = roads.get(b.getString("roadid"));
        if (road == null) {
            return "创建失败:未知路段";
        }
        int km;
        int m;
        try {
            km = Integer.parseInt(b.getString("road_km").trim());
            String ms = b.getString("road_m");
            m = ms == null || ms.trim().isEmpty() ? 0 : Integer.parseInt(ms.trim());
        } catch (Exception e) {
            return "创建失败:桩号格式错误";
        }
        String type = b.getString("rescuetype");
        if (!"0".equals(type) && !"1".equals(type)) {
            return "创建失败:事件类型错误";
        }
        JSONObject creator = users.get(b.getString("creatphone"));
        if (creator == null) {
            return "创建失败:创建人不存在";
        }
        JSONObject dept = depts.get(creator.getString("deptid"));
        int lane = b.getIntValue("lanetype");
        JSONObject ev = new JSONObject();
        String id = nextId("ev-");
        ev.put("f_eventid", id);
        ev.put("f_typeid", type);
        ev.put("f_state", "0");
        ev.put("title", b.getString("content") != null && !b.getString("content").isEmpty()
                ? b.getString("content") : ("0".equals(type) ? "交通事故" : "清障救援"));
        ev.put("f_accidentdesc", b.getString("content"));
        ev.put("f_vc_roadid", road.getString("roadnum"));
        ev.put("f_str_position", String.valueOf(km));
        ev.put("f_str_mileage", String.valueOf(m));
        ev.put("f_vc_upanddown", String.valueOf(lane));
        String dirName = b.getString("roaddirectio");
        ev.put("f_vc_roaddirectio", dirName != null ? dirName : road.getString(lane == 1 ? "endDerect" : "startDerect"));
        ev.put("f_vc_fromphonenum", b.getString("fromphonenum"));
        ev.put("f_vc_createname", b.getString("creatname"));
        ev.put("f_sectioncenterid", dept != null ? dept.getString("roadCenterId") : null);
        ev.put("f_infosources", b.getString("infosources"));
        ev.put("f_createtime", new Date());
        double lon = b.getDoubleValue("longitude");
        double lat = b.getDoubleValue("latitude");
        if (lon != 0 && lat != 0) {
            double[] w = Geo.gcjToWgs(lon, lat);
            ev.put("f_vc_longitude", String.format("%.6f", w[0]));
            ev.put("f_vc_latitude", String.format("%.6f", w[1]));
        }
        finishEvent(ev);
        events.put(id, ev);
        JSONObject rec = new JSONObject(b);
        rec.put("eventId", id);
        log(createdEvents, rec);
        return "创建成功";
    }

    synchronized String recordWeather(JSONObject b) {
        JSONObject j = b.getJSONObject("json");
        String desc = null;
        if (j == null) {
            desc = "缺少上报内容";
        } else if (roads.get(j.getString("roadNum")) == null) {
            desc = "未知路线";
        } else if (j.getString("startKM") == null || j.getString("startKM").isEmpty()) {
            desc = "缺少起点桩号";
        } else if (j.getIntValue("wTypeO") <= 0 || j.getIntValue("visibility") <= 0) {
            desc = "缺少天气或能见度";
        }
        JSONObject rec = new JSONObject(b);
        rec.put("accepted", desc == null);
        log(weatherReports, rec);
        return desc;
    }

    synchronized JSONArray weatherParams() {
        return new JSONArray(new ArrayList<Object>(weatherParams));
    }

    // ------------------------------------------------------------------ cars, crew, acceptance

    synchronized JSONObject carOut(JSONObject car) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"f_rescue_carid", "f_rescue_plate", "f_rescue_carnumber", "f_rescue_cartype", "f_in_state", "f_createtime"}) {
            o.put(k, car.get(k));
        }
        JSONObject dept = depts.get(car.getString("deptid"));
        if (dept != null) {
            o.put("f_departmentid", dept.getString("deptid"));
            o.put("f_departmentname", dept.getString("deptname"));
            o.put("f_unitid", dept.getString("unitid"));
            JSONObject unit = units.get(dept.getString("unitid"));
            o.put("f_unitname", unit != null ? unit.getString("unitname") : null);
            o.put("f_roadcenterid", dept.getString("roadCenterId"));
        }
        o.put("f_vc_province", 32);
        return o;
    }

    synchronized JSONArray deptCars(String deptId) {
        JSONArray a = new JSONArray();
        for (JSONObject car : cars.values()) {
            if (car.getString("deptid").equals(deptId)) {
                a.add(carOut(car));
            }
        }
        return a;
    }

    synchronized JSONObject carByPlate(String plate) {
        for (JSONObject car : cars.values()) {
            String p = car.getString("f_rescue_plate");
            if (plate != null && !plate.isEmpty() && (plate.equals(p) || plate.equals(car.getString("f_rescue_carnumber")))) {
                return car;
            }
        }
        return null;
    }

    private JSONObject crewMember(String eventId, String taskId, JSONObject u, JSONObject car, boolean login, String deptId) {
        JSONObject c = new JSONObject();
        String userId = u != null ? u.getString("userId") : "";
        c.put("f_uid", "uid-" + taskId + "-" + userId);
        c.put("f_eventid", eventId);
        c.put("f_rescueid", taskId);
        c.put("f_rescue_userid", userId);
        c.put("f_rescue_username", u != null ? u.getString("username") : "");
        c.put("f_rescue_unittype", u != null ? u.getIntValue("workType") : 1);
        c.put("f_rescue_deptid", deptId);
        c.put("f_rescue_isloginuser", login ? "1" : "0");
        if (car != null) {
            c.put("f_rescue_carid", car.getString("f_rescue_carid"));
            c.put("f_rescue_plate", car.getString("f_rescue_plate"));
            c.put("f_rescue_carnumber", car.getString("f_rescue_carnumber"));
            c.put("f_rescue_cartype", car.getIntValue("f_rescue_cartype"));
        }
        return c;
    }

    private static boolean crewHas(JSONObject task, String key, String value) {
        for (JSONObject c : list(task.getJSONArray("crew"))) {
            if (value != null && value.equals(c.getString(key))) {
                return true;
            }
        }
        return false;
    }

    /** A rescue or diversion task still under way (it holds its cars). */
    synchronized boolean active(JSONObject task) {
        JSONObject ev = events.get(task.getString("eventId"));
        if (ev == null || CLOSED.equals(ev.getString("f_state"))) {
            return false;
        }
        if (task.containsKey("f_state")) {
            return task.getIntValue("f_state") < 7;
        }
        return task.getIntValue("rescueState") < 9 && task.get("rescueDate_leaveOff") == null && task.get("rescueDate_changtong") == null;
    }

    /** The event another active task holds this car for, or null. */
    public synchronized String carBusyWith(String carId, String exceptEventId) {
        List<JSONObject> all = new ArrayList<>(rescues.values());
        all.addAll(fenliu.values());
        for (JSONObject t : all) {
            if (!t.getString("eventId").equals(exceptEventId) && active(t) && crewHas(t, "f_rescue_carid", carId)) {
                return t.getString("eventId");
            }
        }
        return null;
    }

    synchronized JSONObject carsAndUsers(String deptId) {
        JSONObject o = new JSONObject();
        o.put("rescuecar", deptCars(deptId));
        JSONArray online = new JSONArray();
        for (JSONObject u : deptUsers(deptId)) {
            if (u.getBooleanValue("working")) {
                JSONObject p = new JSONObject();
                p.put("id", u.getString("userId"));
                p.put("f_rescueuserid", u.getString("userId"));
                p.put("name", u.getString("username"));
                p.put("uuid", u.getString("uuid"));
                p.put("online", true);
                online.add(p);
            }
        }
        o.put("online", online);
        return o;
    }

    /** Whether the user is in the crew of the event's rescue or diversion task. */
    public synchronized boolean isAccepted(String eventId, String userId) {
        JSONObject t = rescues.get(eventId);
        if (t == null) {
            t = fenliu.get(eventId);
        }
        return t != null && crewHas(t, "f_rescue_userid", userId);
    }

    /**
     * acceptRescueTask / acceptFenliuTask: records the crew and car. Answers "success" (new task),
     * "accepted" (crew added to the event's task), "samecar" (the car is out on another task), or
     * a refusal text.
     */
    synchronized String accept(JSONObject b, boolean isFenliu) {
        String eventId = b.getString("eventId");
        JSONObject ev = events.get(eventId);
        if (ev == null) {
            return "fail:事件不存在";
        }
        if (isFenliu != "4".equals(ev.getString("f_typeid"))) {
            return "fail:事件类型不符";
        }
        if (CLOSED.equals(ev.getString("f_state"))) {
            return "fail:事件已结案";
        }
        Object lu = b.get("listUser");
        JSONArray crewIn = lu instanceof String ? JSON.parseArray((String) lu) : lu instanceof JSONArray ? (JSONArray) lu : new JSONArray();
        if (crewIn == null || crewIn.isEmpty()) {
            return "fail:未选择救援人员";
        }
        for (JSONObject c : list(crewIn)) {
            JSONObject car = cars.get(c.getString("f_rescue_carid"));
            if (car == null) {
                return "fail:车辆不存在";
            }
            if (car.getIntValue("f_in_state") == 2) {
                return "fail:车辆已停用";
            }
            if (carBusyWith(car.getString("f_rescue_carid"), eventId) != null) {
                return "samecar";
            }
        }
        JSONObject accepter = users.get(b.getString("userId"));
        String deptId = accepter != null ? accepter.getString("deptid") : list(crewIn).get(0).getString("f_rescue_deptid");
        Map<String, JSONObject> tasks = isFenliu ? fenliu : rescues;
        JSONObject task = tasks.get(eventId);
        String result = task == null ? "success" : "accepted";
        Date now = new Date();
        if (task == null) {
            task = new JSONObject();
            task.put("eventId", eventId);
            task.put("deptid", deptId);
            task.put("crew", new JSONArray());
            if (isFenliu) {
                task.put("f_id", nextId("fl-"));
                task.put("f_eventid", eventId);
                task.put("f_ctime", ev.getDate("f_createtime"));
                task.put("f_teamid", deptId);
                JSONObject d = depts.get(deptId);
                task.put("f_teamname", d != null ? d.getString("deptname") : null);
                task.put("f_recuserid", b.getString("userId"));
                task.put("f_recusername", accepter != null ? accepter.getString("username") : null);
                task.put("f_state", 2);
                task.put("f_querentime", ev.getDate("f_createtime"));
                task.put("f_jieshoutime", now);
            } else {
                task.put("rescueId", nextId("rs-"));
                task.put("rescueState", 2);
                task.put("rescueDate", now);
            }
            tasks.put(eventId, task);
            ev.put("f_state", "2");
        }
        String taskId = isFenliu ? task.getString("f_id") : task.getString("rescueId");
        for (JSONObject c : list(crewIn)) {
            if (!crewHas(task, "f_rescue_userid", c.getString("f_rescue_userid"))) {
                JSONObject m = new JSONObject(new LinkedHashMap<String, Object>(c));
                m.put("f_uid", "uid-" + taskId + "-" + c.getString("f_rescue_userid"));
                m.put("f_rescueid", taskId);
                m.put("f_eventid", eventId);
                JSONObject car = cars.get(c.getString("f_rescue_carid"));
                m.put("f_rescue_plate", car.getString("f_rescue_plate"));
                m.put("f_rescue_carnumber", car.getString("f_rescue_carnumber"));
                m.put("f_rescue_cartype", car.getIntValue("f_rescue_cartype"));
                task.getJSONArray("crew").add(m);
            }
        }
        JSONObject rec = new JSONObject(b);
        rec.put("result", result);
        rec.put("kind", isFenliu ? "fenliu" : "rescue");
        log(acceptances, rec);
        return result;
    }

    synchronized JSONObject requestCarDeletion(JSONObject b) {
        JSONObject o = new JSONObject();
        JSONArray beans = b.getJSONArray("appCarManageBeans");
        if (beans == null || beans.isEmpty()) {
            o.put("resCode", 20000);
            o.put("resDesc", "未选择车辆");
            return o;
        }
        JSONArray result = new JSONArray();
        for (JSONObject bean : list(beans)) {
            JSONObject car = cars.get(bean.getString("f_fk_rescue_carid"));
            if (car == null) {
                o.put("resCode", 20000);
                o.put("resDesc", "车辆不存在:" + bean.getString("f_vc_rescue_carplate"));
                return o;
            }
        }
        for (JSONObject bean : list(beans)) {
            JSONObject car = cars.get(bean.getString("f_fk_rescue_carid"));
            car.put("f_in_state", 2);
            car.put("deleteRequested", true);
            JSONObject rec = new JSONObject(bean);
            rec.put("deptId", b.getString("deptId"));
            rec.put("f_pk_carmanageid", nextId("cm-"));
            log(carDeleteRequests, rec);
            JSONObject r = new JSONObject();
            r.put("f_rescue_carid", car.getString("f_rescue_carid"));
            r.put("f_in_state", 2);
            result.add(r);
        }
        o.put("resCode", 10000);
        o.put("resDesc", "已提交删除申请");
        o.put("result", result);
        return o;
    }

    synchronized JSONObject remoteStart(String plate) {
        JSONObject car = carByPlate(plate);
        JSONObject result = new JSONObject();
        if (car == null) {
            result.put("code", 0);
            result.put("msg", "未找到车辆" + (plate != null ? plate : ""));
        } else if (!car.getBooleanValue("remoteBoot")) {
            result.put("code", 0);
            result.put("msg", "车辆" + plate + "未安装远程启动设备");
        } else {
            result.put("code", 1);
            result.put("msg", "车辆" + plate + "启动指令已下发");
        }
        JSONObject rec = new JSONObject();
        rec.put("plate", plate);
        rec.put("code", result.get("code"));
        log(remoteStarts, rec);
        JSONObject o = new JSONObject();
        o.put("result", result);
        return o;
    }

    /** addResuceCar: "success", "exist" (the plate is known) or a failure text. */
    synchronized String addCar(JSONObject p, String picBase64) {
        String plate = p.getString("f_rescue_plate");
        String number = p.getString("f_rescue_carnumber");
        if ((plate == null || plate.isEmpty()) && (number == null || number.isEmpty())) {
            return "fail:缺少车牌或编号";
        }
        if (plate != null && !plate.isEmpty()) {
            for (JSONObject car : cars.values()) {
                if (plate.equals(car.getString("f_rescue_plate"))) {
                    return "exist";
                }
            }
        }
        String deptId = p.getString("f_departmentid");
        if (deptId == null || depts.get(deptId) == null) {
            return "fail:部门不存在";
        }
        JSONObject car = new JSONObject();
        String id = nextId("car-");
        car.put("f_rescue_carid", id);
        car.put("f_rescue_plate", plate != null ? plate : "");
        car.put("f_rescue_carnumber", number != null ? number : "");
        car.put("f_rescue_cartype", p.getIntValue("f_rescue_cartype"));
        car.put("f_in_state", 0);
        car.put("deptid", deptId);
        car.put("remoteBoot", false);
        car.put("f_createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        car.put("addedBy", p.getString("f_rescueuserid"));
        if (picBase64 != null && !picBase64.isEmpty()) {
            try {
                byte[] img = Base64.getMimeDecoder().decode(picBase64);
                String photoId = "carphoto-" + id;
                addPhoto(new Photo(photoId, "car/" + id + ".jpg", null, 0, p.getString("f_rescueuserid"),
                        p.getString("f_rescueusername"), new Date(), 0, 0, img));
                car.put("photoId", photoId);
            } catch (IllegalArgumentException e) {
                return "fail:照片格式错误";
            }
        }
        cars.put(id, car);
        return "success";
    }

    // ------------------------------------------------------------------ rescue (types 0/1)

    private void addPhoto(Photo p) {
        photos.put(p.photoId, p);
    }

    private JSONArray photoList(String eventId) {
        JSONArray a = new JSONArray();
        for (Photo p : photos.values()) {
            if (eventId.equals(p.eventId)) {
                JSONObject o = new JSONObject();
                o.put("photoId", p.photoId);
                o.put("photoPath", p.path);
                o.put("rescueStateImage", p.rescueStateImage);
                o.put("username", p.username);
                o.put("createtime", p.time);
                a.add(o);
            }
        }
        return a;
    }

    /** The rescue as the app's EventRescueBean reads it. */
    synchronized JSONObject rescueBean(JSONObject r) {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            if (e.getKey().startsWith("rescue")) {
                o.put(e.getKey(), e.getValue());
            }
        }
        o.put("eventId", r.getString("eventId"));
        JSONObject d = depts.get(r.getString("deptid"));
        o.put("unitId", d != null ? d.getString("unitid") : null);
        for (JSONObject c : list(r.getJSONArray("crew"))) {
            if ("1".equals(c.getString("f_rescue_isloginuser"))) {
                o.put("rescueUserId", c.getString("f_rescue_userid"));
                o.put("rescueUsername", c.getString("f_rescue_username"));
                break;
            }
        }
        return o;
    }

    /** queryDetailByEid (appEvent): the AppEventDetailBean of an accepted event, or null. */
    public synchronized JSONObject detail(String eventId) {
        JSONObject r = rescues.get(eventId);
        JSONObject ev = events.get(eventId);
        if (r == null || ev == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("recuseBean", rescueBean(r));
        o.put("listPic", photoList(eventId));
        o.put("listCarAndUser", r.getJSONArray("crew"));
        JSONObject out = eventOut(ev, r.getString("deptid"));
        o.put("f_expectedDistance", out.getString("f_expectedDistance") != null ? out.getString("f_expectedDistance") : "");
        o.put("f_estiarrivaldate", out.get("f_estiarrivaldate"));
        o.put("f_event_chuli_date", r.getDate("rescueDate"));
        JSONArray carList = new JSONArray();
        for (JSONObject rc : rescuedCars(eventId)) {
            if (rc.getIntValue("f_pay_stu") != 1) {
                carList.add(rc);
            }
        }
        o.put("carList", carList);
        o.put("listHsj", new JSONArray());
        return o;
    }

    /** getRecuseStu: 10 closed, -1 unknown/not accepted, else the task's current step. */
    public synchronized int recuseStu(String eventId) {
        JSONObject ev = events.get(eventId);
        if (ev == null) {
            return -1;
        }
        if (CLOSED.equals(ev.getString("f_state"))) {
            return 10;
        }
        if (fenliu.containsKey(eventId)) {
            applyLeaveNotice(fenliu.get(eventId));
            return fenliu.get(eventId).getIntValue("f_state");
        }
        JSONObject r = rescues.get(eventId);
        return r == null ? -1 : r.getIntValue("rescueState");
    }

    private static final String[] RESCUE_DATES = {null, null, null, null, null,
            "rescueDate_chufa", "rescueDate_daoda", "rescueDate_shijiu", "rescueDate_lichang", "rescueDate_wancheng"};

    /**
     * updateRecuseStu / autoRecuseStu: stores the photos under the step, moves the rescue on to it
     * (never back) and stamps the step's date. Returns the new detail, or null (nothing applied)
     * with no rescue or a closed event.
     */
    synchronized JSONObject rescueStep(JSONObject cond, List<Req.Part> files) {
        String eventId = cond.getString("eventId");
        JSONObject r = rescues.get(eventId);
        JSONObject ev = events.get(eventId);
        if (r == null || ev == null || CLOSED.equals(ev.getString("f_state"))) {
            return null;
        }
        int s = cond.getIntValue("rescueStateImage");
        storePhotos(eventId, s, cond, files);
        if (s >= 5 && s <= 9 && s > r.getIntValue("rescueState")) {
            r.put("rescueState", s);
            if (r.get(RESCUE_DATES[s]) == null) {
                r.put(RESCUE_DATES[s], new Date());
            }
            ev.put("f_state", String.valueOf(s));
        }
        r.put("lastLon", cond.getDoubleValue("longitude"));
        r.put("lastLat", cond.getDoubleValue("latitude"));
        return detail(eventId);
    }

    private void storePhotos(String eventId, int state, JSONObject cond, List<Req.Part> files) {
        if (files == null) {
            return;
        }
        for (Req.Part f : files) {
            String id = nextId("ph-");
            addPhoto(new Photo(id, "pubevent/" + eventId + "/" + id + ".jpg", eventId, state, cond.getString("userId"),
                    cond.getString("userName"), new Date(), cond.getDoubleValue("longitude"), cond.getDoubleValue("latitude"), f.data));
        }
    }

    /** specialRecuseStu: opType 1 empty run (leaveOff), 2 deadhead (changtong); null when unknown. */
    synchronized String specialEnding(JSONObject b) {
        JSONObject r = rescues.get(b.getString("eventId"));
        if (r == null) {
            return "未找到救援记录";
        }
        int op = b.getIntValue("opType");
        if (op != 1 && op != 2) {
            return "操作类型错误";
        }
        r.put(op == 1 ? "rescueDate_leaveOff" : "rescueDate_changtong", new Date());
        r.put(op == 1 ? "rescueDesc_leaveOff" : "rescueDesc_changtong", b.getString("desc"));
        log(specialEndings, new JSONObject(b));
        return null;
    }

    synchronized JSONArray addRescuedCar(String eventId, String plate, String category, int carType) {
        JSONObject r = rescues.get(eventId);
        if (r == null) {
            return null;
        }
        boolean known = false;
        for (JSONObject rc : rescuedCars(eventId)) {
            if (rc.getIntValue("f_pay_stu") != 1 && rc.getString("f_licenseplate").equals(plate)) {
                known = true;
            }
        }
        if (!known && plate != null && !plate.isEmpty()) {
            JSONObject rc = new JSONObject();
            String id = nextId("rc-");
            rc.put("f_id", id);
            rc.put("f_eventid", eventId);
            rc.put("f_licenseplate", plate);
            rc.put("f_category", category);
            rc.put("f_car_type", carType);
            rc.put("f_createtime", new Date());
            rc.put("f_mileage", 0.0);
            JSONObject ev = events.get(eventId);
            rc.put("f_money", fee(ev != null ? ev.getString("f_sectioncenterid") : null, carType, 0));
            rescuedCars.put(id, rc);
            payRow(id);
        }
        return rescuedCarList(eventId);
    }

    synchronized JSONArray delRescuedCar(String eventId, String rescuedCarId) {
        JSONObject rc = rescuedCars.get(rescuedCarId);
        if (rc != null && rc.getString("f_eventid").equals(eventId)) {
            rescuedCars.remove(rescuedCarId);
            payRows.remove(rescuedCarId);
        }
        return rescuedCarList(eventId);
    }

    private JSONArray rescuedCarList(String eventId) {
        JSONArray a = new JSONArray();
        for (JSONObject rc : rescuedCars(eventId)) {
            if (rc.getIntValue("f_pay_stu") != 1) {
                a.add(rc);
            }
        }
        return a;
    }

    /** Kilometres driven: the data's base figure plus the GPS fixes of the crew's cars during the task. */
    public synchronized double gpsKm(JSONObject r) {
        double km = r.getDoubleValue("gpsKm");
        List<String> plates = new ArrayList<>();
        for (JSONObject c : list(r.getJSONArray("crew"))) {
            for (String k : new String[]{"f_rescue_plate", "f_rescue_carnumber"}) {
                if (c.getString(k) != null && !c.getString(k).isEmpty()) {
                    plates.add(c.getString(k));
                }
            }
        }
        Date from = r.getDate("rescueDate");
        Date to = r.getDate("rescueDate_wancheng");
        GpsServer.Fix last = null;
        for (GpsServer.Fix f : gpsFixes.get()) {
            if (plates.contains(f.plate) && (from == null || !f.received.before(from)) && (to == null || !f.received.after(to))) {
                if (last != null) {
                    km += Geo.km(last.lon, last.lat, f.lon, f.lat);
                }
                last = f;
            }
        }
        return Geo.r1(km);
    }

    synchronized JSONObject gpsInfo(String eventId) {
        JSONObject r = rescues.get(eventId);
        JSONObject o = new JSONObject();
        if (r == null) {
            o.put("data", 0.0);
            o.put("gdData", 0.0);
            return o;
        }
        o.put("data", gpsKm(r));
        o.put("gdData", r.containsKey("gdKm") ? r.getDoubleValue("gdKm") : roadKm(r.getString("deptid"), events.get(eventId)));
        return o;
    }

    synchronized boolean addRemark(String uid, String remark) {
        List<JSONObject> all = new ArrayList<>(rescues.values());
        all.addAll(fenliu.values());
        for (JSONObject t : all) {
            for (JSONObject c : list(t.getJSONArray("crew"))) {
                if (c.getString("f_uid").equals(uid)) {
                    c.put("f_remark", remark);
                    return true;
                }
            }
        }
        return false;
    }

    /** 30-day figures of the standby screen. */
    synchronized JSONObject homeInfo(String userId) {
        JSONObject u = users.get(userId);
        long since = System.currentTimeMillis() - 30L * 86400000L;
        int count = 0;
        long minutes = 0;
        int arrived = 0;
        double km = 0;
        for (JSONObject r : rescues.values()) {
            Date start = r.getDate("rescueDate");
            if (start != null && start.getTime() >= since && crewHas(r, "f_rescue_userid", userId)) {
                count++;
                km += gpsKm(r);
                if (r.getDate("rescueDate_daoda") != null) {
                    minutes += (r.getDate("rescueDate_daoda").getTime() - start.getTime()) / 60000L;
                    arrived++;
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("minite", arrived == 0 ? 0 : (int) Math.round((double) minutes / arrived));
        o.put("count", count);
        o.put("mileage", Geo.r1(km));
        JSONArray rm = new JSONArray();
        if (u != null) {
            rm.addAll(managedRoads(u.getString("deptid")));
        }
        o.put("roadManages", rm);
        return o;
    }

    // ------------------------------------------------------------------ diversion tasks (type 4)

    private static final Map<Integer, String> FENLIU_DATES = new LinkedHashMap<>();

    static {
        FENLIU_DATES.put(3, "f_chufatime");
        FENLIU_DATES.put(4, "f_daodatime");
        FENLIU_DATES.put(5, "f_chuzhitime");
        FENLIU_DATES.put(7, "f_chelitime");
    }

    /** The notice counts once it is issued (data or setLeaveNotice) and its time, if any, has come. */
    private void applyLeaveNotice(JSONObject f) {
        Date t = f.getDate("leaveNoticeTime");
        if (f.getBooleanValue("leaveNotice") && f.getIntValue("f_state") == 5 && (t == null || !t.after(new Date()))) {
            f.put("f_state", 6);
            f.put("f_tongzhichelitime", t != null ? t : new Date());
            JSONObject ev = events.get(f.getString("eventId"));
            if (ev != null) {
                ev.put("f_state", "6");
            }
        }
    }

    /** queryDetailByEid (badweather): the AppFenliuDetailBean, or null. */
    public synchronized JSONObject fenliuDetail(String eventId) {
        JSONObject f = fenliu.get(eventId);
        if (f == null) {
            return null;
        }
        applyLeaveNotice(f);
        JSONObject p = new JSONObject();
        for (Map.Entry<String, Object> e : f.entrySet()) {
            if (e.getKey().startsWith("f_")) {
                p.put(e.getKey(), e.getValue());
            }
        }
        JSONObject o = new JSONObject();
        o.put("appFenliuProcess", p);
        o.put("listCarAndUser", f.getJSONArray("crew"));
        o.put("listPic", photoList(eventId));
        return o;
    }

    synchronized JSONObject noticeLeave(String eventId) {
        JSONObject f = fenliu.get(eventId);
        JSONObject o = new JSONObject();
        if (f == null) {
            o.put("stu", -1);
            return o;
        }
        applyLeaveNotice(f);
        o.put("stu", f.getIntValue("f_state"));
        o.put("time", f.getDate("f_tongzhichelitime"));
        return o;
    }

    /** updatefenliutaskstu: photos under step 3/4/5/7, the task moves on (7 only after the notice). */
    synchronized JSONObject fenliuStep(JSONObject cond, List<Req.Part> files) {
        String eventId = cond.getString("eventId");
        JSONObject f = fenliu.get(eventId);
        JSONObject ev = events.get(eventId);
        if (f == null || ev == null) {
            return null;
        }
        int s = cond.getIntValue("rescueStateImage");
        int state = f.getIntValue("f_state");
        if (!CLOSED.equals(ev.getString("f_state")) && FENLIU_DATES.containsKey(s) && (s != 7 || state >= 6)) {
            storePhotos(eventId, s, cond, files);
            if (s > state) {
                f.put("f_state", s);
                if (f.get(FENLIU_DATES.get(s)) == null) {
                    f.put(FENLIU_DATES.get(s), new Date());
                }
                ev.put("f_state", String.valueOf(s));
            }
            applyLeaveNotice(f);
        }
        return fenliuDetail(eventId);
    }

    // ------------------------------------------------------------------ fees and pay rows

    /** Fee of a car class at a road centre for the given towing distance; 0 when none is set. */
    synchronized double fee(String roadCenterId, int carType, double mileage) {
        JSONObject f = feeRow(roadCenterId, carType);
        if (f == null) {
            return 0;
        }
        double price = f.getDoubleValue("base") + Math.max(0, mileage - f.getDoubleValue("includedKm")) * f.getDoubleValue("perKm");
        return Math.round(price * 100) / 100.0;
    }

    private JSONObject feeRow(String roadCenterId, int carType) {
        for (JSONObject f : fees) {
            if (f.getString("roadCenterId").equals(roadCenterId) && f.getIntValue("carType") == carType) {
                return f;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> fees() {
        return new ArrayList<>(fees);
    }

    synchronized JSONObject calculate(JSONObject b) {
        JSONObject ev = events.get(b.getString("eventId"));
        String rc = ev != null ? ev.getString("f_sectioncenterid") : null;
        if (rc == null) {
            JSONObject u = users.get(b.getString("userId"));
            JSONObject d = u != null ? depts.get(u.getString("deptid")) : null;
            rc = d != null ? d.getString("roadCenterId") : null;
        }
        int type = b.getIntValue("rescuedCarType");
        double mileage = b.getDoubleValue("mileage");
        JSONObject o = new JSONObject();
        if (feeRow(rc, type) == null) {
            o.put("code", 1);
            o.put("errmsg", "未配置该车型的收费标准");
            return o;
        }
        o.put("code", 0);
        o.put("mileage", mileage);
        o.put("price", fee(rc, type, mileage));
        return o;
    }

    public synchronized boolean payConfigured(String roadCenterId) {
        JSONObject rc = roadCenters.get(roadCenterId);
        return rc != null && rc.getBooleanValue("payConfigured");
    }

    /** queryCofByUnitId: the unit's pay settings, one row while fees are collected there, none otherwise. */
    public synchronized JSONArray payConfigs(String roadCenterId) {
        JSONArray list = new JSONArray();
        if (payConfigured(roadCenterId)) {
            JSONObject cof = new JSONObject();
            cof.put("unitId", roadCenterId);
            cof.put("fees", fees());
            list.add(cof);
        }
        return list;
    }

    /** The pay state of a rescued car (created unpaid on first use). */
    public synchronized JSONObject payRow(String eventcarid) {
        JSONObject row = payRows.get(eventcarid);
        JSONObject rc = rescuedCars.get(eventcarid);
        if (row == null && rc != null) {
            row = new JSONObject();
            row.put("eventcarid", eventcarid);
            row.put("payresult", -1);
            row.put("paytype", 0);
            row.put("isbill", 0);
            payRows.put(eventcarid, row);
        }
        if (row != null && rc != null) {
            if (!row.containsKey("id")) {
                row.put("id", "pay-" + eventcarid);
            }
            if (!row.containsKey("orimileage")) {
                row.put("orimileage", rc.getDoubleValue("f_mileage"));
                row.put("oripayment", rc.getDoubleValue("f_money"));
            }
        }
        return row;
    }

    public synchronized JSONObject payRowByWorknum(String worknum) {
        for (JSONObject row : payRows.values()) {
            if (worknum != null && worknum.equals(row.getString("worknum"))) {
                return row;
            }
        }
        return null;
    }

    /** A rescued car's fee row as the app's AppPayInfoPZBean reads it. */
    public synchronized JSONObject payInfo(String eventcarid) {
        JSONObject rc = rescuedCars.get(eventcarid);
        if (rc == null) {
            return null;
        }
        JSONObject row = payRow(eventcarid);
        JSONObject ev = events.get(rc.getString("f_eventid"));
        JSONObject r = rescues.get(rc.getString("f_eventid"));
        JSONObject o = new JSONObject();
        o.put("id", row.getString("id"));
        o.put("createtime", rc.getDate("f_createtime"));
        o.put("eventcarid", eventcarid);
        o.put("licenseplate", rc.getString("f_licenseplate"));
        o.put("owner", rc.getString("owner"));
        o.put("category", rc.getString("f_category"));
        o.put("licensetype", String.valueOf(rc.getIntValue("f_car_type")));
        o.put("contact", rc.getString("f_mobile"));
        o.put("payment", rc.getDoubleValue("f_money"));
        o.put("mileage", rc.getDoubleValue("f_mileage"));
        o.put("paytype", row.getIntValue("paytype"));
        o.put("payresult", row.getIntValue("payresult"));
        o.put("isbill", row.getIntValue("isbill"));
        o.put("billaddress", row.getString("billaddress"));
        o.put("worknum", row.getString("worknum"));
        o.put("dest", row.getString("dest"));
        o.put("orimileage", row.getDoubleValue("orimileage"));
        o.put("oripayment", row.getDoubleValue("oripayment"));
        if (ev != null) {
            o.put("eventid", ev.getString("f_eventid"));
            o.put("eventtype", Integer.parseInt(ev.getString("f_typeid")));
            o.put("eventname", ev.getString("f_eventname"));
            o.put("eventtime", ev.getDate("f_createtime") != null
                    ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ev.getDate("f_createtime")) : null);
            o.put("sectioncenterid", ev.getString("f_sectioncenterid"));
            JSONObject rcen = roadCenters.get(ev.getString("f_sectioncenterid"));
            o.put("sectioncentername", rcen != null ? rcen.getString("name") : null);
        }
        if (r != null) {
            JSONObject d = depts.get(r.getString("deptid"));
            if (d != null) {
                o.put("depid", d.getString("deptid"));
                o.put("depname", d.getString("deptname"));
                o.put("unitid", d.getString("unitid"));
                JSONObject unit = units.get(d.getString("unitid"));
                o.put("unitname", unit != null ? unit.getString("unitname") : null);
            }
            JSONObject c = payingCrew(r, null);
            if (c != null) {
                o.put("rescarid", c.getString("f_rescue_carid"));
                o.put("respalte", c.getString("f_rescue_plate"));
                o.put("rescarnumber", c.getString("f_rescue_carnumber"));
                o.put("rescartype", String.valueOf(c.getIntValue("f_rescue_cartype")));
                o.put("resuserid", c.getString("f_uid"));
                o.put("createjopnum", c.getString("f_rescue_userid"));
            }
        }
        return o;
    }

    /** The crew entry of the user, else the one flagged as the accepting user, else the first. */
    private static JSONObject payingCrew(JSONObject task, String userId) {
        JSONObject flagged = null;
        JSONObject first = null;
        for (JSONObject c : list(task.getJSONArray("crew"))) {
            if (userId != null && userId.equals(c.getString("f_rescue_userid"))) {
                return c;
            }
            if (flagged == null && "1".equals(c.getString("f_rescue_isloginuser"))) {
                flagged = c;
            }
            if (first == null) {
                first = c;
            }
        }
        return flagged != null ? flagged : first;
    }

    public synchronized JSONArray payList(String eventId) {
        JSONArray a = new JSONArray();
        List<JSONObject> l = rescuedCars(eventId);
        l.sort(Comparator.comparing((JSONObject rc) -> rc.getDate("f_createtime"), Comparator.nullsLast(Comparator.<Date>naturalOrder())));
        for (JSONObject rc : l) {
            if (rc.getIntValue("f_pay_stu") != 1) {
                a.add(payInfo(rc.getString("f_id")));
            }
        }
        return a;
    }

    /** Unpaid (or unconfirmed) fee records of finished rescues of a department (and road centre). */
    synchronized JSONArray toBePaid(String deptId, String roadCenterId) {
        JSONArray a = new JSONArray();
        for (JSONObject rc : rescuedCars.values()) {
            JSONObject r = rescues.get(rc.getString("f_eventid"));
            JSONObject ev = events.get(rc.getString("f_eventid"));
            JSONObject row = payRow(rc.getString("f_id"));
            if (r == null || ev == null || rc.getIntValue("f_pay_stu") == 1 || row.getIntValue("payresult") > 0) {
                continue;
            }
            boolean finished = r.getIntValue("rescueState") >= 9 || CLOSED.equals(ev.getString("f_state"));
            boolean mine = r.getString("deptid").equals(deptId)
                    && (roadCenterId == null || roadCenterId.isEmpty() || roadCenterId.equals(ev.getString("f_sectioncenterid")));
            if (finished && mine) {
                JSONObject o = new JSONObject();
                o.put("f_id", rc.getString("f_id"));
                o.put("f_eventid", rc.getString("f_eventid"));
                o.put("f_category", rc.getString("f_category"));
                o.put("f_licenseplate", rc.getString("f_licenseplate"));
                o.put("f_cleartype", Integer.parseInt(ev.getString("f_typeid")));
                o.put("f_car_type", rc.getIntValue("f_car_type"));
                o.put("f_money", rc.getDoubleValue("f_money"));
                o.put("f_mileage", rc.getDoubleValue("f_mileage"));
                o.put("f_mobile", rc.getString("f_mobile"));
                Date done = r.getDate("rescueDate_wancheng");
                o.put("f_da_jttime", done != null ? done : rc.getDate("f_createtime"));
                a.add(o);
            }
        }
        return a;
    }

    synchronized JSONObject toBePaidDetail(JSONObject b) {
        JSONObject rc = rescuedCars.get(b.getString("rescuedCarId"));
        JSONObject o = new JSONObject();
        if (rc == null) {
            return o;
        }
        String eventId = rc.getString("f_eventid");
        JSONObject ev = events.get(eventId);
        JSONObject r = rescues.get(eventId);
        JSONObject ui = b.getJSONObject("userInfoBean");
        String userId = ui != null ? ui.getString("userId") : null;
        if (r != null) {
            JSONObject paying = payingCrew(r, userId);
            JSONArray crew = new JSONArray();
            for (JSONObject c : list(r.getJSONArray("crew"))) {
                JSONObject m = new JSONObject(new LinkedHashMap<String, Object>(c));
                m.put("f_rescue_isloginuser", c == paying ? "1" : "0");
                crew.add(m);
            }
            o.put("carAndUserlist", crew);
        }
        if (ev != null) {
            o.put("eventInfoBean", eventOut(ev, r != null ? r.getString("deptid") : null));
        }
        o.put("appPayInfoPZBean", payInfo(rc.getString("f_id")));
        return o;
    }

    /** updateAppPayInfo: saves phone/mileage/amount, or deletes the record when f_pay_stu is 1. */
    synchronized boolean updatePayInfo(JSONObject b) {
        JSONObject rc = rescuedCars.get(b.getString("f_id"));
        if (rc == null) {
            return false;
        }
        if (b.getIntValue("f_pay_stu") == 1) {
            rc.put("f_pay_stu", 1);
            rc.put("f_pay_delid", b.getString("f_pay_delid"));
            rc.put("f_updatetime", new Date());
            return true;
        }
        if (b.containsKey("f_mileage")) {
            rc.put("f_mileage", b.getDoubleValue("f_mileage"));
        }
        if (b.containsKey("f_money")) {
            rc.put("f_money", b.getDoubleValue("f_money"));
        }
        if (b.containsKey("f_mobile")) {
            rc.put("f_mobile", b.getString("f_mobile"));
        }
        rc.put("f_updatetime", new Date());
        return true;
    }

    /** The payment centre's view of an event's fee rows, for its answers. */
    synchronized JSONArray payListOfRow(JSONObject row) {
        JSONObject rc = rescuedCars.get(row.getString("eventcarid"));
        return rc != null ? payList(rc.getString("f_eventid")) : new JSONArray();
    }

    synchronized List<String> roadCenterIds() {
        return Collections.unmodifiableList(new ArrayList<>(roadCenters.keySet()));
    }
}
