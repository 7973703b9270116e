/*
 * Stand-in for the cloud account server and the vendor web servers (not part of the app). It plays
 * them on a loopback address, as the app's own code talks to them:
 *
 *   cloud.example:19190 (RequestHelper.serverUrl), HTTP
 *       POST /<message key>     every message RequestHelper dispatches (network/worker, the
 *                               request_* strings): JSON body, session-id and device-id headers;
 *                               HTTP 200, resultCd and resultType, session-id on every reply
 *       GET  /firmware/list     request_firmware_download_list: {result, fileDownList}
 *       GET  /manual/list       request_manual_download_list: {result, fileDownList}
 *       GET  /manual/<file>.pdf the manuals the list names
 *       GET  /record/<id>/<file> the cloud records (recordDownUrl, recordPlayUrl)
 *       GET  /live/<uuid>/<pos> a started remote live stream (streamUrl)
 *       GET  /terms/<code>      the terms pages (AgreeURL, termsUrl)
 *       /standin/...            stand-in only: what the camera or the user's mailbox gives
 *                               (see feed below)
 *   www.dashcam-vendor.example, HTTPS (port 443)
 *       GET /link/DashCam/GetFirmVer.asp?ModelNm=<model>_<localId>&FileType=zip  (FirmwareManager)
 *       GET /firmware/<model>/<localId>/<model>_<localId>_<version>.zip          (FirmUrl, downPath)
 *   api.nav-vendor.example and download.nav-vendor.example, HTTP (port 80)
 *       GET /Download/Global/GetDriveInfo?local_id=<id>                           {FileVer, FileSize}
 *       GET /dashcam/driveinfo/<id>/smartguidepoint.dx2
 *
 * The host names reach it through the JVM's hosts file: run the app with
 * -Djdk.net.hosts.file=stubs/hosts. The HTTPS server uses the key in stubs/vendor-keystore.p12
 * (a self-signed certificate for the host names above, made once with keytool); the app's JVM
 * trusts it with -Djavax.net.ssl.trustStore=stubs/vendor-truststore.p12
 * -Djavax.net.ssl.trustStorePassword=standin. Start it with
 *
 *   java -cp target/classes stub.cloud.CloudStandIn [--host 127.0.0.1] [--cloud-port 19190]
 *        [--https-port 443] [--http-port 80] [--data target/cloud] [--keystore stubs/vendor-keystore.p12]
 *
 * (ports below 1024 need root; a port of -1 leaves that server out). Tests start it in-process
 * with CloudStandIn.start(...), feed it through state() and vendor(), and stop it with close().
 *
 * Stand-in-only HTTP calls on the cloud port (the same as the feed methods of CloudState):
 *   GET  /standin/verify?token=<t> | ?email=<e>   open the verification link of the sign-up mail
 *   GET  /standin/mail?to=<email>                  the mail sent to an address
 *   POST /standin/drivelog {uuid, dateTime, lat, lng, speed, ...}
 *   POST /standin/record?uuid=&recordMode=&fileName=   body: the file's bytes
 *   POST /standin/live {uuid, streamStatusDetail, channelNum} | {uuid, online:"N"}
 *   POST /standin/live/video?uuid=             body: the picture the camera streams
 */
package stub.cloud;

