package com.beldavio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN for the conferencing vendor's servers, for tests and local runs; no part of the app.
 * One HTTP server (the JDK's com.sun.net.httpserver) serves every path the app's clients call,
 * with the request and response shapes they read, and keeps its state in memory:
 * <ul>
 * <li>/api/… the central API (fixed addresses of the app, reached through the server setting
 * beldavio.server): domain look-up by identifier type, registration and password reset with
 * verification codes it issues, app version, VIP products, auto-configuration by MAC, log upload,
 * company directory;</li>
 * <li>/rest/ /php/ /conf/ /web/ /download/ the bases of each domain, which the domain look-up
 * answers with this server's own address: token login, SIP provisioning, user info, conference
 * groups and their members, group messages, running conferences and their members, dial-out,
 * NAT type, storage bucket, the user's files, motion events and remote control results;</li>
 * <li>/v1.4/qrcode/ draws the QR code of the posted bind code (zxing);</li>
 * <li>the download path of the app version it answers serves a stand-in package file;</li>
 * <li>/ShuangKua/Conference/conf.action the old XML conference control;</li>
 * <li>/onvif/device_service the service of a network (ONVIF) camera on the LAN, as far as the app
 * calls it: the pan/tilt request (SOAP RelativeMove), recorded with its profile, pan and tilt and
 * answered with an empty RelativeMoveResponse; AppStart names this camera to the SIP stand-in's
 * discovery (system property beldavio.onvif.cameras).</li>
 * </ul>
 * Accounts, domains, directories, devices, app version and products come from stub-data.json
 * beside this class. Every request it receives is written to its output.
 * Run: {@code StubServer PORT [DATA_FILE]}; tests call {@link #start(int)} or {@link #shared()}.
 */
public class StubServer {

    private static final String DATA_RESOURCE = "stub-data.json";
    private static final String DATA_SOURCE_PATH = "stubs/server/com/beldavio/stubserver/" + DATA_RESOURCE;
    private static final String SERVER_PROPERTY = "beldavio.server";
    private static final String CAMERA_SERVICE_PATH = "/onvif/device_service";
    private static final String SOAP_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
    private static final String ONVIF_PTZ = "http://www.onvif.org/ver20/ptz/wsdl";

    private static StubServer sShared;

    private final HttpServer mHttp;
    private final JsonObject mData;
    private final PrintStream mOut;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();

    /** access token → easiio id of the account */
    private final Map<String, Long> mTokens = new HashMap<String, Long>();
    /** phone (last 11 digits) → verification code issued, by purpose ("regist" / "reset") */
    private final Map<String, String> mVerifyCodes = new HashMap<String, String>();
    /** group_uuid → conference group (fields as posted, owner_id, domain_id, members) */
    private final Map<String, JsonObject> mGroups = new LinkedHashMap<String, JsonObject>();
    /** server conference name → running conference (name, domain_id, dialin_number, accesses, flags, members) */
    private final Map<String, JsonObject> mConferences = new LinkedHashMap<String, JsonObject>();
    /** easiio id → messages relayed to it */
    private final Map<String, List<JsonObject>> mInboxes = new HashMap<String, List<JsonObject>>();
    /** conference id → conference of the old XML system */
    private final Map<String, JsonObject> mXmlConferences = new LinkedHashMap<String, JsonObject>();
    /** events, remote control results, log uploads and camera moves received */
    private final List<JsonObject> mReports = new ArrayList<JsonObject>();
    private int mNextConference = 1;

    private StubServer(int port, JsonObject data, PrintStream out) throws IOException {
        mData = data;
        mOut = out;
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StubServer");
            thread.setDaemon(true);
            return thread;
        }));
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** Starts on the port (0: a free one) with the data file beside this class. */
    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on the port (0: a free one) with the given data file (null: the one beside this class). */
    public static StubServer start(int port, String dataPath) throws IOException {
        return new StubServer(port, loadData(dataPath), System.out);
    }

    /**
     * The server of this test run: started once on a free port; each call points the server
     * setting (system property beldavio.server) at it.
     */
    public static synchronized StubServer shared() throws IOException {
        if (sShared == null) {
            sShared = start(0);
        }
        System.setProperty(SERVER_PROPERTY, sShared.getUrl());
        return sShared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8666;
        StubServer server = start(port, args.length > 1 ? args[1] : null);
        server.mOut.println("[stub] stand-in server on " + server.getUrl() + " (set -D" + SERVER_PROPERTY + "=" + server.getUrl() + ")");
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8666" */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /** The service URL of the network camera that this server plays. */
    public String getCameraServiceUrl() {
        return getUrl() + CAMERA_SERVICE_PATH;
    }

    /** The members (easiio ids) of a conference group, or null when the server holds no such group. */
    public synchronized List<String> getGroupMembers(String groupUuid) {
        JsonObject group = mGroups.get(groupUuid);
        if (group == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (JsonElement member : group.getAsJsonArray("members")) {
            ids.add(member.getAsJsonObject().get("easiio_id").getAsString());
        }
        return ids;
    }

    /** The group_uuid of every conference group the server holds. */
    public synchronized List<String> getGroupUuids() {
        return new ArrayList<String>(mGroups.keySet());
    }

    /** The verification code last sent by SMS to the phone for the purpose ("regist" / "reset") and not yet used, or null. */
    public synchronized String getSentCode(String purpose, String phone) {
        return mVerifyCodes.get(purpose + ":" + phoneKey(phone));
    }

    /** The reports received of a kind ("log", …), oldest first, with the fields as posted. */
    public synchronized List<JsonObject> getReports(String kind) {
        List<JsonObject> reports = new ArrayList<JsonObject>();
        for (JsonObject report : mReports) {
            if (report.get("kind").getAsString().equals(kind)) {
                reports.add(report);
            }
        }
        return reports;
    }

    private static JsonObject loadData(String path) throws IOException {
        InputStream in = null;
        if (path != null) {
            in = Files.newInputStream(new File(path).toPath());
        } else {
            in = StubServer.class.getResourceAsStream(DATA_RESOURCE);
            if (in == null) {
                in = Files.newInputStream(new File(DATA_SOURCE_PATH).toPath());
            }
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request as received. */
    private static class Req {
        String method;
        String path;
        String host;
        String authorization;
        String contentType;
        byte[] body;
        Map<String, String> params = new LinkedHashMap<String, String>();

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One reply. */
    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        Req req = new Req();
        try {
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getRawPath();
            req.host = exchange.getRequestHeaders().getFirst("Host");
            req.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            req.body = exchange.getRequestBody().readAllBytes();
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            if (req.contentType != null && req.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(req.text(), req.params);
            }
            log(req);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace(mOut);
            reply = json(500, wrap(status("failed", 500, String.valueOf(e))));
        }
        mOut.println("[stub]   -> " + reply.status + " " + reply.contentType + " " + reply.body.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply.body);
            }
        }
        exchange.close();
    }

    private void log(Req req) {
        String body = req.text();
        if (body.length() > 2000) {
            body = body.substring(0, 2000) + "…";
        }
        mOut.println("[stub] " + req.method + " " + req.path + (req.authorization == null ? "" : " [" + req.authorization.split(" ")[0] + "]")
                + (req.params.isEmpty() ? "" : " " + req.params) + (req.params.isEmpty() && !body.isEmpty() ? " " + body : ""));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Reply route(Req req) throws Exception {
        String p = req.path;
        if (p.startsWith("/api/")) return central(req, p.substring("/api/".length()));
        if (p.startsWith("/rest/")) return restApi(req, p.substring("/rest/".length()));
        if (p.startsWith("/php/")) return phpApi(req, p.substring("/php/".length()));
        if (p.startsWith("/conf/conferences/")) return conferences(req, p.substring("/conf/conferences/".length()));
        if (p.startsWith("/web/rest/app/token/")) return web(req, p.substring("/web/rest/app/token/".length()));
        if (p.equals("/v1.4/qrcode/") || p.equals("/v1.4/qrcode")) return qrCode(req);
        if (p.equals("/ShuangKua/Conference/conf.action")) return xmlConference(req);
        if (p.equals(mData.getAsJsonObject("app").get("download_url").getAsString())) return appPackage();
        if (p.equals(CAMERA_SERVICE_PATH)) return cameraService(req);
        return notFound();
    }

    // ---------------------------------------------------------------- central API

    private Reply central(Req req, String path) throws Exception {
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "RetreiveUserDomainInfo":
                return domainLookup(req);
            case "GetAppVersion2": {
                JsonObject clients = mData.getAsJsonObject("app").deepCopy();
                JsonObject response = status("ok", 1, "");
                response.add("clients", clients);
                return ok(response);
            }
            case "CompanyDirectoryByEasiioId2":
                return directory(req, parts);
        }
        if (!isClient(req)) {
            return json(401, wrap(status("failed", 401, "bad client credentials")));
        }
        switch (parts[0]) {
            case "GetRegistVerifyCode": {
                String phone = phoneKey(req.param("phone"));
                if (phone.length() < 11) return ok(status("failed", 2, "bad phone number"));
                if (!accountsByPhone(phone).isEmpty()) return ok(status("failed", 5, "phone already registered"));
                issueCode("regist", phone);
                return ok(status("ok", 1, "verification code sent"));
            }
            case "registByApp2":
                return register(req);
            case "GetResetPasswordVerifyCode": {
                String phone = phoneKey(req.param("phone"));
                if (accountsByPhone(phone).isEmpty()) return ok(status("failed", 1, "no account with this phone"));
                issueCode("reset", phone);
                return ok(status("ok", 0, "verification code sent"));
            }
            case "ResetPasswordByVerifyCode": {
                String phone = phoneKey(req.param("phone"));
                List<JsonObject> accounts = accountsByPhone(phone);
                if (accounts.isEmpty()) return ok(status("failed", 1, "no account with this phone"));
                if (!takeCode("reset", phone, req.param("verify_code"))) return ok(status("failed", 2, "wrong verification code"));
                String password = req.param("password");
                if (password.length() < 6 || !password.equals(req.param("password_repeat"))) {
                    return ok(status("failed", 3, "password not accepted"));
                }
                for (JsonObject account : accounts) {
                    account.addProperty("password", password);
                }
                return ok(status("ok", 0, "password reset"));
            }
            case "GetProduct": {
                for (JsonElement product : mData.getAsJsonArray("products")) {
                    if (parts.length > 1 && product.getAsJsonObject().get("pid").getAsString().equals(decode(parts[1]))) {
                        JsonObject response = status("ok", 1, "");
                        response.add("product", product);
                        return ok(response);
                    }
                }
                return json(404, wrap(status("failed", 404, "no such product")));
            }
            case "GetDomainInfoByMac": {
                JsonObject device = deviceByMac(req.param("mac"));
                if (device == null) return ok(status("failed", 2, "unknown device"));
                JsonObject domains = new JsonObject();
                domains.addProperty("device_primary_id", device.get("device_primary_id").getAsString());
                domains.addProperty("domain_id", device.get("domain_id").getAsLong());
                JsonObject response = status("ok", 1, "");
                response.add("domains", domains);
                return ok(response);
            }
            case "GetDeviceInfoByMac": {
                JsonObject device = deviceByMac(req.param("mac"));
                if (device == null || !device.get("device_primary_id").getAsString().equals(req.param("device_primary_id"))) {
                    return ok(status("failed", 2, "unknown device"));
                }
                JsonObject response = device.getAsJsonObject("settings").deepCopy();
                response.addProperty("status", "ok");
                JsonObject account = accountById(device.get("account").getAsLong());
                JsonObject credentials = new JsonObject();
                credentials.addProperty("id", account.get("easiio_id").getAsString());
                credentials.addProperty("password", account.get("password").getAsString());
                response.add("account", credentials);
                return json(200, wrap(response));
            }
            case "UploadDevLog": {
                JsonObject report = new JsonObject();
                report.addProperty("kind", "log");
                for (Map.Entry<String, String> e : req.params.entrySet()) {
                    report.addProperty(e.getKey(), e.getValue());
                }
                mReports.add(report);
                return ok(status("ok", 1, "received " + req.param("content").length() + " characters"));
            }
        }
        return notFound();
    }

    /** type 0 easiio id, 1 e-mail, 2 phone, 3 user name. */
    private Reply domainLookup(Req req) {
        String identifier = req.param("identifier").trim();
        String type = req.param("type");
        JsonArray domains = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            boolean match;
            switch (type) {
                case "0":
                    match = account.get("easiio_id").getAsString().equals(identifier);
                    break;
                case "1":
                    match = account.get("email").getAsString().equalsIgnoreCase(identifier);
                    break;
                case "2":
                    match = phoneKey(identifier).length() >= 11 && phoneKey(account.get("phone").getAsString()).equals(phoneKey(identifier));
                    break;
                default:
                    match = account.get("user_name").getAsString().equals(identifier);
                    break;
            }
            if (match) {
                JsonObject domain = domainById(account.get("domain_id").getAsLong());
                String base = "http://" + req.host;
                JsonObject d = new JsonObject();
                d.addProperty("easiio_id", account.get("easiio_id").getAsLong());
                d.addProperty("user_name", account.get("display_name").getAsString());
                d.addProperty("org_name", domain.get("org_name").getAsString());
                d.addProperty("domain_id", domain.get("domain_id").getAsLong());
                d.addProperty("name", domain.get("name").getAsString());
                d.addProperty("web", base + "/web/");
                d.addProperty("restapi", base + "/rest/");
                d.addProperty("php_restapi", base + "/php/");
                d.addProperty("download", base + "/download/");
                d.addProperty("new_php_restapi", base + "/conf/");
                domains.add(d);
            }
        }
        JsonObject response = status("ok", 1, domains.size() + " domains");
        response.add("domains", domains);
        return ok(response);
    }

    /** Codes: 1 registered, 2 not saved, 3 wrong code, 4 no code issued, 5 already registered. */
    private Reply register(Req req) {
        String phone = phoneKey(req.param("phone"));
        if (!accountsByPhone(phone).isEmpty()) return ok(status("failed", 5, "phone already registered"));
        if (!mVerifyCodes.containsKey("regist:" + phone)) return ok(status("failed", 4, "no verification code issued"));
        if (!takeCode("regist", phone, req.param("verify_code"))) return ok(status("failed", 3, "wrong verification code"));
        String password = req.param("password");
        if (password.isEmpty() || !password.equals(req.param("password_repeat"))) return ok(status("failed", 2, "password not accepted"));
        long easiioId = 7885090000L;
        while (accountById(easiioId) != null) {
            easiioId++;
        }
        long domainId = mData.get("signup_domain_id").getAsLong();
        JsonObject template = null;
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("domain_id").getAsLong() == domainId) {
                template = e.getAsJsonObject();
            }
        }
        JsonObject account = template.deepCopy();
        account.addProperty("easiio_id", easiioId);
        account.addProperty("user_name", phone);
        account.addProperty("email", "");
        account.addProperty("phone", phone);
        account.addProperty("password", password);
        account.addProperty("display_name", (req.param("firstname") + " " + req.param("lastname")).trim());
        JsonObject sip = account.getAsJsonObject("sip");
        sip.addProperty("sip_authid", String.valueOf(easiioId));
        sip.addProperty("sip_passwd", Long.toHexString(mRandom.nextLong()));
        sip.addProperty("username", phone);
        account.getAsJsonObject("user").addProperty("id", easiioId % 100000);
        account.getAsJsonObject("user").addProperty("member_type", 0);
        mData.getAsJsonArray("accounts").add(account);
        mOut.println("[stub]   registered " + phone + " as " + easiioId);
        return ok(status("ok", 1, "registered " + easiioId));
    }

    private Reply directory(Req req, String[] parts) {
        JsonObject account = bearer(req);
        if (account == null) return unauthorized();
        if (parts.length < 3 || !account.get("easiio_id").getAsString().equals(parts[1])) {
            return json(403, status("failed", 403, "not your directory"));
        }
        JsonObject directory = domainById(account.get("domain_id").getAsLong()).getAsJsonObject("directory");
        String updateTime = directory.get("update_time").getAsString();
        if (updateTime.equals(decode(parts[2]))) {
            return ok(status("ok", 1, "no change"));
        }
        JsonObject response = status("ok", 0, "");
        response.addProperty("update_time", updateTime);
        response.add("users", directory.get("users"));
        response.add("groups", directory.get("groups"));
        JsonArray links = new JsonArray();
        for (JsonElement user : directory.getAsJsonArray("users")) {
            JsonObject link = new JsonObject();
            link.addProperty("user_id", user.getAsJsonObject().get("id").getAsString());
            link.addProperty("group_id", user.getAsJsonObject().get("group_id").getAsString());
            links.add(link);
        }
        response.add("usergroups", links);
        response.add("devices", directory.get("devices"));
        return ok(response);
    }

    // ---------------------------------------------------------------- domain: rest

    private Reply restApi(Req req, String path) {
        if (path.equals("oauth/token/pbx/")) {
            if (!isClient(req)) return json(401, error("invalid_client"));
            JsonObject account = accountById(parseLong(req.param("username")));
            if (account == null) {
                account = accountByName(req.param("username"));
            }
            if (account == null || !account.get("password").getAsString().equals(req.param("password"))) {
                return json(401, error("invalid_grant"));
            }
            String token = UUID.randomUUID().toString();
            mTokens.put(token, account.get("easiio_id").getAsLong());
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("refresh_token", UUID.randomUUID().toString());
            reply.addProperty("scope", "pbx");
            reply.addProperty("expires_in", 86400L);
            reply.addProperty("token_type", "Bearer");
            return json(200, reply);
        }
        JsonObject account = bearer(req);
        if (account == null) return unauthorized();
        if (path.equals("provisioning/pbx/")) {
            JsonObject sip = account.getAsJsonObject("sip").deepCopy();
            sip.addProperty("phone", account.get("easiio_id").getAsLong());
            return json(200, sip);
        }
        if (path.startsWith("provisioning/conference/")) {
            boolean video = path.contains("/video");
            JsonObject domain = domainById(account.get("domain_id").getAsLong());
            JsonObject conf = new JsonObject();
            conf.addProperty("name", domain.get("name").getAsString() + "-conf-" + (mNextConference++));
            conf.addProperty("dialin_number", domain.getAsJsonObject("conference").get("dialin_number").getAsString());
            conf.addProperty("host_access", digits(6));
            conf.addProperty("guest_access", digits(6));
            conf.addProperty("has_video", video);
            conf.addProperty("domain_id", domain.get("domain_id").getAsLong());
            conf.addProperty("locked", false);
            conf.addProperty("muted", false);
            conf.addProperty("deaf", false);
            conf.add("members", new JsonArray());
            mConferences.put(conf.get("name").getAsString(), conf);
            JsonObject provision = new JsonObject();
            for (String key : new String[]{"name", "dialin_number", "host_access", "guest_access"}) {
                provision.add(key, conf.get(key));
            }
            JsonObject reply = new JsonObject();
            reply.add("conference", provision);
            return json(200, reply);
        }
        return notFound();
    }

    // ---------------------------------------------------------------- domain: php

    private Reply phpApi(Req req, String path) {
        JsonObject account = bearer(req);
        if (account == null) return unauthorized();
        String[] parts = path.split("/");
        long domainId = account.get("domain_id").getAsLong();
        switch (parts[0]) {
            case "EasiioUserInfo2": {
                JsonObject user = parts.length > 1 ? accountById(parseLong(parts[1])) : null;
                if (user == null || user.get("domain_id").getAsLong() != domainId) return json(404, wrap(status("failed", 404, "no such user")));
                JsonObject info = user.getAsJsonObject("user").deepCopy();
                info.addProperty("userid", user.get("easiio_id").getAsLong());
                JsonObject response = status("ok", 1, "");
                response.add("user", info);
                response.add("sip_settings", new JsonObject());
                return ok(response);
            }
            case "Conference":
                if (req.method.equals("POST") && parts.length == 1) {
                    return createGroup(req, account);
                }
                if (parts.length >= 2) {
                    JsonObject group = mGroups.get(decode(parts[1]));
                    if (group == null || group.get("domain_id").getAsLong() != domainId) return json(404, wrap(status("failed", 404, "no such conference")));
                    JsonObject conference = group.deepCopy();
                    conference.remove("domain_id");
                    conference.remove("owner_id");
                    conference.addProperty("user_id", hostContactId(group));
                    JsonObject reply = new JsonObject();
                    reply.add("conference", conference);
                    return json(200, reply);
                }
                return notFound();
            case "UpdateConference": {
                JsonObject group = ownGroup(req, domainId);
                if (group == null) return json(404, wrap(status("failed", 404, "no such conference")));
                for (String key : new String[]{"conf_id", "conf_name", "server_conf_name", "host_access", "guest_access", "dialin_number", "type", "password"}) {
                    group.addProperty(key, req.param(key));
                }
                group.addProperty("recurring", parseLong(req.param("recurring")));
                return ok(status("ok", 1, "updated"));
            }
            case "DeleteConference": {
                JsonObject group = ownGroup(req, domainId);
                if (group == null) return json(404, wrap(status("failed", 404, "no such conference")));
                mGroups.remove(group.get("group_uuid").getAsString());
                return ok(status("ok", 1, "deleted"));
            }
            case "AddConferenceMember": {
                JsonObject group = ownGroup(req, domainId);
                if (group == null) return json(404, wrap(status("failed", 404, "no such conference")));
                JsonObject member = new JsonObject();
                for (String key : new String[]{"easiio_id", "display_name", "phone_number", "email"}) {
                    member.addProperty(key, req.param(key));
                }
                if (req.param("easiio_id").isEmpty()) return json(400, wrap(status("failed", 400, "no easiio_id")));
                putMember(group, member);
                return ok(status("ok", 1, "added"));
            }
            case "AddConferenceMembers": {
                JsonArray members = new JsonParser().parse(req.param("data")).getAsJsonArray();
                for (JsonElement e : members) {
                    JsonObject member = e.getAsJsonObject();
                    JsonObject group = mGroups.get(member.get("group_uuid").getAsString());
                    if (group == null || group.get("domain_id").getAsLong() != domainId) return json(404, wrap(status("failed", 404, "no such conference")));
                    member.remove("group_uuid");
                    putMember(group, member);
                }
                return ok(status("ok", 1, "added " + members.size()));
            }
            case "DeleteConferenceMember": {
                JsonObject group = ownGroup(req, domainId);
                if (group == null) return json(404, wrap(status("failed", 404, "no such conference")));
                if (!removeMember(group.getAsJsonArray("members"), "easiio_id", req.param("easiio_id"))) {
                    return json(404, wrap(status("failed", 404, "no such member")));
                }
                return ok(status("ok", 1, "deleted"));
            }
            case "SendMsgToGroup":
                return relayMessage(req, account);
            case "MakeCallWithAllphone":
                return makeCall(req, account);
            case "GetUserNat": {
                JsonObject user = parts.length > 1 ? accountById(parseLong(decode(parts[1]))) : null;
                if (user == null) return ok(status("failed", 404, "no such endpoint"));
                JsonObject response = status("ok", 1, "");
                response.addProperty("result_code", user.get("nat").getAsInt());
                return ok(response);
            }
            case "Files":
                return files(account, parts.length > 1 ? parts[1] : "");
            case "GetOssAuth": {
                JsonObject response = status("ok", 1, "");
                response.addProperty("bucket_name", domainById(domainId).get("oss_bucket").getAsString());
                return ok(response);
            }
        }
        return notFound();
    }

    /** The files the user sees: the organisation's, those of the directory groups the user is in, the user's own. */
    private Reply files(JsonObject account, String easiioId) {
        if (!account.get("easiio_id").getAsString().equals(easiioId)) return json(403, wrap(status("failed", 403, "not your files")));
        JsonObject domain = domainById(account.get("domain_id").getAsLong());
        JsonArray groupList = new JsonArray();
        List<Long> groupIds = new ArrayList<Long>();
        JsonObject directory = domain.getAsJsonObject("directory");
        for (JsonElement user : directory.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userid").getAsString().equals(easiioId)) {
                groupIds.add(user.getAsJsonObject().get("group_id").getAsLong());
            }
        }
        for (JsonElement g : directory.getAsJsonArray("groups")) {
            if (groupIds.contains(g.getAsJsonObject().get("id").getAsLong())) {
                JsonObject group = new JsonObject();
                group.add("group_id", g.getAsJsonObject().get("id"));
                group.add("group_name", g.getAsJsonObject().get("name"));
                groupList.add(group);
            }
        }
        JsonArray org = new JsonArray();
        JsonArray groups = new JsonArray();
        JsonArray own = new JsonArray();
        for (JsonElement e : domain.getAsJsonArray("files")) {
            JsonObject file = e.getAsJsonObject().deepCopy();
            file.addProperty("file_kind", 0);
            file.addProperty("org_id", account.getAsJsonObject("user").get("org_id").getAsInt());
            switch (file.get("server_file_kind").getAsInt()) {
                case 0:
                    org.add(file);
                    break;
                case 1:
                    if (groupIds.contains(file.get("group_id").getAsLong())) groups.add(file);
                    break;
                default:
                    if (file.get("file_user_id").getAsString().equals(easiioId)) own.add(file);
                    break;
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("group_list", groupList);
        reply.add("user_file_list", own);
        reply.add("org_file_list", org);
        reply.add("group_file_list", groups);
        return json(200, reply);
    }

    private Reply createGroup(Req req, JsonObject account) {
        String uuid = req.param("group_uuid");
        if (uuid.isEmpty()) return json(400, wrap(status("failed", 400, "no group_uuid")));
        if (mGroups.containsKey(uuid)) return json(409, wrap(status("failed", 409, "group_uuid in use")));
        JsonObject group = new JsonObject();
        for (String key : new String[]{"conf_id", "conf_name", "server_conf_name", "host_access", "guest_access", "dialin_number", "group_uuid", "type", "password"}) {
            group.addProperty(key, req.param(key));
        }
        group.addProperty("recurring", parseLong(req.param("recurring")));
        group.addProperty("has_video", parseLong(req.param("has_video")));
        group.addProperty("owner_id", account.get("easiio_id").getAsString());
        group.addProperty("domain_id", account.get("domain_id").getAsLong());
        group.add("members", new JsonArray());
        mGroups.put(uuid, group);
        JsonObject response = status("ok", 1, "created");
        response.addProperty("group_uuid", uuid);
        return ok(response);
    }

    /** The group named by the form's group_uuid, when it is in the caller's domain. */
    private JsonObject ownGroup(Req req, long domainId) {
        JsonObject group = mGroups.get(req.param("group_uuid"));
        return group != null && group.get("domain_id").getAsLong() == domainId ? group : null;
    }

    private static void putMember(JsonObject group, JsonObject member) {
        JsonArray members = group.getAsJsonArray("members");
        removeMember(members, "easiio_id", member.get("easiio_id").getAsString());
        for (String key : new String[]{"display_name", "head_image", "phone_number", "email"}) {
            if (!member.has(key)) member.addProperty(key, "");
        }
        members.add(member);
    }

    private static boolean removeMember(JsonArray members, String key, String value) {
        for (Iterator<JsonElement> it = members.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get(key).getAsString().equals(value)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The host's contact id in the domain's directory, else the host's easiio id. */
    private String hostContactId(JsonObject group) {
        String owner = group.get("owner_id").getAsString();
        JsonObject directory = domainById(group.get("domain_id").getAsLong()).getAsJsonObject("directory");
        for (JsonElement user : directory.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("userid").getAsString().equals(owner)) {
                return user.getAsJsonObject().get("id").getAsString();
            }
        }
        return owner;
    }

    /** The message goes to every member of the group but the sender, or to the user the "group" names. */
    private Reply relayMessage(Req req, JsonObject account) {
        String target = req.param("group_uuid");
        JsonObject message;
        try {
            message = new JsonParser().parse(new String(Base64.getDecoder().decode(req.param("message")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(400, wrap(status("failed", 400, "message is not Base64 JSON")));
        }
        String from = account.get("easiio_id").getAsString();
        List<String> recipients = new ArrayList<String>();
        JsonObject group = mGroups.get(target);
        if (group != null) {
            for (JsonElement member : group.getAsJsonArray("members")) {
                recipients.add(member.getAsJsonObject().get("easiio_id").getAsString());
            }
        } else if (accountById(parseLong(target)) != null) {
            recipients.add(target);
        } else {
            return ok(status("failed", 404, "no such group or user"));
        }
        recipients.remove(from);
        for (String to : recipients) {
            JsonObject copy = message.deepCopy();
            copy.addProperty("relayed_from", from);
            mInboxes.computeIfAbsent(to, k -> new ArrayList<JsonObject>()).add(copy);
            mOut.println("[stub]   message from " + from + " to " + to + ": " + message);
        }
        return ok(status("ok", 1, "relayed to " + recipients.size()));
    }

    /** Dials the callee into the running conference "dialin x guest_access". Codes: 0 placed, 1 no such conference, 2 bad request. */
    private Reply makeCall(Req req, JsonObject account) {
        String callee = req.param("callee");
        String[] destination = req.param("destination").split("x");
        if (callee.isEmpty() || destination.length != 2) return ok(status("failed", 2, "bad callee or destination"));
        for (JsonObject conf : mConferences.values()) {
            if (conf.get("dialin_number").getAsString().equals(destination[0]) && conf.get("guest_access").getAsString().equals(destination[1])
                    && conf.get("domain_id").getAsLong() == account.get("domain_id").getAsLong()) {
                if (conf.get("locked").getAsBoolean()) return ok(status("failed", 3, "conference locked"));
                JsonObject member = new JsonObject();
                member.addProperty("caller_id_number", callee);
                JsonObject flags = new JsonObject();
                flags.addProperty("has_video", conf.get("has_video").getAsBoolean() && accountById(parseLong(callee)) != null);
                flags.addProperty("mute", conf.get("muted").getAsBoolean());
                flags.addProperty("deaf", conf.get("deaf").getAsBoolean());
                flags.addProperty("vcast", false);
                member.add("flags", flags);
                removeMember(conf.getAsJsonArray("members"), "caller_id_number", callee);
                conf.getAsJsonArray("members").add(member);
                mOut.println("[stub]   dialled " + callee + " into " + conf.get("name").getAsString());
                return ok(status("ok", 0, "calling"));
            }
        }
        return ok(status("failed", 1, "no such conference"));
    }

    // ---------------------------------------------------------------- domain: running conferences

    private Reply conferences(Req req, String path) {
        JsonObject account = bearer(req);
        if (account == null) return unauthorized();
        String[] parts = path.split("/");
        JsonObject conf = mConferences.get(decode(parts[0]));
        if (conf == null) return json(404, errno(404));
        if (conf.get("domain_id").getAsLong() != account.get("domain_id").getAsLong()) return json(405, errno(405));
        if (parts.length == 1) {
            switch (req.method) {
                case "GET": {
                    JsonObject entry = new JsonObject();
                    entry.add("name", conf.get("name"));
                    entry.add("locked", conf.get("locked"));
                    entry.add("members", conf.get("members"));
                    JsonArray list = new JsonArray();
                    list.add(entry);
                    JsonObject reply = errno(0);
                    reply.add("conference", list);
                    return json(200, reply);
                }
                case "POST": {
                    String action = req.param("action");
                    String flag;
                    switch (action) {
                        case "lock": case "unlock": flag = "locked"; break;
                        case "muteall": case "unmuteall": flag = "muted"; break;
                        case "deafall": case "undeafall": flag = "deaf"; break;
                        default: return json(400, errno(400));
                    }
                    boolean on = !action.startsWith("un");
                    conf.addProperty(flag, on);
                    if (!flag.equals("locked")) {
                        for (JsonElement member : conf.getAsJsonArray("members")) {
                            member.getAsJsonObject().getAsJsonObject("flags").addProperty(flag.equals("muted") ? "mute" : "deaf", on);
                        }
                    }
                    return json(200, errno(0));
                }
                case "DELETE":
                    mConferences.remove(conf.get("name").getAsString());
                    return json(200, errno(0));
            }
            return json(405, errno(405));
        }
        if (parts.length == 3 && parts[1].equals("members")) {
            String number = decode(parts[2]);
            JsonObject member = null;
            for (JsonElement e : conf.getAsJsonArray("members")) {
                if (e.getAsJsonObject().get("caller_id_number").getAsString().equals(number)) {
                    member = e.getAsJsonObject();
                }
            }
            if (member == null) return json(404, errno(404));
            switch (req.method) {
                case "GET": {
                    JsonObject reply = errno(0);
                    reply.add("member", member);
                    return json(200, reply);
                }
                case "POST": {
                    String action = req.param("action");
                    JsonObject flags = member.getAsJsonObject("flags");
                    if (action.equals("mute") || action.equals("unmute")) {
                        flags.addProperty("mute", action.equals("mute"));
                    } else if (action.equals("vcast")) {
                        for (JsonElement e : conf.getAsJsonArray("members")) {
                            e.getAsJsonObject().getAsJsonObject("flags").addProperty("vcast", e.getAsJsonObject() == member);
                        }
                    } else {
                        return json(400, errno(400));
                    }
                    return json(200, errno(0));
                }
                case "DELETE":
                    removeMember(conf.getAsJsonArray("members"), "caller_id_number", number);
                    return json(200, errno(0));
            }
            return json(405, errno(405));
        }
        return notFound();
    }

    // ---------------------------------------------------------------- domain: web

    private Reply web(Req req, String path) {
        JsonObject account = bearer(req);
        if (account == null) return unauthorized();
        JsonObject report = new JsonObject();
        report.addProperty("from", account.get("easiio_id").getAsString());
        if (path.equals("event/handle")) {
            report.addProperty("kind", "motion");
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                report.addProperty(e.getKey(), e.getValue());
            }
        } else if (path.equals("remote/result")) {
            report.addProperty("kind", "remote_result");
            report.add("result", new JsonParser().parse(req.text()));
        } else {
            return notFound();
        }
        mReports.add(report);
        return json(200, status("ok", 1, "received"));
    }

    // ---------------------------------------------------------------- QR code and XML conference

    private Reply qrCode(Req req) throws Exception {
        if (!isClient(req)) return json(401, wrap(status("failed", 401, "bad client credentials")));
        String data = req.param("data");
        if (data.isEmpty()) return json(400, wrap(status("failed", 400, "no data")));
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    /** The package of the app version it answers: a stand-in file (no installable app) that names that version. */
    private Reply appPackage() {
        JsonObject app = mData.getAsJsonObject("app");
        String text = "stand-in package of " + app.get("app_type").getAsString() + " " + app.get("app_version").getAsString() + "\n";
        return new Reply(200, "application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The old XML conference control: {@code <root|conf><cmd>…</cmd><account/><password/>…}. Result
     * codes: 0 done, 1 bad account or password, 2 no such conference, 3 unknown command, 4 bad request.
     */
    private Reply xmlConference(Req req) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(req.body)).getDocumentElement();
        String cmd = childText(root, "cmd");
        JsonObject account = accountById(parseLong(childText(root, "account")));
        StringBuilder extra = new StringBuilder();
        int result;
        if (account == null || !account.get("password").getAsString().equals(childText(root, "password"))) {
            result = 1;
        } else if (cmd.equals("CreateConf")) {
            JsonObject conf = new JsonObject();
            String id = String.valueOf(100000 + mXmlConferences.size() + 1);
            conf.addProperty("owner", account.get("easiio_id").getAsString());
            conf.addProperty("locked", false);
            conf.add("attendees", parseNumberList(childText(root, "numberlist")));
            Element attribute = (Element) root.getElementsByTagName("conf-attribute").item(0);
            conf.addProperty("subject", attribute == null ? "" : attribute.getAttribute("subject"));
            conf.addProperty("type", attribute == null ? "" : attribute.getAttribute("type"));
            mXmlConferences.put(id, conf);
            extra.append("<id>").append(id).append("</id>");
            result = 0;
        } else {
            JsonObject conf = mXmlConferences.get(childText(root, "id"));
            if (conf == null || !conf.get("owner").getAsString().equals(account.get("easiio_id").getAsString())) {
                result = 2;
            } else {
                JsonArray attendees = conf.getAsJsonArray("attendees");
                String attendee = childText(root, "attendee");
                result = 0;
                switch (cmd) {
                    case "AddAttendee":
                        attendees.addAll(parseNumberList(childText(root, "numberlist")));
                        break;
                    case "KickAttendee":
                        result = removeMember(attendees, "number", attendee) ? 0 : 4;
                        break;
                    case "CloseConf":
                        mXmlConferences.remove(childText(root, "id"));
                        break;
                    case "ModSpeak": {
                        Element a = (Element) root.getElementsByTagName("attendee").item(0);
                        result = 4;
                        for (JsonElement e : attendees) {
                            if (a != null && e.getAsJsonObject().get("number").getAsString().equals(a.getAttribute("num"))) {
                                e.getAsJsonObject().addProperty("speak", a.getAttribute("right"));
                                result = 0;
                            }
                        }
                        break;
                    }
                    case "LockConf": case "UnLockConf":
                        conf.addProperty("locked", cmd.equals("LockConf"));
                        break;
                    case "ModMuteStatus": case "ModListenStatus":
                        result = 4;
                        for (JsonElement e : attendees) {
                            JsonObject a = e.getAsJsonObject();
                            if (a.get("number").getAsString().equals(attendee)) {
                                String key = cmd.equals("ModMuteStatus") ? "muted" : "deaf";
                                a.addProperty(key, !(a.has(key) && a.get(key).getAsBoolean()));
                                result = 0;
                            }
                        }
                        break;
                    case "QueryAddAttendeeResultult": case "QueryAttendeeState": case "QueryConfState": case "QueryConfDetail": case "QueryConfURL":
                        extra.append("<state>").append(conf.get("locked").getAsBoolean() ? "locked" : "open").append("</state>");
                        for (JsonElement e : attendees) {
                            extra.append("<attendee num=\"").append(e.getAsJsonObject().get("number").getAsString()).append("\"/>");
                        }
                        break;
                    default:
                        result = 3;
                }
            }
        }
        String xml = "<root><cmd>" + cmd + "</cmd><result>" + result + "</result>" + extra + "</root>";
        return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- network camera

    /** A SOAP 1.2 request; only RelativeMove (ONVIF PTZ) with a profile token and a pan/tilt is served. */
    private Reply cameraService(Req req) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(req.body)).getDocumentElement();
        // Only a RelativeMove in the ONVIF PTZ namespace is looked for. Any other operation posted
        // to this path, such as GetCapabilities or GetDeviceInformation, which an ONVIF camera
        // answers on its device service, gets the Sender fault below here instead.
        Element move = (Element) envelope.getElementsByTagNameNS(ONVIF_PTZ, "RelativeMove").item(0);
        Element token = move == null ? null : (Element) move.getElementsByTagNameNS("*", "ProfileToken").item(0);
        // A move without PanTilt is refused and a Zoom element is never read. In ONVIF both parts
        // of a RelativeMove translation are optional, so a zoom-only move that a camera accepts
        // gets a fault here.
        Element panTilt = move == null ? null : (Element) move.getElementsByTagNameNS("*", "PanTilt").item(0);
        // No WS-Security user token in the SOAP header is checked, so any caller moves this
        // camera, while ONVIF cameras can require such a token before they accept PTZ operations.
        if (token == null || token.getTextContent().trim().isEmpty() || panTilt == null) {
            return soap(400, "<env:Fault><env:Code><env:Value>env:Sender</env:Value></env:Code>"
                    + "<env:Reason><env:Text xml:lang=\"en\">only RelativeMove with a ProfileToken and a PanTilt is served</env:Text></env:Reason></env:Fault>");
        }
        JsonObject report = new JsonObject();
        report.addProperty("kind", "camera_move");
        report.addProperty("profile", token.getTextContent().trim());
        // A PanTilt whose x or y is missing or not a number makes Float.parseFloat throw. handle
        // then answers with status 500 and a JSON body, not with the SOAP fault a camera would
        // return for a bad argument.
        report.addProperty("pan", Float.parseFloat(panTilt.getAttribute("x")));
        report.addProperty("tilt", Float.parseFloat(panTilt.getAttribute("y")));
        mReports.add(report);
        mOut.println("[stub]   camera " + report.get("profile").getAsString() + " moves by pan " + report.get("pan") + ", tilt " + report.get("tilt"));
        return soap(200, "<tptz:RelativeMoveResponse/>");
    }

    private static Reply soap(int status, String body) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"" + SOAP_ENVELOPE + "\" xmlns:tptz=\"" + ONVIF_PTZ
                + "\"><env:Body>" + body + "</env:Body></env:Envelope>";
        return new Reply(status, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray parseNumberList(String list) {
        JsonArray attendees = new JsonArray();
        for (String item : list.split(",")) {
            String[] fields = item.split("\\|");
            if (fields[0].isEmpty()) continue;
            JsonObject a = new JsonObject();
            a.addProperty("number", fields[0]);
            a.addProperty("role", fields.length > 1 ? fields[1] : "2");
            a.addProperty("speak", fields.length > 2 ? fields[2] : "1");
            attendees.add(a);
        }
        return attendees;
    }

    private static String childText(Element root, String name) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- data and helpers

    private JsonObject accountById(long easiioId) {
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("easiio_id").getAsLong() == easiioId) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject accountByName(String userName) {
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("user_name").getAsString().equals(userName)) return e.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> accountsByPhone(String phoneKey) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            String phone = phoneKey(e.getAsJsonObject().get("phone").getAsString());
            if (phone.length() >= 11 && phone.equals(phoneKey)) found.add(e.getAsJsonObject());
        }
        return found;
    }

    private JsonObject domainById(long domainId) {
        for (JsonElement e : mData.getAsJsonArray("domains")) {
            if (e.getAsJsonObject().get("domain_id").getAsLong() == domainId) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject deviceByMac(String mac) {
        for (JsonElement e : mData.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("mac").getAsString().equalsIgnoreCase(mac.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The account of the bearer token, or null. */
    private JsonObject bearer(Req req) {
        if (req.authorization == null || !req.authorization.startsWith("Bearer ")) return null;
        Long easiioId = mTokens.get(req.authorization.substring("Bearer ".length()).trim());
        return easiioId == null ? null : accountById(easiioId);
    }

    /** True when the Basic authorization carries the app's client credentials. */
    private boolean isClient(Req req) {
        JsonObject client = mData.getAsJsonObject("client");
        String expected = client.get("user").getAsString() + ":" + client.get("password").getAsString();
        return req.authorization != null && req.authorization.equals("Basic "
                + Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)));
    }

    /** The verification code is "sent" by writing it to the output, as an SMS gateway would send it. */
    private void issueCode(String purpose, String phone) {
        String code = digits(6);
        mVerifyCodes.put(purpose + ":" + phone, code);
        mOut.println("[stub]   SMS to " + phone + ": verification code " + code);
    }

    private boolean takeCode(String purpose, String phone, String code) {
        String issued = mVerifyCodes.get(purpose + ":" + phone);
        if (issued == null || !issued.equals(code)) return false;
        mVerifyCodes.remove(purpose + ":" + phone);
        return true;
    }

    /** The last 11 digits of a phone number ("+1 408…", "861…" and "1408…" are one phone). */
    private static String phoneKey(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(mRandom.nextInt(10));
        return sb.toString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject status(String status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject wrap(JsonObject response) {
        JsonObject o = new JsonObject();
        o.add("response", response);
        return o;
    }

    private static JsonObject errno(int errno) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        return o;
    }

    private static JsonObject error(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return o;
    }

    private Reply ok(JsonObject response) {
        return json(200, wrap(response));
    }

    private Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply unauthorized() {
        return json(401, wrap(status("failed", 401, "no valid bearer token")));
    }

    private Reply notFound() {
        return json(404, wrap(status("failed", 404, "no such path")));
    }
}
