/*
 * Stand-in for the app's own backend (base.BuildConfig.BASE_API_URL) and for the two update URLs of
 * app/data/api/MobileApi. It is not that server: a small loopback HTTP server for tests and local runs.
 *
 * State the app posts (profiles, devices, binds, goals, mark-away days, linked providers, invitations,
 * push tokens, images, sign-in codes and tokens) is kept in memory. What devices or staff create
 * (records, sessions, week summaries, messages, provider directory, invitation codes, trackers seen
 * by hubs, the update) comes from a JSON data file read at start; see stubs/server/sample-data.json.
 * A week with no summary in the file is computed from the profile's records and goals, from its creation week on.
 * Linked providers may be seeded too: "links": { "<userId>": ["<providerid>", ...] }.
 *
 * Answers are plain (no envelope), with the JSON names of the app's data classes. A failed request
 * gets an error status and a text/plain message, which the app reads with errorBody().string().
 * A missing or unknown Authorization token gets 499; a {userId} other than the token's user gets 403.
 * Record query flags: onlyshowfullactivity drops records with partial > 0, onlyshowvalid drops
 * verdict "invalid", onlyshowdata2 drops records without info.
 *
 * Usage: java -cp <classes>:gson-2.8.9.jar com.dalbero.brush.stubserver.StubServer <dataFile> [port]
 */
