/*
 * Stand-in for the Wi-Fi dash camera (not part of the app). It plays the camera on a loopback
 * address, as the app's own code (amba/socket, amba/core, amba/message, blackbox/, firmware/)
 * talks to it:
 *
 *   TCP 7878  JSON commands and the camera's notifications (msg_id 7)
 *   TCP 8787  the raw bytes of downloads (1285) and uploads (1286)
 *   UDP 8778  the app's discovery broadcast; the camera answers by connecting to the app on
 *             TCP 7887 with {uuid, model, ip} (blackbox/BroadcastManager, TCPReceiver)
 *
 * The ports are the app's fixed ones (its code has no way to use others). The camera's state is
 * kept in a data folder (see CameraState). Start it with
 *
 *   java -cp target/classes stub.camera.CameraStandIn [--host 127.0.0.1] [--data target/camera]
 *        [--model F800PRO] [--announce 127.0.0.1]
 *
 * (or the system properties camera.host, camera.data, camera.model), and point the app at it with
 * -Ddashcam.camera.host=<host>. Tests start it in-process with CameraStandIn.start(...) and stop it
 * with close().
 */
package stub.camera;

import stub.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jdk.net.ExtendedSocketOptions;

/**
 * Accepts one app at a time on a loopback command port and answers each JSON request, which
 * readCommands cuts out of the stream by counting braces outside strings. Replies go through
 * handle and answer, which turn any exception into rval -1, and are written under one lock shared
 * with notifications. A download or upload request only records its transfer in the afterReply
 * thread-local; that transfer runs on the single transfer thread once the reply is written, and it
 * uses the newest data connection (waiting up to 5 s for one). Each transfer ends with a msg_id 7
 * notification, and a cancel request takes effect between chunks. A new or closed command
 * connection ends the session by closing the data socket and zeroing the token, which is guarded,
 * like the client address, by the instance monitor. Discovery datagrams start announceTo on a
 * separate thread, with only one announce running at a time.
 */
public final class CameraStandIn implements AutoCloseable {

    /** SocketConnector.run opens the command socket on this port. */
    public static final int COMMAND_PORT = 7878;
    /** BinarySocketConnector.run opens the data socket on this port. */
    public static final int DATA_PORT = 8787;
    /** UDPBroadcast.PORT: the app's discovery broadcast. */
    public static final int DISCOVERY_PORT = 8778;
    /** TCPReceiver.PORT: where the app waits for cameras to announce themselves. */
    public static final int APP_PORT = 7887;

    private final String host;
    private final CameraState state;
    private final ServerSocket commandServer;
    private final ServerSocket dataServer;
    private final DatagramSocket discovery;
    private final ExecutorService transfers = Executors.newSingleThreadExecutor(r -> daemon(r, "camera-transfer"));
    private final Object writeLock = new Object();
    private final Set<String> activeTransfers = ConcurrentHashMap.newKeySet();
    private final Set<String> cancelledTransfers = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean announcing = new AtomicBoolean();
    /** A transfer starts only once its reply is written, so the app never sees its end first. */
    private final ThreadLocal<Runnable> afterReply = new ThreadLocal<>();
    private volatile boolean running = true;
    private volatile Socket commandSocket;
    private volatile Socket dataSocket;
    private int token;
    private int nextToken = 1;
    private String clientAddress = "";

