/*
 * Tests the RD service's Android intents. A Caller activity starts INFO and CAPTURE intents for a
 * result, against a simulated 2010 scanner registered through ManagementServer. Before each test a
 * security provider is put first so that AES key generation yields SESSION_KEY, and it is removed
 * after. With that key, checkPidData can open the Data and Hmac of a PidData. It also checks the
 * Resp counts, the DeviceInfo and the Skey against the certificate held in CaptureFingerprint.
 * Error cases are checked through the errCode of Resp: aborted, bad fType, no finger, unregistered
 * and busy.
 */
package com.pelderex.rdservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelderex.auth.authrequest.CaptureFingerprint;
import com.pelderex.auth.protobuf.Auth;
import com.pelderex.pb510.rdservice.CheckDevices;
import com.pelderex.pb510.rdservice.R;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import stubs.Host;
import stubs.HostApplication;
import stubs.ManagementServer;
import stubs.Phone;
import stubs.SimulatedScanner2010;

@RunWith(RobolectricTestRunner.class)
public class RdServiceIntentTest {
    private static final String SERIAL = "PB5102010SIM00000007";
    private static final String OTHER_SERIAL = "PB5102010SIM00000008";
    private static final String ID = "PB510" + SERIAL;
    /**
     * 32 bytes give an AES-256 key, used both to make the app's session key and to decrypt in
     * open.
     */
    private static final byte[] SESSION_KEY = new byte[32];

