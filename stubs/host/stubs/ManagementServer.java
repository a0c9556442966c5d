// Stands in for the vendor's PB510 management server (not here): an HTTP server on the loopback address
// that answers the requests FormPayLoadXML builds (PBMgtReq, posted by serverrequest.sendHttpRequest)
// with the PBMgtResp that serverrequest.SplitInputXML reads, from what it kept since it started:
//   devupdate    settings: key policy, customer, locking, host names, timeout, the Base64 SHA-256 of
//                each UIDAI certificate bundled in CaptureFingerprint, rot=Y when the device key has
//                less than 7200 minutes left, upt=Y with a download URL when an app update file was
//                given, firmware (Base64) when a firmware file was given; 1036 for an unknown device
//   devreg       keeps the device by InternalID with a UUID and its public key; answers the UUID and
//   devrot       the device certificate (Base64 DER) signed by its own CA (generated at start); 1036
//                for devrot of an unknown device
//   devdia       keeps the report
//   devsafnetval 0 when the SafetyNet stand-in's JWS carries the app's nonce and package name, else 1044
// A de-registered device gets 1009 for devupdate, devreg and devrot.
// Run: stubs.ManagementServer [port] [--app FILE] [--firmware FILE] [--deregister InternalID]...
// (port 8110 by default, the default of SendRequest's pb510.server property), as README "Run" does:
//   mvn -q test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test -Dexec.inheritIo=true "-Dexec.args=-cp %classpath stubs.ManagementServer"
package stubs;