    private CameraStandIn(String host, Path dataDir, String model) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        if (!address.isLoopbackAddress()) {
            throw new IllegalArgumentException("the camera stand-in runs on loopback only, not on " + host);
        }
        this.host = address.getHostAddress();
        this.state = new CameraState(dataDir, this.host, model);
        commandServer = listen(address, COMMAND_PORT);
        try {
            dataServer = listen(address, DATA_PORT);
        } catch (IOException e) {
            commandServer.close();
            throw e;
        }
        DatagramSocket udp = null;
        try {
            udp = new DatagramSocket(new InetSocketAddress(address, DISCOVERY_PORT));
        } catch (IOException e) {
            log("no discovery on UDP " + DISCOVERY_PORT + ": " + e.getMessage());
        }
        discovery = udp;
        daemon(this::acceptCommands, "camera-7878").start();
        daemon(this::acceptData, "camera-8787").start();
        if (discovery != null) daemon(this::answerDiscovery, "camera-8778").start();
        log(state.model() + " " + state.uuid() + " on " + this.host + " (TCP " + COMMAND_PORT + ", " + DATA_PORT
                + ", UDP " + DISCOVERY_PORT + "), data in " + state.dir());
    }

    /** Starts a camera on host (a loopback address) keeping its state in dataDir; model for a new folder. */
    public static CameraStandIn start(String host, Path dataDir, String model) throws IOException {
        return new CameraStandIn(host, dataDir, model);
    }

    public static CameraStandIn start(Path dataDir) throws IOException {
        return new CameraStandIn("127.0.0.1", dataDir, null);
    }

    public String host() {
        return host;
    }

    public Path dataDir() {
        return state.dir();
    }

    public CameraState state() {
        return state;
    }

    /** The session token given by the last 257, 0 when no session is open. */
    public synchronized int token() {
        return token;
    }

    /** The address the app gave with 261. */
    public synchronized String clientAddress() {
        return clientAddress;
    }

    public boolean isAppConnected() {
        Socket s = commandSocket;
        return s != null && !s.isClosed();
    }

    @Override
    public void close() {
        running = false;
        closeQuietly(commandServer);
        closeQuietly(dataServer);
        if (discovery != null) discovery.close();
        closeSessions();
        transfers.shutdownNow();
        log("stopped");
    }

    // ---------------------------------------------------------------------------------------------
    // Sockets

    private static ServerSocket listen(InetAddress address, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        return server;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(AutoCloseable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    private static void log(String text) {
        System.out.println("[camera] " + text);
    }

    private void closeSessions() {
        closeQuietly(commandSocket);
        closeQuietly(dataSocket);
        commandSocket = null;
        dataSocket = null;
    }

    /** One app at a time: a new command connection replaces the one before. */
    private void acceptCommands() {
        while (running) {
            try {
                Socket s = commandServer.accept();
                s.setTcpNoDelay(true);
                Socket old = commandSocket;
                commandSocket = s;
                if (old != null) endSession(old);
                log("app connected on " + COMMAND_PORT + " from " + s.getRemoteSocketAddress());
                daemon(() -> readCommands(s), "camera-commands").start();
            } catch (IOException e) {
                if (running) log("7878: " + e);
            }
        }
    }

    private void acceptData() {
        while (running) {
            try {
                Socket s = dataServer.accept();
                s.setTcpNoDelay(true);
                Socket old = dataSocket;
                dataSocket = s;
                closeQuietly(old);
                log("app connected on " + DATA_PORT);
            } catch (IOException e) {
                if (running) log("8787: " + e);
            }
        }
    }

    /** Reads the bare JSON objects the app writes back to back and answers each in turn. */
    private void readCommands(Socket s) {
        try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            int depth = 0;
            boolean inString = false;
            boolean escape = false;
            int c;
            while ((c = in.read()) >= 0) {
                char ch = (char) c;
                if (depth == 0 && ch != '{') continue;
                sb.append(ch);
                if (inString) {
                    if (escape) escape = false;
                    else if (ch == '\\') escape = true;
                    else if (ch == '"') inString = false;
                } else if (ch == '"') {
                    inString = true;
                } else if (ch == '{') {
                    depth++;
                } else if (ch == '}' && --depth == 0) {
                    String text = sb.toString();
                    sb.setLength(0);
                    Map<String, Object> request;
                    try {
                        request = Json.parseObject(text);
                    } catch (IllegalArgumentException e) {
                        log("bad request " + text + ": " + e.getMessage());
                        continue;
                    }
                    Map<String, Object> reply = handle(request);
                    if (reply != null) send(s, reply);
                    Runnable transfer = afterReply.get();
                    afterReply.remove();
                    if (transfer != null) transfers.execute(transfer);
                }
            }
        } catch (IOException e) {
            if (running && s == commandSocket) log("7878 closed: " + e.getMessage());
        }
        if (s == commandSocket) {
            log("app disconnected");
            endSession(s);
        }
        closeQuietly(s);
    }

    /** The session ends with its command connection: the data connection is closed too. */
    private void endSession(Socket command) {
        closeQuietly(command);
        Socket data = dataSocket;
        dataSocket = null;
        closeQuietly(data);
        synchronized (this) {
            token = 0;
        }
    }

    /** Each message in one write, as the app splits what it reads at "}{". */
    private boolean send(Socket s, Map<String, Object> message) {
        if (s == null || s.isClosed()) return false;
        byte[] bytes = Json.write(message).getBytes(StandardCharsets.UTF_8);
        try {
            synchronized (writeLock) {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            log("write failed: " + e.getMessage());
            return false;
        }
    }

    private boolean notifyApp(String type, Map<String, Object> param) {
        Map<String, Object> message = Json.object("msg_id", 7, "type", type);
        if (param != null) message.put("param", param);
        log("notification " + type);
        return send(commandSocket, message);
    }

    private Socket awaitDataSocket() {
        long deadline = System.currentTimeMillis() + 5000;
        while (running && System.currentTimeMillis() < deadline) {
            Socket s = dataSocket;
            if (s != null && !s.isClosed()) return s;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Commands

    private static Map<String, Object> reply(int msgId, int rval) {
        return Json.object("rval", rval, "msg_id", msgId);
    }

    private static String string(Map<String, Object> request, String key) {
        Object v = request.get(key);
        return v == null ? null : v.toString();
    }

    private static long number(Map<String, Object> request, String key) {
        Object v = request.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Object> handle(Map<String, Object> request) {
        int msgId = (int) number(request, "msg_id");
        String param = string(request, "param");
        if (msgId != 2051) log(">> " + Json.write(request));
        Map<String, Object> reply;
        try {
            reply = answer(msgId, param, request);
        } catch (IOException | RuntimeException e) {
            log("error on " + msgId + ": " + e);
            reply = reply(msgId, -1);
        }
        if (reply != null && msgId != 2051) log("<< " + Json.write(reply));
        return reply;
    }

    private Map<String, Object> answer(int msgId, String param, Map<String, Object> request) throws IOException {
        switch (msgId) {
            case 257: { // start session
                Map<String, Object> r = reply(msgId, 0);
                synchronized (this) {
                    token = nextToken++;
                    r.put("param", token);
                }
                return r;
            }
            case 258: // stop session
                synchronized (this) {
                    token = 0;
                }
                return reply(msgId, 0);
            case 2052: { // app connect: model and uuid
                Map<String, Object> r = reply(msgId, 0);
                r.put("param", Json.object("model", state.model(), "uuid", state.uuid()));
                return r;
            }
            case 261: // client info: the app's address, "TCP"
                synchronized (this) {
                    clientAddress = param == null ? "" : param;
                }
                return reply(msgId, 0);
            case 2051: // keep-alive
            case 2053: // app disconnect
                return reply(msgId, 0);
            case 2054: // switch to main: recording goes on
            case 513:
                state.put("rec_status", "recording");
                return reply(msgId, 0);
            case 2055: // switch to sub: recording stops
            case 514:
                state.put("rec_status", "stopped");
                return reply(msgId, 0);
            case 2056: // Wi-Fi restart
                state.count("count.wifi_restart");
                return reply(msgId, 0);
            case 2050:
                return status(param);
            case 2049:
                return set(param, request);
            case 1285:
                return getFile(param, number(request, "offset"), number(request, "fetch_size"));
            case 1286:
                return putFile(param, number(request, "size"), number(request, "offset"), string(request, "md5sum"));
            case 1287: // cancel a transfer
                if (param != null && activeTransfers.contains(param)) cancelledTransfers.add(param);
                return reply(msgId, 0);
            case 1026: { // media info
                Map<String, Object> info = state.fileInfo(param);
                if (info == null) return reply(msgId, -1);
                Map<String, Object> r = reply(msgId, 0);
                r.putAll(info);
                return r;
            }
            default:
                return reply(msgId, -1);
        }
    }

    /** 2050: the status named, with its name echoed in "type"; "unknown" and -1 when there is none. */
    private Map<String, Object> status(String name) throws IOException {
        Map<String, Object> r = reply(2050, 0);
        if (name == null) name = "";
        if (name.startsWith("filelist;")) {
            int key = Integer.parseInt(name.substring("filelist;".length()));
            int count = state.selectList(key >> 8, (key & 1) != 0);
            r.put("type", name);
            r.put("param", Json.object("list_cnt", count));
            return r;
        }
        Object value = state.status(name);
        if (value == null) {
            r.put("type", "unknown");
            r.put("param", -1);
        } else {
            r.put("type", name);
            r.put("param", value);
        }
        return r;
    }

    /** 2049: a setting or an action, "name" or "name;arguments". */
    private Map<String, Object> set(String param, Map<String, Object> request) throws IOException {
        if (param == null) return reply(2049, -1);
        int semi = param.indexOf(';');
        String name = semi < 0 ? param : param.substring(0, semi);
        String arg = semi < 0 ? "" : param.substring(semi + 1);
        boolean ok = true;
        Map<String, Object> r = reply(2049, 0);
        switch (name) {
            case "set_time":
                ok = state.setTime(arg);
                break;
            case "cfg_init":
                state.resetSetup();
                break;
            case "cfg_set":
                ok = state.applyUploadedSetup();
                break;
            case "format":
                state.format();
                break;
            case "system_reset":
                state.systemReset();
                break;
            case "gps_reset":
                state.resetGps();
                break;
            case "adas_reset":
                state.count("count.adas_reset");
                break;
            case "ds_copy":
                log("dual save: " + state.copyDualSaves() + " copied");
                break;
            case "ds_del":
                log("dual save: " + state.deleteDualSaves() + " deleted");
                break;
            case "voice_rec":
            case "rtsp":
                ok = arg.equals("on") || arg.equals("off");
                if (ok) state.put(name, arg);
                break;
            case "preview_front":
            case "preview_rear":
                state.put("preview", name);
                break;
            case "front_only":
                state.put("front_only", arg);
                break;
            case "wifi_set": {
                int comma = arg.indexOf(',');
                ok = comma > 0;
                if (ok) {
                    state.put("wifi.ssid", arg.substring(0, comma));
                    state.put("wifi.password", arg.substring(comma + 1));
                }
                break;
            }
            case "wifi_mode":
                ok = arg.equals("ap") || arg.equals("sta");
                if (ok) state.put("wifi.mode", arg);
                break;
            case "hotspot_add": {
                String[] a = arg.split(",", 2);
                ok = a.length == 2 && state.addHotspot(a[0], a[1]);
                break;
            }
            case "hotspot_del": {
                String[] a = arg.split(",", 2);
                ok = a.length == 2 && state.deleteHotspot(a[0], a[1]);
                break;
            }
            case "hotspot_rename": {
                String[] a = arg.split(",", 3);
                ok = a.length == 3 && state.renameHotspot(Integer.parseInt(a[0]), a[1], a[2]);
                break;
            }
            case "hotspot_index":
                ok = state.selectHotspot(Integer.parseInt(arg));
                break;
            case "hotspot_all_del":
                state.deleteAllHotspots();
                break;
            case "phone_id_set": {
                String[] a = arg.split(",", 4);
                ok = a.length == 4 && state.setPhoneId(Integer.parseInt(a[0]), a[1], a[2], a[3]);
                // The app drops a reply typed phone_id_set (AmbaMessage.runResponseBlock): no type.
                // A failure is typed, which AmbaConnection.handleResponse takes without disconnecting.
                return ok ? r : Json.object("rval", -1, "msg_id", 2049, "type", name);
            }
            case "delfile_index":
                ok = state.deleteByIndex(Integer.parseInt(arg));
                break;
            case "if_unit_test_mode":
                ok = arg.equals("on") || arg.equals("off");
                if (ok) state.put("ifunit.test_mode", arg.equals("on") ? "1" : "0");
                r.put("param", Integer.parseInt(state.get("ifunit.test_mode")));
                break;
            case "fwup":
                ok = state.burnFirmware(request);
                if (ok) {
                    // The camera reboots to burn the firmware: both sockets close.
                    daemon(() -> {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                        log("rebooting after fwup");
                        closeSessions();
                    }, "camera-fwup").start();
                }
                break;
            default:
                ok = false;
        }
        if (!ok) return reply(2049, -1);
        r.put("type", name);
        return r;
    }

    /**
     * 1285: the reply gives the size at the top level; the bytes follow on 8787, then the
     * get_file_complete notification with their md5sum and count.
     */
    private Map<String, Object> getFile(String remote, long offset, long fetchSize) throws IOException {
        Path file = state.path(remote);
        if (file == null || !Files.isRegularFile(file)) return reply(1285, -1);
        long length = Files.size(file);
        if (offset < 0 || offset > length) return reply(1285, -1);
        long size = fetchSize > 0 ? Math.min(fetchSize, length - offset) : length - offset;
        activeTransfers.add(remote);
        afterReply.set(() -> sendBytes(remote, file, offset, size));
        Map<String, Object> r = reply(1285, 0);
        r.put("size", size);
        return r;
    }

    private void sendBytes(String remote, Path file, long offset, long size) {
        try {
            Socket s = awaitDataSocket();
            if (s == null) {
                notifyApp("get_file_fail", Json.object("path", remote));
                return;
            }
            MessageDigest md5 = md5();
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = Files.newInputStream(file)) {
                in.skipNBytes(offset);
                OutputStream out = s.getOutputStream();
                long left = size;
                while (left > 0) {
                    if (cancelledTransfers.remove(remote)) {
                        log("download cancelled: " + remote);
                        return;
                    }
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    md5.update(buf, 0, n);
                    left -= n;
                }
                out.flush();
            } catch (IOException e) {
                log("download failed: " + e.getMessage());
                notifyApp("get_file_fail", Json.object("path", remote));
                return;
            }
            notifyApp("get_file_complete", Json.object("md5sum", hex(md5.digest()), "bytes sent", size));
        } finally {
            activeTransfers.remove(remote);
            cancelledTransfers.remove(remote);
        }
    }

    /**
     * 1286: after the reply the app writes exactly size bytes on 8787 (they may start some
     * seconds later); a file whose md5sum matches is kept and put_file_complete sent.
     */
    private Map<String, Object> putFile(String remote, long size, long offset, String md5sum) {
        Path file = state.path(remote);
        if (file == null || size < 0 || offset < 0) return reply(1286, -1);
        activeTransfers.add(remote);
        afterReply.set(() -> receiveBytes(remote, file, size, offset, md5sum));
        return reply(1286, 0);
    }

    private void receiveBytes(String remote, Path file, long size, long offset, String md5sum) {
        Path part = file.resolveSibling(file.getFileName() + ".part");
        try {
            Socket s = awaitDataSocket();
            if (s == null) {
                notifyApp("put_file_fail", Json.object("path", remote));
                return;
            }
            Files.createDirectories(file.getParent());
            MessageDigest md5 = md5();
            byte[] buf = new byte[64 * 1024];
            long deadline = System.currentTimeMillis() + 30_000;
            long got = 0;
            try (OutputStream out = Files.newOutputStream(part)) {
                if (offset > 0 && Files.exists(file)) {
                    try (InputStream old = Files.newInputStream(file)) {
                        out.write(old.readNBytes((int) offset));
                    }
                }
                InputStream in = s.getInputStream();
                s.setSoTimeout(200);
                while (got < size) {
                    if (cancelledTransfers.remove(remote)) {
                        log("upload cancelled: " + remote);
                        return;
                    }
                    if (System.currentTimeMillis() > deadline) throw new IOException("no data for " + remote);
                    int n;
                    try {
                        n = in.read(buf, 0, (int) Math.min(buf.length, size - got));
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (n < 0) throw new IOException("data socket closed");
                    out.write(buf, 0, n);
                    md5.update(buf, 0, n);
                    got += n;
                    deadline = System.currentTimeMillis() + 30_000;
                }
            }
            String sum = hex(md5.digest());
            if (md5sum != null && !md5sum.isEmpty() && !md5sum.equalsIgnoreCase(sum)) {
                log("upload md5 mismatch for " + remote + ": " + sum + " != " + md5sum);
                notifyApp("put_file_fail", Json.object("path", remote));
                return;
            }
            Files.move(part, file, StandardCopyOption.REPLACE_EXISTING);
            log("received " + remote + " (" + size + " bytes)");
            notifyApp("put_file_complete", Json.object("md5sum", sum));
        } catch (IOException e) {
            log("upload failed: " + e.getMessage());
            notifyApp("put_file_fail", Json.object("path", remote));
        } finally {
            closeQuietly(() -> Files.deleteIfExists(part));
            activeTransfers.remove(remote);
            cancelledTransfers.remove(remote);
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    // ---------------------------------------------------------------------------------------------
    // Discovery

    /**
     * Announces the camera to the app at appHost (loopback only): connects to TCP 7887 and writes
     * {uuid, model, ip} at once. The app checks available() right after accept and, when nothing
     * has come yet, takes one more connection instead (TCPReceiver). So the handshake's last ACK is
     * held back to go with the bytes (TCP_QUICKACK off), and a second connection follows the first.
     * Returns true when the app answered.
     */
    public boolean announceTo(String appHost) throws IOException {
        return announceTo(appHost, APP_PORT);
    }

    private boolean announceTo(String appHost, int port) throws IOException {
        InetAddress app = InetAddress.getByName(appHost);
        if (!app.isLoopbackAddress()) {
            throw new IllegalArgumentException("the camera stand-in answers on loopback only, not " + appHost);
        }
        byte[] hello = Json.write(Json.object("uuid", state.uuid(), "model", state.model(), "ip", host))
                .getBytes(StandardCharsets.UTF_8);
        try (Socket first = new Socket(); Socket second = new Socket()) {
            for (Socket s : new Socket[] {first, second}) {
                try {
                    s.setOption(ExtendedSocketOptions.TCP_QUICKACK, false);
                } catch (UnsupportedOperationException | IOException ignored) {
                }
                s.connect(new InetSocketAddress(app, port), 2000);
                s.getOutputStream().write(hello);
            }
            boolean answered = readAnswer(first) | readAnswer(second);
            log("announced to " + appHost + ":" + port + (answered ? "" : " (no answer)"));
            return answered;
        }
    }

    private static boolean readAnswer(Socket s) {
        try {
            s.setSoTimeout(1500);
            byte[] answer = s.getInputStream().readNBytes(200);
            return new String(answer, StandardCharsets.UTF_8).contains("success");
        } catch (IOException e) {
            return false;
        }
    }

    /** Each broadcast {"corp","ip","port"} is answered on the port it names, at its sender's address. */
    private void answerDiscovery() {
        byte[] buf = new byte[512];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                discovery.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                Map<String, Object> message = Json.parseObject(text);
                int port = message.get("port") == null ? APP_PORT : (int) number(message, "port");
                String app = packet.getAddress().getHostAddress();
                if (announcing.compareAndSet(false, true)) {
                    daemon(() -> {
                        try {
                            announceTo(app, port);
                        } catch (IOException | RuntimeException e) {
                            log("announce failed: " + e.getMessage());
                        } finally {
                            announcing.set(false);
                        }
                    }, "camera-announce").start();
                }
            } catch (IOException | RuntimeException e) {
                if (running) log("8778: " + e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        String host = System.getProperty("camera.host", "127.0.0.1");
        String data = System.getProperty("camera.data", "target/camera");
        String model = System.getProperty("camera.model");
        String announce = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--data": data = args[i + 1]; break;
                case "--model": model = args[i + 1]; break;
                case "--announce": announce = args[i + 1]; break;
                default:
                    System.err.println("usage: CameraStandIn [--host 127.0.0.1] [--data target/camera] "
                            + "[--model F800PRO] [--announce <app host>]");
                    System.exit(2);
            }
        }
        CameraStandIn camera = start(host, Paths.get(data), model);
        Runtime.getRuntime().addShutdownHook(new Thread(camera::close));
        while (true) {
            // Told the app's address: announce every 2 s, as the app broadcasts every 2 s.
            if (announce != null && !camera.isAppConnected()) {
                try {
                    camera.announceTo(announce);
                } catch (IOException e) {
                    // the app is not waiting for cameras now
                }
            }
            Thread.sleep(2000);
        }
    }
}