import stub.Json;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudStandIn implements AutoCloseable {

    /** RequestHelper.serverUrl */
    public static final String CLOUD_HOST = "cloud.example";
    public static final int CLOUD_PORT = 19190;
    /** FirmwareManager.FIRM_VER_URL_ALT */
    public static final String FIRMWARE_HOST = "www.dashcam-vendor.example";
    public static final int HTTPS_PORT = 443;
    /** FirmwareManager.DRIVE_INFO_URL_PREFIX and SMART_GUIDE_URL_FORMAT */
    public static final String DRIVE_INFO_HOST = "api.nav-vendor.example";
    public static final String SMART_GUIDE_HOST = "download.nav-vendor.example";
    public static final int HTTP_PORT = 80;
    /** http_header_session_id and http_header_device_id in res/values/strings.xml */
    static final String SESSION_HEADER = "session-id";
    static final String DEVICE_HEADER = "device-id";
    static final String KEYSTORE_PASSWORD = "standin";

    private final CloudState state;
    private final VendorFiles vendor;
    private final HttpServer cloud;
    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
        Thread t = new Thread(r, "cloud-stand-in");
        t.setDaemon(true);
        return t;
    });

    private CloudStandIn(String host, int cloudPort, int httpsPort, int httpPort, Path dataDir, Path keystore) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress()) {
            throw new IllegalArgumentException("the cloud stand-in runs on loopback only, not on " + host);
        }
        Files.createDirectories(dataDir);
        vendor = new VendorFiles(dataDir);
        state = new CloudState("cloud-stand-in");
        try {
            cloud = cloudPort < 0 ? null : HttpServer.create(new InetSocketAddress(address, cloudPort), 50);
            if (cloud != null) {
                cloud.createContext("/", this::cloud);
                cloud.setExecutor(executor);
                cloud.start();
                state.setBaseUrl(url("http", CLOUD_HOST, cloud.getAddress().getPort(), 80));
            }
            https = httpsPort < 0 ? null : HttpsServer.create(new InetSocketAddress(address, httpsPort), 50);
            if (https != null) {
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                https.createContext("/", this::firmware);
                https.setExecutor(executor);
                https.start();
            }
            http = httpPort < 0 ? null : HttpServer.create(new InetSocketAddress(address, httpPort), 50);
            if (http != null) {
                http.createContext("/", this::safeDrive);
                http.setExecutor(executor);
                http.start();
            }
        } catch (IOException | RuntimeException e) {
            close();
            throw e;
        }
        log("on " + address.getHostAddress() + ": cloud " + cloudPort() + ", https " + httpsPort() + ", http " + httpPort()
                + ", files in " + dataDir);
    }

    /**
     * Starts the servers on host (a loopback address). A port of 0 takes a free one, -1 leaves that
     * server out. The vendor files are made in dataDir; keystore holds the HTTPS key.
     */
    public static CloudStandIn start(String host, int cloudPort, int httpsPort, int httpPort, Path dataDir, Path keystore) throws IOException {
        return new CloudStandIn(host, cloudPort, httpsPort, httpPort, dataDir, keystore);
    }

    /** All three servers on 127.0.0.1 at the app's ports, with stubs/vendor-keystore.p12. */
    public static CloudStandIn start(Path dataDir) throws IOException {
        return start("127.0.0.1", CLOUD_PORT, HTTPS_PORT, HTTP_PORT, dataDir, Paths.get("stubs", "vendor-keystore.p12"));
    }

    public CloudState state() {
        return state;
    }

    public VendorFiles vendor() {
        return vendor;
    }

    /** The port of each server, -1 when it was left out. */
    public int cloudPort() {
        return cloud == null ? -1 : cloud.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    @Override
    public void close() {
        for (HttpServer s : new HttpServer[] {cloud, https, http}) {
            if (s != null) s.stop(0);
        }
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------------------------------------
    // cloud.example

    private void cloud(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().substring(1);
            if (path.startsWith("standin/")) {
                feed(x, path.substring("standin/".length()));
            } else if (path.equals("firmware/list")) {
                List<Object> list = new ArrayList<>();
                for (String[] f : vendor.firmwareList()) {
                    list.add(Json.object("modelNm", f[0], "localId", f[1], "downPath", firmwareUrl(f[0], f[1], f[2])));
                }
                json(x, Json.object("result", "1", "fileDownList", list));
            } else if (path.equals("manual/list")) {
                List<Object> list = new ArrayList<>();
                for (String model : VendorFiles.MANUAL_MODELS) {
                    for (String language : VendorFiles.LANGUAGES) {
                        list.add(Json.object("modelNm", model, "language", language,
                                "downPath", state.baseUrl() + "/manual/" + VendorFiles.manualFileName(model, language)));
                    }
                }
                json(x, Json.object("result", "1", "fileDownList", list));
            } else if (path.startsWith("manual/")) {
                file(x, vendor.manual(path.substring("manual/".length())), "application/pdf");
            } else if (path.startsWith("record/")) {
                String[] p = path.split("/", 3);
                bytes(x, p.length < 3 ? null : state.recordBytes(p[1], p[2]), "video/mp4");
            } else if (path.startsWith("live/")) {
                String[] p = path.split("/");
                bytes(x, state.liveVideo(p[1]), "video/mp4");
            } else if (path.startsWith("terms/")) {
                String code = path.substring("terms/".length());
                bytes(x, ("<html><body><h1>" + code + " terms</h1><p>The " + code
                        + " terms of the cloud service.</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else {
                message(x, path);
            }
        } catch (RuntimeException e) {
            log(x.getRequestMethod() + " " + x.getRequestURI() + ": " + e);
            send(x, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            x.close();
        }
    }

    private void message(HttpExchange x, String key) throws IOException {
        Headers h = x.getRequestHeaders();
        Map<String, Object> body;
        try {
            body = Json.parseObject(new String(read(x), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            body = null;
        }
        CloudState.Reply reply = body == null
                ? new CloudState.Reply(CloudState.result(CloudState.INVALID_PARAM), "")
                : state.handle(key, h.getFirst(SESSION_HEADER), h.getFirst(DEVICE_HEADER), body);
        if (reply == null) {
            log(x.getRequestMethod() + " /" + key + " -> 404");
            send(x, 404, new byte[0], "text/plain");
            return;
        }
        log("POST /" + key + " -> " + reply.body.get("resultCd"));
        x.getResponseHeaders().set(SESSION_HEADER, reply.session);
        json(x, reply.body);
    }

    private void feed(HttpExchange x, String what) throws IOException {
        Map<String, String> q = query(x);
        switch (what) {
            case "verify": {
                boolean ok = q.containsKey("token") ? state.verifyToken(q.get("token")) : state.verifyEmail(q.getOrDefault("email", ""));
                send(x, ok ? 200 : 404, (ok ? "verified" : "no such account").getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            case "mail": {
                List<Object> list = new ArrayList<>();
                for (CloudState.Mail m : state.mailTo(q.getOrDefault("to", ""))) {
                    list.add(Json.object("to", m.to, "kind", m.kind, "content", m.content));
                }
                send(x, 200, Json.write(list).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            case "drivelog": {
                Map<String, String> log = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : Json.parseObject(new String(read(x), StandardCharsets.UTF_8)).entrySet()) {
                    log.put(e.getKey(), CloudState.str(e.getValue()));
                }
                state.addDriveLog(log.remove("uuid"), log);
                json(x, Json.object("result", "ok"));
                return;
            }
            case "record":
                json(x, Json.object("recordId", state.uploadRecord(q.get("uuid"), q.get("recordMode"), q.get("fileName"), read(x))));
                return;
            case "live": {
                Map<String, Object> b = Json.parseObject(new String(read(x), StandardCharsets.UTF_8));
                String uuid = CloudState.str(b.get("uuid"));
                if ("N".equals(b.get("online"))) {
                    state.clearLive(uuid);
                } else {
                    state.setLive(uuid, Integer.parseInt(CloudState.str(b.get("streamStatusDetail"))), CloudState.str(b.get("channelNum")));
                }
                json(x, Json.object("result", "ok"));
                return;
            }
            case "live/video":
                state.setLiveVideo(q.get("uuid"), read(x));
                json(x, Json.object("result", "ok"));
                return;
            default:
                send(x, 404, new byte[0], "text/plain");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // www.dashcam-vendor.example (HTTPS)

    private void firmware(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.equals("/link/DashCam/GetFirmVer.asp") || path.equals("/link/DashCam/GetFirmVer_Test.asp")) {
                // ModelNm is AmbaModel.toString() + "_" + local id.
                String name = query(x).getOrDefault("ModelNm", "");
                int cut = name.lastIndexOf('_');
                String model = cut < 0 ? null : vendor.firmwareModel(name.substring(0, cut));
                String localId = cut < 0 ? "" : name.substring(cut + 1);
                String version = model == null ? null : vendor.firmwareVersion(model, localId);
                Map<String, Object> reply;
                if (version == null) {
                    reply = Json.object("RCode", 0);
                } else {
                    Path zip = vendor.firmwareZip(model, localId, VendorFiles.firmwareFileName(model, localId, version));
                    reply = Json.object("RCode", 1, "FirmVer", version, "FirmUrl", firmwareUrl(model, localId, version),
                            "FirmSize", Files.size(zip));
                }
                log("GET " + path + "?ModelNm=" + name + " -> " + reply.get("RCode"));
                json(x, reply);
            } else if (path.startsWith("/firmware/")) {
                String[] p = path.split("/");
                file(x, p.length == 5 ? vendor.firmwareZip(p[2], p[3], p[4]) : null, "application/zip");
            } else {
                send(x, 404, new byte[0], "text/plain");
            }
        } finally {
            x.close();
        }
    }

    private String firmwareUrl(String model, String localId, String version) {
        int port = httpsPort() < 0 ? HTTPS_PORT : httpsPort();
        return url("https", FIRMWARE_HOST, port, 443) + "/firmware/" + model + "/" + localId + "/"
                + VendorFiles.firmwareFileName(model, localId, version);
    }

    // ---------------------------------------------------------------------------------------------
    // api.nav-vendor.example and download.nav-vendor.example (HTTP)

    private void safeDrive(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.equals("/Download/Global/GetDriveInfo")) {
                String localId = query(x).getOrDefault("local_id", "");
                String version = vendor.safeDriveVersion(localId);
                log("GET " + path + " -> " + version);
                if (version == null) send(x, 404, new byte[0], "text/plain");
                else json(x, Json.object("FileVer", version, "FileSize", String.valueOf(Files.size(vendor.safeDriveFile(localId)))));
            } else if (path.startsWith("/dashcam/driveinfo/") && path.endsWith("/smartguidepoint.dx2")) {
                file(x, vendor.safeDriveFile(path.split("/")[3]), "application/octet-stream");
            } else {
                send(x, 404, new byte[0], "text/plain");
            }
        } finally {
            x.close();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static SSLContext sslContext(Path keystore) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("cannot use the keystore " + keystore, e);
        }
    }

    private static String url(String scheme, String host, int port, int defaultPort) {
        return scheme + "://" + host + (port == defaultPort ? "" : ":" + port);
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] read(HttpExchange x) throws IOException {
        try (InputStream in = x.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void json(HttpExchange x, Map<String, Object> body) throws IOException {
        send(x, 200, Json.write(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void file(HttpExchange x, Path file, String type) throws IOException {
        bytes(x, file == null ? null : Files.readAllBytes(file), type);
    }

    private static void bytes(HttpExchange x, byte[] bytes, String type) throws IOException {
        if (bytes == null) send(x, 404, new byte[0], "text/plain");
        else send(x, 200, bytes, type);
    }

    /** Sends a whole body with its Content-Length. */
    private static void send(HttpExchange x, int status, byte[] body, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void log(String text) {
        System.out.println("[cloud] " + text);
    }

    public static void main(String[] args) throws IOException {
        String host = "127.0.0.1";
        int cloudPort = CLOUD_PORT;
        int httpsPort = HTTPS_PORT;
        int httpPort = HTTP_PORT;
        Path data = Paths.get("target", "cloud");
        Path keystore = Paths.get(System.getProperty("cloud.keystore", "stubs/vendor-keystore.p12"));
        for (int k = 0; k + 1 < args.length; k += 2) {
            switch (args[k]) {
                case "--host": host = args[k + 1]; break;
                case "--cloud-port": cloudPort = Integer.parseInt(args[k + 1]); break;
                case "--https-port": httpsPort = Integer.parseInt(args[k + 1]); break;
                case "--http-port": httpPort = Integer.parseInt(args[k + 1]); break;
                case "--data": data = Paths.get(args[k + 1]); break;
                case "--keystore": keystore = Paths.get(args[k + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[k]);
            }
        }
        CloudStandIn standIn = start(host, cloudPort, httpsPort, httpPort, data, keystore);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
    }
}
