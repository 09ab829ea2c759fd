// Stand-in for the app's REST backend (a server that can't be had here): a small in-memory server
// on 127.0.0.1, seeded from /backend/data.json, answering every path of api/APIConstants in the
// JSON shapes the app's callers read. Codes it would text are printed as "SMS to PHONE: CODE".
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String API = "delivery/api/v1/";
    private static final Set<Integer> DONE = Set.of(3, 6, 7); // declined, delivered, cancelled
    private static final Set<Integer> STATUSES = Set.of(1, 2, 3, 4, 6, 7, 8, 10);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> suggestions = new ArrayList<>();
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final List<Map<String, Object>> ratings = new ArrayList<>();
    private final List<Map<String, Object>> knowUs = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextUser = 101, nextOrder = 501;

    /** One request: its path segments after delivery/api/v1/, fields, language and own base URL. */
    private static class Req {
        String method, lang, base, body;
        String[] seg;
        Map<String, String> p = new HashMap<>();
        Map<String, List<String>> multi = new HashMap<>();

        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Object>>() {}.getType());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- the store, for callers in the same JVM (live lists) ----

    public synchronized List<Map<String, Object>> users() { return users; }
    public synchronized List<Map<String, Object>> orders() { return orders; }
    public synchronized List<Map<String, Object>> suggestions() { return suggestions; }
    public synchronized List<Map<String, Object>> devices() { return devices; }
    public synchronized List<Map<String, Object>> ratings() { return ratings; }
    public synchronized List<Map<String, Object>> knowUs() { return knowUs; }
    /** The seed data (restaurants, coupons, working_days, ...); changes to it are served at once. */
    public synchronized Map<String, Object> data() { return data; }
    /** The last code texted to this phone (activation or password reset), or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }
    public synchronized Map<String, Object> user(String id) { return find(users, "id", id); }
    public synchronized Map<String, Object> userByPhone(String phone) { return find(users, "phone", phone); }

    /** Plays the restaurant / delivery side: 1 new, 2 seen, 3 declined, 4 preparing, 10 on the way,
     *  6 delivered, 7 cancelled, 8 no agent yet. */
    public synchronized void setOrderStatus(String orderId, int status) {
        Map<String, Object> o = find(orders, "order_id", orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (!STATUSES.contains(status)) throw new IllegalArgumentException("no status " + status);
        o.put("status", status);
    }

    // ---- HTTP ----

    private synchronized void exchange(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (path.startsWith("images/") && ex.getRequestMethod().equals("GET")) {
                out = resource("placeholder.png");
                type = "image/png";
            } else if (path.matches("files/[A-Za-z0-9_-]+\\.pdf") && ex.getRequestMethod().equals("GET")
                    && BackendServer.class.getResource("/backend/" + path.substring(6)) != null) {
                out = resource(path.substring(6));
                type = "application/pdf";
            } else if (path.startsWith(API)) {
                Req r = parse(ex, path.substring(API.length()));
                Object answer = route(r);
                if (answer == null) {
                    code = 404;
                    answer = Map.of("status", 0, "message", "No such endpoint: " + r.method + " /" + path);
                }
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                out = GSON.toJson(Map.of("status", 0, "message", "Not found: /" + path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(Map.of("status", 0, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return in.readAllBytes();
        }
    }

    private Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.seg = path.split("/", -1);
        String lang = ex.getRequestHeaders().getFirst("lang");
        r.lang = "en".equalsIgnoreCase(lang) ? "en" : "ar";
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        fields(ex.getRequestURI().getRawQuery(), r);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            r.body = buf.toString(StandardCharsets.UTF_8);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (!r.body.isEmpty() && (ct == null || !ct.contains("json"))) fields(r.body, r);
        return r;
    }

    private static void fields(String raw, Req r) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = dec(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : dec(pair.substring(eq + 1));
            r.p.put(k, v);
            r.multi.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Object route(Req r) {
        String[] s = r.seg;
        String m = r.method, first = s[0];
        int n = s.length;
        if (n == 1) {
            switch (m + " " + first) {
                case "POST check-app-compatibility": return version(r);
                case "GET cities": return cities(r);
                case "POST devices": return device(r);
                case "GET working-days": return workingDays();
                case "GET restaurants": return restaurants(r);
                case "POST restaurants": return suggest(r);
                case "GET offers": return offers(r);
                case "GET types": return types(r);
                case "POST orders": return placeOrder(r);
                case "POST calculate-delivery-price": return deliveryPrice(r);
                case "POST check-coupon-code": return checkCoupon(r);
                case "POST share": return share(r);
                case "POST anonymous-order": return anonymousOrder(r);
                default: return null;
            }
        }
        if (first.equals("restaurants")) {
            if (n == 2 && m.equals("GET")) return restaurant(r, s[1]);
            if (n == 3 && m.equals("GET") && s[2].equals("branches")) return branches(r, s[1]);
            if (n == 6 && m.equals("GET") && s[2].equals("menus") && s[4].equals("items")) return meal(r, s[1], s[3], s[5]);
            return null;
        }
        if (!first.equals("users")) return null;
        if (n == 2) {
            switch (m + " " + s[1]) {
                case "POST register": return register(r);
                case "POST mobile-activation": return activate(r);
                case "POST refresh-mobile-code-activation": return resend(r);
                case "POST auth": return auth(r);
                case "POST send-reset-password-code": return sendReset(r);
                case "POST update-password": return updatePassword(r);
                case "POST link-facebook": return linkFacebook(r, true);
                case "POST unlink-facebook": return linkFacebook(r, false);
                default: return m.equals("PUT") ? updateUser(r, s[1]) : null;
            }
        }
        String what = m + " " + s[2] + (n == 4 ? "/" : "");
        if (n > 4) return null;
        switch (what) {
            case "GET favorite": return favorites(r, s[1]);
            case "POST favorite": return addFavorite(r, s[1]);
            case "DELETE favorite/": return removeFavorite(r, s[1], s[3]);
            case "GET subscriptions": return subscriptions(r, s[1]);
            case "POST subscriptions": return subscribe(r, s[1], r.get("restaurant_id"), true);
            case "DELETE subscriptions/": return subscribe(r, s[1], s[3], false);
            case "GET orders": return userOrders(r, s[1]);
            case "GET check-free-orders": return freeOrders(r, s[1]);
            case "POST rating": return rate(r, s[1]);
            case "POST know-us": return knowUs(r, s[1]);
            default: return null;
        }
    }

    // ---- answers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    private Map<String, Object> ok(Req r, Object data) {
        return map("status", 1, "message", msg(r, "done"), "data", data);
    }

    private Map<String, Object> refuse(Req r, String key, Object... args) {
        return map("status", 0, "message", String.format(msg(r, key), args));
    }

    private static final Map<String, String[]> MESSAGES = new HashMap<>();

    static {
        String[][] t = {
                {"done", "Done", "تم بنجاح"},
                {"fill_all", "Please fill in all fields", "يرجى تعبئة جميع الحقول"},
                {"bad_phone", "Please enter a valid phone number", "يرجى إدخال رقم جوال صحيح"},
                {"short_password", "Password must be at least 6 characters", "كلمة المرور يجب أن تكون 6 أحرف على الأقل"},
                {"phone_taken", "This phone number is already registered", "رقم الجوال مسجل مسبقا"},
                {"unknown_phone", "This phone number is not registered", "رقم الجوال غير مسجل"},
                {"unknown_user", "User not found", "المستخدم غير موجود"},
                {"wrong_code", "The code is not correct", "الرمز غير صحيح"},
                {"code_sent", "The code was sent to your phone", "تم إرسال الرمز إلى جوالك"},
                {"already_active", "This account is already activated", "هذا الحساب مفعل مسبقا"},
                {"wrong_login", "Wrong phone number or password", "رقم الجوال أو كلمة المرور غير صحيحة"},
                {"fb_unlinked", "No account is linked to this Facebook account", "لا يوجد حساب مرتبط بحساب فيسبوك هذا"},
                {"fb_taken", "This Facebook account is linked to another user", "حساب فيسبوك هذا مرتبط بمستخدم آخر"},
                {"wrong_old_password", "The old password is not correct", "كلمة المرور القديمة غير صحيحة"},
                {"reset_not_confirmed", "Please confirm the code sent to your phone first", "يرجى تأكيد الرمز المرسل إلى جوالك أولا"},
                {"bad_email", "Please enter a valid e-mail", "يرجى إدخال بريد إلكتروني صحيح"},
                {"unknown_restaurant", "Restaurant not found", "المطعم غير موجود"},
                {"unknown_meal", "Meal %s is not on this restaurant's menu", "الوجبة %s ليست في قائمة هذا المطعم"},
                {"no_meal", "Meal %s not found", "الوجبة %s غير موجودة"},
                {"not_favorite", "This meal is not in your favourites", "هذه الوجبة ليست في المفضلة"},
                {"not_subscribed", "You do not follow this restaurant", "أنت لا تتابع هذا المطعم"},
                {"bad_size", "Size \"%s\" is not served for %s", "الحجم \"%s\" غير متوفر للوجبة %s"},
                {"bad_flavor", "Flavour \"%s\" is not served for %s", "النكهة \"%s\" غير متوفرة للوجبة %s"},
                {"bad_extra", "Extra %s does not belong to %s", "الإضافة %s لا تخص الوجبة %s"},
                {"bad_price", "The price of %s is %s, not %s", "سعر %s هو %s وليس %s"},
                {"bad_amount", "Please choose an amount for %s", "يرجى اختيار الكمية للوجبة %s"},
                {"empty_order", "Your order has no meals", "طلبك لا يحتوي على وجبات"},
                {"mixed_order", "All meals of an order must come from one restaurant", "يجب أن تكون جميع وجبات الطلب من مطعم واحد"},
                {"bad_branch", "Please choose a branch of this restaurant", "يرجى اختيار فرع من فروع هذا المطعم"},
                {"no_pickup", "This restaurant does not hand orders over at its branches", "هذا المطعم لا يتيح الاستلام من الفرع"},
                {"not_delivered_here", "This restaurant does not deliver to your district", "هذا المطعم لا يوصل إلى حيك"},
                {"unknown_coupon", "This coupon code is not valid", "رمز الخصم غير صحيح"},
                {"coupon_used_up", "This coupon code has been used up", "انتهى رصيد رمز الخصم هذا"},
                {"coupon_used", "You have already used this coupon code", "لقد استخدمت رمز الخصم هذا من قبل"},
                {"unknown_order", "Order not found", "الطلب غير موجود"},
                {"not_delivered", "An order can be rated once it is delivered", "يمكن تقييم الطلب بعد توصيله"},
                {"already_rated", "This order is already rated", "تم تقييم هذا الطلب مسبقا"},
                {"bad_rate", "Rates run from 1 to 5", "التقييم من 1 إلى 5"},
                {"bad_option", "Please choose how you knew us", "يرجى اختيار كيف عرفتنا"},
                {"no_token", "The device token is missing", "رمز الجهاز مفقود"},
                {"need_name", "Please enter the restaurant's name", "يرجى إدخال اسم المطعم"},
                {"need_details", "Please enter your order's details", "يرجى إدخال تفاصيل الطلب"},
                {"need_location", "Please choose the restaurant's city or address", "يرجى اختيار مدينة المطعم أو عنوانه"},
        };
        for (String[] row : t) MESSAGES.put(row[0], new String[]{row[1], row[2]});
    }

    private static String msg(Req r, String key) {
        return MESSAGES.get(key)[r.lang.equals("en") ? 0 : 1];
    }

    // ---- data helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o == null ? new ArrayList<>() : (List<Object>) o; }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Map<String, Object> m, String key) {
        return (List<String>) m.computeIfAbsent(key, k -> new ArrayList<String>());
    }

    private static Map<String, Object> find(List<?> items, String key, String value) {
        if (value == null) return null;
        for (Object o : items) if (value.equals(str(obj(o).get(key)))) return obj(o);
        return null;
    }

    /** Numbers without a needless ".0" (Gson reads every JSON number as a double). */
    private static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return o.toString();
    }

    private static int num(Object o) { return o instanceof Number ? ((Number) o).intValue() : (int) dbl(str(o), 0); }

    private static double dbl(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Object number(double d) { return d == Math.rint(d) ? (Object) (long) d : (Object) d; }

    /** A name in the request's language: data names are {"ar", "en"} objects or plain text. */
    private static String tr(Req r, Object o) {
        if (o instanceof Map) {
            Object v = obj(o).get(r.lang);
            return str(v != null ? v : obj(o).get("ar"));
        }
        return str(o);
    }

    private static String url(Req r, Object relative) {
        String s = str(relative);
        return s.isEmpty() || s.startsWith("http") ? s : r.base + s;
    }

    private List<Object> rests() { return list(data.get("restaurants")); }

    private Map<String, Object> rest(String id) { return find(rests(), "id", id); }

    private Map<String, Object> district(String id) {
        for (Object c : list(data.get("cities"))) {
            Map<String, Object> d = find(list(obj(c).get("districts")), "id", id);
            if (d != null) return d;
        }
        return null;
    }

    private String placeName(Req r, String cityId, String districtId) {
        Map<String, Object> c = find(list(data.get("cities")), "id", cityId);
        if (districtId != null) {
            Map<String, Object> d = district(districtId);
            return d == null ? "" : tr(r, d.get("name"));
        }
        return c == null ? "" : tr(r, c.get("name"));
    }

    private static List<Object> menuItems(Map<String, Object> rest) {
        List<Object> all = new ArrayList<>();
        for (Object m : list(rest.get("menus"))) all.addAll(list(obj(m).get("items")));
        return all;
    }

    private static String menuOf(Map<String, Object> rest, String mealId) {
        for (Object m : list(rest.get("menus")))
            if (find(list(obj(m).get("items")), "id", mealId) != null) return str(obj(m).get("id"));
        return "";
    }

    /** [restaurant, meal] for a meal id anywhere in the data, or null. */
    private List<Map<String, Object>> mealAnywhere(String mealId) {
        for (Object o : rests()) {
            Map<String, Object> meal = find(menuItems(obj(o)), "id", mealId);
            if (meal != null) return List.of(obj(o), meal);
        }
        return null;
    }

    private static Map<String, Object> sizes(Map<String, Object> meal) {
        Object s = meal.get("sizes");
        return s == null ? new HashMap<>() : obj(s);
    }

    private static Map<String, Object> flavors(Map<String, Object> meal) {
        Object f = meal.get("flavors");
        return f == null ? new HashMap<>() : obj(f);
    }

    /** The price a meal is listed at: its first served size (big, medium, small) or its price. */
    private static double listPrice(Map<String, Object> meal) {
        Map<String, Object> sizes = sizes(meal);
        for (String k : new String[]{"big", "medium", "small"})
            if (sizes.get(k) != null) return ((Number) sizes.get(k)).doubleValue();
        return ((Number) meal.getOrDefault("price", 0.0)).doubleValue();
    }

    private static double cheapest(Map<String, Object> rest) {
        double min = Double.MAX_VALUE;
        for (Object o : menuItems(rest)) {
            Map<String, Object> meal = obj(o);
            min = Math.min(min, listPrice(meal));
            for (Object v : sizes(meal).values()) min = Math.min(min, ((Number) v).doubleValue());
        }
        return min;
    }

    /** The server scale 0..10 (0 best): the seed until the restaurant's orders are rated, then
     *  2 * (5 - mean stars). */
    private int rateOf(Map<String, Object> rest) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> rt : ratings) {
            if (str(rest.get("id")).equals(rt.get("restaurant_id"))) {
                sum += (Double) rt.get("restaurant_rate");
                n++;
            }
        }
        return n == 0 ? num(rest.get("rate")) : (int) Math.max(0, Math.min(10, Math.round(2 * (5 - sum / n))));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- start and account ----

    private Object version(Req r) {
        if (r.get("version").isEmpty()) return map("status", "422", "message", "version is required");
        boolean accepted = list(data.get("app_versions")).contains(r.get("version"));
        return map("status", "200", "message", accepted ? "Yes" : "No");
    }

    private Map<String, Object> userInfo(Map<String, Object> u) {
        return map("id", u.get("id"), "username", u.get("username"), "email", u.get("email"),
                "fullname", u.get("fullname"), "phone", u.get("phone"), "total_points", u.get("total_points"),
                "is_active", Boolean.TRUE.equals(u.get("activated")) ? 1 : 0);
    }

    private String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    private Object register(Req r) {
        String phone = r.get("phone"), password = r.p.getOrDefault("password", ""), name = r.get("fullname");
        if (phone.isEmpty() || password.isEmpty() || name.isEmpty()) return refuse(r, "fill_all");
        if (!phone.replaceAll("[\\s().-]", "").matches("\\+?[0-9]{7,15}")) return refuse(r, "bad_phone");
        if (password.length() < 6) return refuse(r, "short_password");
        if (find(users, "phone", phone) != null) return refuse(r, "phone_taken");
        Map<String, Object> u = map("id", String.valueOf(nextUser++), "phone", phone, "password", password,
                "fullname", name, "username", phone, "email", "", "total_points", 0, "activated", false,
                "facebook_id", "", "free_orders", num(data.get("new_user_free_orders")), "reset_confirmed", false,
                "favorites", new ArrayList<String>(), "subscriptions", new ArrayList<String>());
        users.add(u);
        sendCode(phone);
        return ok(r, map("user_id", u.get("id")));
    }

    private Object activate(Req r) {
        boolean reset = "2".equals(r.get("action"));
        Map<String, Object> u = reset ? find(users, "phone", r.get("phone")) : find(users, "id", r.get("user_id"));
        if (u == null) return refuse(r, reset ? "unknown_phone" : "unknown_user");
        String phone = str(u.get("phone")), code = r.get("mobile_code");
        if (code.isEmpty() || !code.equals(codes.get(phone))) return refuse(r, "wrong_code");
        codes.remove(phone);
        if (reset) u.put("reset_confirmed", true);
        else u.put("activated", true);
        return ok(r, map("user_info", userInfo(u)));
    }

    private Object resend(Req r) {
        boolean reset = "2".equals(r.get("action"));
        Map<String, Object> u = reset ? find(users, "phone", r.get("phone")) : find(users, "id", r.get("user_id"));
        if (u == null) return refuse(r, reset ? "unknown_phone" : "unknown_user");
        if (!reset && Boolean.TRUE.equals(u.get("activated"))) return refuse(r, "already_active");
        sendCode(str(u.get("phone")));
        return map("status", 1, "message", msg(r, "code_sent"));
    }

    /** Phone and password of a registered user (activated or not: nothing leads a user who logs in
     *  back to activation), or a Facebook id linked to one. */
    private Object auth(Req r) {
        Map<String, Object> u;
        if (!r.get("facebook_id").isEmpty()) {
            u = find(users, "facebook_id", r.get("facebook_id"));
            if (u == null) return refuse(r, "fb_unlinked");
        } else {
            u = find(users, "phone", r.get("phone_number"));
            if (u == null || !u.get("password").equals(r.p.get("password"))) return refuse(r, "wrong_login");
        }
        return ok(r, map("user_info", userInfo(u)));
    }

    private Object sendReset(Req r) {
        Map<String, Object> u = find(users, "phone", r.get("phone"));
        if (u == null) return refuse(r, "unknown_phone");
        u.put("reset_confirmed", false);
        sendCode(str(u.get("phone")));
        return map("status", 1, "message", msg(r, "code_sent"));
    }

    private Object updatePassword(Req r) {
        Map<String, Object> u = find(users, "phone", r.get("phone"));
        String password = r.p.getOrDefault("password", "");
        if (u == null) return refuse(r, "unknown_phone");
        if (password.length() < 6) return refuse(r, "short_password");
        if (r.p.containsKey("old_password")) {
            if (!u.get("password").equals(r.p.get("old_password")))
                return map("status", 2, "message", msg(r, "wrong_old_password"));
        } else if (!Boolean.TRUE.equals(u.get("reset_confirmed"))) {
            return refuse(r, "reset_not_confirmed");
        }
        u.put("password", password);
        u.put("reset_confirmed", false);
        return ok(r, map("user_info", userInfo(u)));
    }

    private Object updateUser(Req r, String id) {
        Map<String, Object> u = find(users, "id", id);
        if (u == null) return refuse(r, "unknown_user");
        String name = r.get("fullname"), email = r.get("email");
        if (name.isEmpty() && email.isEmpty()) return refuse(r, "fill_all");
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) return refuse(r, "bad_email");
        if (!name.isEmpty()) u.put("fullname", name);
        if (!email.isEmpty()) u.put("email", email);
        return ok(r, map("user_info", userInfo(u)));
    }

    private Object linkFacebook(Req r, boolean link) {
        Map<String, Object> u = find(users, "id", r.get("user_id"));
        String fb = r.get("facebook_id");
        if (u == null) return refuse(r, "unknown_user");
        if (!link) {
            if (!fb.isEmpty() && !fb.equals(u.get("facebook_id"))) return refuse(r, "fb_unlinked");
            u.put("facebook_id", "");
            return ok(r, map("user_info", userInfo(u)));
        }
        if (fb.isEmpty()) return refuse(r, "fill_all");
        Map<String, Object> other = find(users, "facebook_id", fb);
        if (other != null && other != u) return refuse(r, "fb_taken");
        u.put("facebook_id", fb);
        return ok(r, map("user_info", userInfo(u)));
    }

    private Object cities(Req r) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("cities"))) {
            Map<String, Object> c = obj(o);
            List<Object> ds = new ArrayList<>();
            for (Object d : list(c.get("districts")))
                ds.add(map("district_id", obj(d).get("id"), "district_name", tr(r, obj(d).get("name")),
                        "lat", obj(d).get("lat"), "lng", obj(d).get("lng")));
            out.add(map("city_id", c.get("id"), "city_name", tr(r, c.get("name")), "districts", ds));
        }
        return ok(r, map("cities", out));
    }

    private Object device(Req r) {
        String token = r.get("device_token");
        if (token.isEmpty() || token.equals("null")) return refuse(r, "no_token");
        Map<String, Object> d = find(devices, "device_token", token);
        if (d == null) devices.add(d = map("device_token", token));
        d.put("device_type", r.get("device_type"));
        d.put("user_id", r.get("user_id"));
        d.put("app_package", r.get("app_package"));
        return ok(r, map("device_token", token));
    }

    private Object workingDays() {
        Map<String, Object> days = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj(data.get("working_days")).entrySet()) {
            Map<String, Object> d = obj(e.getValue());
            days.put(e.getKey(), map("working_hours_start", d.get("start"), "working_hours_end", d.get("end"),
                    "is_closed", num(d.get("closed"))));
        }
        return map("status", 1, "message", map("days_times", days));
    }

    // ---- browse ----

    private Map<String, Object> restRow(Req r, Map<String, Object> rest) {
        Map<String, Object> type = find(list(data.get("types")), "id", str(rest.get("type")));
        return map("id", rest.get("id"), "name", tr(r, rest.get("name")), "image", url(r, rest.get("image")),
                "restaurant_type", type == null ? "" : tr(r, type.get("name")), "rate", rateOf(rest),
                "is_family", num(rest.get("is_family")));
    }

    /** Filters of Utils.getSearchLink: filter_type_key[] (type ids), filter_price_key[] (a meal at
     *  or under that price); city_id, district_id (delivered to), is_family, q (name contains);
     *  nearest first when the user's place is given. */
    private Object restaurants(Req r) {
        // Without is_family (the search links) the restaurants tab's kind is meant: not family.
        String city = r.get("city_id"), district = r.get("district_id"), family = r.p.containsKey("is_family") ? r.get("is_family") : "0";
        String q = r.get("q").toLowerCase(Locale.ROOT);
        List<String> types = r.multi.getOrDefault("filter_type_key[]", List.of());
        double maxPrice = Double.MAX_VALUE;
        for (String v : r.multi.getOrDefault("filter_price_key[]", List.of())) maxPrice = Math.min(maxPrice, dbl(v, maxPrice));
        double lat = dbl(r.get("user_location_lat"), Double.NaN), lng = dbl(r.get("user_location_long"), Double.NaN);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : rests()) {
            Map<String, Object> rest = obj(o);
            Map<String, Object> names = rest.get("name") instanceof Map ? obj(rest.get("name")) : Map.of("ar", rest.get("name"));
            boolean nameHit = q.isEmpty() || names.values().stream().anyMatch(v -> str(v).toLowerCase(Locale.ROOT).contains(q));
            if ((city.isEmpty() || city.equals(rest.get("city")))
                    && (district.isEmpty() || list(rest.get("districts")).contains(district))
                    && (family.isEmpty() || family.equals(str(rest.get("is_family"))))
                    && nameHit
                    && (types.isEmpty() || types.contains(str(rest.get("type"))))
                    && cheapest(rest) <= maxPrice) found.add(rest);
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lng))
            found.sort((a, b) -> Double.compare(km(lat, lng, (Double) a.get("lat"), (Double) a.get("lng")),
                    km(lat, lng, (Double) b.get("lat"), (Double) b.get("lng"))));
        int offset = (int) dbl(r.get("offset"), 0), limit = (int) dbl(r.get("limit"), 1000);
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, offset); i < found.size() && out.size() < limit; i++) out.add(restRow(r, found.get(i)));
        return ok(r, map("restaurants", out, "total", found.size()));
    }

    private Object restaurant(Req r, String id) {
        Map<String, Object> rest = rest(id);
        if (rest == null) return refuse(r, "unknown_restaurant");
        Map<String, Object> u = find(users, "id", r.get("user_id"));
        Map<String, Object> info = restRow(r, rest);
        List<Object> districts = list(rest.get("districts"));
        info.putAll(map("address", tr(r, rest.get("address")), "city", placeName(r, str(rest.get("city")), null),
                "district", districts.isEmpty() ? "" : placeName(r, null, str(districts.get(0))),
                "is_pickup", str(rest.get("is_pickup")), "working_hours_start", rest.get("start"),
                "working_hours_end", rest.get("end"),
                "is_subscribed", u != null && strings(u, "subscriptions").contains(id) ? 1 : 0,
                "preparation_time", num(rest.get("preparation_time")), "lat", rest.get("lat"), "lng", rest.get("lng")));
        List<Object> menus = new ArrayList<>();
        for (Object mo : list(rest.get("menus"))) {
            Map<String, Object> menu = obj(mo);
            List<Object> items = new ArrayList<>();
            for (Object io : list(menu.get("items"))) {
                Map<String, Object> meal = obj(io);
                items.add(map("food_id", meal.get("id"), "food_name", tr(r, meal.get("name")),
                        "food_image", url(r, meal.get("image")), "food_price", str(number(listPrice(meal)))));
            }
            menus.add(map("id", menu.get("id"), "name", tr(r, menu.get("name")), "file", url(r, menu.get("file")),
                    "items", items));
        }
        return ok(r, map("resturant_info", info, "menus", menus));
    }

    /** Meal details; the meal is looked up in the restaurant by its id (the app sends the meal id as
     *  menu id when it has none). */
    private Object meal(Req r, String restId, String menuId, String mealId) {
        Map<String, Object> rest = rest(restId);
        if (rest == null) return refuse(r, "unknown_restaurant");
        Map<String, Object> meal = find(menuItems(rest), "id", mealId);
        if (meal == null) return refuse(r, "unknown_meal", mealId);
        Map<String, Object> u = find(users, "id", r.get("user_id"));
        Map<String, Object> sizes = new LinkedHashMap<>();
        for (String k : new String[]{"big", "medium", "small"}) {
            Object p = sizes(meal).get(k);
            sizes.put(k, map("status", p == null ? 0 : 1, "price", p == null ? "0" : str(p)));
        }
        Map<String, Object> fl = flavors(meal);
        Map<String, Object> info = map("id", mealId, "name", tr(r, meal.get("name")),
                "content", tr(r, meal.get("content")), "description", tr(r, meal.get("description")),
                "price", str(number(listPrice(meal))), "image", url(r, meal.get("image")),
                "menu_id", menuOf(rest, mealId), "restaurant_id", restId,
                "is_favorite", u != null && strings(u, "favorites").contains(mealId) ? 1 : 0,
                "sizes", sizes, "flavors", map("hot", num(fl.get("hot")), "normal", num(fl.get("normal"))));
        List<Object> extras = new ArrayList<>(), free = new ArrayList<>();
        for (Object e : list(meal.get("extras")))
            extras.add(map("id", obj(e).get("id"), "name", tr(r, obj(e).get("name")), "price", str(obj(e).get("price"))));
        for (Object e : list(meal.get("choices")))
            free.add(map("id", obj(e).get("id"), "name", tr(r, obj(e).get("name"))));
        return ok(r, map("food_info", info, "additional", map("extra_fees", extras, "no_fees", free)));
    }

    private Map<String, Object> mealRow(Req r, Map<String, Object> rest, Map<String, Object> meal) {
        return map("id", meal.get("id"), "restaurant_id", rest.get("id"), "restaurant_name", tr(r, rest.get("name")),
                "menu_id", menuOf(rest, str(meal.get("id"))), "name", tr(r, meal.get("name")),
                "description", tr(r, meal.get("description")), "price", str(number(listPrice(meal))),
                "image", url(r, meal.get("image")));
    }

    private Object favorites(Req r, String userId) {
        Map<String, Object> u = find(users, "id", userId);
        if (u == null) return refuse(r, "unknown_user");
        List<Object> items = new ArrayList<>();
        for (String id : strings(u, "favorites")) {
            List<Map<String, Object>> rm = mealAnywhere(id);
            if (rm != null) items.add(mealRow(r, rm.get(0), rm.get(1)));
        }
        return ok(r, map("items", items));
    }

    private Object addFavorite(Req r, String userId) {
        Map<String, Object> u = find(users, "id", userId);
        if (u == null) return refuse(r, "unknown_user");
        String id = r.get("item_id");
        if (mealAnywhere(id) == null) return refuse(r, "no_meal", id);
        if (!strings(u, "favorites").contains(id)) strings(u, "favorites").add(id);
        return ok(r, map("item_id", id));
    }

    private Object removeFavorite(Req r, String userId, String mealId) {
        Map<String, Object> u = find(users, "id", userId);
        if (u == null) return refuse(r, "unknown_user");
        if (!strings(u, "favorites").remove(mealId)) return refuse(r, "not_favorite");
        return ok(r, map("item_id", mealId));
    }

    private Object subscriptions(Req r, String userId) {
        Map<String, Object> u = find(users, "id", userId);
        if (u == null) return refuse(r, "unknown_user");
        List<Object> items = new ArrayList<>();
        for (String id : strings(u, "subscriptions")) if (rest(id) != null) items.add(restRow(r, rest(id)));
        return ok(r, map("items", items));
    }

    private Object subscribe(Req r, String userId, String restId, boolean on) {
        Map<String, Object> u = find(users, "id", userId);
        if (u == null) return refuse(r, "unknown_user");
        if (rest(restId) == null) return refuse(r, "unknown_restaurant");
        List<String> subs = strings(u, "subscriptions");
        if (on && !subs.contains(restId)) subs.add(restId);
        if (!on && !subs.remove(restId)) return refuse(r, "not_subscribed");
        return ok(r, map("restaurant_id", restId));
    }

    private Object offers(Req r) {
        String city = r.get("city_id"), restId = r.get("restaurant_id");
        int offset = (int) dbl(r.get("offset"), 0), limit = (int) dbl(r.get("limit"), 1000), seen = 0;
        List<Object> out = new ArrayList<>();
        for (Object o : list(data.get("offers"))) {
            Map<String, Object> offer = obj(o);
            List<Map<String, Object>> rm = mealAnywhere(str(offer.get("meal")));
            if (rm == null || (!city.isEmpty() && !city.equals(rm.get(0).get("city")))
                    || (!restId.isEmpty() && !restId.equals(str(rm.get(0).get("id"))))) continue;
            if (seen++ < offset || out.size() >= limit) continue;
            out.add(map("meal", mealRow(r, rm.get(0), rm.get(1)), "offer", map("id", offer.get("id"),
                    "title", tr(r, offer.get("title")), "discount_value", str(offer.get("discount_value")),
                    "image", url(r, offer.get("image")))));
        }
        return ok(r, map("offers", out));
    }

    private Object types(Req r) {
        List<Object> out = new ArrayList<>();
        for (Object t : list(data.get("types"))) out.add(map("id", obj(t).get("id"), "name", tr(r, obj(t).get("name"))));
        return ok(r, map("restaurants_types", out));
    }

    private Object branches(Req r, String restId) {
        Map<String, Object> rest = rest(restId);
        if (rest == null) return refuse(r, "unknown_restaurant");
        List<Object> out = new ArrayList<>();
        for (Object b : list(rest.get("branches"))) {
            Map<String, Object> br = obj(b);
            out.add(map("id", br.get("id"), "address", tr(r, br.get("address")),
                    "city", placeName(r, str(rest.get("city")), null), "district", placeName(r, null, str(br.get("district"))),
                    "lat", str(br.get("lat")), "lng", str(br.get("lng"))));
        }
        return ok(r, map("branches", out));
    }

    // ---- cart and orders ----

    /** Null when the meal may be ordered at that price: its size's price (or its own price when it
     *  has no sizes), or that price less an offer's discount. Otherwise the refusal. */
    private Map<String, Object> checkItem(Req r, Map<String, Object> rest, Map<String, Object> item) {
        String mealId = str(item.get("item_id"));
        Map<String, Object> meal = find(menuItems(rest), "id", mealId);
        if (meal == null) return refuse(r, "unknown_meal", mealId);
        String name = tr(r, meal.get("name")), size = str(item.get("size")), flavor = str(item.get("flavor"));
        if (num(item.get("amount")) < 1) return refuse(r, "bad_amount", name);
        double base;
        if (sizes(meal).isEmpty()) base = ((Number) meal.getOrDefault("price", 0.0)).doubleValue();
        else if (sizes(meal).get(size) != null) base = ((Number) sizes(meal).get(size)).doubleValue();
        else return refuse(r, "bad_size", size, name);
        Map<String, Object> fl = flavors(meal);
        boolean anyFlavor = num(fl.get("hot")) + num(fl.get("normal")) > 0;
        if (anyFlavor && !flavor.isEmpty() && num(fl.get(flavor)) != 1) return refuse(r, "bad_flavor", flavor, name);
        double price = dbl(str(item.get("price")), -1);
        boolean priceOk = Math.abs(price - base) < 0.01;
        for (Object o : list(data.get("offers")))
            if (mealId.equals(str(obj(o).get("meal"))))
                priceOk |= Math.abs(price - base * (100 - dbl(str(obj(o).get("discount_value")), 0)) / 100) < 0.01;
        if (!priceOk) return refuse(r, "bad_price", name, str(number(base)), str(item.get("price")));
        for (Object e : list(item.get("additional_items"))) {
            String extraId = str(obj(e).get("id"));
            Map<String, Object> extra = find(list(meal.get("extras")), "id", extraId);
            if (extra == null) extra = find(list(meal.get("choices")), "id", extraId);
            if (extra == null) return refuse(r, "bad_extra", extraId, name);
        }
        return null;
    }

    /** Null when the coupon serves this user, otherwise the refusal. */
    private Map<String, Object> couponProblem(Req r, Map<String, Object> c, String userId) {
        if (c == null) return refuse(r, "unknown_coupon");
        if (num(c.get("used")) >= num(c.get("max_uses"))) return refuse(r, "coupon_used_up");
        if (strings(c, "used_by").contains(userId)) return refuse(r, "coupon_used");
        return null;
    }

    private Map<String, Object> coupon(String code) {
        for (Object o : list(data.get("coupons")))
            if (str(obj(o).get("code")).equalsIgnoreCase(code.trim())) return obj(o);
        return null;
    }

    private Object placeOrder(Req r) {
        Map<String, Object> body = GSON.fromJson(r.body, new TypeToken<Map<String, Object>>() {}.getType());
        if (body == null) return refuse(r, "empty_order");
        Map<String, Object> user = body.get("user_info") instanceof Map ? obj(body.get("user_info")) : Map.of();
        Map<String, Object> u = find(users, "id", str(user.get("id")));
        if (u == null) return refuse(r, "unknown_user");
        List<Object> items = list(body.get("items"));
        if (items.isEmpty()) return refuse(r, "empty_order");
        String restId = str(body.get("restaurant_id"));
        Map<String, Object> rest = rest(restId);
        if (rest == null) return refuse(r, "unknown_restaurant");
        for (Object o : items) {
            if (!restId.equals(str(obj(o).get("restaurant_id")))) return refuse(r, "mixed_order");
            Map<String, Object> problem = checkItem(r, rest, obj(o));
            if (problem != null) return problem;
            obj(o).put("amount", num(obj(o).get("amount")));
        }
        int deliveryType = num(body.get("delivery_type"));
        String branch = str(body.get("branch"));
        if (deliveryType == 2) {
            if (!"1".equals(str(rest.get("is_pickup")))) return refuse(r, "no_pickup");
            if (find(list(rest.get("branches")), "id", branch) == null) return refuse(r, "bad_branch");
        } else if (!list(rest.get("districts")).contains(str(user.get("district")))) {
            return refuse(r, "not_delivered_here");
        }
        String code = str(body.get("promotion_code"));
        Map<String, Object> c = code.isEmpty() ? null : coupon(code);
        if (!code.isEmpty()) {
            Map<String, Object> problem = couponProblem(r, c, str(u.get("id")));
            if (problem != null) return problem;
            c.put("used", num(c.get("used")) + 1);
            strings(c, "used_by").add(str(u.get("id")));
        }
        boolean free = deliveryType != 2 && num(u.get("free_orders")) > 0;
        if (free) u.put("free_orders", num(u.get("free_orders")) - 1);
        String id = String.valueOf(nextOrder++);
        Map<String, Object> order = map("order_id", id, "order_number", String.format("%06d", 100000 + orders.size() + 1),
                "user_id", u.get("id"), "restaurant_id", restId, "status", 1, "order_date", now(),
                "items", items, "delivery_type", deliveryType, "branch", branch, "free_order", free,
                "delivery_cost", body.get("delivery_cost"), "order_cost", body.get("order_cost"),
                "total_price", body.get("total_price"), "promotion_code", code, "points", body.get("points"),
                "delivery_date", body.get("delivery_date"), "user_info", user);
        orders.add(order);
        return ok(r, map("order_id", id, "order_number", order.get("order_number")));
    }

    private Object anonymousOrder(Req r) {
        Map<String, Object> u = find(users, "id", r.get("user_id"));
        if (u == null) return refuse(r, "unknown_user");
        if (r.get("name").isEmpty()) return refuse(r, "need_name");
        if (r.get("details").isEmpty()) return refuse(r, "need_details");
        if ((r.get("city").isEmpty() || r.get("city").equals("null")) && r.get("address").isEmpty())
            return refuse(r, "need_location");
        String id = String.valueOf(nextOrder++);
        Map<String, Object> order = map("order_id", id, "order_number", String.format("%06d", 100000 + orders.size() + 1),
                "user_id", u.get("id"), "restaurant_id", "", "restaurant_name", r.get("name"), "status", 1,
                "order_date", now(), "anonymous", true, "details", r.get("details"), "address", r.get("address"),
                "city", r.get("city"), "lat", r.get("lat"), "lng", r.get("lng"), "user_city", r.get("user_city"),
                "user_lat", r.get("user_lat"), "user_lng", r.get("user_lng"));
        orders.add(order);
        return map("status", "success", "message", msg(r, "done"), "data",
                map("order_id", id, "order_number", order.get("order_number")));
    }

    private Object userOrders(Req r, String userId) {
        if (find(users, "id", userId) == null) return refuse(r, "unknown_user");
        String notDone = r.get("not_done");
        List<Object> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = orders.get(i);
            boolean done = DONE.contains(num(o.get("status")));
            if (!userId.equals(o.get("user_id")) || (notDone.equals("1") && done) || (notDone.equals("0") && !done)) continue;
            Map<String, Object> rest = rest(str(o.get("restaurant_id")));
            List<Object> meals = new ArrayList<>();
            if (rest == null) {
                meals.add(map("name", o.get("details"), "price", "0", "amount", "1", "size", "", "flavor", "", "id", "", "menu_id", ""));
            } else {
                for (Object io : list(o.get("items"))) {
                    Map<String, Object> item = obj(io);
                    String mealId = str(item.get("item_id"));
                    Map<String, Object> meal = find(menuItems(rest), "id", mealId);
                    meals.add(map("name", meal == null ? mealId : tr(r, meal.get("name")), "price", str(item.get("price")),
                            "amount", str(item.get("amount")), "size", str(item.get("size")), "flavor", str(item.get("flavor")),
                            "id", mealId, "menu_id", menuOf(rest, mealId)));
                }
            }
            out.add(map("id", o.get("order_id"), "order_number", o.get("order_number"), "order_date", o.get("order_date"),
                    "status", o.get("status"), "restaurant_id", o.get("restaurant_id"),
                    "restaurant_name", rest == null ? o.get("restaurant_name") : tr(r, rest.get("name")),
                    "restaurant_image", rest == null ? "" : url(r, rest.get("image")),
                    "total_price", str(o.get("total_price")), "meals", meals));
        }
        int offset = (int) dbl(r.get("offset"), 0), limit = (int) dbl(r.get("limit"), 10000);
        List<Object> page = out.subList(Math.min(out.size(), Math.max(0, offset)), Math.min(out.size(), Math.max(0, offset) + limit));
        return ok(r, map("orders", new ArrayList<>(page)));
    }

    private Object freeOrders(Req r, String userId) {
        Map<String, Object> u = find(users, "id", userId);
        if (u == null) return refuse(r, "unknown_user");
        return ok(r, map("free_orders_remain", num(u.get("free_orders"))));
    }

    /** Base + per km from the restaurant to the user (their lat/lng, else their district's centre),
     *  rounded up and capped; free from an order price on. */
    private Object deliveryPrice(Req r) {
        Map<String, Object> rest = rest(r.get("restaurant_id"));
        if (rest == null) return refuse(r, "unknown_restaurant");
        String districtId = r.get("user_district");
        if (!districtId.isEmpty() && !list(rest.get("districts")).contains(districtId)) return refuse(r, "not_delivered_here");
        double lat = dbl(r.get("user_lat"), Double.NaN), lng = dbl(r.get("user_lng"), Double.NaN);
        Map<String, Object> d = district(districtId);
        if ((Double.isNaN(lat) || Double.isNaN(lng)) && d != null) {
            lat = (Double) d.get("lat");
            lng = (Double) d.get("lng");
        }
        Map<String, Object> rule = obj(data.get("delivery"));
        double distance = Double.isNaN(lat) || Double.isNaN(lng) ? 0 : km(lat, lng, (Double) rest.get("lat"), (Double) rest.get("lng"));
        double orderPrice = dbl(r.get("order_price"), 0);
        int price = (int) Math.min(dbl(str(rule.get("max")), 40),
                Math.ceil(dbl(str(rule.get("base")), 0) + dbl(str(rule.get("per_km")), 0) * distance));
        if (orderPrice >= dbl(str(rule.get("free_from_order_price")), Double.MAX_VALUE)) price = 0;
        return ok(r, map("total_price", price, "distance_km", Math.round(distance * 10) / 10.0));
    }

    private Object checkCoupon(Req r) {
        String code = r.get("coupon_code");
        if (code.isEmpty()) return refuse(r, "unknown_coupon");
        Map<String, Object> c = coupon(code);
        Map<String, Object> problem = couponProblem(r, c, r.get("user_id"));
        if (problem != null) return problem;
        int discount = num(c.get("discount_value"));
        Map<String, Object> out = map("code", c.get("code"), "discount_value", discount);
        if (!r.get("price").isEmpty())
            out.put("price_after_discount", number(dbl(r.get("price"), 0) * (100 - discount) / 100));
        return ok(r, out);
    }

    private Object rate(Req r, String userId) {
        Map<String, Object> o = find(orders, "order_id", r.get("order_id"));
        if (find(users, "id", userId) == null) return refuse(r, "unknown_user");
        if (o == null || !userId.equals(o.get("user_id"))) return refuse(r, "unknown_order");
        if (num(o.get("status")) != 6) return refuse(r, "not_delivered");
        if (find(ratings, "order_id", r.get("order_id")) != null) return refuse(r, "already_rated");
        Map<String, Object> rt = map("order_id", o.get("order_id"), "user_id", userId, "restaurant_id", o.get("restaurant_id"));
        for (String k : Arrays.asList("restaurant_rate", "delivery_rate", "order_rate", "app_rate")) {
            double v = dbl(r.get(k), -1);
            if (v < 0 || v > 5) return refuse(r, "bad_rate");
            rt.put(k, v);
        }
        ratings.add(rt);
        return ok(r, map("order_id", o.get("order_id")));
    }

    private Object knowUs(Req r, String userId) {
        if (find(users, "id", userId) == null) return refuse(r, "unknown_user");
        String option = r.get("option");
        if (!option.matches("[1-4]")) return refuse(r, "bad_option");
        knowUs.add(map("user_id", userId, "option", Integer.parseInt(option), "code", r.get("code")));
        return ok(r, map("option", Integer.parseInt(option)));
    }

    private Object share(Req r) {
        Map<String, Object> u = find(users, "id", r.get("user_id"));
        if (u == null) return refuse(r, "unknown_user");
        u.put("total_points", num(u.get("total_points")) + 1);
        return ok(r, map("total_points", u.get("total_points")));
    }

    private Object suggest(Req r) {
        if (r.get("name").isEmpty()) return refuse(r, "need_name");
        boolean noCity = r.get("city").isEmpty() || r.get("city").equals("0.000");
        if (noCity && r.get("address").isEmpty()) return refuse(r, "need_location");
        Map<String, Object> s = map("id", String.valueOf(suggestions.size() + 1), "user_id", r.get("user_id"),
                "name", r.get("name"), "city", noCity ? "" : r.get("city"),
                "district", noCity ? "" : r.get("district"), "address", r.get("address"), "date", now());
        suggestions.add(s);
        return ok(r, map("id", s.get("id")));
    }
}
