/*
 * Stand-in for the maker's servers: the api, audit and game hosts of app/appeal/EnvConfig.java
 * (https://api.vendor.example, https://audit.vendor.example, https://game.vendor.example).
 * A small HTTPS server on 127.0.0.1 (port 443, or -Dstubserver.port) that the hosts reach through
 * the JVM's hosts file (stubs/hosts, -Djdk.net.hosts.file); its certificate is made by the build
 * (target/stubserver.p12, names of the three hosts) and trusted by the test JVM through
 * -Djavax.net.ssl.trustStore (pom.xml). Each path computes its answer from the request: protostuff
 * bodies by the DTOs' @Tag numbers (RuntimeSchema), JSON when the request's Accept asks for it,
 * with data from stubs/stubserver/*.properties. Paths so far:
 *   POST /security/client/config  ConfigReqDto -> ConfigResult   (client-config.properties)
 *   GET  /upgrade/check, /upgrade/download, web pages   (upgrade.properties, web-pages.properties; UpgradePages)
 *   GET  /api/queryPkgByName/v1   query params -> GuideResult (JSON)   (guide-decision.properties)
 *   GET /security/app-recommend/uninstall?pkg=  -> ViewLayerWrapDto   (uninstall-recommend.properties)
 *   GET /security/patch/obit, /security/patch/file (Range)  -> PatchObitDto, patch bytes   (patch.properties; PatchPages)
 *   GET /security/auth/list  query android -> AuthAppDtoList   (authlist.properties; AuthListPages)
 *   POST /security/risk  RiskReqDto -> RiskFineResultDto; GET /security/search/app  (risk-dialog.properties; RiskPages)
 */
package stubserver;

