// Stand-in for the app's server: a small HTTP server on 127.0.0.1 doing the server's work for every endpoint the app calls.
package com.peltatra.pro.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server on 127.0.0.1. Paths match case-insensitively; JSON dates use yyyy-MM-dd'T'HH:mm:ss
 * (the app's Gson format). Users and what they post live in memory; master data comes from
 * stubs/server/data, uploads go to target/server-files. All state is static (one server at a time)
 * so tests can seed and read it through the static helpers.
 */
public final class StubServer {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Path ROOT = Paths.get(System.getProperty("user.dir"));
    public static final Path DATA_DIR = ROOT.resolve("stubs/server/data");
    public static final Path FILES_DIR = ROOT.resolve("target/server-files");
    static final int FOOD_PAGE = 5;
    static final String NO_ACCOUNT = "No account is registered with this email.";

    /** Per-user sync tables (the path segment of /Api/<family>/Post|Get): server id key, then the keys that identify a row without one. */
    static final Map<String, String[]> FAMILIES = Map.of(
            "stepsummary", new String[]{"ID", "Timestamp", "Hour", "Source", "Granularity"},
            "nutrition", new String[]{"ID", "Timestamp"},
            "activity", new String[]{"ID", "Timestamp"},
            "water", new String[]{"ID", "Timestamp"},
            "sleep", new String[]{"ID", "FromTime", "Source"},
            "questionnaire", new String[]{"QANID", "QID", "OPTID"});
    static final String[] SLOTS = {"beforeBreakfast", "afterBreakfast", "beforeLunch", "afterLunch", "beforeDinner", "afterDinner"};
    static final String[] DEFAULT_TIMES = {"07:30", "08:30", "12:30", "13:30", "19:30", "20:30"};

    private static final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private static final Map<Long, String> passwords = new HashMap<>();
    private static final Map<String, String> otps = new HashMap<>();
    private static final Map<Long, Map<String, List<JsonObject>>> store = new HashMap<>();
    private static final Map<Long, Map<String, String>> mealTimes = new HashMap<>();
    private static final List<JsonObject> posts = new ArrayList<>();
    private static final List<JsonObject> places = new ArrayList<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static JsonArray foods, cardio, strength, addresses;
    private static JsonObject masters;
    private static long nextCrn = 1001, nextId = 1;
    private static final SecureRandom random = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Clears all state and uploaded files, loads the data files and starts on 127.0.0.1 (port 0 = any free port). */
    public static StubServer start(int port) throws IOException {
        reset();
        return new StubServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- helpers for the start and the tests ----

    public static synchronized void reset() throws IOException {
        users.clear(); passwords.clear(); otps.clear(); store.clear(); mealTimes.clear();
        posts.clear(); places.clear(); failures.clear(); requests.clear();
        nextCrn = 1001; nextId = 1;
        if (Files.isDirectory(FILES_DIR)) {
            try (java.util.stream.Stream<Path> files = Files.walk(FILES_DIR)) {
                for (Path f : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
            }
        }
        foods = read("foods.json").getAsJsonArray();
        cardio = read("cardio.json").getAsJsonArray();
        strength = read("strength.json").getAsJsonArray();
        addresses = read("addresses.json").getAsJsonArray();
        masters = read("prescription-masters.json").getAsJsonObject();
        for (JsonElement e : read("places.json").getAsJsonArray()) places.add(e.getAsJsonObject());
        for (JsonElement e : read("posts.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            addPost(str(p, "title"), str(p, "author"), str(p, "description"), str(p, "image"), str(p, "date"));
        }
    }

    /** Registers an account as sign-up would (with a plausible medical profile) and returns its CRN id. */
    public static synchronized long addUser(String name, String email, String mobile, String password) {
        JsonObject u = GSON.fromJson("{\"Gender\":1,\"DateOfBirth\":\"1990-01-01T00:00:00\",\"BloodGroup\":\"O+\","
                + "\"HeightInCms\":170,\"HeightUnit\":0,\"WeightInKg\":70,\"WeightUnit\":0,\"WaistInCms\":80,\"WaistInInch\":32,"
                + "\"WaistUnit\":0,\"LevelOfActivity\":1}", JsonObject.class);
        u.addProperty("Name", name);
        u.addProperty("Email", email);
        u.addProperty("Mobile", mobile);
        return createUser(u, password);
    }

    /** The stored profile (live object) or null. */
    public static synchronized JsonObject user(long crnId) {
        return users.get(crnId);
    }

    public static synchronized String password(long crnId) {
        return passwords.get(crnId);
    }

    /** The one-time code last issued for a mobile number, or null. */
    public static synchronized String otp(String mobile) {
        return otps.get(mobile);
    }

    /**
     * A user's stored rows (live list) of a family: stepsummary, nutrition, activity, water, sleep,
     * questionnaire, ehr, ehrfiles, prescription.
     */
    public static synchronized List<JsonObject> rows(long crnId, String family) {
        return store.computeIfAbsent(crnId, k -> new HashMap<>()).computeIfAbsent(family.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
    }

    /** Adds a blog post to the feed; a null image gets a placeholder picture, a null date is now. */
    public static synchronized JsonObject addPost(String title, String author, String description, String image, String date) throws IOException {
        JsonObject p = new JsonObject();
        int n = posts.size() + 1;
        p.addProperty("id", n);
        p.addProperty("title", title);
        p.addProperty("author", author);
        p.addProperty("description", description == null ? "" : description);
        p.addProperty("date", date != null ? date : LocalDateTime.now().format(DATE));
        p.addProperty("image", image != null ? image : placeholder("post-" + n + ".png", n));
        posts.add(p);
        return p;
    }

    /** Makes every request to a path (any case, no query) answer with the status; 0 clears it. */
    public static synchronized void fail(String path, int status) {
        if (status == 0) failures.remove(path.toLowerCase(Locale.ROOT));
        else failures.put(path.toLowerCase(Locale.ROOT), status);
    }

    /** Every request received so far, as "METHOD /path?query". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- HTTP ----

    record Reply(int code, String type, byte[] body) {
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            synchronized (StubServer.class) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                Integer failure = failures.get(path.toLowerCase(Locale.ROOT));
                reply = failure != null ? text(failure, "text/plain", "Failure set by the test")
                        : route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"), "http://" + (ex.getRequestHeaders().containsKey("Host")
                        ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + ex.getLocalAddress().getPort()));
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            reply = error(500, String.valueOf(e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
        ex.close();
    }

    private static Reply route(String method, String path, Map<String, String> q, byte[] body, String contentType, String base) throws IOException {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.startsWith("/uploads/")) return file(path);
        String[] seg = p.split("/");
        if (seg.length == 4 && seg[1].equals("api") && FAMILIES.containsKey(seg[2])) {
            return seg[3].equals("post") ? sync(seg[2], array(body)) : json(200, stored(num(q, "crnId"), seg[2]));
        }
        return switch (p) {
            case "/api/appuser/register" -> register(object(body));
            case "/api/appuser/login" -> login(query(new String(body, StandardCharsets.UTF_8)));
            case "/api/appuser/getotp" -> otp(q);
            case "/api/appuser/get" -> findUser(q);
            case "/api/appuser/put", "/api/profile/personal", "/api/profile/medical" -> updateProfile(object(body));
            case "/api/appuser/forgotpassword" -> forgotPassword(q);
            case "/api/appuser/syncdetails" -> json(200, GSON.toJsonTree(Map.of("TotalRecords", foods.size(),
                    "TotalPages", (foods.size() + FOOD_PAGE - 1) / FOOD_PAGE)));
            case "/api/profile/picture" -> picture(q);
            case "/api/file/upload" -> upload(q, body, contentType);
            case "/api/food/get" -> foodPage(q);
            case "/api/food/search" -> foodSearch(q);
            case "/api/exercise/get" -> exercises(q);
            case "/api/location/get" -> json(200, addresses);
            case "/api/ehr/post", "/api/ehr/put", "/api/ehr/delete" -> ehr(p.substring(9), object(body));
            case "/api/ehr/postfiles", "/api/ehr/deletefiles" -> ehrFiles(p.endsWith("postfiles"), array(body));
            case "/api/prescription/getmasters" -> json(200, masters);
            case "/api/prescription/post" -> prescription(object(body));
            case "/api/prescription/getreminders" -> reminders(q);
            case "/maps/api/place/nearbysearch/json" -> nearby(q);
            case "/maps/api/place/details/json" -> placeDetails(q);
            case "/feed" -> feed(base);
            default -> error(404, "No such endpoint: " + method + " " + path);
        };
    }

    // ---- accounts ----

    private static long createUser(JsonObject u, String password) {
        long crn = nextCrn++;
        remove(u, "Password");
        remove(u, "CnfPassword");
        remove(u, "Otp");
        set(u, "CrnID", new JsonPrimitive(crn));
        users.put(crn, u);
        passwords.put(crn, password);
        return crn;
    }

    private static Reply register(JsonObject p) {
        String email = str(p, "Email"), mobile = str(p, "Mobile"), password = str(p, "Password"), sent = str(p, "Otp");
        if (blank(email) || blank(mobile) || blank(password)) return error(400, "Email, mobile and password are required.");
        if (byKey("Email", email) != null) return error(409, "Email already exists.");
        if (byKey("Mobile", mobile) != null) return error(409, "Mobile already exists.");
        String otp = otps.get(mobile);
        if (otp == null || (sent != null && !sent.equals(otp))) return error(400, "The mobile number has not been verified with a one-time code.");
        otps.remove(mobile);
        long crn = createUser(p.deepCopy(), password);
        JsonObject reply = users.get(crn).deepCopy();
        long level = num(reply, "LevelOfActivity");
        if (level >= 0 && level <= 3 && get(reply, "LevelOfActivity") != null) {
            // The activity level is kept as the answer (option 321-324) of questionnaire question 105.
            JsonObject answer = new JsonObject();
            answer.addProperty("QID", 105);
            answer.addProperty("OPTID", String.valueOf(321 + level));
            answer.addProperty("CrnID", String.valueOf(crn));
            answer.addProperty("QANID", nextId++);
            answer.addProperty("SECID", 3);
            answer.addProperty("ModifiedOn", LocalDateTime.now().format(DATE));
            answer.addProperty("IsDeleted", false);
            rows(crn, "questionnaire").add(answer);
            set(reply, "LevelOfActivity", new JsonPrimitive(321 + level));
        }
        return json(201, reply);
    }

    private static Reply login(Map<String, String> form) {
        JsonObject u = byKey("Email", form.get("email"));
        if (u == null) return error(404, NO_ACCOUNT);
        if (!passwords.get(num(u, "CrnID")).equals(form.get("password"))) return error(401, "Invalid email or password.");
        return json(200, u);
    }

    private static Reply otp(Map<String, String> q) {
        String mobile = q.get("mobile");
        JsonObject reply = new JsonObject();
        if (blank(mobile) || byKey("Mobile", mobile) != null) {
            reply.addProperty("Status", "0");
            reply.addProperty("Message", blank(mobile) ? "Mobile number is required." : "Mobile already exists.");
        } else {
            String otp = String.format("%06d", random.nextInt(1_000_000));
            otps.put(mobile, otp);
            reply.addProperty("Status", "1");
            reply.addProperty("Otp", otp);
        }
        return json(200, reply);
    }

    /** By crnId (404 when unknown), or by email or mobile: the profile, or an empty one when free. */
    private static Reply findUser(Map<String, String> q) {
        if (q.containsKey("crnid")) {
            JsonObject u = users.get(num(q, "crnId"));
            return u == null ? error(404, "No such user.") : json(200, u);
        }
        JsonObject u = q.containsKey("email") ? byKey("Email", q.get("email")) : byKey("Mobile", q.get("mobile"));
        return json(200, u == null ? new JsonObject() : u);
    }

    private static Reply updateProfile(JsonObject p) {
        JsonObject u = users.get(num(p, "CrnID"));
        if (u == null) return error(404, "No such user.");
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey();
            if (!k.equalsIgnoreCase("Password") && !k.equalsIgnoreCase("CnfPassword") && !k.equals("id")) set(u, k, e.getValue());
        }
        return json(200, p);
    }

    private static Reply forgotPassword(Map<String, String> q) {
        JsonObject u = byKey("Email", q.get("email"));
        if (u != null) return json(200, u);
        JsonObject reply = new JsonObject();
        reply.addProperty("Error", NO_ACCOUNT);
        return json(200, reply);
    }

    private static Reply picture(Map<String, String> q) {
        JsonObject u = users.get(num(q, "crnId"));
        if (u == null) return error(404, "No such user.");
        if (blank(q.get("filepath"))) return error(400, "filePath is required.");
        set(u, "File", new JsonPrimitive(q.get("filepath")));
        return json(200, u);
    }

    private static JsonObject byKey(String key, String value) {
        if (blank(value)) return null;
        for (JsonObject u : users.values()) if (value.trim().equalsIgnoreCase(str(u, key))) return u;
        return null;
    }

    // ---- per-user storage ----

    /** Stores posted rows (replacing the row with the same server id or identifying keys; IsDeleted removes it) and echoes them with server ids. */
    private static Reply sync(String family, JsonArray in) {
        String[] keys = FAMILIES.get(family);
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject row = e.getAsJsonObject();
            List<JsonObject> list = rows(num(row, "CrnID"), family);
            JsonObject old = null;
            for (JsonObject o : list) if (same(o, row, keys)) old = o;
            JsonElement id = old != null ? get(old, keys[0]) : get(row, keys[0]);
            if (!hasId(id)) id = family.equals("sleep") ? new JsonPrimitive(String.valueOf(nextId++)) : new JsonPrimitive(nextId++);
            set(row, keys[0], id);
            list.remove(old);
            if (!bool(row, "IsDeleted")) list.add(kept(row));
            out.add(row);
        }
        return json(family.equals("questionnaire") ? 200 : 201, out);
    }

    private static boolean same(JsonObject a, JsonObject b, String[] keys) {
        if (hasId(get(b, keys[0]))) return String.valueOf(get(b, keys[0]).getAsString()).equals(str(a, keys[0]));
        for (int i = 1; i < keys.length; i++) if (!String.valueOf(str(a, keys[i])).equals(String.valueOf(str(b, keys[i])))) return false;
        return true;
    }

    private static JsonArray stored(long crn, String family) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows(crn, family)) {
            JsonObject row = o.deepCopy();
            if (family.equals("nutrition") && get(row, "Food") == null) {
                for (JsonElement f : foods) if (num(f.getAsJsonObject(), "FoodID") == num(row, "FoodID")) row.add("Food", f);
            }
            out.add(row);
        }
        return out;
    }

    /** The stored copy drops the device's own numeric row id. */
    private static JsonObject kept(JsonObject row) {
        JsonObject copy = row.deepCopy();
        if (copy.has("id") && copy.get("id").isJsonPrimitive() && copy.get("id").getAsJsonPrimitive().isNumber()) copy.remove("id");
        return copy;
    }

    private static Reply ehr(String action, JsonObject e) {
        long crn = num(e, "CrnID");
        List<JsonObject> list = rows(crn, "ehr");
        JsonObject old = null;
        for (JsonObject o : list) if (num(o, "EhrId") == num(e, "EhrId")) old = o;
        if (action.equals("post")) {
            set(e, "EhrId", new JsonPrimitive(nextId++));
            list.add(kept(e));
            return json(200, e);
        }
        if (old == null) return error(404, "No such record.");
        list.remove(old);
        if (action.equals("put")) list.add(kept(e));
        else rows(crn, "ehrfiles").removeIf(f -> num(f, "EhrId") == num(e, "EhrId"));
        return json(200, e);
    }

    private static Reply ehrFiles(boolean post, JsonArray in) {
        for (JsonElement el : in) {
            JsonObject f = el.getAsJsonObject();
            Long owner = null;
            for (Map.Entry<Long, Map<String, List<JsonObject>>> u : store.entrySet())
                for (JsonObject e : u.getValue().getOrDefault("ehr", List.of())) if (num(e, "EhrId") == num(f, "EhrId")) owner = u.getKey();
            if (owner == null) return error(404, "No such record: " + num(f, "EhrId"));
            List<JsonObject> files = rows(owner, "ehrfiles");
            if (post) {
                String path = str(f, "FilePath");
                if (blank(str(f, "FileName")) && path != null) set(f, "FileName", new JsonPrimitive(path.substring(path.lastIndexOf('/') + 1)));
                set(f, "ID", new JsonPrimitive(nextId++));
                files.add(kept(f));
            } else {
                files.removeIf(o -> num(f, "ID") > 0 ? num(o, "ID") == num(f, "ID")
                        : num(o, "EhrId") == num(f, "EhrId") && String.valueOf(str(o, "FileName")).equals(str(f, "FileName")));
            }
        }
        return json(200, in);
    }

    // ---- prescriptions and reminders ----

    private static Reply prescription(JsonObject p) {
        long crn = num(p, "CrnID");
        List<JsonObject> list = rows(crn, "prescription");
        JsonObject old = null;
        for (JsonObject o : list) if (num(p, "ID") > 0 && num(o, "ID") == num(p, "ID")) old = o;
        list.remove(old);
        if (bool(p, "IsDeleted") || bool(p, "Deleted")) return json(200, p);
        set(p, "ID", new JsonPrimitive(old != null ? num(old, "ID") : nextId++));
        JsonElement routine = get(p, "Routine");
        p.add("Reminders", schedule(p, routine != null && routine.isJsonObject() ? lower(routine.getAsJsonObject()) : Map.of(),
                mealTimes.getOrDefault(crn, Map.of())));
        list.add(kept(p));
        return json(200, p);
    }

    /** Recomputes every stored prescription's reminders for the meal times sent, which the user's later prescriptions also use. */
    private static Reply reminders(Map<String, String> q) {
        long crn = num(q, "crnId");
        Map<String, String> times = mealTimes.computeIfAbsent(crn, k -> new HashMap<>());
        for (String slot : SLOTS) {
            String t = q.get(slot.toLowerCase(Locale.ROOT));
            if (!blank(t)) times.put(slot.toLowerCase(Locale.ROOT), t);
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : rows(crn, "prescription")) {
            JsonElement routine = get(p, "Routine");
            p.add("Reminders", schedule(p, times, routine != null && routine.isJsonObject() ? lower(routine.getAsJsonObject()) : Map.of()));
            out.add(p.deepCopy());
        }
        return json(200, out);
    }

    /**
     * One reminder a day for each meal slot of the routine, from the start date for the duration in
     * days. Slots follow the app's rule: "before"/"after" in the frequency, meals named in the remark.
     * A slot's time comes from the first map that has it, else the default meal time.
     */
    private static JsonArray schedule(JsonObject p, Map<String, String> times, Map<String, String> fallback) {
        JsonArray out = new JsonArray();
        String frequency = String.valueOf(str(p, "Frequency")).toLowerCase(Locale.ROOT), remark = String.valueOf(str(p, "Remark")).toLowerCase(Locale.ROOT);
        String part = frequency.contains("before") ? "before" : frequency.contains("after") ? "after" : null;
        if (part == null) return out;
        LocalDate start = blank(str(p, "StartDate")) ? LocalDate.now() : date(str(p, "StartDate")).toLocalDate();
        String duration = String.valueOf(str(p, "Duration")).toLowerCase(Locale.ROOT);
        int days = firstInt(str(p, "DurationValue"), firstInt(duration, 1) * (duration.contains("month") ? 30 : duration.contains("week") ? 7 : 1));
        for (int d = 0; d < days; d++) {
            for (int i = 0; i < SLOTS.length; i++) {
                String slot = SLOTS[i].toLowerCase(Locale.ROOT);
                if (!slot.startsWith(part) || !remark.contains(slot.substring(part.length()))) continue;
                String t = times.containsKey(slot) ? times.get(slot) : fallback.get(slot);
                LocalTime time = t != null ? date(t).toLocalTime() : LocalTime.parse(DEFAULT_TIMES[i]);
                JsonObject r = new JsonObject();
                r.addProperty("PrescriptionID", num(p, "ID"));
                r.addProperty("NextReminderOn", start.plusDays(d).atTime(time).format(DATE));
                out.add(r);
            }
        }
        return out;
    }

    // ---- master data ----

    private static Reply foodPage(Map<String, String> q) {
        JsonArray out = new JsonArray();
        int page = (int) num(q, "page");
        for (int i = page * FOOD_PAGE; i >= 0 && i < Math.min(foods.size(), (page + 1) * FOOD_PAGE); i++) out.add(foods.get(i));
        return json(200, out);
    }

    private static Reply foodSearch(Map<String, String> q) {
        String w = String.valueOf(q.get("wildcard")).trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement f : foods) {
            String names = str(f.getAsJsonObject(), "FoodName") + " " + str(f.getAsJsonObject(), "FoodCommonName");
            if (!w.isEmpty() && names.toLowerCase(Locale.ROOT).contains(w)) out.add(f);
        }
        return json(200, out);
    }

    private static Reply exercises(Map<String, String> q) {
        long type = num(q, "exerciseType");
        return type == 0 ? json(200, cardio) : type == 1 ? json(200, strength) : error(400, "Unknown exercise type.");
    }

    // ---- files ----

    private static Reply upload(Map<String, String> q, byte[] body, String contentType) throws IOException {
        String dir = num(q, "fileType") == 1 ? "EhrFiles" : "ProfilePictures";
        JsonArray out = new JsonArray();
        for (Multipart.Part part : Multipart.parse(body, contentType)) {
            if (part.filename() == null) continue;
            String name = nextId++ + "_" + part.filename().replaceAll("[^A-Za-z0-9._-]", "_");
            Path target = FILES_DIR.resolve("Uploads").resolve(dir).resolve(name);
            Files.createDirectories(target.getParent());
            Files.write(target, part.data());
            JsonObject r = new JsonObject();
            r.addProperty("Key", part.filename());
            r.addProperty("Value", "/Uploads/" + dir + "/" + name);
            out.add(r);
        }
        return out.size() == 0 ? error(400, "No file in the request.") : json(201, out);
    }

    /** Serves uploads; /Uploads/Images/<name> also finds a file by its bare name in the other upload folders. */
    private static Reply file(String path) throws IOException {
        Path uploads = FILES_DIR.resolve("Uploads").normalize();
        Path f = FILES_DIR.resolve(path.substring(1)).normalize();
        if (!Files.isRegularFile(f) && path.toLowerCase(Locale.ROOT).startsWith("/uploads/images/")) {
            for (String dir : new String[]{"ProfilePictures", "EhrFiles"}) {
                Path g = uploads.resolve(dir).resolve(f.getFileName()).normalize();
                if (Files.isRegularFile(g)) f = g;
            }
        }
        if (!f.startsWith(uploads) || !Files.isRegularFile(f)) return error(404, "No such file.");
        String type = URLConnection.guessContentTypeFromName(f.getFileName().toString());
        return new Reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(f));
    }

    /** Writes a solid-colour PNG for a post without a picture and returns its server path. */
    private static String placeholder(String name, int n) throws IOException {
        Path target = FILES_DIR.resolve("Uploads/Images").resolve(name);
        Files.createDirectories(target.getParent());
        System.setProperty("java.awt.headless", "true");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 90, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((n * 0.27f) % 1f, 0.45f, 0.85f));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        javax.imageio.ImageIO.write(img, "png", target.toFile());
        return "/Uploads/Images/" + name;
    }

    // ---- nearby places and the blog ----

    private static Reply nearby(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        String[] at = String.valueOf(q.get("location")).split(",");
        String keyword = String.valueOf(q.get("keyword")).trim().toLowerCase(Locale.ROOT);
        // A missing radius falls back to 5000 metres here, and the key parameter is never checked.
        // The Places nearby search answers INVALID_REQUEST when the radius is absent without
        // rankby=distance, and it denies a request that has no valid key.
        double radius = q.get("radius") == null ? 5000 : Double.parseDouble(q.get("radius"));
        if (at.length != 2) {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.add("results", results);
            return json(200, reply);
        }
        double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim());
        for (JsonObject p : places) {
            boolean match = str(p, "name").toLowerCase(Locale.ROOT).contains(keyword);
            for (JsonElement t : p.getAsJsonArray("types")) {
                String type = t.getAsString().toLowerCase(Locale.ROOT);
                match |= keyword.contains(type) || type.contains(keyword);
            }
            double plat = p.get("lat").getAsDouble(), plng = p.get("lng").getAsDouble();
            if (!match || distance(lat, lng, plat, plng) > radius) continue;
            JsonObject r = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
            location.addProperty("lat", plat);
            location.addProperty("lng", plng);
            geometry.add("location", location);
            r.addProperty("name", str(p, "name"));
            r.addProperty("vicinity", str(p, "address"));
            r.addProperty("place_id", "place-" + places.indexOf(p));
            // Each result here carries formatted_phone_number. The Places nearby search gives no
            // phone numbers; only Place Details returns them.
            r.addProperty("formatted_phone_number", str(p, "phone"));
            r.add("types", p.get("types"));
            r.add("geometry", geometry);
            results.add(r);
        }
        reply.add("results", results);
        reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return json(200, reply);
    }

    /** A place of the nearby search by its place_id, with its phone. */
    private static Reply placeDetails(Map<String, String> q) {
        String id = String.valueOf(q.get("placeid"));
        int i = id.startsWith("place-") ? Integer.parseInt(id.substring(6)) : -1;
        JsonObject reply = new JsonObject();
        if (i < 0 || i >= places.size()) {
            reply.addProperty("status", "NOT_FOUND");
            return json(200, reply);
        }
        JsonObject p = places.get(i), r = new JsonObject();
        r.addProperty("place_id", id);
        r.addProperty("name", str(p, "name"));
        r.addProperty("formatted_address", str(p, "address"));
        r.addProperty("formatted_phone_number", str(p, "phone"));
        reply.add("result", r);
        reply.addProperty("status", "OK");
        return json(200, reply);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>(posts);
        list.sort(Comparator.comparing((JsonObject p) -> str(p, "date")).thenComparing(p -> num(p, "id")).reversed());
        return list;
    }

    /** RSS 2.0 of the stored posts, newest first. */
    private static Reply feed(String base) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
                + "<title>Health blog</title>\n<link>" + base + "/blog</link>\n<description>Articles on health and fitness</description>\n");
        for (JsonObject p : newestFirst()) {
            String link = base + "/blog/" + num(p, "id"), image = str(p, "image");
            if (image.startsWith("/")) image = base + image;
            x.append("<item>\n<title>").append(xml(str(p, "title"))).append("</title>\n<link>").append(link)
                    .append("</link>\n<guid>").append(link).append("</guid>\n<pubDate>")
                    .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(date(str(p, "date")).atZone(ZoneId.systemDefault())))
                    .append("</pubDate>\n<dc:creator>").append(xml(str(p, "author"))).append("</dc:creator>\n<description>")
                    .append(xml(str(p, "description"))).append("</description>\n<enclosure url=\"").append(xml(image))
                    .append("\" type=\"image/png\" length=\"0\"/>\n<media:content url=\"").append(xml(image))
                    .append("\" medium=\"image\"/>\n</item>\n");
        }
        return text(200, "application/rss+xml; charset=utf-8", x.append("</channel>\n</rss>\n").toString());
    }

    // ---- small helpers ----

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(DATA_DIR.resolve(name)));
    }

    private static JsonObject object(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonArray array(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Query or form fields, keys lower-cased. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(k.toLowerCase(Locale.ROOT), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> lower(JsonObject o) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) map.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
        return map;
    }

    /** Key lookup, exact spelling first, then any case; "id" (the device's own row id) only when asked for as such. JSON null counts as absent. */
    static JsonElement get(JsonObject o, String key) {
        String k = key(o, key);
        return k == null || o.get(k).isJsonNull() ? null : o.get(k);
    }

    private static String key(JsonObject o, String key) {
        if (o.has(key)) return key;
        for (String k : o.keySet()) if (k.equalsIgnoreCase(key) && !k.equals("id")) return k;
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        return parseLong(str(o, key));
    }

    private static long num(Map<String, String> q, String key) {
        return parseLong(q.get(key.toLowerCase(Locale.ROOT)));
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key));
    }

    /** Sets a value under the key's existing spelling, or under the given one. */
    static void set(JsonObject o, String key, JsonElement value) {
        String k = key(o, key);
        o.add(k != null ? k : key, value);
    }

    private static void remove(JsonObject o, String key) {
        o.keySet().removeIf(key::equalsIgnoreCase);
    }

    private static boolean hasId(JsonElement id) {
        return id != null && id.isJsonPrimitive() && !id.getAsString().isEmpty() && parseLong(id.getAsString()) != 0;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int firstInt(String s, int otherwise) {
        String digits = s == null ? "" : s.replaceAll("^\\D*(\\d+).*$", "$1");
        return digits.matches("\\d+") ? Integer.parseInt(digits) : otherwise;
    }

    static LocalDateTime date(String s) {
        String t = s.trim().replace(' ', 'T');
        return LocalDateTime.parse(t.length() > 19 ? t.substring(0, 19) : t, DATE);
    }

    private static String xml(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply json(int code, JsonElement body) {
        return text(code, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static Reply text(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Error", message);
        return json(code, body);
    }
}
