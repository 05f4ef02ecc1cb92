/*
 * StubServer: a small stand-in for the NewBuildMax app's server, for runs and tests on this
 * machine only (the real server cannot be had). It speaks the API of
 * com.app.newbuildmax.Util.ApiInterface, keeps everything in memory while it runs, and reads its
 * catalogue (services, child services, unit types, tax, accepted API key) from catalogue.json.
 *
 * Run:   java -cp <classes>:<gson.jar> [-Dstubserver.port=8080] [-Dstubserver.data=stubs/server/catalogue.json] stubserver.StubServer
 * Tests: StubServer s = StubServer.start(0); ... s.port(), s.baseUrl() ...; s.stop();
 * Admin: POST /admin/property-status  apiKey, propertyId, approvalStatusType ("0" pending, "1" approved, "2" rejected)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

    // ---- in-memory data ----
    static class User { String id, name, email, password, companyName, mobile, imageId = ""; }
    static class Property { String id, userId, name, address, billingAddress, latitude, longitude, noOfUnits, extraInfo, statusType = "0"; }
    static class Service { String id, name, image; List<Child> children = new ArrayList<Child>(); }
    static class Child { String id, name, image, price, typeId, type, unitValueType; Service parent; }
    static class Line { String id, userId, propertyId, qty, comment; Child child; List<String> imageIds = new ArrayList<String>(); }
    static class Upload { String id, ext, contentType; byte[] bytes; }
    static class Order { String id, userId, propertyId, reffNo, unitNo, subTotal, taxValue, grandTotal; List<Line> lines; }
    static class Req { Map<String, String> p = new HashMap<String, String>(); List<FilePart> files = new ArrayList<FilePart>(); String base;
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); } }
    static class FilePart { String name, filename, contentType; byte[] bytes; }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> tokens = new HashMap<String, String>();   // token -> userId
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private final Map<String, Line> lines = new LinkedHashMap<String, Line>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final List<Order> orders = new ArrayList<Order>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private int userSeq, propertySeq, lineSeq, uploadSeq, orderSeq = 1000;

    // ---- catalogue (from the data file) ----
    private String apiKey, taxName;
    private BigDecimal taxRate;
    private final List<Service> services = new ArrayList<Service>();
    private final Map<String, Child> children = new HashMap<String, Child>();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    // ---- starting and stopping ----
    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(System.getProperty("stubserver.port", "8080")));
        System.out.println("StubServer listening on " + s.baseUrl());
    }

    /** Starts a fresh server (empty data) on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException { return start(port, null); }

    public static StubServer start(int port, String dataPath) throws IOException {
        StubServer s = new StubServer();
        s.loadCatalogue(findData(dataPath));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { server.stop(0); executor.shutdownNow(); }

    // ---- the data file ----
    static File findData(String given) {
        String rel = "stubs/server/catalogue.json";
        List<String> names = new ArrayList<String>();
        if (given != null) names.add(given);
        if (System.getProperty("stubserver.data") != null) names.add(System.getProperty("stubserver.data"));
        names.add(rel);
        List<File> bases = new ArrayList<File>();
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) bases.add(d);
        try {
            File cs = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = cs; d != null; d = d.getParentFile()) bases.add(d);
        } catch (Exception ignored) { }
        for (String n : names) {
            File f = new File(n);
            if (f.isFile()) return f;
            if (!f.isAbsolute()) for (File b : bases) if (new File(b, n).isFile()) return new File(b, n);
        }
        throw new IllegalStateException("catalogue not found: " + names);
    }

    void loadCatalogue(File f) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        apiKey = root.get("apiKey").getAsString();
        taxName = root.getAsJsonObject("tax").get("name").getAsString();
        taxRate = new BigDecimal(root.getAsJsonObject("tax").get("rate").getAsString());
        Map<String, JsonObject> types = new HashMap<String, JsonObject>();
        for (JsonElement e : root.getAsJsonArray("unitTypes")) types.put(str(e, "typeId"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("services")) {
            Service s = new Service();
            s.id = str(e, "serviceId"); s.name = str(e, "name"); s.image = str(e, "image");
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
                Child ch = new Child();
                ch.id = String.valueOf(Integer.parseInt(str(c, "serviceId")));   // InnerServicesItem reads it as an int
                ch.name = str(c, "name"); ch.image = str(c, "image"); ch.price = str(c, "price"); ch.typeId = str(c, "typeId");
                new BigDecimal(ch.price);
                JsonObject t = types.get(ch.typeId);
                if (t == null) throw new IllegalStateException("unknown typeId " + ch.typeId + " of child " + ch.id);
                ch.type = str(t, "type"); ch.unitValueType = str(t, "unitValueType"); ch.parent = s;
                s.children.add(ch);
                children.put(ch.id, ch);
            }
            services.add(s);
        }
    }

    private static String str(JsonElement o, String k) {
        JsonElement v = o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    // ---- HTTP ----
    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port()) + "/";
            if (path.startsWith("/uploads/")) { serveUpload(ex, path.substring(9)); return; }
            if (path.startsWith("/pictures/")) { servePicture(ex, path.substring(10)); return; }
            if (path.equals("/terms") || path.equals("/privacy")) { send(ex, 200, "text/html; charset=utf-8", page(path.equals("/terms")).getBytes(StandardCharsets.UTF_8)); return; }
            Req r = parse(ex);
            r.base = base;
            Map<String, Object> ans;
            synchronized (this) { ans = api(path.replaceAll("^/+|/+$", ""), r); }
            if (ans == null) sendJson(ex, 404, fail("Unknown path " + path));
            else sendJson(ex, 200, ans);
        } catch (Throwable t) {
            try { sendJson(ex, 500, fail("Server error: " + t)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String name, Req r) throws IOException {
        if (!Arrays.asList("register", "login", "logout", "forgot-password", "edit-profile", "change-password", "properties",
                "create-property", "services", "child-services", "add-to-po", "remove-child", "cart", "generate-po",
                "admin/property-status").contains(name)) return null;
        if (!apiKey.equals(r.p("apiKey"))) return fail("Invalid API key");
        if (name.equals("register")) return register(r);
        if (name.equals("login")) return login(r);
        if (name.equals("forgot-password")) return forgotPassword(r);
        if (name.equals("admin/property-status")) return propertyStatus(r);
        String uid = tokens.get(r.p("accessToken"));
        if (uid == null || !uid.equals(r.p("userId")) || !users.containsKey(uid)) return fail("Your session has expired, please log in again");
        User u = users.get(uid);
        if (name.equals("logout")) { tokens.remove(r.p("accessToken")); return ok("Logged out successfully"); }
        if (name.equals("edit-profile")) return editProfile(u, r);
        if (name.equals("change-password")) return changePassword(u, r);
        if (name.equals("properties")) return listProperties(u, r);
        if (name.equals("create-property")) return createProperty(u, r);
        Property prop = properties.get(r.p("propertyId"));
        boolean own = prop != null && prop.userId.equals(u.id);
        if (name.equals("remove-child")) return removeChild(u, r);
        if (!own) return fail("Property not found");
        if (name.equals("services")) return services(r);
        if (name.equals("child-services")) return childServices(prop, r);
        if (name.equals("add-to-po")) return addToPo(u, prop, r);
        if (name.equals("cart")) return cart(prop, r);
        return generatePo(u, prop, r);
    }

    // ---- account ----
    private Map<String, Object> register(Req r) {
        if (r.p("name").isEmpty() || r.p("email").isEmpty() || r.p("password").isEmpty()) return fail("Name, email and password are required");
        if (byEmail(r.p("email")) != null) return fail("An account with this email already exists");
        User u = new User();
        u.id = String.valueOf(++userSeq);
        u.name = r.p("name"); u.email = r.p("email"); u.password = r.p("password");
        u.companyName = r.p("companyName"); u.mobile = r.p("mobile");
        users.put(u.id, u);
        Map<String, Object> a = ok("Registration successful");
        a.put("user", userJson(u, newToken(u), r));
        return a;
    }

    private Map<String, Object> login(Req r) {
        User u = byEmail(r.p("email"));
        if (u == null || !u.password.equals(r.p("password"))) return fail("Invalid email or password");
        Map<String, Object> a = ok("Login successful");
        a.put("user", userJson(u, newToken(u), r));
        return a;
    }

    private Map<String, Object> forgotPassword(Req r) {
        User u = byEmail(r.p("email"));
        if (u == null) return fail("No account found with this email");
        return ok("A password reset mail has been sent to " + u.email);
    }

    private Map<String, Object> editProfile(User u, Req r) {
        if (r.p("name").isEmpty() || r.p("email").isEmpty()) return fail("Name and email are required");
        User other = byEmail(r.p("email"));
        if (other != null && other != u) return fail("An account with this email already exists");
        u.name = r.p("name"); u.email = r.p("email"); u.mobile = r.p("mobile");
        for (FilePart f : r.files) if (f.name.equals("image") && f.bytes.length > 0) u.imageId = store(f);
        Map<String, Object> a = ok("Profile updated successfully");
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("userId", u.id); p.put("name", u.name); p.put("email", u.email); p.put("mobile", u.mobile);
        p.put("companyName", u.companyName); p.put("imagePath", uploadUrl(u.imageId, r));
        a.put("profile", p);
        return a;
    }

    private Map<String, Object> changePassword(User u, Req r) {
        if (!u.password.equals(r.p("oldPassword"))) return fail("Old password is incorrect");
        if (r.p("newPassword").isEmpty()) return fail("Enter a new password");
        if (!r.p("newPassword").equals(r.p("confirmPassword"))) return fail("New password and confirm password do not match");
        u.password = r.p("newPassword");
        return ok("Password changed successfully");
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    private Map<String, Object> userJson(User u, String token, Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("accessToken", token); m.put("userId", u.id); m.put("name", u.name); m.put("email", u.email);
        m.put("companyName", u.companyName); m.put("mobile", u.mobile); m.put("imagePath", uploadUrl(u.imageId, r));
        return m;
    }

    // ---- properties ----
    private Map<String, Object> listProperties(User u, Req r) {
        String q = r.p("search").toLowerCase(Locale.ROOT);
        List<Object> mine = new ArrayList<Object>();
        for (Property p : properties.values())
            if (p.userId.equals(u.id) && (p.name.toLowerCase(Locale.ROOT).contains(q) || p.address.toLowerCase(Locale.ROOT).contains(q)))
                mine.add(propJson(p));
        Collections.reverse(mine);   // newest first
        List<Object> page = page(mine, r);
        Map<String, Object> a = ok(page.isEmpty() ? "No properties found" : "Properties found");
        a.put("properties", page);
        return a;
    }

    private Map<String, Object> createProperty(User u, Req r) {
        if (r.p("name").isEmpty() || r.p("address").isEmpty()) return fail("Property name and address are required");
        String lat = r.p("latitude").isEmpty() ? "0" : r.p("latitude"), lng = r.p("longitude").isEmpty() ? "0" : r.p("longitude");
        try { Double.parseDouble(lat); Double.parseDouble(lng); } catch (NumberFormatException e) { return fail("Latitude and longitude must be numbers"); }
        Property p = new Property();
        p.id = String.valueOf(++propertySeq); p.userId = u.id;
        p.name = r.p("name"); p.address = r.p("address"); p.billingAddress = r.p("billingAddress");
        p.noOfUnits = r.p("noOfUnits"); p.extraInfo = r.p("extraInfo"); p.latitude = lat; p.longitude = lng;
        properties.put(p.id, p);
        Map<String, Object> a = ok("Property created, waiting for approval");
        a.put("property", propJson(p));
        return a;
    }

    private Map<String, Object> propertyStatus(Req r) {
        Property p = properties.get(r.p("propertyId"));
        if (p == null) return fail("Property not found");
        if (!Arrays.asList("0", "1", "2").contains(r.p("approvalStatusType"))) return fail("approvalStatusType must be 0, 1 or 2");
        p.statusType = r.p("approvalStatusType");
        Map<String, Object> a = ok("Property status updated");
        a.put("property", propJson(p));
        return a;
    }

    private static Map<String, Object> propJson(Property p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("propertyId", p.id); m.put("name", p.name); m.put("address", p.address); m.put("billingAddress", p.billingAddress);
        m.put("latitude", p.latitude); m.put("longitude", p.longitude); m.put("noOfUnits", p.noOfUnits); m.put("extraInfo", p.extraInfo);
        m.put("image", ""); m.put("approvalStatus", p.statusType.equals("1") ? "Approved" : p.statusType.equals("2") ? "Rejected" : "Pending");
        m.put("approvalStatusType", p.statusType);
        return m;
    }

    // ---- catalogue ----
    private Map<String, Object> services(Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Service s : services) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("serviceId", s.id); m.put("name", s.name); m.put("image", abs(s.image, r));
            list.add(m);
        }
        Map<String, Object> a = ok("Services found");
        a.put("services", list);
        return a;
    }

    private Map<String, Object> childServices(Property prop, Req r) {
        Service s = null;
        for (Service x : services) if (x.id.equals(r.p("serviceId"))) s = x;
        if (s == null) return fail("Service not found");
        String q = r.p("search").toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<Object>();
        for (Child c : s.children) {
            if (!c.name.toLowerCase(Locale.ROOT).contains(q)) continue;
            Line l = lineOf(prop.id, c.id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("serviceId", c.id); m.put("name", c.name); m.put("image", abs(c.image, r)); m.put("price", c.price);
            m.put("type", c.type); m.put("typeId", c.typeId); m.put("unitValueType", c.unitValueType); m.put("propertyId", prop.id);
            m.put("isAddedToPO", l == null ? 0 : 1); m.put("userServiceId", l == null ? "" : l.id);
            m.put(c.type.equalsIgnoreCase("Sq.Ft") ? "sqft_rate" : "piece_rate", c.price);   // the old fragment form reads these
            list.add(m);
        }
        List<Object> page = page(list, r);
        Map<String, Object> a = ok(page.isEmpty() ? "No services found" : "Services found");
        a.put("services", page);
        return a;
    }

    // ---- the cart (PO) and orders ----
    private Map<String, Object> addToPo(User u, Property prop, Req r) throws IOException {
        Child c = children.get(r.p("serviceId"));
        if (c == null) return fail("Service not found");
        BigDecimal qty;
        try { qty = new BigDecimal(r.p("qty")); } catch (NumberFormatException e) { return fail("Enter a valid quantity"); }
        if (qty.signum() <= 0) return fail("Quantity must be more than 0");
        if (c.unitValueType.equals("2") && qty.stripTrailingZeros().scale() > 0) return fail("Quantity must be a whole number");
        Line l = lineOf(prop.id, c.id);
        boolean added = l == null;
        if (added) {
            l = new Line();
            l.id = String.valueOf(++lineSeq); l.userId = u.id; l.propertyId = prop.id; l.child = c;
            lines.put(l.id, l);
        }
        l.qty = r.p("qty"); l.comment = r.p("comment");
        for (FilePart f : r.files) if (f.bytes.length > 0) l.imageIds.add(store(f));
        Matcher m = Pattern.compile("\\d+").matcher(r.p("removedImageId"));
        while (m.find()) {
            for (int i = l.imageIds.size() - 1; i >= 0; i--)
                if (l.imageIds.get(i).startsWith(m.group() + ".")) l.imageIds.remove(i);
        }
        Map<String, Object> a = ok(added ? "Service added to PO" : "PO updated");
        a.put("userServiceId", l.id);
        return a;
    }

    private Map<String, Object> removeChild(User u, Req r) {
        Line l = lines.get(r.p("userServiceId"));
        if (l == null || !l.userId.equals(u.id)) return fail("This service is not in your PO");
        lines.remove(l.id);
        return ok("Service removed from PO");
    }

    private Map<String, Object> cart(Property prop, Req r) {
        List<Object> sections = new ArrayList<Object>();
        BigDecimal sub = BigDecimal.ZERO;
        for (Service s : services) {
            List<Object> inner = new ArrayList<Object>();
            for (Line l : lines.values()) {
                if (!l.propertyId.equals(prop.id) || l.child.parent != s) continue;
                BigDecimal total = new BigDecimal(l.child.price).multiply(new BigDecimal(l.qty)).setScale(2, RoundingMode.HALF_UP);
                sub = sub.add(total);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("userServiceId", l.id); m.put("userId", l.userId); m.put("serviceId", Integer.valueOf(l.child.id));
                m.put("propertyId", l.propertyId); m.put("serviceName", l.child.name); m.put("qty", l.qty); m.put("type", l.child.type);
                m.put("price", l.child.price); m.put("serviceTotalPrice", money(total)); m.put("extraInformation", l.comment);
                m.put("typeId", l.child.typeId); m.put("unitValueType", l.child.unitValueType);
                List<Object> imgs = new ArrayList<Object>();
                for (String id : l.imageIds) {
                    Map<String, Object> im = new LinkedHashMap<String, Object>();
                    im.put("id", id.substring(0, id.indexOf('.'))); im.put("url", uploadUrl(id, r));
                    imgs.add(im);
                }
                m.put("images", imgs);
                inner.add(m);
            }
            if (inner.isEmpty()) continue;
            Map<String, Object> sec = new LinkedHashMap<String, Object>();
            sec.put("serviceId", s.id); sec.put("name", s.name); sec.put("inner_services", inner);
            sections.add(sec);
        }
        BigDecimal tax = sub.multiply(taxRate);
        Map<String, Object> a = ok(sections.isEmpty() ? "Your PO is empty" : "PO services found");
        a.put("services", sections);
        a.put("subTotal", money(sub));
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("name", taxName); t.put("rate", taxRate.toPlainString()); t.put("addedValue", money(tax));
        a.put("tax", t);
        a.put("grandTotal", money(sub.add(tax.setScale(2, RoundingMode.HALF_UP))));
        return a;
    }

    private Map<String, Object> generatePo(User u, Property prop, Req r) {
        Order o = new Order();
        o.lines = new ArrayList<Line>();
        for (Line l : lines.values()) if (l.propertyId.equals(prop.id)) o.lines.add(l);
        if (o.lines.isEmpty()) return fail("Your PO is empty, add services first");
        Map<String, Object> c = cart(prop, r);
        o.id = String.valueOf(++orderSeq); o.userId = u.id; o.propertyId = prop.id; o.reffNo = r.p("reffNo"); o.unitNo = r.p("unitNo");
        o.subTotal = (String) c.get("subTotal"); o.grandTotal = (String) c.get("grandTotal");
        o.taxValue = (String) ((Map<?, ?>) c.get("tax")).get("addedValue");
        orders.add(o);
        for (Line l : o.lines) lines.remove(l.id);
        Map<String, Object> a = ok("Purchase order generated successfully");
        a.put("purchaseOrderId", o.id);
        a.put("grandTotal", o.grandTotal);
        return a;
    }

    private Line lineOf(String propertyId, String childId) {
        for (Line l : lines.values()) if (l.propertyId.equals(propertyId) && l.child.id.equals(childId)) return l;
        return null;
    }

    // ---- helpers ----
    private static List<Object> page(List<Object> all, Req r) {
        int page = num(r.p("page"), 1), limit = num(r.p("limit"), 10);
        if (page < 1) page = 1;
        if (limit < 1) limit = 10;
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) return new ArrayList<Object>();
        return new ArrayList<Object>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
    }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static Map<String, Object> ok(String msg) { return answer("true", msg); }
    private static Map<String, Object> fail(String msg) { return answer("false", msg); }
    private static Map<String, Object> answer(String status, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status); m.put("message", msg);
        return m;
    }

    /** A catalogue picture: absolute urls stay, "pictures/..." becomes a url of this server. */
    private static String abs(String url, Req r) {
        return url.isEmpty() || url.matches("(?i)https?://.*") ? url : r.base + url.replaceFirst("^/+", "");
    }

    private static String uploadUrl(String id, Req r) { return id.isEmpty() ? "" : r.base + "uploads/" + id; }

    /** Stores an uploaded file; its id is "<n>.<ext>", served at /uploads/<n>.<ext>. */
    private String store(FilePart f) {
        Upload up = new Upload();
        String ext = "";
        int dot = f.filename == null ? -1 : f.filename.lastIndexOf('.');
        if (dot >= 0) ext = f.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!ext.matches("[a-z0-9]{1,5}")) {
            String ct = f.contentType == null ? "" : f.contentType.toLowerCase(Locale.ROOT);
            ext = ct.contains("png") ? "png" : ct.contains("gif") ? "gif" : ct.contains("webp") ? "webp" : "jpg";
        }
        up.ext = ext;
        up.id = (++uploadSeq) + "." + ext;
        up.bytes = f.bytes;
        up.contentType = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        uploads.put(up.id, up);
        return up.id;
    }

    private void serveUpload(HttpExchange ex, String id) throws IOException {
        Upload up;
        synchronized (this) { up = uploads.get(id); }
        if (up == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, up.contentType, up.bytes);
    }

    /** /pictures/RRGGBB.png: a 64×64 picture of that colour. */
    private void servePicture(HttpExchange ex, String name) throws IOException {
        Matcher m = Pattern.compile("([0-9A-Fa-f]{6})\\.png").matcher(name);
        if (!m.matches()) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        byte[] png;
        synchronized (pictures) {
            png = pictures.get(m.group(1));
            if (png == null) {
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                pictures.put(m.group(1), png);
            }
        }
        send(ex, 200, "image/png", png);
    }

    private static String page(boolean terms) {
        String title = terms ? "Terms and Conditions" : "Privacy Policy";
        String body = terms
                ? "<p>By using NewBuildMax you agree to order services only for properties you manage and to pay the purchase orders you generate.</p>"
                : "<p>NewBuildMax keeps your name, email, company, mobile number and your properties only to run your account and your purchase orders.</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static void sendJson(HttpExchange ex, int code, Map<String, Object> ans) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(ans).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- request parsing: query string, urlencoded form, multipart ----
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null) ct = "";
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] hdrEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;   // closing delimiter
            int he = indexOf(body, hdrEnd, pos);
            if (he < 0) break;
            String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
            int start = he + 4, end = indexOf(body, next, start);
            if (end < 0) break;
            FilePart part = new FilePart();
            Matcher n = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"").matcher(headerValue(headers, "Content-Disposition"));
            part.name = n.find() ? n.group(1) : "";
            Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            part.filename = fn.find() ? fn.group(1) : null;
            part.contentType = headerValue(headers, "Content-Type");
            part.bytes = Arrays.copyOfRange(body, start, end);
            if (part.filename != null) r.files.add(part);
            else r.p.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            pos = end + 2;
        }
    }

    private static String headerValue(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            int c = line.indexOf(':');
            if (c > 0 && line.substring(0, c).trim().equalsIgnoreCase(name)) return line.substring(c + 1).trim();
        }
        return "";
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