import com.google.gson.Gson;
import com.heytap.cdo.security.domain.expgray.ConfigReqDto;
import com.heytap.cdo.security.domain.expgray.ConfigResult;
import com.heytap.cdo.security.domain.expgray.ExpStyleDto;
import com.heytap.cdo.security.domain.pellenix.GuideConfig;
import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.heytap.cdo.security.domain.pellenix.RiskDto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** keystore made by the build (pom.xml, antrun "stubserver-keystore") */
    public static final String DEFAULT_KEYSTORE = "target/stubserver.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";
    /** folder of the data files */
    public static final String DEFAULT_DATA_DIR = "stubs/stubserver";

    private static StubServer running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final File dataDir;
    /** "METHOD path" of each request answered, in order */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(HttpsServer server, ExecutorService executor, File dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
    }

    /**
     * Starts the server (once; later calls return the running one) on 127.0.0.1 and the port of
     * -Dstubserver.port (443 when unset), with the keystore of -Dstubserver.keystore and the data
     * files of -Dstubserver.data.
     */
    public static synchronized StubServer start() throws IOException {
        if (running != null) {
            return running;
        }
        int port = Integer.getInteger("stubserver.port", 443);
        File keystore = new File(System.getProperty("stubserver.keystore", DEFAULT_KEYSTORE));
        File dataDir = new File(System.getProperty("stubserver.data", DEFAULT_DATA_DIR));
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        StubServer stub = new StubServer(server, executor, dataDir);
        server.createContext("/", stub.new Dispatcher());
        server.start();
        running = stub;
        System.out.println("stubserver: listening on https://127.0.0.1:" + port + " (data " + dataDir + ")");
        return stub;
    }

    /** Stops the running server, if any; requests after this fail to connect. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
            System.out.println("stubserver: stopped");
        }
    }

    /** the running server, or null */
    public static synchronized StubServer get() {
        return running;
    }

    /** "METHOD path" of the requests answered so far */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static SSLContext sslContext(File keystore) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot use keystore " + keystore + ": " + e, e);
        }
    }

    /** A request as the handlers see it: path, headers, (unzipped) body. */
    static final class Call {
        final HttpExchange exchange;
        final String path;
        final byte[] body;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** a query parameter of the request ("" when absent) */
        String query(String name) {
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    if (name.equals(java.net.URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                        return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return "";
        }

        /** the request asks for JSON (Accept) */
        boolean wantsJson() {
            return header("Accept").toLowerCase(Locale.ROOT).contains("json");
        }

        /** the body is JSON (Content-Type) */
        boolean sendsJson() {
            return header("Content-Type").toLowerCase(Locale.ROOT).contains("json");
        }

        <T> T readBody(Class<T> type) throws IOException {
            if (sendsJson()) {
                T value = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), type);
                if (value != null) {
                    return value;
                }
            }
            Schema<T> schema = RuntimeSchema.getSchema(type);
            T message = schema.newMessage();
            ProtostuffIOUtil.mergeFrom(body, message, schema);
            return message;
        }
    }

    private final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Call call = new Call(exchange, readBody(exchange));
                String route = exchange.getRequestMethod() + " " + call.path;
                requests.add(route);
                System.out.println("stubserver: " + route + " (host " + call.header("Host") + ", "
                        + call.body.length + " bytes, headers " + new java.util.TreeSet<>(exchange.getRequestHeaders().keySet()) + ")");
                if ("POST /security/client/config".equals(route)) {
                    answer(call, clientConfig(call.readBody(ConfigReqDto.class), call.header("id")));
                } else if ("GET /api/queryPkgByName/v1".equals(route)) {
                    guideDecision(call);
                } else if ("GET /security/app-recommend/uninstall".equals(route)) {
                    answer(call, uninstallRecommend(call.query("pkg")));
                } else if ("GET /security/card/store/installer/result".equals(route)) {
                    answer(call, InstallerPages.resultPage(data("installer-result.properties"), call.query("pkg"), call.query("appName")));
                } else if ("GET /security/app-recommend/cancel/install".equals(route)) {
                    answer(call, InstallerPages.resultPage(data("cancel-recommend.properties"), call.query("pkg"), call.query("appName")));
                } else if ("POST /open/v1/pkg/getPkgTypeInfo".equals(route)) {
                    answer(call, InstallerPages.pkgTypes(data("pkg-type.properties"),
                            call.readBody(com.heytap.game.open.domain.pkgtype.PkgTypeInfoReq.class)));
                } else if ("POST /security/approve/install".equals(route)) {
                    answer(call, InstallerPages.approveInstall(call.readBody(com.heytap.cdo.security.domain.AuthPkgInstallDto.class)));
                } else if ("GET /security/patch/obit".equals(route)) {
                    answer(call, PatchPages.obit(data("patch.properties"), call.query("pkg"),
                            call.header("md5_v1"), call.header("md5_v2"), call.header("Host")));
                } else if ("GET /security/patch/file".equals(route)
                        && PatchPages.patch(data("patch.properties"), call.query("pkg")) != null) {
                    byte[] patch = PatchPages.patch(data("patch.properties"), call.query("pkg"));
                    long[] r = PatchPages.range(call.header("Range"), patch.length);
                    if (r == null) {
                        send(exchange, 200, "application/octet-stream", patch);
                    } else {
                        exchange.getResponseHeaders().set("Content-Range", "bytes " + r[0] + "-" + r[1] + "/" + patch.length);
                        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                        exchange.sendResponseHeaders(206, r[1] - r[0] + 1);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(patch, (int) r[0], (int) (r[1] - r[0] + 1));
                        }
                    }
                } else if ("POST /security/risk".equals(route)) {
                    answer(call, RiskPages.risk(data("risk-dialog.properties"), call.readBody(com.heytap.cdo.security.domain.open.RiskReqDto.class)));
                } else if ("GET /security/search/app".equals(route)) {
                    answer(call, RiskPages.searchApp(data("risk-dialog.properties"), call.query("appName")));
                } else if ("GET /security/auth/list".equals(route)) {
                    answer(call, AuthListPages.list(data("authlist.properties"), call.query("android")));
                } else if ("GET /upgrade/check".equals(route)) {
                    answer(call, UpgradePages.check(data("upgrade.properties"), call.query("pkg"),
                            call.query("versionCode"), call.header("Host")));
                } else if ("GET /upgrade/download".equals(route)
                        && UpgradePages.download(data("upgrade.properties"), call.query("pkg")) != null) {
                    send(exchange, 200, "application/vnd.android.package-archive",
                            UpgradePages.download(data("upgrade.properties"), call.query("pkg")));
                } else if ("GET".equals(exchange.getRequestMethod())
                        && UpgradePages.page(data("web-pages.properties"), call.path) != null) {
                    send(exchange, 200, "text/html; charset=UTF-8", UpgradePages.page(data("web-pages.properties"), call.path));
                } else {
                    send(exchange, 404, "text/plain; charset=UTF-8",
                            ("no such path: " + route).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                send(exchange, 500, "text/plain; charset=UTF-8",
                        String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 200 with the result as JSON when asked for, else as protostuff by its class's @Tag numbers */
    @SuppressWarnings("unchecked")
    private static <T> void answer(Call call, T result) throws IOException {
        if (call.wantsJson()) {
            send(call.exchange, 200, "application/json; charset=UTF-8",
                    new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
        } else {
            Schema<T> schema = RuntimeSchema.getSchema((Class<T>) result.getClass());
            byte[] bytes = ProtostuffIOUtil.toByteArray(result, schema, LinkedBuffer.allocate(512));
            String type = call.header("Accept").isEmpty() ? "application/x2-protostuff; charset=UTF-8"
                    : call.header("Accept");
            send(call.exchange, 200, type, bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private Properties data(String name) throws IOException {
        Properties p = new Properties();
        File file = new File(dataDir, name);
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    /**
     * POST /security/client/config: the experiments asked for (by name) that the data file runs,
     * each with the group the caller's id falls into; the switches and links; the sensitive
     * permission rules when the caller's permission version is older than the data's.
     */
    ConfigResult clientConfig(ConfigReqDto req, String openId) throws IOException {
        Properties p = data("client-config.properties");
        ConfigResult result = new ConfigResult();

        Map<String, ExpStyleDto> styles = new HashMap<>();
        if (req.getExpFunctionNames() != null) {
            for (String name : req.getExpFunctionNames()) {
                String groups = p.getProperty("exp." + name + ".groups");
                if (groups == null || groups.trim().isEmpty()) {
                    continue;
                }
                String[] list = groups.split(",");
                // a caller stays in the same group: the bucket is a hash of its id and the name
                int bucket = Math.floorMod((openId + "/" + name).hashCode(), list.length);
                String[] group = list[bucket].trim().split(":", 2);
                ExpStyleDto dto = new ExpStyleDto();
                dto.setExpGroupId(Long.parseLong(group[0].trim()));
                dto.setExpStyleParam(group.length > 1 ? group[1].trim() : "");
                styles.put(name, dto);
            }
        }
        result.setExpStyleDtoMap(styles);

        Map<String, String> ext = new HashMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("ext.")) {
                ext.put(key.substring(4), p.getProperty(key));
            }
        }
        result.setExtMap(ext);

        LinkedHashMap<Integer, String> reasons = new LinkedHashMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("reason.")) {
                reasons.put(Integer.parseInt(key.substring(7)), p.getProperty(key));
            }
        }
        result.setReasonMap(reasons);
        result.setMonthTimes(Integer.parseInt(p.getProperty("monthTimes", "0").trim()));

        int version = Integer.parseInt(p.getProperty("permissions.version", "0").trim());
        result.setSensitiveInfoVer(version);
        if (req.getPermissionVersion() < version) {
            List<String> rules = new ArrayList<>();
            for (String rule : p.getProperty("permissions.rules", "").split(",")) {
                if (!rule.trim().isEmpty()) {
                    rules.add(rule.trim());
                }
            }
            result.setSensitivePermissions(rules);
        }
        return result;
    }

    /**
     * GET /security/app-recommend/uninstall?pkg=: the cards of the uninstall page for the package
     * being removed (uninstall-recommend.properties): app lists for the page states (stat "status"),
     * leaving out the package itself, and the clean-up card (code 40085) naming it.
     */
    com.heytap.cdo.card.domain.dto.ViewLayerWrapDto uninstallRecommend(String pkg) throws IOException {
        Properties p = data("uninstall-recommend.properties");
        com.heytap.cdo.card.domain.dto.ViewLayerWrapDto page = new com.heytap.cdo.card.domain.dto.ViewLayerWrapDto();
        page.setPageKey(Integer.parseInt(p.getProperty("pageKey", "0").trim()));
        Map<String, String> pageStat = new HashMap<>();
        pageStat.put("uninstall_pkg", pkg);
        page.setStat(pageStat);
        List<com.heytap.cdo.card.domain.dto.CardDto> cards = new ArrayList<>();
        for (int i = 1; p.getProperty("card." + i + ".code") != null; i++) {
            String prefix = "card." + i + ".";
            int code = Integer.parseInt(p.getProperty(prefix + "code").trim());
            com.heytap.cdo.card.domain.dto.CardDto card;
            if (code == 40085) {
                com.heytap.cdo.card.domain.dto.LinkedTitleCardDto linked = new com.heytap.cdo.card.domain.dto.LinkedTitleCardDto();
                linked.setTitle(p.getProperty(prefix + "title", ""));
                linked.setSubTitle(String.format(p.getProperty(prefix + "subTitle", ""), pkg));
                linked.setActionParam(p.getProperty(prefix + "actionParam", ""));
                card = linked;
            } else {
                com.heytap.cdo.card.domain.dto.AppListCardDto list = new com.heytap.cdo.card.domain.dto.AppListCardDto();
                list.setTitle(p.getProperty(prefix + "title", ""));
                List<com.heytap.cdo.common.domain.dto.ResourceDto> apps = new ArrayList<>();
                for (String app : p.getProperty(prefix + "apps", "").split(",")) {
                    String[] f = app.trim().split(":");
                    if (f.length < 2 || f[0].equals(pkg)) {
                        continue;
                    }
                    com.heytap.cdo.common.domain.dto.ResourceDto res = new com.heytap.cdo.common.domain.dto.ResourceDto();
                    res.setPkgName(f[0]);
                    res.setAppName(f[1]);
                    res.setAppId(Math.abs((long) f[0].hashCode()));
                    apps.add(res);
                }
                if (apps.isEmpty()) {
                    continue;
                }
                list.setApps(apps);
                card = list;
            }
            card.setCode(code);
            card.setKey(i);
            Map<String, String> stat = new HashMap<>();
            String status = p.getProperty(prefix + "status", "");
            if (!status.isEmpty()) {
                stat.put("status", status);
            }
            card.setStat(stat);
            cards.add(card);
        }
        page.setCards(cards);
        return page;
    }

    /** the query parameters of a request (decoded; a repeated name keeps its first value) */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
        return params;
    }

    /**
     * GET /api/queryPkgByName/v1: the guide decision for the APK of the query (pkg, appVerCode,
     * installedAppVerCode, apkSignature, appName, channelPkg), as JSON GuideResult, by the rules of
     * guide-decision.properties: a listed package gets its entry (page type and risks, a delay or
     * an error); a trusted channel gets no guide page (type 0); a risky name or a bad signature
     * gets the risky page with its server risk; a downgrade the update page; else the basic page.
     */
    private void guideDecision(Call call) throws IOException {
        Properties p = data("guide-decision.properties");
        Map<String, String> q = query(call.exchange);
        String pkg = q.getOrDefault("pkg", "");
        String appName = q.getOrDefault("appName", "");
        String entry = pkg.isEmpty() ? null : p.getProperty("pkg." + pkg);
        if (entry != null && entry.startsWith("delay:")) {
            try {
                Thread.sleep(Long.parseLong(entry.substring(6).trim()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            entry = null;
        } else if (entry != null && entry.startsWith("error:")) {
            send(call.exchange, Integer.parseInt(entry.substring(6).trim()), "text/plain; charset=UTF-8",
                    ("error for " + pkg).getBytes(StandardCharsets.UTF_8));
            return;
        }

        int pageType;
        List<RiskDto> risks = new ArrayList<>();
        boolean danger = false;
        if (entry != null) {
            String[] parts = entry.split(";");
            pageType = Integer.parseInt(parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                risks.add(risk(parts[i]));
            }
            danger = !risks.isEmpty();
        } else if (listed(p, "trusted.channels", q.getOrDefault("channelPkg", ""))) {
            pageType = 0;
        } else if (hasWord(p.getProperty("risky.words", ""), pkg + " " + appName)
                || listed(p, "bad.signatures", q.getOrDefault("apkSignature", ""))) {
            pageType = Integer.parseInt(p.getProperty("risky.pageType", "3").trim());
            risks.add(risk(p.getProperty("risky.risk", "Android.Riskware.A:2:Risky app")));
            danger = true;
        } else if (number(q.get("installedAppVerCode")) > 0
                && number(q.get("installedAppVerCode")) > number(q.get("appVerCode"))) {
            pageType = Integer.parseInt(p.getProperty("downgrade.pageType", "1").trim());
        } else {
            pageType = Integer.parseInt(p.getProperty("safe.pageType", "6").trim());
        }

        GuideConfig config = new GuideConfig();
        config.setGuidePageType(pageType);
        config.setGuideMode(danger ? "1" : "0");
        config.setDangerApp(danger);
        config.setNewGuideSwitch(true);
        config.setVerifySwitch(danger);
        config.setButtonColor(danger ? "1" : "0");
        config.setCancelInstallFlag("0");
        GuideContent content = new GuideContent();
        content.setPkgName(pkg);
        content.setAppName(appName);
        content.setVerCode(number(q.get("appVerCode")));
        content.setActionParam(pkg.isEmpty() ? "" : "oaps://mk/dt?pkg=" + pkg);
        GuideResult result = new GuideResult();
        result.setGuideConfig(config);
        result.setGuideContent(content);
        result.setRiskDtoList(risks);
        // A package the patch server holds a delta patch for: the decision tells the guide to run
        // its patch job (digest of the v2 signature block; the scan waits for it up to 10 s).
        if (!pkg.isEmpty() && data("patch.properties").getProperty(pkg + ".old") != null) {
            result.setPatchObit("1");
            result.setPatchDigest("digest_v2");
            result.setPatchTimeout("10000");
        }
        send(call.exchange, 200, "application/json; charset=UTF-8",
                new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static RiskDto risk(String spec) {
        String[] f = spec.trim().split(":", 3);
        RiskDto risk = new RiskDto();
        risk.setId(f[0].trim());
        risk.setLevel(f.length > 1 ? Integer.parseInt(f[1].trim()) : 2);
        risk.setName(f.length > 2 ? f[2].trim() : f[0].trim());
        risk.setDescribe(risk.getName());
        return risk;
    }

    private static boolean listed(Properties p, String key, String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (String item : p.getProperty(key, "").split(",")) {
            if (item.trim().equalsIgnoreCase(value.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWord(String words, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words.split(",")) {
            if (!word.trim().isEmpty() && lower.contains(word.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Runs the server until the process ends (mvn exec or java -cp ... stubserver.StubServer). */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
