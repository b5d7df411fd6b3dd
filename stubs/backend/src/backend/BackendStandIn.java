// BackendStandIn: a stand-in for the SDK vendor's backend (POST https://<api host>/internal/..., JSON, bearer tokens),
// in memory, for the SDK's tests and the example app. It is NOT the real service: no persistence, no real auth, only
// the endpoints and JSON shapes the SDK (ai.misarix.sdk network/usecase + model) sends and decodes.
// Run alone: java stubs/backend/src/backend/BackendStandIn.java [--port 443] [--tls target/tls] appId...
// (<tls>/server.p12 is made by build/TestTls.java). In tests: BackendStandIn.start(port, tlsDir, appIds...), stop().
package backend;

import com.sun.net.httpserver.*;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public final class BackendStandIn {
  public static final long TOKEN_TTL_SECONDS = 3600;
  private static final char[] PASSWORD = "changeit".toCharArray();
  private static final SecureRandom RANDOM = new SecureRandom();

  private record Session(String appId, String userRef, long expiresAt) {}

  /** Thrown by a route: becomes an HTTP error with body {"type": ..., "message": ...}. */
  @SuppressWarnings("serial")
  private static final class Fail extends RuntimeException {
    final int status; final String type;
    Fail(int status, String type, String message) { super(message); this.status = status; this.type = type; }
  }

  private final HttpServer server;
  private final Set<String> appIds = new LinkedHashSet<>();
  private final Map<String, Map<String, Map<String, Object>>> users = new LinkedHashMap<>(); // appId -> userRef -> user
  private final Map<String, Session> sessions = new HashMap<>();                             // token -> session
  private final List<Map<String, Object>> events = new ArrayList<>();
  private final List<Map<String, Object>> requests = new ArrayList<>();
  private int userSeq;

  private BackendStandIn(HttpServer server, String... ids) {
    this.server = server;
    appIds.addAll(Arrays.asList(ids));
    ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Serves HTTPS on 127.0.0.1:port (0 = any free port) with tlsDir/server.p12. */
  public static BackendStandIn start(int port, Path tlsDir, String... appIds) {
    try {
      InetSocketAddress addr = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(tlsDir.resolve("server.p12"))) { ks.load(in, PASSWORD); }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, PASSWORD);
      SSLContext ssl = SSLContext.getInstance("TLS"); // no explicit provider: under Robolectric Conscrypt comes first
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer https = HttpsServer.create(addr, 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      return new BackendStandIn(https, appIds);
    } catch (Exception e) {
      throw new IllegalStateException("BackendStandIn cannot start on port " + port + " with " + tlsDir, e);
    }
  }

  public int port() { return server.getAddress().getPort(); }

  // ---- read access for tests (copies) ----

  public synchronized void addAppId(String appId) { appIds.add(appId); }

  /** Every published event: {user_ref, app_id, name, payload, received_at}. */
  public synchronized List<Map<String, Object>> events() { return copy(events); }
  public synchronized List<Map<String, Object>> events(String userRef) {
    return copy(events.stream().filter(e -> userRef.equals(e.get("user_ref"))).toList());
  }

  /** device_id -> push token of the user's registered devices (empty if unknown user). */
  public synchronized Map<String, String> devices(String userRef) {
    Map<String, String> out = new LinkedHashMap<>();
    Map<String, Object> u = findUser(null, userRef);
    if (u != null) devicesOf(u).forEach((id, d) -> out.put(id, (String) d.get("token")));
    return out;
  }

  /** The user with that user_ref in that app (any app if appId is null), or null. Keys: see identify(). */
  public synchronized Map<String, Object> user(String appId, String userRef) { return copy(findUser(appId, userRef)); }

  /** The user_ref a token was issued for (also when expired), or null. */
  public synchronized String userRefForToken(String token) { Session s = sessions.get(token); return s == null ? null : s.userRef(); }

  /** How many requests reached that path, e.g. "internal/rev-users.identify" (leading '/' optional). */
  public synchronized int requestCount(String path) {
    return (int) requests.stream().filter(r -> path.replaceFirst("^/+", "").equals(r.get("path"))).count();
  }

  /** Every request: {method, path, status, bearer (token or absent), body}. */
  public synchronized List<Map<String, Object>> requests() { return copy(requests); }

  // ---- HTTP ----

  private void handle(HttpExchange ex) throws java.io.IOException {
    String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int status = 200;
    Object out;
    synchronized (this) {
      try {
        Object in = raw.isBlank() ? new LinkedHashMap<String, Object>() : Json.parse(raw);
        if (!(in instanceof Map)) throw new Fail(400, "bad_request", "body must be a JSON object");
        out = route(ex.getRequestMethod(), path, bearer, cast(in));
      } catch (Fail f) {
        status = f.status; out = error(f.type, f.getMessage());
      } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
        status = 400; out = error("bad_request", "invalid JSON: " + e.getMessage());
      } catch (RuntimeException e) {
        status = 500; out = error("internal_error", String.valueOf(e));
      }
      requests.add(map("method", ex.getRequestMethod(), "path", path, "status", status, "bearer", bearer, "body", raw));
    }
    byte[] bytes = Json.write(out).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
  }

  private Map<String, Object> route(String method, String path, String bearer, Map<String, Object> in) {
    if (!"POST".equals(method)) throw new Fail(405, "method_not_allowed", "only POST is served");
    return switch (path) {
      case "internal/plug-settings.get" -> map("setting", plugSettings(knownApp(text(in, "id", true))));
      case "internal/rev-users.identify" -> identify(in);
      case "internal/rev-users.self.get" -> map("rev_user", revUser(userFor(bearer)));
      case "internal/rev-orgs.self.get" -> {
        Map<String, Object> org = revOrg(userFor(bearer));
        if (org == null) throw new Fail(404, "not_found", "the rev user has no rev org");
        yield map("rev_org", org);
      }
      case "internal/push-devices.register" -> register(userFor(bearer), in);
      case "internal/push-devices.unregister" -> {
        Map<String, Object> u = userFor(bearer);
        String deviceId = text(in, "device_id", true), app = text(in, "app_id", true);
        Map<String, Object> d = devicesOf(u).get(deviceId);
        if (d == null || !app.equals(d.get("app_id"))) throw new Fail(404, "not_found", "no device " + deviceId + " for app " + app);
        devicesOf(u).remove(deviceId);
        yield new LinkedHashMap<>();
      }
      case "internal/track-events.publish" -> {
        Map<String, Object> u = userFor(bearer);
        if (!(in.get("events_list") instanceof List<?> list)) throw new Fail(400, "bad_request", "events_list is required");
        for (Object o : list)
          if (!(o instanceof Map) || text(cast(o), "name", false) == null) throw new Fail(400, "bad_request", "every event needs a name");
        for (Object o : list) {
          Map<String, Object> e = cast(o);
          events.add(map("user_ref", u.get("user_ref"), "app_id", u.get("app_id"), "name", e.get("name"),
              "payload", e.get("payload") == null ? new LinkedHashMap<>() : e.get("payload"), "received_at", System.currentTimeMillis()));
        }
        yield new LinkedHashMap<>();
      }
      default -> throw new Fail(404, "not_found", "no endpoint /" + path);
    };
  }

  private String knownApp(String appId) {
    if (!appIds.contains(appId)) throw new Fail(404, "not_found", "unknown app id " + appId);
    return appId;
  }

  private static Map<String, Object> plugSettings(String appId) {
    return map("id", appId, "name", "Plug settings of " + appId, "status", "active",
        "integration_keys", List.of(map("is_revoked", false, "key", appId, "name", "android")),
        "mobile_platform_keys", List.of(map("device_type", "android", "modified_timestamp", "2024-01-01T00:00:00Z",
            "name", appId + " android", "target", "production")),
        "observability", map("app_id", appId, "enabled", false));
  }

  /** Finds or creates the user (per setting_id) by user_ref, merges traits, issues a token valid TOKEN_TTL_SECONDS. */
  private Map<String, Object> identify(Map<String, Object> in) {
    String appId = knownApp(text(in, "setting_id", true));
    String ref = text(in, "user_ref", false);
    if (ref == null || ref.isBlank()) ref = "anonymous-" + UUID.randomUUID();
    String now = Instant.now().toString();
    Map<String, Object> u = users.computeIfAbsent(appId, k -> new LinkedHashMap<>()).get(ref);
    if (u == null) {
      int n = ++userSeq;
      u = map("id", "revu-" + n, "display_id", "REVU-" + n, "user_ref", ref, "app_id", appId, "created_date", now,
          "custom_fields", new LinkedHashMap<>(), "devices", new LinkedHashMap<>());
      users.get(appId).put(ref, u);
    }
    u.put("modified_date", now);
    if (in.get("user_traits") instanceof Map<?, ?> traits) {
      for (String k : List.of("display_name", "email", "full_name", "description", "phone_numbers"))
        if (traits.get(k) != null) u.put(k, traits.get(k));
      Map<String, Object> custom = cast(u.get("custom_fields"));
      if (traits.get("custom_fields") instanceof Map<?, ?> cf) custom.putAll(cast(cf));
    }
    for (String k : List.of("org_ref", "org_traits", "account_ref", "account_traits")) if (in.get(k) != null) u.put(k, in.get(k));
    byte[] secret = new byte[32];
    RANDOM.nextBytes(secret);
    String token = HexFormat.of().formatHex(secret);
    long expiresAt = Instant.now().getEpochSecond() + TOKEN_TTL_SECONDS;
    sessions.put(token, new Session(appId, ref, expiresAt));
    return map("token", token, "expires_in", expiresAt); // absolute epoch seconds, as the SDK reads it
  }

  private Map<String, Object> userFor(String bearer) {
    if (bearer == null || bearer.isEmpty()) throw new Fail(401, "unauthenticated", "missing bearer token");
    Session s = sessions.get(bearer);
    if (s == null) throw new Fail(401, "unauthenticated", "unknown token");
    if (s.expiresAt() <= Instant.now().getEpochSecond()) throw new Fail(401, "unauthenticated", "token expired");
    return users.get(s.appId()).get(s.userRef());
  }

  private Map<String, Object> revUser(Map<String, Object> u) {
    Map<String, Object> org = revOrg(u);
    String ref = (String) u.get("user_ref");
    return map("id", u.get("id"), "display_id", u.get("display_id"), "display_name", u.get("display_name"),
        "display_handle", ref, "email", u.get("email"), "full_name", u.get("full_name"), "external_uid", ref,
        "external_refs", List.of(ref), "custom_fields", u.get("custom_fields"), "state", "active", "is_verified", false,
        "created_date", u.get("created_date"), "modified_date", u.get("modified_date"),
        "associations_metadata", map("total", org == null ? 0 : 1),
        "rev_oid", org == null ? null : org.get("id"), "rev_org", org);
  }

  /** The user's rev org from org_ref (else account_ref); its id is derived from app id + ref. */
  private static Map<String, Object> revOrg(Map<String, Object> u) {
    boolean byOrg = u.get("org_ref") != null;
    Object ref = byOrg ? u.get("org_ref") : u.get("account_ref");
    if (ref == null) return null;
    Object traits = u.get(byOrg ? "org_traits" : "account_traits");
    Object name = traits instanceof Map<?, ?> t && t.get("display_name") != null ? t.get("display_name") : ref;
    String id = UUID.nameUUIDFromBytes((u.get("app_id") + "\n" + ref).getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
    return map("type", "rev_org", "id", "revo-" + id, "display_id", "REV-" + id, "display_name", name);
  }

  private Map<String, Object> register(Map<String, Object> u, Map<String, Object> in) {
    String deviceId = text(in, "device_id", true), token = text(in, "token", true), app = text(in, "app_id", true);
    String type = Objects.requireNonNullElse(text(in, "type", false), "android");
    if (!type.equals("android") && !type.equals("ios")) throw new Fail(400, "bad_request", "type must be android or ios");
    for (Map<String, Object> other : users.get(u.get("app_id")).values()) devicesOf(other).remove(deviceId); // one owner
    devicesOf(u).put(deviceId, map("token", token, "type", type, "app_id", app, "registered_at", Instant.now().toString()));
    return new LinkedHashMap<>();
  }

  // ---- helpers ----

  private Map<String, Object> findUser(String appId, String userRef) {
    for (var e : users.entrySet())
      if ((appId == null || appId.equals(e.getKey())) && e.getValue().containsKey(userRef)) return e.getValue().get(userRef);
    return null;
  }

  private static Map<String, Map<String, Object>> devicesOf(Map<String, Object> u) { return cast(u.get("devices")); }

  private static String text(Map<String, Object> in, String key, boolean required) {
    Object v = in.get(key);
    if (v instanceof String s && (!required || !s.isEmpty())) return s;
    if (v == null && !required) return null;
    throw new Fail(400, "bad_request", key + (v == null ? " is required" : " must be a non-empty string"));
  }

  private static Map<String, Object> error(String type, String message) { return map("type", type, "message", message); }

  /** A mutable map from key, value pairs (null values are kept here, and left out when written as JSON). */
  private static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  @SuppressWarnings("unchecked") private static <T> T cast(Object o) { return (T) o; }

  /** Deep copy of maps and lists, so tests never see (or change) live state. */
  private static <T> T copy(T o) {
    if (o instanceof Map<?, ?> m) { Map<Object, Object> c = new LinkedHashMap<>(); m.forEach((k, v) -> c.put(k, copy(v))); return cast(c); }
    if (o instanceof List<?> l) { List<Object> c = new ArrayList<>(); l.forEach(v -> c.add(copy(v))); return cast(c); }
    return o;
  }

  /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long or Double. Errors: IllegalArgumentException. */
  static final class Json {
    private final String s;
    private int i;
    private Json(String s) { this.s = s; }

    static Object parse(String text) {
      Json j = new Json(text);
      Object v = j.value();
      if (j.skip() != -1) throw new IllegalArgumentException("trailing data at " + j.i);
      return v;
    }

    private int skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i < s.length() ? s.charAt(i) : -1; }
    private boolean next(char c) { if (skip() == c) { i++; return true; } return false; }
    private void expect(char c) { if (skip() != c) throw new IllegalArgumentException("expected '" + c + "' at " + i); i++; }

    private Object value() {
      int c = skip();
      if (c == '{') {
        Map<String, Object> m = new LinkedHashMap<>();
        i++;
        if (!next('}')) { do { skip(); String k = string(); expect(':'); m.put(k, value()); } while (next(',')); expect('}'); }
        return m;
      }
      if (c == '[') {
        List<Object> l = new ArrayList<>();
        i++;
        if (!next(']')) { do l.add(value()); while (next(',')); expect(']'); }
        return l;
      }
      if (c == '"') return string();
      for (String lit : new String[] {"true", "false", "null"})
        if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
      int start = i;
      while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
      String num = s.substring(start, i);
      if (num.isEmpty()) throw new IllegalArgumentException("unexpected " + (c == -1 ? "end" : "'" + (char) c + "'") + " at " + start);
      if (num.matches("-?\\d+")) try { return Long.parseLong(num); } catch (NumberFormatException big) { /* fall through */ }
      return Double.parseDouble(num);
    }

    private String string() {
      expect('"');
      StringBuilder b = new StringBuilder();
      while (true) {
        if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
        char c = s.charAt(i++);
        if (c == '"') return b.toString();
        if (c != '\\') { b.append(c); continue; }
        char e = s.charAt(i++);
        int k = "bfnrt".indexOf(e);
        if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
        else b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e); // else \" \\ \/
      }
    }

    static String write(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }

    private static void write(StringBuilder b, Object v) {
      if (v instanceof Map<?, ?> m) {
        b.append('{');
        String sep = "";
        for (var e : m.entrySet()) {
          if (e.getValue() == null) continue;
          b.append(sep); quote(b, String.valueOf(e.getKey())); b.append(':'); write(b, e.getValue()); sep = ",";
        }
        b.append('}');
      } else if (v instanceof Collection<?> c) {
        b.append('[');
        String sep = "";
        for (Object o : c) { b.append(sep); write(b, o); sep = ","; }
        b.append(']');
      } else if (v == null || v instanceof Boolean || v instanceof Number n && !(n instanceof Double d && !Double.isFinite(d))) {
        b.append(v);
      } else {
        quote(b, v.toString());
      }
    }

    private static void quote(StringBuilder b, String s) {
      b.append('"');
      for (char c : s.toCharArray()) {
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      }
      b.append('"');
    }
  }

  public static void main(String[] args) throws Exception {
    int port = 443;
    Path tls = Paths.get("target/tls");
    List<String> ids = new ArrayList<>();
    for (int i = 0; i < args.length; i++)
      switch (args[i]) {
        case "--port" -> port = Integer.parseInt(args[++i]);
        case "--tls" -> tls = Paths.get(args[++i]);
        default -> ids.add(args[i]);
      }
    if (ids.isEmpty()) {
      System.err.println("usage: java BackendStandIn.java [--port 443] [--tls target/tls] appId...");
      System.exit(2);
    }
    BackendStandIn b = start(port, tls, ids.toArray(String[]::new));
    System.out.println("BackendStandIn (in-memory stand-in, not the real backend): https://127.0.0.1:" + b.port()
        + " with " + tls.resolve("server.p12") + ", app ids " + ids);
    System.out.println("  POST /internal/{plug-settings.get, rev-users.identify, rev-users.self.get, rev-orgs.self.get,"
        + " push-devices.register, push-devices.unregister, track-events.publish}; runs until killed");
    Thread.currentThread().join();
  }
}