    /** The calling app: starts the RD service intent for a result and keeps what comes back. */
    public static class Caller extends Activity {
        Intent result;
        int resultCode;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A non-null result is the signal that result() waits on, and resultCode is checked
            // once it arrives.
            this.resultCode = resultCode;
            result = data;
        }
    }

    // Gives the app a session key the test knows, so that Data and Hmac can be opened.
    private static final Provider KNOWN_SESSION_KEY = new Provider("KnownSessionKey", "1", "AES key known to the test") {
        {
            // startServer inserts this provider at position 1. KeyGenerator.getInstance("AES")
            // with no provider name then takes this service ahead of the platform's.
            putService(new Service(this, "KeyGenerator", "AES", KeyGeneratorSpi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    // All three engineInit overloads ignore size and randomness, so whatever init
                    // the app calls, engineGenerateKey returns SESSION_KEY.
                    return new KeyGeneratorSpi() {
                        protected void engineInit(SecureRandom random) {
                        }

                        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                        }

                        protected void engineInit(int keysize, SecureRandom random) {
                        }

                        protected SecretKey engineGenerateKey() {
                            return new SecretKeySpec(SESSION_KEY, "AES");
                        }
                    };
                }
            });
        }
    };

    private ManagementServer server;
    private SimulatedScanner2010 scanner;

    @Before
    public void startServer() throws Exception {
        server = new ManagementServer(0, null, null);
        server.start();
        Phone.pointAt(server.url());
        Security.insertProviderAt(KNOWN_SESSION_KEY, 1);
    }

    @After
    public void stopServer() {
        // Removing the provider by name after each test gives later code the default AES key
        // generation back.
        Security.removeProvider(KNOWN_SESSION_KEY.getName());
        Host.detach();
        server.stop();
        Phone.pointAt(null);
    }

    @Test
    public void infoOfARegisteredScannerIsReady() throws Exception {
        attach(SERIAL);
        // The INFO intent carries no extras; only the scanner's state decides the answer.
        Intent result = result(start(new Intent("in.gov.uidai.rdservice.fp.INFO")));

        Element info = xml(result.getStringExtra("RD_SERVICE_INFO"));
        assertEquals("READY", info.getAttribute("status"));
        // The capture interface must be listed first, at index 0, and device info second.
        assertEquals("CAPTURE", element(info, "Interface", 0).getAttribute("id"));
        assertEquals("DEVICEINFO", element(info, "Interface", 1).getAttribute("id"));
        checkDeviceInfo(xml(result.getStringExtra("DEVICE_INFO")));
        // DNR and DNC are absent when the device is connected and registered.
        assertNull(result.getStringExtra("DNR"));
        assertNull(result.getStringExtra("DNC"));
    }

    @Test
    public void captureOfOneFingerAsXml() throws Exception {
        attach(SERIAL);
        scanner.placeFinger(Phone.finger(SimulatedScanner2010.WIDTH, SimulatedScanner2010.HEIGHT));
        String pidData = result(start(Phone.capture(options(1, 0, "P")))).getStringExtra("PID_DATA");

        // format 0 must give Data type "X" and, with env "P", the certificate in uidaiCertProd.
        // The opened PID is XML holding a Bio element.
        Element bio = element(xml(new String(checkPidData(pidData, 1, "X", "uidaiCertProd"), "UTF-8")), "Bio", 0);
        assertEquals("FMR", bio.getAttribute("type"));
        assertEquals("RIGHT_INDEX", bio.getAttribute("posh"));
        // Byte 27 of the decoded FMR template must equal nmPoints as text. For example, nmPoints
        // "35" needs byte 27 to hold 35.
        assertEquals(element(xml(pidData), "Resp", 0).getAttribute("nmPoints"), "" + Base64.getDecoder().decode(bio.getTextContent())[27]);
    }

    @Test
    public void captureOfTwoFingersAsProtobufWithTheCaptureButton() throws Exception {
        attach(SERIAL);
        scanner.placeFinger(Phone.finger(SimulatedScanner2010.WIDTH, SimulatedScanner2010.HEIGHT));
        // format 1 must give a protobuf PID (Data type "P"), and env "PP" selects the certificate
        // in uidaiCertPreProd.
        Caller caller = start(Phone.capture(options(2, 1, "PP")));
        CaptureActivity activity = Host.activity(CaptureActivity.class);
        TextView text = activity.findViewById(R.id.textViewresult);
        // For each of the two fingers, waits for the prompt and then presses Capture.
        for (int finger = 0; finger < 2; finger++) {
            assertTrue(Host.runUntil(() -> text.getText().toString().contains("lick capture"), 60000));
            activity.findViewById(R.id.btnCapture).performClick();
        }

        String pidData = result(caller).getStringExtra("PID_DATA");
        Auth.Bios bios = Auth.Pid.parseFrom(checkPidData(pidData, 2, "P", "uidaiCertPreProd")).getBios();
        assertEquals(2, bios.getBioCount());
        // The second Bio must carry the second posh from options, LEFT_INDEX.
        assertEquals(Auth.Position.LEFT_INDEX, bios.getBio(1).getPosh());
        // nmPoints holds one comma-separated value per finger, in the same order as the Bio
        // entries.
        assertEquals(element(xml(pidData), "Resp", 0).getAttribute("nmPoints"), bios.getBio(0).getContent().byteAt(27) + "," + bios.getBio(1).getContent().byteAt(27));
    }

    @Test
    public void captureAbortedMalformedOrWithNoFinger() throws Exception {
        attach(SERIAL);
        // No finger is placed, so the capture stays at the prompt until it is aborted.
        Caller caller = start(Phone.capture(options(2, 0, "P")));
        CaptureActivity activity = Host.activity(CaptureActivity.class);
        assertTrue(Host.runUntil(() -> ((TextView) activity.findViewById(R.id.textViewresult)).getText().toString().contains("lick capture"), 60000));
        activity.findViewById(R.id.btnAbort).performClick();
        // Abort asks for confirmation, and the positive button confirms it. The result must then
        // carry errCode 1012.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Element resp = element(xml(result(caller).getStringExtra("PID_DATA")), "Resp", 0);
        assertEquals("1012", resp.getAttribute("errCode"));
        assertEquals("Precision - Fingerprint capture aborted", resp.getAttribute("errInfo"));

        // An fType of 9 must be refused with 110.
        assertEquals("110", errCode(result(start(Phone.capture(options(1, 0, "P").replace("fType=\"0\"", "fType=\"9\""))))));
        // A 1500 ms timeout with no finger on the scanner must end with 700.
        assertEquals("700", errCode(result(start(Phone.capture(options(1, 0, "P").replace("10000", "1500"))))));
    }

    @Test
    public void notReadyWithoutScannerOrRegistration() throws Exception {
        // Runs before any attach, so the answer must be NOTREADY with DNC set.
        Intent result = result(start(new Intent("in.gov.uidai.rdservice.fp.INFO")));
        assertEquals("NOTREADY", xml(result.getStringExtra("RD_SERVICE_INFO")).getAttribute("status"));
        assertEquals("Device not connected", result.getStringExtra("DNC"));

        // A registered scanner, then another one that the server has de-registered.
        attach(SERIAL);
        Host.detach();
        // The second serial is de-registered before it is attached, so its registration fails.
        server.deregister("PB510" + OTHER_SERIAL);
        attach(OTHER_SERIAL);
        result = result(start(new Intent("in.gov.uidai.rdservice.fp.INFO")));
        assertEquals("NOTREADY", xml(result.getStringExtra("RD_SERVICE_INFO")).getAttribute("status"));
        assertEquals("device not registered", result.getStringExtra("DNR"));
        // A capture on the unregistered device must return errCode 720.
        assertEquals("720", errCode(result(start(Phone.capture(options(1, 0, "P"))))));
    }

    @Test
    public void captureRefusedAsBusyLeavesTheRunningCaptureItsClaim() throws Exception {
        attach(SERIAL);
        start(Phone.capture(options(2, 0, "P")));
        CaptureActivity activity = Host.activity(CaptureActivity.class);
        assertTrue(Host.runUntil(() -> ((TextView) activity.findViewById(R.id.textViewresult)).getText().toString().contains("lick capture"), 60000));
        // Two refusals in a row must both be 710. If the first refusal had released the running
        // capture's claim, the second would not be refused.
        assertEquals("710", errCode(result(start(Phone.capture(options(1, 0, "P"))))));
        assertEquals("710", errCode(result(start(Phone.capture(options(1, 0, "P"))))));
        activity.findViewById(R.id.btnAbort).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // Plugs the scanner in and lets the attach job (CheckDevices) update and register it with the server.
    private void attach(String serial) {
        scanner = new SimulatedScanner2010(serial, "USER0007", new byte[] {1, 0, 0, 4});
        Host.attach(scanner, SimulatedScanner2010.VENDOR_ID, SimulatedScanner2010.PRODUCT_ID);
        // Either CheckDevices closing or an alert ends the wait, so a failed registration does not
        // stall the test.
        assertTrue(Host.runUntil(() -> Host.activity(CheckDevices.class) == null || Phone.alert() != null, 120000));
    }

    private static String options(int fCount, int format, String env) {
        return "<PidOptions ver=\"1.0\"><Opts fCount=\"" + fCount + "\" fType=\"0\" format=\"" + format
                + "\" pidVer=\"2.0\" timeout=\"10000\" env=\"" + env + "\" posh=\"RIGHT_INDEX,LEFT_INDEX\"/></PidOptions>";
    }

    // A new calling app asks for the intent's result.
    private static Caller start(Intent intent) {
        // Each call starts a fresh Caller. Host.run then lets the started intent begin before the
        // caller is returned.
        Host.startActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(), Caller.class.getName()));
        Caller caller = Host.activity(Caller.class);
        caller.startActivityForResult(intent, 1);
        Host.run();
        return caller;
    }

    private static Intent result(Caller caller) {
        assertTrue(Host.runUntil(() -> caller.result != null, 60000));
        // Error answers also come back with RESULT_OK, and their errCode is read from PID_DATA.
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        return caller.result;
    }

    // The PidData of a successful capture; returns the PID opened from Data, checked against Hmac.
    private byte[] checkPidData(String pidData, int fingers, String type, String certificateField) throws Exception {
        Element root = xml(pidData);
        Element resp = element(root, "Resp", 0);
        assertEquals(pidData, "0", resp.getAttribute("errCode"));
        assertEquals("" + fingers, resp.getAttribute("fCount"));
        assertEquals("0", resp.getAttribute("fType"));
        // nmPoints and qScore must each hold one comma-separated entry per finger.
        assertEquals(fingers, resp.getAttribute("nmPoints").split(",").length);
        assertEquals(fingers, resp.getAttribute("qScore").split(",").length);
        checkDeviceInfo(element(root, "DeviceInfo", 0));

        // The certificate field holds Base64 of PEM text, so it is Base64-decoded first and then
        // parsed as X.509.
        String pem = new String(Base64.getDecoder().decode((String) ReflectionHelpers.getField(new CaptureFingerprint(), certificateField)), "UTF-8");
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.getBytes("UTF-8")));
        Element skey = element(root, "Skey", 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // ci must be the certificate's notAfter day as yyyyMMdd in GMT.
        assertEquals(day.format(certificate.getNotAfter()), skey.getAttribute("ci"));
        // The Skey must be as long as the certificate's RSA modulus in bytes. A 2048-bit modulus,
        // for example, needs 256 bytes.
        assertEquals(((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength() / 8, Base64.getDecoder().decode(skey.getTextContent()).length);

        Element data = element(root, "Data", 0);
        assertEquals(type, data.getAttribute("type"));
        byte[] sealed = Base64.getDecoder().decode(data.getTextContent());
        // The first 19 bytes are the ts, matching the pattern yyyy-MM-ddTHH:mm:ss. The rest is
        // ciphertext and tag.
        byte[] ts = Arrays.copyOf(sealed, 19);
        assertTrue(new String(ts, "UTF-8").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        byte[] pid = open(Arrays.copyOfRange(sealed, 19, sealed.length), ts);
        // GCM keeps the plaintext length and adds a 16-byte tag, so the total must be ts plus pid
        // plus 16.
        assertEquals(ts.length + pid.length + 16, sealed.length);
        // The Hmac must decrypt, with the same ts, to the SHA-256 of the opened PID.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(pid), open(Base64.getDecoder().decode(element(root, "Hmac", 0).getTextContent()), ts));
        return pid;
    }

    private void checkDeviceInfo(Element deviceInfo) {
        ManagementServer.Device device = server.devices().get(ID);
        assertEquals("PRECISION.PB", deviceInfo.getAttribute("dpId"));
        assertEquals("PRECISION.AND.001", deviceInfo.getAttribute("rdsId"));
        assertEquals("1.2.8", deviceInfo.getAttribute("rdsVer"));
        assertEquals(device.uuid, deviceInfo.getAttribute("dc"));
        assertEquals("PB510", deviceInfo.getAttribute("mi"));
        assertEquals(device.certificate, deviceInfo.getAttribute("mc"));
        // Params 0, 1 and 3 are joined and compared in one string. Param 2 is the timestamp,
        // checked apart because it changes.
        assertEquals("srno=" + SERIAL + " sysid=" + HostApplication.ANDROID_ID + " Locking=N", param(deviceInfo, 0) + " " + param(deviceInfo, 1) + " " + param(deviceInfo, 3));
        // The timestamp must carry the +05:30 offset.
        assertTrue(param(deviceInfo, 2).matches("ts=\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+05:30"));
    }

    private static String param(Element deviceInfo, int index) {
        Element param = element(deviceInfo, "Param", index);
        return param.getAttribute("name") + "=" + param.getAttribute("value");
    }

    // AES-256-GCM of the RD service specification: IV the last 12 bytes of ts, AAD its last 16.
    private static byte[] open(byte[] sealed, byte[] ts) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag length matches the 16 bytes counted in checkPidData. doFinal throws if
        // the tag or the AAD does not match, which fails the test.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SESSION_KEY, "AES"), new GCMParameterSpec(128, Arrays.copyOfRange(ts, ts.length - 12, ts.length)));
        cipher.updateAAD(Arrays.copyOfRange(ts, ts.length - 16, ts.length));
        return cipher.doFinal(sealed);
    }

    private static String errCode(Intent result) throws Exception {
        return element(xml(result.getStringExtra("PID_DATA")), "Resp", 0).getAttribute("errCode");
    }

    private static Element xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    }

    private static Element element(Element parent, String name, int index) {
        // NodeList.item returns null past the last match, so a missing element fails at the
        // caller's first use of it.
        return (Element) parent.getElementsByTagName(name).item(index);
    }
}