package com.dalbero.brush.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StubServer {

    /** An error answer: status and text message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, decoded path segments, query, body, token. */
    static final class Req {
        String method;
        String[] seg;
        Map<String, String> query = new HashMap<String, String>();
        byte[] body;
        String token;
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer http;
    private final File baseDir;

    // From the data file (records are deletable).
    private final List<JsonObject> records;
    private final JsonArray sessions;
    private final JsonArray weeks;
    private final JsonArray messages;
    private final Map<String, JsonObject> providers = new LinkedHashMap<String, JsonObject>();
    private final JsonObject invitationCodes;
    private final JsonObject hubSensors;
    private final JsonObject update;

    // In memory (profiles, devices and tokens may be seeded by the data file).
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, JsonObject> profiles = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> goals = new HashMap<String, JsonObject>();
    private final Map<String, String> markAway = new HashMap<String, String>();
    private final Map<String, Set<String>> linked = new HashMap<String, Set<String>>();
    private final Map<String, JsonObject> providerUsers = new HashMap<String, JsonObject>();
    private final List<String> emailInvites = new ArrayList<String>();
    private final List<JsonObject> unlistedInvites = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> pushTokens = new HashMap<String, JsonObject>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private StubServer(int port, JsonObject data, File baseDir) throws IOException {
        this.baseDir = baseDir;
        records = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "records")) {
            records.add(e.getAsJsonObject());
        }
        sessions = arr(data, "sessions");
        weeks = arr(data, "weeks");
        messages = arr(data, "messages");
        for (JsonElement e : arr(data, "providers")) {
            providers.put(str(e.getAsJsonObject(), "providerid"), e.getAsJsonObject());
        }
        invitationCodes = obj(data, "invitationCodes");
        hubSensors = obj(data, "hubSensors");
        update = data.has("update") ? data.getAsJsonObject("update") : null;
        for (Map.Entry<String, JsonElement> e : obj(data, "tokens").entrySet()) {
            tokens.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : arr(data, "profiles")) {
            profiles.put(str(e.getAsJsonObject(), "profileid"), e.getAsJsonObject());
        }
        for (JsonElement e : arr(data, "devices")) {
            devices.put(str(e.getAsJsonObject(), "deviceid"), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : obj(data, "links").entrySet()) {
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                links(e.getKey()).add(p.getAsString());
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the given data file. */
    public static StubServer start(int port, File dataFile) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            return new StubServer(port, JsonParser.parseReader(in).getAsJsonObject(),
                    dataFile.getAbsoluteFile().getParentFile());
        } finally {
            in.close();
        }
    }

    /** Starts with data read from a Reader (e.g. new StringReader(json)); relative paths resolve from the working directory. */
    public static StubServer start(int port, Reader data) throws IOException {
        return new StubServer(port, JsonParser.parseReader(data).getAsJsonObject(), new File("."));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The pending sign-in code of a phone (the one printed), or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Makes a token for a user, as a confirmed sign-in would. */
    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** The push token a user's phone posted last (POST /mobile), or null. */
    public synchronized JsonObject pushTokenOf(String userId, String mobileId) {
        return pushTokens.get(userId + "/" + mobileId);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <dataFile> [port]");
            System.exit(2);
        }
        StubServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, new File(args[0]));
        System.out.println("stub server listening on 127.0.0.1:" + server.port());
        System.out.flush();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String[] raw = ex.getRequestURI().getRawPath().split("/");
            List<String> seg = new ArrayList<String>();
            for (String s : raw) {
                if (!s.isEmpty()) {
                    seg.add(dec(s));
                }
            }
            r.seg = seg.toArray(new String[0]);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String p : q.split("&")) {
                    int i = p.indexOf('=');
                    r.query.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
                }
            }
            r.body = readAll(ex.getRequestBody());
            r.token = ex.getRequestHeaders().getFirst("Authorization");
            Object answer;
            synchronized (this) {
                answer = route(r);
            }
            if (answer == null) {
                out = new byte[0];
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                out = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            type = "text/plain; charset=utf-8";
            out = f.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain; charset=utf-8";
            out = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Path parameters if the request has this method and pattern ("{}" matches one segment), else null. */
    private static String[] m(Req r, String method, String pattern) {
        String[] p = pattern.substring(1).split("/");
        if (!r.method.equals(method) || p.length != r.seg.length) {
            return null;
        }
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("{}")) {
                got.add(r.seg[i]);
            } else if (!p[i].equals(r.seg[i])) {
                return null;
            }
        }
        return got.toArray(new String[0]);
    }

    // ---- routes ----

    private Object route(Req r) throws IOException {
        String[] a;
        // Open endpoints: sign-in, images, update.
        if ((a = m(r, "POST", "/auth/{}")) != null) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes.put(a[0], code);
            System.out.println("code for " + a[0] + ": " + code);
            System.out.flush();
            return null;
        }
        if ((a = m(r, "POST", "/auth/confirm/{}/{}")) != null) {
            if (!a[1].equals(codes.get(a[0]))) {
                throw new Fail(401, "wrong code for " + a[0]);
            }
            codes.remove(a[0]);
            return issueToken(a[0]);
        }
        if ((a = m(r, "GET", "/image/{}")) != null) {
            return found(images.get(a[0]), "image", a[0]);
        }
        if ((a = m(r, "GET", "/output-metadata.json")) != null) {
            JsonObject element = new JsonObject();
            element.add("versionCode", found(update, "update", "metadata").get("versionCode"));
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject meta = new JsonObject();
            meta.add("elements", elements);
            return meta;
        }
        if (r.method.equals("GET") && r.seg.length == 1 && r.seg[0].endsWith(".apk")) {
            File f = new File(str(found(update, "update", "file"), "file"));
            f = f.isAbsolute() ? f : new File(baseDir, f.getPath());
            if (!f.isFile()) {
                throw new Fail(404, "no update file");
            }
            return Files.readAllBytes(f.toPath());
        }

        String uid = r.token == null ? null : tokens.get(r.token);
        if (uid == null) {
            throw new Fail(499, "sign-in expired");
        }

        // Profiles.
        if ((a = m(r, "GET", "/profile/user/{}")) != null) {
            own(uid, a[0]);
            JsonArray list = new JsonArray();
            for (JsonObject p : profiles.values()) {
                if (a[0].equals(str(p, "userid"))) {
                    list.add(p);
                }
            }
            return list;
        }
        if ((a = m(r, "POST", "/profile/goal")) != null) {
            JsonObject goal = body(r);
            String pid = str(goal, "profileid");
            profile(pid);
            if (!goal.has("epochweekindex")) {
                throw new Fail(400, "goal without epochweekindex");
            }
            goals.put(pid + "/" + goal.get("epochweekindex").getAsInt(), goal);
            return goal;
        }
        if ((a = m(r, "POST", "/profile/vacation")) != null) {
            Map<String, String> days = new HashMap<String, String>();
            for (String entry : new String(r.body, StandardCharsets.UTF_8).trim().split(";")) {
                if (entry.isEmpty()) {
                    continue;
                }
                String[] f = entry.split("=", -1);
                if (f.length != 3 || !f[1].matches("\\d{6}") || !f[2].matches("[01]{28,31}")) {
                    throw new Fail(400, "bad mark-away entry: " + entry);
                }
                profile(f[0]);
                days.put(f[0] + "=" + f[1], f[2]);
            }
            markAway.putAll(days);
            return null;
        }
        if ((a = m(r, "POST", "/profile/image")) != null) {
            String hex = str(body(r), "binaystring");
            if (hex == null || hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
                throw new Fail(400, "binaystring is not hex");
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            String id = UUID.randomUUID().toString();
            images.put(id, bytes);
            return baseUrl() + "/image/" + id;
        }
        if ((a = m(r, "POST", "/profile")) != null) {
            JsonObject p = body(r);
            own(uid, str(p, "userid"));
            String id = UUID.randomUUID().toString();
            p.addProperty("profileid", id);
            p.addProperty("createdtime", now());
            p.addProperty("lastupdatedtime", now());
            profiles.put(id, p);
            return p;
        }
        if ((a = m(r, "POST", "/profile/{}")) != null) {
            JsonObject p = profile(a[0]);
            own(uid, str(p, "userid"));
            for (Map.Entry<String, JsonElement> e : body(r).entrySet()) {
                if (!e.getValue().isJsonNull() && !e.getKey().equals("profileid")) {
                    p.add(e.getKey(), e.getValue());
                }
            }
            p.addProperty("lastupdatedtime", now());
            return p;
        }
        if ((a = m(r, "DELETE", "/profile/{}")) != null) {
            own(uid, str(profile(a[0]), "userid"));
            profiles.remove(a[0]);
            for (JsonObject d : devices.values()) {
                if (a[0].equals(str(d, "profileid"))) {
                    d.remove("profileid");
                }
            }
            return null;
        }
        if ((a = m(r, "GET", "/profile/{}/week/{}/timezone/{}")) != null) {
            int week = Integer.parseInt(a[1]);
            ZoneId zone = zone(a[2]);
            JsonArray list = new JsonArray();
            for (String pid : a[0].split(",")) {
                boolean known = profiles.containsKey(pid);
                boolean row = false;
                for (JsonElement e : weeks) {
                    JsonObject w = e.getAsJsonObject();
                    if (pid.equals(str(w, "profileid"))) {
                        known = true;
                        if (w.has("week") && w.get("week").getAsInt() == week) {
                            row = true;
                            w = w.deepCopy();
                            JsonObject goal = goals.get(pid + "/" + week);
                            if (goal != null) {
                                w.add("goal", goal);
                            }
                            list.add(w);
                        }
                    }
                }
                if (!known) {
                    throw new Fail(404, "no profile " + pid);
                }
                if (!row && week >= createdWeek(pid, zone)) {
                    list.add(weekSummary(pid, week, zone));
                }
            }
            return list;
        }
        if ((a = m(r, "GET", "/profile/{}/vacation/yearmonth/{}")) != null) {
            profile(a[0]);
            String days = markAway.get(a[0] + "=" + a[1]);
            return days == null ? "" : a[0] + "=" + a[1] + "=" + days + ";";
        }

        // Binds and devices.
        if ((a = m(r, "POST", "/bind")) != null) {
            JsonObject b = body(r);
            own(uid, str(b, "userid"));
            JsonObject d = device(str(b, "deviceid"), uid);
            profile(str(b, "profileid"));
            d.addProperty("profileid", str(b, "profileid"));
            d.addProperty("lastupdatedtime", now());
            return d;
        }
        if ((a = m(r, "DELETE", "/bind/{}/{}")) != null) {
            own(uid, a[1]);
            JsonObject d = device(a[0], a[1]);
            if (d.remove("profileid") == null) {
                throw new Fail(404, "device " + a[0] + " is not bound");
            }
            return null;
        }
        if ((a = m(r, "POST", "/device")) != null) {
            JsonObject req = body(r);
            own(uid, str(req, "userid"));
            String id = str(req, "deviceid");
            String type = str(req, "devicetype");
            if (id == null || id.isEmpty() || !("HUB".equals(type) || "SENSOR".equals(type))) {
                throw new Fail(400, "device needs deviceid and devicetype HUB or SENSOR");
            }
            JsonObject d = devices.get(id);
            if (d == null || !uid.equals(str(d, "userid"))) {
                d = new JsonObject();
                d.addProperty("createdtime", now());
                devices.put(id, d);
            }
            for (Map.Entry<String, JsonElement> e : req.entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    // devicecolorinhex is a number in the request and text in the device list.
                    d.add(e.getKey(), e.getKey().equals("devicecolorinhex")
                            ? new JsonPrimitive(e.getValue().getAsString()) : e.getValue());
                }
            }
            d.addProperty("lastupdatedtime", now());
            return d;
        }
        if ((a = m(r, "GET", "/device/user/{}")) != null) {
            own(uid, a[0]);
            JsonArray list = new JsonArray();
            for (JsonObject d : devices.values()) {
                if (a[0].equals(str(d, "userid"))) {
                    d = d.deepCopy();
                    if (hubSensors.has(str(d, "deviceid"))) {
                        d.add("seensensors", hubSensors.get(str(d, "deviceid")));
                    }
                    list.add(d);
                }
            }
            return list;
        }
        if ((a = m(r, "DELETE", "/device/{}/user/{}")) != null) {
            own(uid, a[1]);
            device(a[0], a[1]);
            devices.remove(a[0]);
            return null;
        }
        if ((a = m(r, "GET", "/session/user/{}")) != null) {
            own(uid, a[0]);
            return filter(sessions, "userid", a[0], null, null);
        }

        // Records and messages.
        if ((a = m(r, "GET", "/records/profile/{}")) != null) {
            profile(a[0]);
            Instant start = time(r.query.get("start"));
            Instant end = time(r.query.get("end"));
            JsonArray list = new JsonArray();
            for (JsonObject rec : records) {
                if (!a[0].equals(str(rec, "profileid")) || !within(rec, start, end)
                        || flag(r, "onlyshowfullactivity") && rec.has("partial") && rec.get("partial").getAsInt() > 0
                        || flag(r, "onlyshowvalid") && "invalid".equalsIgnoreCase(str(rec, "verdict"))
                        || flag(r, "onlyshowdata2") && (str(rec, "info") == null || str(rec, "info").isEmpty())) {
                    continue;
                }
                list.add(rec);
            }
            return list;
        }
        if ((a = m(r, "DELETE", "/records/user/{}/device/{}/timestamp/{}")) != null) {
            own(uid, a[0]);
            for (Iterator<JsonObject> it = records.iterator(); it.hasNext(); ) {
                JsonObject rec = it.next();
                if (a[0].equals(str(rec, "userid")) && a[1].equals(str(rec, "deviceid"))
                        && a[2].equals(str(rec, "createdtime"))) {
                    it.remove();
                    return null;
                }
            }
            throw new Fail(404, "no record of device " + a[1] + " at " + a[2]);
        }
        if ((a = m(r, "GET", "/message/customer/{}/start/{}/end/{}")) != null) {
            own(uid, a[0]);
            return filter(messages, "customerid", a[0], time(a[1]), time(a[2]));
        }

        // Providers.
        if ((a = m(r, "GET", "/provider")) != null) {
            JsonArray list = new JsonArray();
            for (JsonObject p : providers.values()) {
                list.add(p);
            }
            return list;
        }
        if ((a = m(r, "GET", "/provideruser/{}")) != null) {
            own(uid, a[0]);
            JsonArray list = new JsonArray();
            for (String pid : links(a[0])) {
                list.add(providers.get(pid));
            }
            return list;
        }
        if ((a = m(r, "POST", "/provideruser/invite/{}/{}")) != null) {
            own(uid, a[0]);
            if (!a[1].matches("[^@\\s]+@[^@\\s]+")) {
                throw new Fail(400, "not an e-mail address: " + a[1]);
            }
            emailInvites.add(a[0] + " -> " + a[1]);
            return null;
        }
        if ((a = m(r, "POST", "/provideruser/{}/{}")) != null) {
            own(uid, a[0]);
            found(providers.get(a[1]), "provider", a[1]);
            links(a[0]).add(a[1]);
            providerUsers.put(a[0] + "/" + a[1], body(r));
            return null;
        }
        if ((a = m(r, "DELETE", "/provideruser/{}/{}")) != null) {
            own(uid, a[0]);
            if (!links(a[0]).remove(a[1])) {
                throw new Fail(404, "provider " + a[1] + " is not linked");
            }
            providerUsers.remove(a[0] + "/" + a[1]);
            return null;
        }
        if ((a = m(r, "POST", "/invitation/acceptcode/{}")) != null) {
            JsonElement pid = invitationCodes.get(a[0]);
            if (pid == null) {
                throw new Fail(404, "no invitation code " + a[0]);
            }
            links(uid).add(pid.getAsString());
            return found(providers.get(pid.getAsString()), "provider", pid.getAsString());
        }
        if ((a = m(r, "POST", "/invitation/unlisted")) != null) {
            JsonObject inv = body(r);
            own(uid, str(inv, "userid"));
            if (str(inv, "dentistname") == null && str(inv, "dentistemail") == null
                    && str(inv, "dentistphone") == null) {
                throw new Fail(400, "invitation names no dentist");
            }
            unlistedInvites.add(inv);
            return inv;
        }

        // Push tokens.
        if ((a = m(r, "POST", "/mobile")) != null) {
            JsonObject req = body(r);
            own(uid, str(req, "userid"));
            if (str(req, "mobileid") == null || str(req, "mobileid").isEmpty()) {
                throw new Fail(400, "no mobileid");
            }
            pushTokens.put(uid + "/" + str(req, "mobileid"), req);
            return null;
        }
        if ((a = m(r, "DELETE", "/mobile/user/{}/mobileid/{}")) != null) {
            own(uid, a[0]);
            found(pushTokens.remove(a[0] + "/" + a[1]), "mobile", a[1]);
            return null;
        }
        throw new Fail(404, "no endpoint " + r.method + " /" + String.join("/", r.seg));
    }

    // ---- weeks ----

    /**
     * Weeks as the app's DateUtils counts them: week 0 starts on Sunday 1969-12-28 (four days before the epoch),
     * at midnight in the zone of the request.
     */
    private static ZonedDateTime weekStart(int week, ZoneId zone) {
        return LocalDate.ofEpochDay(week * 7L - 4).atStartOfDay(zone);
    }

    private static int weekOf(Instant t, ZoneId zone) {
        return (int) Math.floorDiv(t.atZone(zone).toLocalDate().toEpochDay() + 4, 7);
    }

    /** The week in which the profile was created; a profile without a creation time is older than every week. */
    private int createdWeek(String pid, ZoneId zone) {
        JsonObject p = profiles.get(pid);
        String created = p == null ? null : str(p, "createdtime");
        return created == null ? Integer.MIN_VALUE : weekOf(time(created), zone);
    }

    /** The summary of a week that the data file has no row for: its records, its goal and whether it was met. */
    private JsonObject weekSummary(String pid, int week, ZoneId zone) {
        ZonedDateTime start = weekStart(week, zone);
        Instant from = start.toInstant();
        Instant to = start.plusWeeks(1).toInstant();
        JsonArray activities = new JsonArray();
        long seconds = 0;
        for (JsonObject rec : records) {
            Instant t = time(str(rec, "createdtime"));
            if (pid.equals(str(rec, "profileid")) && !t.isBefore(from) && t.isBefore(to)) {
                activities.add(rec);
                // brushinglength is in tenths of a second, as the app reads it
                String info = str(rec, "info");
                JsonElement length = info == null || info.isEmpty() ? null
                        : JsonParser.parseString(info).getAsJsonObject().get("brushinglength");
                seconds += length == null ? 0 : length.getAsInt() / 10;
            }
        }
        JsonObject goal = goal(pid, week);
        int count = activities.size();
        long average = count == 0 ? 0 : seconds / count;
        JsonObject w = new JsonObject();
        w.addProperty("profileid", pid);
        w.addProperty("week", week);
        w.addProperty("weekstarttimeutc", UTC.format(from));
        w.addProperty("weekendtimeutc", UTC.format(to));
        w.add("goal", goal);
        w.addProperty("meetgoal", count >= goal.get("count").getAsInt() && average >= goal.get("avgduration").getAsInt());
        w.add("activities", activities);
        return w;
    }

    /** The goal posted for the week, else the last one posted for an earlier week, else the app's default goal. */
    private JsonObject goal(String pid, int week) {
        JsonObject goal = goals.get(pid + "/" + week);
        if (goal != null) {
            return goal;
        }
        int latest = Integer.MIN_VALUE;
        for (JsonObject g : goals.values()) {
            int w = g.get("epochweekindex").getAsInt();
            if (pid.equals(str(g, "profileid")) && w < week && w > latest) {
                latest = w;
                goal = g;
            }
        }
        if (goal == null) {
            goal = new JsonObject();
            goal.addProperty("epochweekindex", week);
            goal.addProperty("count", 14);
            goal.addProperty("avgduration", 120);
            goal.addProperty("allowrance", 0);
            goal.addProperty("customgoal", "");
            goal.addProperty("profileid", pid);
        }
        return goal;
    }

    private static ZoneId zone(String id) {
        try {
            return ZoneId.of(id);
        } catch (RuntimeException e) {
            throw new Fail(400, "bad timezone: " + id);
        }
    }

    // ---- helpers ----

    private JsonObject profile(String id) {
        return found(id == null ? null : profiles.get(id), "profile", id);
    }

    /** The device with this id owned by this user, else 404. */
    private JsonObject device(String id, String userId) {
        JsonObject d = id == null ? null : devices.get(id);
        return found(d != null && userId.equals(str(d, "userid")) ? d : null, "device", id);
    }

    private Set<String> links(String userId) {
        Set<String> s = linked.get(userId);
        if (s == null) {
            s = new LinkedHashSet<String>();
            linked.put(userId, s);
        }
        return s;
    }

    private static <T> T found(T value, String what, String id) {
        if (value == null) {
            throw new Fail(404, "no " + what + " " + id);
        }
        return value;
    }

    private static void own(String uid, String userId) {
        if (userId == null) {
            throw new Fail(400, "no userid");
        }
        if (!uid.equals(userId)) {
            throw new Fail(403, "token is not for user " + userId);
        }
    }

    /** Items of src whose key equals value, and, when start is given, whose createdtime is in [start, end]. */
    private static JsonArray filter(JsonArray src, String key, String value, Instant start, Instant end) {
        JsonArray list = new JsonArray();
        for (JsonElement e : src) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key)) && (start == null || within(o, start, end))) {
                list.add(o);
            }
        }
        return list;
    }

    private static boolean within(JsonObject o, Instant start, Instant end) {
        Instant t = time(str(o, "createdtime"));
        return !t.isBefore(start) && !t.isAfter(end);
    }

    private static boolean flag(Req r, String name) {
        return "true".equals(r.query.get(name));
    }

    private static Instant time(String s) {
        if (s == null) {
            throw new Fail(400, "missing time");
        }
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException e) {
            throw new Fail(400, "bad time: " + s);
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static JsonObject body(Req r) {
        JsonElement e = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new Fail(400, "body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
