/*
 * Part of the cloud stand-in (not part of the app): the state of the cloud account server that
 * RequestHelper.serverUrl names, kept in memory, and the answer to each message key that
 * network/controller/RequestHelper dispatches, as the app's senders build the bodies and its
 * network/parser classes read the replies:
 *
 *   accounts (verified or not), sessions, encryption keys, the cameras of each account, geofences,
 *   location-terms consent, drive logs, cloud records with their download counts and the monthly
 *   limits, live-view availability and streams, service usage, password reset and change,
 *   withdrawal, push and record options, the phone's device record, and the mail the server sends.
 *
 * What only the camera or the user's mailbox gives the real server (drive logs, uploaded records,
 * live availability and picture, the click on a verification link) comes in through the feed
 * methods below, which a test or the start calls as the camera would (CloudStandIn also offers
 * them over HTTP under /standin/).
 */
package stub.cloud;

import stub.Json;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudState {

    static final String OK = "000";
    static final String INVALID_PARAM = "110";
    static final String TOKEN_EXPIRED = "130";
    static final String PASSWORD_FORMAT = "203";
    static final String PASSWORD_LENGTH = "204";
    static final String DUPLICATE_EMAIL = "210";
    static final String NOT_VERIFIED = "220";
    static final String UNKNOWN_EMAIL = "230";
    static final String WITHDRAWN_ID = "232";
    static final String ENCRYPTION_ERROR = "260";
    static final String INVALID_KEY = "270";
    static final String WRONG_PASSWORD = "280";
    static final String BLACKBOX_DUPLICATE = "310";
    static final String BLACKBOX_NOT_OWNED = "320";
    static final String BLACKBOX_REGISTERED_ELSEWHERE = "330";
    static final String LIVE_UNAVAILABLE = "402";
    static final String NO_TERMS_RECORD = "703";

    /** Messages answered only inside a session; an unknown session gets 130. */
    private static final Set<String> ACCOUNT_BOUND = new HashSet<>(Arrays.asList(
            "change.password", "account.leaveaccountexe", "account.get", "account.notification.set",
            "account.lang.set", "account.notification.modify", "push.get", "push.set",
            "blackbox.create", "blackbox.list", "blackbox.detail", "blackbox.modify", "blackbox.delete",
            "blackbox.stream.check", "blackbox.stream", "blackbox.stream.reporting", "drivelog.list",
            "geofence.create", "geofence.list", "geofence.delete", "geofence.monitoring.modify",
            "record.recordlist", "record.deleterecordlist", "record.checkRecordPlay",
            "record.countDownloadRecord", "record.getrecordoption", "record.setrecordoptions",
            "servicelimit.getUsageInfo"));

    /** AmbaFile's bare-name form: PREFIX_yyyy_MM_dd_HH_mm_ss_X.ext */
    private static final Pattern RECORD_NAME = Pattern.compile("^[A-Z_]+_(\\d{4})_(\\d{2})_(\\d{2})_(\\d{2})_(\\d{2})_(\\d{2})_\\w+\\.\\w+$");

    public static final class Account {
        public final String email;
        String password;
        String tempPassword;
        String nickName;
        String lang;
        boolean verified;
        String notificationYn = "Y";
        final Map<String, String> pushSetting = new LinkedHashMap<>();
        final String created;
        String updated;

        Account(String email, String created) {
            this.email = email;
            this.created = created;
            this.updated = created;
            for (String k : new String[] {"geofenceNotiYn", "emergencyNotiYn", "parkingShockNotiYn", "parkingShockNotiYn2"}) {
                pushSetting.put(k, "Y");
            }
        }

        public synchronized boolean verified() {
            return verified;
        }

        public synchronized String password() {
            return password;
        }

        public synchronized String nickName() {
            return nickName;
        }
    }

    static final class Camera {
        final String uuid;
        final String owner;
        final String model;
        String nickname;
        final String communicationYn;
        String geofenceYn = "N";
        String recordUploadYn = "Y";
        final String created;
        String updated;
        final Map<String, String> limits = new LinkedHashMap<>();

        Camera(String uuid, String owner, String model, String nickname, String communicationYn, String created) {
            this.uuid = uuid;
            this.owner = owner;
            this.model = model;
            this.nickname = nickname;
            this.communicationYn = communicationYn;
            this.created = created;
            this.updated = created;
            limits.put("limitLiveView", "30");
            limits.put("limitDownNum", "10");
            limits.put("limitSosNum", "10");
            limits.put("limitTotalData", "1024");
        }
    }

    static final class Record {
        final String id;
        final String uuid;
        final String mode;
        final String fileName;
        final byte[] bytes;
        final String createdDt;
        final String sendDt;
        int downloads;

        Record(String id, String uuid, String mode, String fileName, byte[] bytes, String createdDt, String sendDt) {
            this.id = id;
            this.uuid = uuid;
            this.mode = mode;
            this.fileName = fileName;
            this.bytes = bytes;
            this.createdDt = createdDt;
            this.sendDt = sendDt;
        }
    }

    /** What the camera last reported about its live view, and the stream the app holds. */
    static final class Live {
        int detail;
        String channelNum = "1";
        byte[] video;
        boolean streaming;
        long streamStart;
    }

    /** One month of a camera's use of the service. */
    static final class Usage {
        final String month;
        long liveMillis;
        int downNum;
        int sosNum;
        long dataBytes;

        Usage(String month) {
            this.month = month;
        }
    }

    public static final class Mail {
        public final String to;
        /** "verify" or "reset" */
        public final String kind;
        /** The verification link, or the temporary password. */
        public final String content;

        Mail(String to, String kind, String content) {
            this.to = to;
            this.kind = kind;
            this.content = content;
        }
    }

    /** A reply: the JSON body and the value of the session header. */
    static final class Reply {
        final Map<String, Object> body;
        final String session;

        Reply(Map<String, Object> body, String session) {
            this.body = body;
            this.session = session;
        }
    }

    private static final class Failure extends Exception {
        final String code;

        Failure(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    private final byte[] secret;
    private final SecureRandom random = new SecureRandom();
    private volatile String baseUrl = "";
    /** The app version the server publishes: the app's own (AndroidManifest versionName) until setAppVersion. */
    private String appVersion = "0.0.3";

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> withdrawn = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> lastAccountOfDevice = new HashMap<>();
    private final Map<String, String> verifyTokens = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> geofences = new LinkedHashMap<>();
    private int geofenceSeq;
    private final Map<String, String> locationConsent = new HashMap<>();
    private final Map<String, List<Map<String, String>>> driveLogs = new HashMap<>();
    private final Map<String, Record> records = new LinkedHashMap<>();
    private int recordSeq;
    private final Map<String, Live> live = new HashMap<>();
    private final Map<String, Usage> usage = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();

    /**
     * @param secret what keys and salts are derived from, so that a key the app keeps across runs
     *               stays valid when the stand-in starts again with the same secret
     */
    public CloudState(String secret) {
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
    }

    /** http://host:port of the cloud server, for the URLs given in replies. */
    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /** Answers one message key as the cloud server would. */
    synchronized Reply handle(String key, String session, String deviceId, Map<String, Object> body) {
        String email = session == null || session.isEmpty() ? null : sessions.get(session);
        boolean staleSession = session != null && !session.isEmpty() && email == null;
        String echo = email == null ? "" : session;
        try {
            if (ACCOUNT_BOUND.contains(key) && email == null) {
                return new Reply(result(TOKEN_EXPIRED), "");
            }
            Account me = email == null ? null : accounts.get(email);
            switch (key) {
                case "init":
                    if (staleSession) return new Reply(result(TOKEN_EXPIRED), "");
                    return new Reply(init(deviceId), echo);
                case "terms":
                    return new Reply(terms(), echo);
                case "sign.up":
                    return new Reply(signUp(body), echo);
                case "sign.in":
                    return signIn(body, deviceId);
                case "auth.email":
                    return new Reply(authEmail(body), echo);
                case "rest.password":
                    return new Reply(resetPassword(body), echo);
                case "sign.out":
                    if (session != null) sessions.remove(session);
                    return new Reply(result(OK), "");
                case "change.password":
                    return new Reply(changePassword(me, body), echo);
                case "account.leaveaccountexe":
                    return leaveAccount(me, body, echo);
                case "latest.version":
                    return new Reply(result(OK, "version", appVersion), echo);
                case "account.get":
                    return new Reply(result(OK, "account", Json.object("notificationYn", me.notificationYn,
                            "lang", str(me.lang), "created", me.created, "updated", me.updated)), echo);
                case "account.notification.set":
                case "account.notification.modify":
                    me.notificationYn = required(body, "notificationYn");
                    me.updated = now();
                    return new Reply(result(OK), echo);
                case "account.lang.set":
                    me.lang = required(body, "lang");
                    me.updated = now();
                    return new Reply(result(OK), echo);
                case "push.get":
                    return new Reply(result(OK, "blackboxCnt", String.valueOf(camerasOf(me.email).size()),
                            "pushSetting", new LinkedHashMap<>(me.pushSetting)), echo);
                case "push.set":
                    for (String k : me.pushSetting.keySet()) {
                        if (body.containsKey(k)) me.pushSetting.put(k, str(body.get(k)));
                    }
                    return new Reply(result(OK), echo);
                case "device.create":
                case "deivce.detail":
                case "device.notification":
                case "device.lang":
                case "device.push":
                    return new Reply(device(key, deviceId, body), echo);
                case "blackbox.create":
                    return new Reply(blackboxCreate(me, body), echo);
                case "blackbox.list": {
                    List<Object> list = new ArrayList<>();
                    for (Camera c : camerasOf(me.email)) list.add(blackbox(c));
                    return new Reply(result(OK, "blackboxes", list), echo);
                }
                case "blackbox.detail":
                    return new Reply(result(OK, "blackbox", blackbox(mine(me, body))), echo);
                case "blackbox.modify": {
                    Camera c = mine(me, body);
                    c.nickname = required(body, "nickname");
                    c.updated = now();
                    return new Reply(result(OK), echo);
                }
                case "blackbox.delete":
                    return new Reply(blackboxDelete(me, body), echo);
                case "blackbox.find.email.by.uuid": {
                    Camera c = cameras.get(str(body.get("uuid")));
                    if (c == null) return new Reply(result(BLACKBOX_NOT_OWNED), echo);
                    return new Reply(result(OK, "email", c.owner), echo);
                }
                case "blackbox.stream.check":
                    return new Reply(streamCheck(mine(me, body)), echo);
                case "blackbox.stream":
                    return new Reply(stream(mine(me, body), body), echo);
                case "blackbox.stream.reporting":
                    return new Reply(streamReporting(mine(me, body)), echo);
                case "drivelog.list":
                    return new Reply(driveLogList(me, body), echo);
                case "geofence.create":
                    return new Reply(geofenceCreate(mine(me, body), body), echo);
                case "geofence.list":
                    return new Reply(geofenceList(mine(me, body)), echo);
                case "geofence.delete": {
                    Camera c = mine(me, body);
                    Map<String, String> g = geofences.get(str(body.get("geofenceId")));
                    if (g == null || !g.get("uuid").equals(c.uuid)) return new Reply(result(INVALID_PARAM), echo);
                    geofences.remove(g.get("geofenceId"));
                    return new Reply(result(OK), echo);
                }
                case "geofence.monitoring.modify": {
                    Camera c = mine(me, body);
                    c.geofenceYn = "Y".equals(body.get("useYn")) ? "Y" : "N";
                    c.updated = now();
                    return new Reply(result(OK), echo);
                }
                case "location.getlocagreeinfo": {
                    String agree = locationConsent.get(consentKey(body));
                    if (agree == null) return new Reply(result(NO_TERMS_RECORD), echo);
                    return new Reply(result(OK, "locTermsAgreeYn", agree), echo);
                }
                case "location.getloctermslist":
                    return new Reply(locationTerms(), echo);
                case "location.registlocterms":
                    required(body, "uuid");
                    locationConsent.put(consentKey(body), "N".equals(body.get("locTermsAgreeYn")) ? "N" : "Y");
                    return new Reply(result(OK), echo);
                case "record.recordlist":
                    return new Reply(recordList(mine(me, body), required(body, "recordMode")), echo);
                case "record.deleterecordlist":
                    return new Reply(deleteRecords(me, body), echo);
                case "record.checkRecordPlay": {
                    return new Reply(downloadCount(mine(me, body)), echo);
                }
                case "record.countDownloadRecord": {
                    Camera c = mine(me, body);
                    Record r = records.get(str(body.get("recordId")));
                    if (r == null || !r.uuid.equals(c.uuid)) return new Reply(result(INVALID_PARAM), echo);
                    r.downloads++;
                    usage(c.uuid).downNum++;
                    // The app reads this reply with CheckRecordPlayParser: the count after this download.
                    return new Reply(downloadCount(c), echo);
                }
                case "record.getrecordoption": {
                    Camera c = body.containsKey("uuid") ? mine(me, body) : null;
                    return new Reply(result(OK, "recordUploadYn", c == null ? "Y" : c.recordUploadYn,
                            "pushSetting", new LinkedHashMap<>(me.pushSetting)), echo);
                }
                case "record.setrecordoptions": {
                    Camera c = mine(me, body);
                    c.recordUploadYn = "N".equals(body.get("recordUploadYn")) ? "N" : "Y";
                    return new Reply(result(OK), echo);
                }
                case "servicelimit.getUsageInfo":
                    return new Reply(usageInfo(mine(me, body)), echo);
                default:
                    return null;
            }
        } catch (Failure f) {
            return new Reply(result(f.code), echo);
        }
    }

    private Map<String, Object> init(String deviceId) {
        String key = newKey();
        String last = deviceId == null ? null : lastAccountOfDevice.get(deviceId);
        return result(OK, "version", appVersion, "key", key, "salt", salt(key),
                "accountLeaveYn", last != null && withdrawn.contains(last) ? "Y" : "N");
    }

    private Map<String, Object> terms() {
        List<Object> list = new ArrayList<>();
        list.add(Json.object("AgreeTitle", "Terms of service", "AgreeURL", baseUrl + "/terms/service"));
        list.add(Json.object("AgreeTitle", "Privacy policy", "AgreeURL", baseUrl + "/terms/privacy"));
        return result(OK, "terms", list);
    }

    private Map<String, Object> locationTerms() {
        List<Object> list = new ArrayList<>();
        list.add(Json.object("termsCode", "LOC01", "termsTitle", "Location information terms",
                "termsUrl", baseUrl + "/terms/location", "version", "1"));
        return result(OK, "locTermsList", list);
    }

    private Map<String, Object> signUp(Map<String, Object> body) throws Failure {
        String key = validKey(body);
        String email = decrypt(body, "email", key);
        String password = decrypt(body, "password", key);
        String nickName = decrypt(body, "nickName", key);
        if (email.isEmpty() || !email.contains("@")) throw new Failure(INVALID_PARAM);
        if (accounts.containsKey(email)) throw new Failure(DUPLICATE_EMAIL);
        checkPasswordRules(password);
        Account a = new Account(email, now());
        a.password = password;
        a.nickName = nickName;
        a.lang = str(body.get("lang"));
        accounts.put(email, a);
        withdrawn.remove(email);
        sendVerification(a);
        return result(OK);
    }

    private Reply signIn(Map<String, Object> body, String deviceId) throws Failure {
        String key = validKey(body);
        String email = decrypt(body, "email", key);
        String password = decrypt(body, "password", key);
        Account a = accounts.get(email);
        if (a == null) throw new Failure(withdrawn.contains(email) ? WITHDRAWN_ID : UNKNOWN_EMAIL);
        if (!passwordOf(a, password)) throw new Failure(WRONG_PASSWORD);
        boolean temp = password.equals(a.tempPassword);
        if (!a.verified) throw new Failure(NOT_VERIFIED);
        if (body.containsKey("lang")) a.lang = str(body.get("lang"));
        String token = hex(16);
        sessions.put(token, email);
        if (deviceId != null && !deviceId.isEmpty()) lastAccountOfDevice.put(deviceId, email);
        List<Object> list = new ArrayList<>();
        for (Camera c : camerasOf(email)) list.add(blackbox(c));
        return new Reply(result(OK, "tempPasswordLoginYn", temp ? "Y" : "N", "blackboxes", list), token);
    }

    private Map<String, Object> authEmail(Map<String, Object> body) throws Failure {
        String key = validKey(body);
        Account a = accounts.get(decrypt(body, "email", key));
        if (a == null) throw new Failure(UNKNOWN_EMAIL);
        sendVerification(a);
        return result(OK);
    }

    private Map<String, Object> resetPassword(Map<String, Object> body) throws Failure {
        String key = validKey(body);
        Account a = accounts.get(decrypt(body, "email", key));
        if (a == null) throw new Failure(UNKNOWN_EMAIL);
        // Letters, digits and one special character, within the sign-up rules.
        a.tempPassword = hex(4) + "!";
        a.updated = now();
        outbox.add(new Mail(a.email, "reset", a.tempPassword));
        return result(OK);
    }

    private Map<String, Object> changePassword(Account me, Map<String, Object> body) throws Failure {
        String key = validKey(body);
        String current = decrypt(body, "password", key);
        String next = decrypt(body, "newPassword", key);
        if (body.containsKey("email") && !decrypt(body, "email", key).equals(me.email)) throw new Failure(WRONG_PASSWORD);
        if (!passwordOf(me, current)) throw new Failure(WRONG_PASSWORD);
        checkPasswordRules(next);
        me.password = next;
        me.tempPassword = null;
        me.updated = now();
        return result(OK);
    }

    private Reply leaveAccount(Account me, Map<String, Object> body, String echo) throws Failure {
        // WithDrawalActivity re-sends the account's email and password.
        String key = validKey(body);
        if (!decrypt(body, "email", key).equals(me.email) || !passwordOf(me, decrypt(body, "password", key))) {
            throw new Failure(WRONG_PASSWORD);
        }
        for (Camera c : camerasOf(me.email)) removeCamera(c.uuid);
        accounts.remove(me.email);
        sessions.values().removeIf(me.email::equals);
        withdrawn.add(me.email);
        return new Reply(result(OK), "");
    }

    private Map<String, Object> device(String key, String deviceId, Map<String, Object> body) throws Failure {
        if (deviceId == null || deviceId.isEmpty()) throw new Failure(INVALID_PARAM);
        Map<String, String> d = devices.get(deviceId);
        if (d == null) {
            if (!key.equals("device.create")) throw new Failure(INVALID_PARAM);
            d = new LinkedHashMap<>();
            d.put("deviceId", deviceId);
            d.put("pushRegId", "");
            d.put("os", "A");
            d.put("notificationYn", "Y");
            d.put("lang", "");
            d.put("created", now());
            d.put("updated", d.get("created"));
            devices.put(deviceId, d);
        }
        boolean changed = false;
        for (String k : new String[] {"pushRegId", "os", "notificationYn", "lang"}) {
            if (body.containsKey(k)) {
                d.put(k, str(body.get(k)));
                changed = true;
            }
        }
        if (changed) d.put("updated", now());
        return result(OK, "device", new LinkedHashMap<>(d));
    }

    private Map<String, Object> blackboxCreate(Account me, Map<String, Object> body) throws Failure {
        String uuid = required(body, "uuid");
        Camera c = cameras.get(uuid);
        if (c != null) throw new Failure(c.owner.equals(me.email) ? BLACKBOX_DUPLICATE : BLACKBOX_REGISTERED_ELSEWHERE);
        cameras.put(uuid, new Camera(uuid, me.email, required(body, "model"), required(body, "nickname"),
                "Y".equals(body.get("communicationYn")) ? "Y" : "N", now()));
        return result(OK);
    }

    private Map<String, Object> blackboxDelete(Account me, Map<String, Object> body) throws Failure {
        String key = validKey(body);
        String email = decrypt(body, "email", key);
        String password = decrypt(body, "password", key);
        if (!email.equals(me.email) || !passwordOf(me, password)) throw new Failure(WRONG_PASSWORD);
        removeCamera(mine(me, body).uuid);
        return result(OK);
    }

    /** The camera's cloud downloads this month and its monthly limit. */
    private Map<String, Object> downloadCount(Camera c) {
        return result(OK, "useDownNum", String.valueOf(usage(c.uuid).downNum), "limitDownNum", c.limits.get("limitDownNum"));
    }

    private Map<String, Object> streamCheck(Camera c) throws Failure {
        Live l = live.get(c.uuid);
        if (l == null) throw new Failure(LIVE_UNAVAILABLE);
        int detail = l.streaming ? 1 : l.detail;
        return result(OK, "streamYN", detail == 0 ? "Y" : "N", "channelNum", l.channelNum,
                "streamStatusDetail", String.valueOf(detail), "useLiveView", liveMinutes(c.uuid),
                "limitLiveView", c.limits.get("limitLiveView"));
    }

    private Map<String, Object> stream(Camera c, Map<String, Object> body) throws Failure {
        Live l = live.get(c.uuid);
        String status = required(body, "status");
        String url = "";
        if ("START".equals(status)) {
            if (l == null || l.detail != 0 || l.streaming) throw new Failure(LIVE_UNAVAILABLE);
            l.streaming = true;
            l.streamStart = System.currentTimeMillis();
            String position = str(body.get("position"));
            url = baseUrl + "/live/" + c.uuid + "/" + (position.isEmpty() ? "F" : position);
        } else {
            endStream(c.uuid);
        }
        return result(OK, "streamUrl", url, "useLiveView", liveMinutes(c.uuid),
                "limitLiveView", c.limits.get("limitLiveView"));
    }

    private Map<String, Object> streamReporting(Camera c) {
        Live l = live.get(c.uuid);
        return result(OK, "streamStatus", l != null && l.streaming ? "START" : "STOP",
                "useLiveView", liveMinutes(c.uuid), "limitLiveView", c.limits.get("limitLiveView"));
    }

    private void endStream(String uuid) {
        Live l = live.get(uuid);
        if (l != null && l.streaming) {
            l.streaming = false;
            usage(uuid).liveMillis += System.currentTimeMillis() - l.streamStart;
        }
    }

    private String liveMinutes(String uuid) {
        Usage u = usage(uuid);
        long millis = u.liveMillis;
        Live l = live.get(uuid);
        if (l != null && l.streaming) millis += System.currentTimeMillis() - l.streamStart;
        return String.valueOf((millis + 59999) / 60000);
    }

    private Map<String, Object> driveLogList(Account me, Map<String, Object> body) {
        List<Camera> list = new ArrayList<>();
        Object uuids = body.get("uuids");
        if (uuids instanceof List && !((List<?>) uuids).isEmpty()) {
            for (Object u : (List<?>) uuids) {
                Camera c = cameras.get(str(u));
                if (c != null && c.owner.equals(me.email)) list.add(c);
            }
        } else {
            list = camerasOf(me.email);
        }
        // An empty limit asks for the current position only: the newest log of each camera.
        int limit = 1;
        try {
            limit = Math.max(1, Integer.parseInt(str(body.get("limit"))));
        } catch (NumberFormatException ignored) {
        }
        List<Object> out = new ArrayList<>();
        for (Camera c : list) {
            List<Object> logs = new ArrayList<>();
            List<Map<String, String>> all = driveLogs.getOrDefault(c.uuid, new ArrayList<>());
            for (int k = all.size() - 1; k >= 0 && logs.size() < limit; k--) logs.add(new LinkedHashMap<>(all.get(k)));
            out.add(Json.object("uuid", c.uuid, "nickname", c.nickname, "model", c.model, "drivelogs", logs));
        }
        return result(OK, "blackboxes", out);
    }

    private Map<String, Object> geofenceCreate(Camera c, Map<String, Object> body) throws Failure {
        Map<String, String> g = new LinkedHashMap<>();
        g.put("geofenceId", String.valueOf(++geofenceSeq));
        g.put("uuid", c.uuid);
        g.put("name", required(body, "name"));
        g.put("lat", required(body, "lat"));
        g.put("lng", required(body, "lng"));
        g.put("radius", required(body, "radius"));
        g.put("notificationType", str(body.get("notificationType")));
        g.put("created", now());
        geofences.put(g.get("geofenceId"), g);
        return result(OK);
    }

    private Map<String, Object> geofenceList(Camera c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> g : geofences.values()) {
            if (g.get("uuid").equals(c.uuid)) list.add(new LinkedHashMap<>(g));
        }
        return result(OK, "geofenceYn", c.geofenceYn, "geofences", list);
    }

    private Map<String, Object> recordList(Camera c, String mode) {
        List<Object> list = new ArrayList<>();
        List<Record> rs = new ArrayList<>(records.values());
        for (int k = rs.size() - 1; k >= 0; k--) {
            Record r = rs.get(k);
            if (!r.uuid.equals(c.uuid) || !r.mode.equals(mode)) continue;
            String url = recordUrl(r);
            list.add(Json.object("recordId", r.id, "recordFileStatus", "Y", "recordPlayUrl", url,
                    "recordDownUrl", url, "recordFileName", r.fileName, "recordFilePath", "/" + r.uuid + "/" + r.mode + "/",
                    "createdDt", r.createdDt, "sendDt", r.sendDt));
        }
        return result(OK, "recordUploadList", list);
    }

    private Map<String, Object> deleteRecords(Account me, Map<String, Object> body) throws Failure {
        Object ids = body.get("recordIdList");
        if (!(ids instanceof List)) throw new Failure(INVALID_PARAM);
        List<String> found = new ArrayList<>();
        for (Object o : (List<?>) ids) {
            if (!(o instanceof Map)) throw new Failure(INVALID_PARAM);
            Record r = records.get(str(((Map<?, ?>) o).get("recordId")));
            Camera c = r == null ? null : cameras.get(r.uuid);
            if (c == null || !c.owner.equals(me.email)) throw new Failure(INVALID_PARAM);
            found.add(r.id);
        }
        for (String id : found) records.remove(id);
        return result(OK);
    }

    private Map<String, Object> usageInfo(Camera c) {
        Usage u = usage(c.uuid);
        String month = u.month;
        Date start;
        try {
            start = new SimpleDateFormat("yyyyMM").parse(month);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(start);
        cal.add(java.util.Calendar.MONTH, 1);
        cal.add(java.util.Calendar.SECOND, -1);
        Map<String, Object> info = Json.object(
                "startDate", new SimpleDateFormat("yyyyMMddHHmmss").format(start),
                "endDate", new SimpleDateFormat("yyyyMMddHHmmss").format(cal.getTime()),
                "useLiveView", liveMinutes(c.uuid), "limitLiveView", c.limits.get("limitLiveView"),
                "useSosNum", String.valueOf(u.sosNum), "limitSosNum", c.limits.get("limitSosNum"),
                "useDownNum", String.valueOf(u.downNum), "limitDownNum", c.limits.get("limitDownNum"),
                "useTotalData", String.valueOf((u.dataBytes + (1 << 20) - 1) >> 20), "limitTotalData", c.limits.get("limitTotalData"));
        return result(OK, "usageInfo", info);
    }

    // ---------------------------------------------------------------------------------------------
    // Feed: what the camera, the user's mailbox or the operator gives the real server

    /** The mail sent to an address so far (verification links, temporary passwords), oldest first. */
    public synchronized List<Mail> mailTo(String email) {
        List<Mail> list = new ArrayList<>();
        for (Mail m : outbox) if (m.to.equals(email)) list.add(m);
        return list;
    }

    /** The user opens the verification link of the mail: the account is verified. */
    public synchronized boolean verifyEmail(String email) {
        Account a = accounts.get(email);
        if (a == null) return false;
        a.verified = true;
        verifyTokens.values().removeIf(email::equals);
        return true;
    }

    /** The verification link itself: its token names the account. */
    synchronized boolean verifyToken(String token) {
        String email = verifyTokens.get(token);
        return email != null && verifyEmail(email);
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    /** The camera reports a position: one drive log (dateTime yyyyMMddHHmmss, lat, lng, speed, ...). */
    public synchronized void addDriveLog(String uuid, Map<String, String> log) {
        Map<String, String> l = new LinkedHashMap<>();
        String[] keys = {"dateTime", "deviceMode", "eventType", "shockPosition", "lat", "lng", "azimuth", "speed",
                "batt", "gPeak", "suddenStop", "quickTurn", "overSpeed", "driveMode"};
        for (String k : keys) l.put(k, log.getOrDefault(k, ""));
        if (l.get("dateTime").isEmpty()) l.put("dateTime", now());
        driveLogs.computeIfAbsent(uuid, u -> new ArrayList<>()).add(l);
    }

    /**
     * The camera uploads a recording: recordMode "01" driving shock, "02" parking shock, "03" SOS;
     * fileName in the camera's PREFIX_yyyy_MM_dd_HH_mm_ss_X.ext form. Returns the record id.
     */
    public synchronized String uploadRecord(String uuid, String recordMode, String fileName, byte[] bytes) {
        Camera c = cameras.get(uuid);
        if (c == null) throw new IllegalStateException("camera " + uuid + " is not registered");
        java.util.regex.Matcher m = RECORD_NAME.matcher(fileName);
        if (!m.matches()) throw new IllegalArgumentException("not a camera file name: " + fileName);
        String created = m.group(1) + m.group(2) + m.group(3) + m.group(4) + m.group(5) + m.group(6);
        Record r = new Record(String.valueOf(++recordSeq), uuid, recordMode, fileName, bytes.clone(), created, now());
        records.put(r.id, r);
        Usage u = usage(uuid);
        u.dataBytes += bytes.length;
        if ("03".equals(recordMode)) u.sosNum++;
        return r.id;
    }

    /**
     * The camera reports its live-view state: streamStatusDetail 0 available, 1 in use, 2 not
     * available, 3-5 uploading a driving shock, parking shock or SOS video, 6 live view on the
     * camera, 7 in settings (BlackboxStreamCheckWorker's constants); channelNum its channels.
     */
    public synchronized void setLive(String uuid, int streamStatusDetail, String channelNum) {
        Live l = live.computeIfAbsent(uuid, u -> new Live());
        l.detail = streamStatusDetail;
        if (channelNum != null && !channelNum.isEmpty()) l.channelNum = channelNum;
    }

    /** The camera goes off line: the server has no live state for it. */
    public synchronized void clearLive(String uuid) {
        endStream(uuid);
        live.remove(uuid);
    }

    /** The picture the camera streams while a stream is started (served at the stream URL). */
    public synchronized void setLiveVideo(String uuid, byte[] video) {
        live.computeIfAbsent(uuid, u -> new Live()).video = video.clone();
    }

    /** Sets a camera's monthly limit: limitLiveView, limitDownNum, limitSosNum or limitTotalData. */
    public synchronized void setLimit(String uuid, String limitKey, String value) {
        Camera c = cameras.get(uuid);
        if (c == null || !c.limits.containsKey(limitKey)) throw new IllegalArgumentException(uuid + " " + limitKey);
        c.limits.put(limitKey, value);
    }

    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** The uuids registered to an account, oldest first. */
    public synchronized List<String> cameraUuids(String email) {
        List<String> list = new ArrayList<>();
        for (Camera c : camerasOf(email)) list.add(c.uuid);
        return list;
    }

    /** How often a record was counted as downloaded; -1 when there is no such record. */
    public synchronized int downloads(String recordId) {
        Record r = records.get(recordId);
        return r == null ? -1 : r.downloads;
    }

    synchronized byte[] recordBytes(String recordId, String fileName) {
        Record r = records.get(recordId);
        return r == null || !r.fileName.equals(fileName) ? null : r.bytes;
    }

    /** The live picture of a camera, only while the app holds a stream of it. */
    synchronized byte[] liveVideo(String uuid) {
        Live l = live.get(uuid);
        return l == null || !l.streaming ? null : l.video;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private void sendVerification(Account a) {
        String token = hex(12);
        verifyTokens.put(token, a.email);
        outbox.add(new Mail(a.email, "verify", baseUrl + "/standin/verify?token=" + token));
    }

    private void removeCamera(String uuid) {
        cameras.remove(uuid);
        geofences.values().removeIf(g -> g.get("uuid").equals(uuid));
        driveLogs.remove(uuid);
        records.values().removeIf(r -> r.uuid.equals(uuid));
        usage.remove(uuid);
    }

    private List<Camera> camerasOf(String email) {
        List<Camera> list = new ArrayList<>();
        for (Camera c : cameras.values()) if (c.owner.equals(email)) list.add(c);
        return list;
    }

    private Camera mine(Account me, Map<String, Object> body) throws Failure {
        Camera c = cameras.get(str(body.get("uuid")));
        if (c == null || !c.owner.equals(me.email)) throw new Failure(BLACKBOX_NOT_OWNED);
        return c;
    }

    private static Map<String, Object> blackbox(Camera c) {
        return Json.object("uuid", c.uuid, "nickname", c.nickname, "model", c.model, "geofenceYn", c.geofenceYn,
                "communicationYn", c.communicationYn, "created", c.created, "updated", c.updated);
    }

    private String recordUrl(Record r) {
        return baseUrl + "/record/" + r.id + "/" + r.fileName;
    }

    private Usage usage(String uuid) {
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        Usage u = usage.get(uuid);
        if (u == null || !u.month.equals(month)) {
            u = new Usage(month);
            usage.put(uuid, u);
        }
        return u;
    }

    private static String consentKey(Map<String, Object> body) {
        return str(body.get("uuid")) + "|" + str(body.get("phoneId"));
    }

    /** The account's password, or the temporary one a reset mailed. */
    private static boolean passwordOf(Account a, String password) {
        return password.equals(a.password) || password.equals(a.tempPassword);
    }

    private static void checkPasswordRules(String password) throws Failure {
        if (password.length() < 8 || password.length() > 12) throw new Failure(PASSWORD_LENGTH);
        boolean special = false;
        for (char ch : password.toCharArray()) if (!Character.isLetterOrDigit(ch)) special = true;
        if (!special) throw new Failure(PASSWORD_FORMAT);
    }

    private static String required(Map<String, Object> body, String field) throws Failure {
        String v = str(body.get(field));
        if (v.isEmpty()) throw new Failure(INVALID_PARAM);
        return v;
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static Map<String, Object> result(String code, Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCd", code);
        m.put("resultType", OK.equals(code) ? "S" : "E");
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---------------------------------------------------------------------------------------------
    // Keys and encryption (util/AES128 on the app's side)

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key signs itself, so it stays valid for as long as the secret is the same. */
    private String newKey() {
        String id = hex(8);
        return id + hmac("key:" + id).substring(0, 8);
    }

    boolean keyValid(String key) {
        return key != null && key.length() == 24 && hmac("key:" + key.substring(0, 16)).substring(0, 8).equals(key.substring(16));
    }

    /** The salt of a key: 16 ASCII characters, the AES-128 key the app encrypts with. */
    public String salt(String key) {
        return hmac("salt:" + key).substring(0, 16);
    }

    private String validKey(Map<String, Object> body) throws Failure {
        String key = str(body.get("key"));
        if (!keyValid(key)) throw new Failure(INVALID_KEY);
        return key;
    }

    /** Base64 of AES/ECB/PKCS5Padding with the first 16 bytes of the salt, as util/AES128 encrypts. */
    private String decrypt(Map<String, Object> body, String field, String key) throws Failure {
        String value = str(body.get(field));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(salt(key).getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(ENCRYPTION_ERROR);
        }
    }
}
