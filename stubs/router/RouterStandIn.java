// A stand-in for a MikroTik router (a device) speaking the RouterOS API, for running and testing this app.
// It is not RouterOS: it answers only the commands the app sends, keeping each menu as an in-memory table.
// Run from the repo root: java stubs/router/RouterStandIn.java <port> <user> <password> [router.properties]

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class RouterStandIn {
    static final Properties facts = new Properties();
    static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    static final Map<String, Integer> lastId = new HashMap<>();
    static final List<Map<String, String>> active = new ArrayList<>();
    static final long started = System.currentTimeMillis();
    static String user, password;
    static int sessions;

    static class Trap extends RuntimeException {
        Trap(String message) { super(message); }
    }

    public static void main(String[] args) throws Exception {
        user = args[1];
        password = args[2];
        try (var r = Files.newBufferedReader(Path.of(args.length > 3 ? args[3] : "stubs/router/router.properties"))) {
            facts.load(r);
        }
        for (int i = 1; facts.containsKey("neighbor." + i + ".identity"); i++) {
            Map<String, String> n = new LinkedHashMap<>();
            for (String k : List.of("identity", "platform", "version", "mac-address", "address", "uptime"))
                n.put(k, facts.getProperty("neighbor." + i + "." + k, ""));
            add("/ip/neighbor", n);
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("router stand-in listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    // ---- API sentences: one thread per connection ----

    static void serve(Socket s) {
        Map<String, String> me = null;
        String challenge = null;
        try (s; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            for (List<String> w; (w = readSentence(in)) != null; ) {
                if (w.isEmpty()) continue;
                String cmd = w.get(0), tag = null;
                List<String> query = new ArrayList<>(), props = null;
                Map<String, String> p = new LinkedHashMap<>();
                for (String x : w.subList(1, w.size())) {
                    if (x.startsWith(".tag=")) tag = x.substring(5);
                    else if (x.startsWith("=.proplist=")) props = List.of(x.substring(11).split(","));
                    else if (x.startsWith("?")) query.add(x.substring(1));
                    else if (x.startsWith("=")) {
                        int e = x.indexOf('=', 1);
                        if (e < 0) p.put(x.substring(1), "");
                        else p.put(x.substring(1, e), x.substring(e + 1));
                    }
                }
                Object res = null;
                boolean close = false;
                try {
                    if (cmd.equals("/login")) {
                        if (!p.containsKey("password") && !p.containsKey("response"))
                            res = challenge = UUID.randomUUID().toString().replace("-", "");
                        else if (!p.getOrDefault("name", "").equals(user) || !(p.containsKey("response")
                                ? challenge != null && p.get("response").equals("00" + md5(challenge))
                                : p.get("password").equals(password)))
                            throw new Trap("invalid user name or password (6)");
                        else synchronized (tables) {
                            active.remove(me);
                            me = map(".id", "*" + ++sessions, "when", now(), "name", user,
                                    "address", s.getInetAddress().getHostAddress(), "via", "api");
                            active.add(me);
                        }
                    } else if (me == null) throw new Trap("not logged in");
                    else if (cmd.equals("/system/shutdown") || cmd.equals("/system/reboot")) close = true;
                    else if (!cmd.equals("/cancel")) synchronized (tables) {
                        res = handle(cmd, p, query, props);
                    }
                    if (res instanceof List)
                        for (Object r : (List<?>) res) sentence(out, "!re", tag, (Map<?, ?>) r);
                    sentence(out, "!done", tag, res instanceof String ? map("ret", (String) res) : Map.of());
                } catch (RuntimeException e) {
                    sentence(out, "!trap", tag, map("message", e instanceof Trap ? e.getMessage() : String.valueOf(e)));
                    sentence(out, "!done", tag, Map.of());
                }
                out.flush();
                if (close) break;
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            synchronized (tables) { active.remove(me); }
        }
    }

    static List<String> readSentence(InputStream in) throws IOException {
        List<String> words = new ArrayList<>();
        while (true) {
            int n = in.read();
            if (n < 0) return null;
            if ((n & 0x80) == 0) { }
            else if ((n & 0xC0) == 0x80) n = (n & 0x3F) << 8 | rd(in);
            else if ((n & 0xE0) == 0xC0) n = (n & 0x1F) << 16 | rd(in) << 8 | rd(in);
            else if ((n & 0xF0) == 0xE0) n = (n & 0x0F) << 24 | rd(in) << 16 | rd(in) << 8 | rd(in);
            else n = rd(in) << 24 | rd(in) << 16 | rd(in) << 8 | rd(in);
            if (n == 0) return words;
            byte[] b = in.readNBytes(n);
            if (b.length < n) throw new EOFException();
            words.add(new String(b, UTF_8));
        }
    }

    static int rd(InputStream in) throws IOException {
        int c = in.read();
        if (c < 0) throw new EOFException();
        return c;
    }

    static void sentence(OutputStream out, String type, String tag, Map<?, ?> kv) throws IOException {
        word(out, type);
        if (tag != null) word(out, ".tag=" + tag);
        for (var e : kv.entrySet()) word(out, "=" + e.getKey() + "=" + e.getValue());
        out.write(0);
    }

    static void word(OutputStream out, String w) throws IOException {
        byte[] b = w.getBytes(UTF_8);
        int n = b.length;
        if (n < 0x80) out.write(n);
        else if (n < 0x4000) { out.write(n >> 8 | 0x80); out.write(n); }
        else if (n < 0x200000) { out.write(n >> 16 | 0xC0); out.write(n >> 8); out.write(n); }
        else { out.write(n >> 24 | 0xE0); out.write(n >> 16); out.write(n >> 8); out.write(n); }
        out.write(b);
    }

    static String md5(String challenge) {
        try {
            String s = "\0" + password + new String(HexFormat.of().parseHex(challenge), ISO_8859_1);
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(ISO_8859_1)));
        } catch (Exception e) {
            throw new Trap("cannot log in");
        }
    }

    // ---- menus ----

    static Object handle(String cmd, Map<String, String> p, List<String> query, List<String> props) {
        String full = menu(cmd);
        int cut = full.lastIndexOf('/');
        String menu = full.substring(0, cut), verb = full.substring(cut + 1);
        // Query words support only presence (?key), absence (?-key) and equality (?key=value).
        // RouterOS's ?< and ?> comparisons and ?# stack operations are taken here as unknown keys,
        // so they match no rows.
        if (verb.equals("print")) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> r : rows(menu))
                if (query.stream().allMatch(q -> matches(r, q))) rows.add(pick(r, props));
            return rows;
        }
        // Only print, add, set and remove, plus script run and the user-manager profile command,
        // are handled. Verbs RouterOS offers in most menus, such as enable, disable or getall,
        // give a trap here.
        if (verb.equals("add")) return add(menu, p);
        if (verb.equals("set")) set(menu, p);
        else if (verb.equals("remove")) remove(menu, numbers(p));
        else if (verb.equals("run") && menu.equals("/system/script")) run(p);
        else if (verb.equals("create-and-activate-profile") && menu.equals("/tool/user-manager/user")) activate(p);
        else throw new Trap("no such command");
        return null;
    }

    // "/tool/user/...", "/tool/user-man/..." and "/tool/user-manager/..." are one menu; words may be split by / or spaces
    static String menu(String path) {
        List<String> s = new ArrayList<>();
        for (String w : path.split("[/ ]+")) if (!w.isEmpty()) s.add(w);
        if (s.size() > 1 && s.get(0).equals("tool") && List.of("user", "user-man", "user-manager").contains(s.get(1)))
            s.set(1, "user-manager");
        return "/" + String.join("/", s);
    }

    static List<Map<String, String>> rows(String menu) {
        switch (menu) {
            case "/system/resource":
                // free-memory and total-memory are this JVM's heap figures and cpu-load is the
                // host's load, clamped at 0, whereas RouterOS reports the device's own memory and
                // CPU.
                var os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
                Runtime rt = Runtime.getRuntime();
                return List.of(map("uptime", uptime(), "version", fact("version"),
                        "free-memory", "" + rt.freeMemory(), "total-memory", "" + rt.totalMemory(),
                        "cpu-load", "" + Math.max(0, Math.round(os.getCpuLoad() * 100)),
                        "architecture-name", fact("architecture-name"), "board-name", fact("board-name")));
            case "/system/identity": return List.of(map("name", fact("identity")));
            case "/system/routerboard":
                return List.of(map("routerboard", "true", "model", fact("model"), "serial-number", fact("serial-number")));
            case "/system/clock": return List.of(map("time", now().substring(12), "date", now().substring(0, 11)));
            case "/user/active": return active;
            default: return table(menu);
        }
    }

    static List<Map<String, String>> table(String menu) {
        return tables.computeIfAbsent(menu, k -> new ArrayList<>());
    }

    static String add(String menu, Map<String, String> p) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put(".id", "*" + Integer.toHexString(lastId.merge(menu, 1, Integer::sum)).toUpperCase());
        p.forEach((k, v) -> r.put(k, value(k, v)));
        if (menu.equals("/ip/hotspot/user")) r.putIfAbsent("disabled", "false");
        if (menu.equals("/system/script")) {
            r.putIfAbsent("owner", user);
            r.putIfAbsent("source", "");
            r.putIfAbsent("run-count", "0");
        }
        table(menu).add(r);
        return r.get(".id");
    }

    static void set(String menu, Map<String, String> p) {
        for (Map<String, String> r : resolve(menu, numbers(p)))
            p.forEach((k, v) -> {
                if (!List.of("numbers", "number", ".id").contains(k)) r.put(k, value(k, v));
            });
    }

    static void remove(String menu, String numbers) {
        table(menu).removeAll(resolve(menu, numbers));
    }

    static String numbers(Map<String, String> p) {
        return p.getOrDefault("numbers", p.getOrDefault("number", p.getOrDefault(".id", "")));
    }

    // each item of a comma list is a .id, a name/username/user, or a 0-based position in the menu's list
    static List<Map<String, String>> resolve(String menu, String numbers) {
        List<Map<String, String>> t = table(menu), found = new ArrayList<>();
        for (String item : numbers.split(",")) {
            String n = item.trim().replaceAll("^[\"']|[\"']$", "");
            if (n.isEmpty()) continue;
            Map<String, String> r = t.stream().filter(x -> n.equals(x.get(".id")) || n.equals(x.get("name"))
                    || n.equals(x.get("username")) || n.equals(x.get("user"))).findFirst()
                    .orElse(n.matches("\\d{1,9}") && Integer.parseInt(n) < t.size() ? t.get(Integer.parseInt(n)) : null);
            if (r == null) throw new Trap("no such item");
            found.add(r);
        }
        return found;
    }

    static void activate(Map<String, String> p) {
        List<Map<String, String>> users = resolve("/tool/user-manager/user", p.getOrDefault("numbers", ""));
        if (users.isEmpty()) throw new Trap("no such item");
        Map<String, String> profile = table("/tool/user-manager/profile").stream()
                .filter(x -> Objects.equals(x.get("name"), p.get("profile"))).findFirst()
                .orElseThrow(() -> new Trap("input does not match any value of profile"));
        String price = profile.getOrDefault("price", "");
        int cents = new BigDecimal(price.isBlank() ? "0" : price.trim()).movePointRight(2).intValue();
        for (Map<String, String> u : users) {
            u.put("actual-profile", profile.get("name"));
            add("/tool/user-manager/payment", map("user", u.get("username"), "customer",
                    p.getOrDefault("customer", u.get("customer")), "profile", profile.get("name"),
                    "price", "" + cents, "trans-start", now()));
        }
    }

    static void run(Map<String, String> p) {
        Map<String, String> script = resolve("/system/script", numbers(p)).stream().findFirst()
                .orElseThrow(() -> new Trap("no such item"));
        script.put("last-started", now());
        script.put("run-count", "" + (Integer.parseInt(script.getOrDefault("run-count", "0")) + 1));
        exec(script.getOrDefault("source", ""), new HashMap<>());
    }

    // ---- the few script forms the app's own scripts use; anything else does nothing ----

    static void exec(String src, Map<String, Object> vars) {
        for (String st : split(src, ";\n")) statement(st, vars, "");
    }

    static Object statement(String st, Map<String, Object> vars, String ctx) {
        if (st.startsWith("{") && st.endsWith("}")) {
            exec(inner(st), vars);
            return "";
        }
        if (st.startsWith("[") && st.endsWith("]")) return statement(inner(st).trim(), vars, ctx);
        List<String> w = split(st, " \t");
        if (w.isEmpty()) return "";
        switch (w.get(0)) {
            case ":local":
            case ":global":
            case ":set":
                vars.put(w.get(1), w.size() > 2 ? eval(w.get(2), vars, ctx) : "");
                return "";
            case ":log":
                List<String> msg = new ArrayList<>();
                for (String x : w.subList(2, w.size())) msg.add(str(eval(x, vars, ctx)));
                add("/log", map("time", now().substring(12), "topics", "script," + w.get(1), "message", String.join(" ", msg)));
                return "";
            case ":len":
                Object v = eval(w.get(1), vars, ctx);
                return "" + (v instanceof List ? ((List<?>) v).size() : str(v).length());
            case ":toarray":
                List<String> a = new ArrayList<>();
                for (String x : split(w.get(1).replaceAll("^\\(|\\)$", ""), ",")) a.add(str(eval(x, vars, ctx)));
                return a;
            case ":pick":
                Object list = eval(w.get(1), vars, ctx);
                int i = Integer.parseInt(str(eval(w.get(2), vars, ctx)));
                return list instanceof List && i < ((List<?>) list).size() ? ((List<?>) list).get(i) : "";
            case ":for":
                Map<String, String> kv = new HashMap<>();
                for (String x : w.subList(2, w.size())) kv.put(x.substring(0, x.indexOf('=')), x.substring(x.indexOf('=') + 1));
                long from = Long.parseLong(str(eval(kv.get("from"), vars, ctx))), to = Long.parseLong(str(eval(kv.get("to"), vars, ctx)));
                for (long n = from; n <= to; n++) {
                    vars.put(w.get(1), "" + n);
                    exec(inner(kv.get("do")), vars);
                }
                return "";
            case ":do":
                exec(inner(w.get(1)), vars);
                return "";
        }
        if (w.get(0).startsWith(":")) return "";
        int f = w.indexOf("find");
        if (f >= 0) { // [<menu> find [where] [!key | key=value ...]]
            String menu = f == 0 ? ctx : menu(String.join("/", w.subList(0, f)));
            List<String> ids = new ArrayList<>();
            for (Map<String, String> r : table(menu))
                if (w.subList(f + 1, w.size()).stream().filter(c -> !c.equals("where"))
                        .allMatch(c -> matches(r, c.startsWith("!") ? "-" + c.substring(1) : c))) ids.add(r.get(".id"));
            return ids;
        }
        int k = 0;
        while (k < w.size() && !w.get(k).contains("=") && !w.get(k).startsWith("[")) k++;
        String full = menu(String.join("/", w.subList(0, k)));
        String menu = full.substring(0, full.lastIndexOf('/')), verb = full.substring(full.lastIndexOf('/') + 1);
        if (!List.of("add", "set", "remove", "create-and-activate-profile").contains(verb)) return "";
        Map<String, String> p = new LinkedHashMap<>();
        for (String x : w.subList(k, w.size())) {
            int e = x.indexOf('=');
            Object val = eval(e > 0 && !x.startsWith("[") ? x.substring(e + 1) : x, vars, menu);
            p.put(e > 0 && !x.startsWith("[") ? x.substring(0, e) : "numbers", join(val, ","));
        }
        return handle(full, p, List.of(), null);
    }

    static Object eval(String e, Map<String, Object> vars, String ctx) {
        e = e.trim();
        if (e.startsWith("$")) return vars.getOrDefault(e.substring(1), "");
        if (e.startsWith("[") && e.endsWith("]")) return statement(inner(e).trim(), vars, ctx);
        if (e.startsWith("(") && e.endsWith(")")) {
            List<String> parts = split(inner(e), "-");
            if (parts.size() == 2)
                return "" + (Long.parseLong(str(eval(parts.get(0), vars, ctx))) - Long.parseLong(str(eval(parts.get(1), vars, ctx))));
            return eval(inner(e), vars, ctx);
        }
        return e.replaceAll("^\"|\"$", "");
    }

    // split at depth 0 of {} [] () and outside quotes; trimmed, blanks dropped
    static List<String> split(String s, String seps) {
        List<String> out = new ArrayList<>();
        int depth = 0, from = 0;
        boolean quoted = false;
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ';';
            if (c == '"') quoted = !quoted;
            else if (!quoted && "{[(".indexOf(c) >= 0) depth++;
            else if (!quoted && "}])".indexOf(c) >= 0) depth--;
            else if (i == s.length() || !quoted && depth == 0 && seps.indexOf(c) >= 0) {
                String part = s.substring(from, i).trim();
                if (!part.isEmpty()) out.add(part);
                from = i + 1;
            }
        }
        return out;
    }

    static String inner(String s) {
        return s.substring(1, s.length() - 1);
    }

    // ---- helpers ----

    static boolean matches(Map<String, String> r, String q) {
        int e = q.indexOf('=');
        if (e < 0) return q.startsWith("-") ? !r.containsKey(q.substring(1)) : r.containsKey(q);
        return bool(q.substring(e + 1)).equals(bool(r.get(q.substring(0, e))));
    }

    // a byte size typed with a unit ("500MB", "2G") is kept as bytes, as the device shows it
    static String value(String k, String v) {
        if (k.equals("disabled")) return bool(v);
        var m = java.util.regex.Pattern.compile("(\\d+)([kMG])i?B?").matcher(v);
        return k.equals("transfer-limit") && m.matches() ? "" + (Long.parseLong(m.group(1)) << 10 * ("kMG".indexOf(m.group(2)) + 1)) : v;
    }

    static String bool(String v) {
        return "yes".equals(v) ? "true" : "no".equals(v) ? "false" : v;
    }

    static Map<String, String> pick(Map<String, String> r, List<String> props) {
        if (props == null) return new LinkedHashMap<>(r);
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : props) if (r.containsKey(k)) out.put(k, r.get(k));
        return out;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object v) {
        return join(v, ";");
    }

    static String join(Object v, String sep) {
        return v instanceof List<?> l ? l.stream().map(String::valueOf).collect(Collectors.joining(sep)) : String.valueOf(v);
    }

    static String fact(String key) {
        return facts.getProperty(key, "");
    }

    static String now() { // "dec/16/2026 10:11:12"
        return DateTimeFormatter.ofPattern("MMM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(LocalDateTime.now()).toLowerCase();
    }

    static String uptime() { // RouterOS form, e.g. "1h2m3s"
        long s = (System.currentTimeMillis() - started) / 1000;
        long[] unit = {604800, 86400, 3600, 60, 1};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 5; i++)
            if (s >= unit[i] || i == 4 && b.length() == 0) {
                b.append(s / unit[i]).append("wdhms".charAt(i));
                s %= unit[i];
            }
        return b.toString();
    }
}