import com.pelderex.auth.authrequest.CaptureFingerprint;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ManagementServer {

    public static final int DEFAULT_PORT = 8110;
    public static final String APP_PACKAGE = "com.pelderex.pb510.rdservice";
    public static final String APP_PATH = "/pb510/app/PB510RDService.apk";
    /*Text the app puts after 24 random bytes in its SafetyNet nonce, followed by the time in ms*/
    static final String NONCE_TEXT = "PrecisionPB510RDService";
    /*The client rotates its key when less than this is left (ManagementService.MinimunkeyExpiryinMinutes)*/
    static final int MIN_KEY_LEFT_MINUTES = 7200;

    /** What the server keeps of a device. */
    public static class Device {
        public final String internalId;
        public final String uuid;
        public volatile String publicKey;
        public volatile String certificate;
        public volatile Date issued;
        public volatile boolean deregistered;

        Device(String internalId, String uuid) {
            this.internalId = internalId;
            this.uuid = uuid;
        }
    }

    /** Key validity in minutes sent in devupdate and used for the device certificates. */
    public volatile int keyPolicy = 43200;
    /** Host names sent in devupdate: hosts whose model contains one skip the root and SafetyNet checks. */
    public volatile String hostNames = "PB510KIOSK";

    private final int requestedPort;
    private final File appUpdate;
    private final File firmware;
    private final KeyPair caKeys;
    private final X509CertificateHolder caCert;
    private final String[] uidaiHashes;
    private final AtomicLong serial = new AtomicLong(2);
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final List<String> diagnostics = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /**
     * @param port      loopback port, 0 for a free one
     * @param appUpdate file served as the app update (upt=Y), or null
     * @param firmware  scanner firmware sent inline in devupdate, or null
     */
    public ManagementServer(int port, File appUpdate, File firmware) throws Exception {
        this.requestedPort = port;
        this.appUpdate = appUpdate;
        this.firmware = firmware;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        X500Name caName = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "PB510 Management Server Test CA").build();
        Date now = new Date();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caName, BigInteger.ONE, now,
                new Date(now.getTime() + 3650L * 24 * 3600 * 1000), caName,
                SubjectPublicKeyInfo.getInstance(caKeys.getPublic().getEncoded()));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        caCert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()));
        uidaiHashes = new String[]{uidaiHash("uidaiCertProd"), uidaiHash("uidaiCertPreProd"), uidaiHash("uidaiCertStaging")};
    }

    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for SendRequest's pb510.server property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Devices by InternalID. */
    public Map<String, Device> devices() {
        return Collections.unmodifiableMap(devices);
    }

    /** Diagnostic reports received, in order. */
    public List<String> diagnostics() {
        return new ArrayList<>(diagnostics);
    }

    /** reqtype of every request received, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Marks the device de-registered (kept even if it never registered). */
    public void deregister(String internalId) {
        devices.computeIfAbsent(internalId, id -> new Device(id, UUID.randomUUID().toString())).deregistered = true;
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] body;
            String type;
            if ("GET".equals(exchange.getRequestMethod()) && APP_PATH.equals(exchange.getRequestURI().getPath()) && appUpdate != null) {
                body = Files.readAllBytes(appUpdate.toPath());
                type = "application/vnd.android.package-archive";
            } else if ("POST".equals(exchange.getRequestMethod())) {
                body = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                type = "application/xml; charset=UTF-8";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private String answer(String requestXml) throws Exception {
        Map<String, String> resp = new LinkedHashMap<>();
        Element req;
        try {
            req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(requestXml))).getDocumentElement();
        } catch (Exception e) {
            resp.put("errCode", "1000");
            resp.put("errMsg", "Invalid_XML_format");
            return toXml(resp);
        }
        String reqtype = req.getAttribute("reqtype");
        requests.add(reqtype);
        resp.put("txn", req.getAttribute("txn"));
        resp.put("reqtype", reqtype);
        Element deviceInfo = child(req, "DeviceInfo");
        String internalId = deviceInfo != null ? deviceInfo.getAttribute("InternalID") : req.getAttribute("InternalID");
        Device device = devices.get(internalId);
        if (device != null && device.deregistered
                && (reqtype.equals("devupdate") || reqtype.equals("devreg") || reqtype.equals("devrot"))) {
            return error(resp, "1009", "Device_Already_De_Registered");
        }
        switch (reqtype) {
            case "devupdate":
                resp.put("errCode", device == null ? "1036" : "0");
                resp.put("errMsg", device == null ? "Device_Not_Registered" : "Success");
                resp.put("upt", appUpdate != null ? "Y" : "N");
                resp.put("url", appUpdate != null ? url() + APP_PATH : "");
                resp.put("rot", device != null && keyPolicy - minutesSince(device.issued) < MIN_KEY_LEFT_MINUTES ? "Y" : "N");
                resp.put("uidaikeyreq", req.getAttribute("uidaikeyreq"));
                resp.put("production", uidaiHashes[0]);
                resp.put("preproduction", uidaiHashes[1]);
                resp.put("staging", uidaiHashes[2]);
                resp.put("keyPolicy", "" + keyPolicy);
                resp.put("firmware", firmware != null ? Base64.getEncoder().encodeToString(Files.readAllBytes(firmware.toPath())) : "");
                resp.put("connectionTimeout", "30");
                resp.put("serverTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                resp.put("custName", "COMMON");
                resp.put("custCode", "PB510COMMON");
                resp.put("lockingType", "L0");
                resp.put("isLockRequired", "N");
                resp.put("hostNames", hostNames);
                resp.put("packageNames", APP_PACKAGE);
                resp.put("safetynetRequired", "Y");
                return toXml(resp);
            case "devreg":
            case "devrot": {
                Element pubKey = child(child(req, "KeyInfo"), "PubKey");
                if (internalId.isEmpty() || pubKey == null || pubKey.getTextContent().isEmpty()) {
                    return error(resp, "1032", "XML_Tag_Empty");
                }
                if (reqtype.equals("devrot") && device == null) {
                    return error(resp, "1036", "Device_Not_Registered");
                }
                if (device == null) {
                    device = new Device(internalId, UUID.randomUUID().toString());
                }
                device.certificate = issue(device, pubKey.getTextContent());
                device.publicKey = pubKey.getTextContent();
                device.issued = new Date();
                devices.put(internalId, device);
                resp.put("errCode", "0");
                resp.put("errMsg", "Success");
                resp.put("UUID", device.uuid);
                resp.put("PubKey", device.certificate);
                return toXml(resp);
            }
            case "devdia": {
                Element report = child(req, "DiagnosticReport");
                diagnostics.add(report != null ? report.getTextContent() : "");
                resp.put("errCode", "0");
                resp.put("errMsg", "Success");
                return toXml(resp);
            }
            case "devsafnetval":
                if (attestationHolds(req.getAttribute("jws"))) {
                    resp.put("errCode", "0");
                    resp.put("errMsg", "Success");
                    return toXml(resp);
                }
                return error(resp, "1044", "Connected scanner is incompatible");
            default:
                return error(resp, "1000", "Invalid_XML_format");
        }
    }

    /*The JWS payload's nonce is 24 bytes then NONCE_TEXT and digits, and its package is the app's*/
    private boolean attestationHolds(String jws) {
        try {
            String[] parts = jws.split("\\.");
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            byte[] nonce = Base64.getDecoder().decode(payload.getString("nonce"));
            if (nonce.length <= 24 + NONCE_TEXT.length()) {
                return false;
            }
            String text = new String(nonce, 24, nonce.length - 24, StandardCharsets.UTF_8);
            return text.startsWith(NONCE_TEXT) && text.substring(NONCE_TEXT.length()).matches("[0-9]+")
                    && APP_PACKAGE.equals(payload.getString("apkPackageName"));
        } catch (Exception e) {
            return false;
        }
    }

    /*Certificate for the device's public key (sent as a certificate or as SubjectPublicKeyInfo, Base64)*/
    private String issue(Device device, String publicKey) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(publicKey);
        SubjectPublicKeyInfo keyInfo;
        try {
            keyInfo = new X509CertificateHolder(der).getSubjectPublicKeyInfo();
        } catch (Exception e) {
            keyInfo = SubjectPublicKeyInfo.getInstance(der);
        }
        Date now = new Date();
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, device.internalId)
                .addRDN(BCStyle.UID, device.uuid).build();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caCert.getSubject(),
                BigInteger.valueOf(serial.getAndIncrement()), now, new Date(now.getTime() + keyPolicy * 60000L), subject, keyInfo);
        return Base64.getEncoder().encodeToString(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded());
    }

    /*The hash CaptureFingerprint.getHash makes of its bundled certificate, which the client compares with*/
    private static String uidaiHash(String field) throws Exception {
        CaptureFingerprint capture = new CaptureFingerprint();
        String certificate = new String(org.spongycastle.util.encoders.Base64.decode((String) ReflectionHelpers.getField(capture, field)), StandardCharsets.UTF_8);
        return ReflectionHelpers.callInstanceMethod(capture, "getHash", ReflectionHelpers.ClassParameter.from(String.class, certificate));
    }

    private static long minutesSince(Date date) {
        return (System.currentTimeMillis() - date.getTime()) / 60000;
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static String error(Map<String, String> resp, String code, String message) throws Exception {
        resp.put("errCode", code);
        resp.put("errMsg", message);
        return toXml(resp);
    }

    /*Written by hand: under exec:java the android-all jar's javax.xml.transform, which needs Android's Xalan, comes first*/
    private static String toXml(Map<String, String> attributes) {
        StringBuilder xml = new StringBuilder("<PBMgtResp");
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            xml.append(' ').append(e.getKey()).append("=\"").append(e.getValue().replace("&", "&amp;").replace("<", "&lt;")
                    .replace("\"", "&quot;")).append('"');
        }
        return xml.append("/>").toString();
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        File app = null;
        File fw = null;
        List<String> deregister = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--app")) {
                app = new File(args[++i]);
            } else if (args[i].equals("--firmware")) {
                fw = new File(args[++i]);
            } else if (args[i].equals("--deregister")) {
                deregister.add(args[++i]);
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        ManagementServer server = new ManagementServer(port, app, fw);
        for (String id : deregister) {
            server.deregister(id);
        }
        server.start();
        System.out.println("Management server stand-in on " + server.url());
    }
}
