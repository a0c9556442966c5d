/*
 * Builds XML request strings rooted at a PBMgtReq element. GenerateRequestXML checks the inputs
 * each ReqType requires, then adds reqtype, txn, an encrypted tkn, clienttime and optional version
 * attributes plus DeviceInfo, CustomerInfo, Meta, KeyInfo, Otp and DiagnosticReport children;
 * GenerateSafetyNetRequestXML builds a flat devsafnetval request that has only root attributes.
 * Both fetch a key and token for the transaction from a new CredentialManager held in a shared
 * static field. Each then AES-CBC encrypts the token under a 16-byte key derived from the key
 * string, Base64-encodes it and serialises the DOM without an XML declaration.
 */
package com.pelderex.serverrequest;

import android.util.Base64;

import com.pelderex.credential.CredentialManager;
import com.pelderex.requestdetails.CustomerInfo;
import com.pelderex.requestdetails.DeviceInfo;
import com.pelderex.requestdetails.Diagnostic;
import com.pelderex.requestdetails.KeyInfo;
import com.pelderex.requestdetails.Meta;
import com.pelderex.requestdetails.ReqType;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormPayLoadXML {

    /**
     * Shared by both static builders and replaced with a new instance on every call, before the
     * key and token are read.
     */
    static CredentialManager credentialManager;
    private final static String aesEncryptionAlgorithm = "AES";
    /**
     * PKCS5 padding always adds 1 to 16 bytes, so a 20-byte token encrypts to 32 bytes, and a
     * 16-byte token also encrypts to 32 bytes.
     */
    private final static String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String characterEncoding = "UTF-8";
    /**
     * Selects the Bouncy Castle provider by name; Cipher.getInstance throws
     * NoSuchProviderException if no provider named BC is registered.
     */
    private static final String provider="BC";
    String strtimestamp = null;
    ErrorCodes errorcodes = new ErrorCodes();

    /**
     * Returns the devsafnetval request XML, or null if building or serialising throws, because the
     * outer catch swallows every exception; callers must check for null.
     */
    protected static String GenerateSafetyNetRequestXML(String strTxn, String strInternalID,String strSerialNumber,String strjws,String strdevType) throws Exception {

        String strRet = null;
        String strKey = null;
        String strToken = null;

        try {

            StringWriter writer = new StringWriter();

            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            doc.setXmlStandalone(true);
            //PBMgtReq
            Element rootElement = doc.createElement("PBMgtReq");
            doc.appendChild(rootElement);

            //txn
            Attr  txnAttr = doc.createAttribute("txn");

            //reqtype
            Attr  reqtypeAttr = doc.createAttribute("reqtype");

            //tkn
            Attr  tknAttr = doc.createAttribute("tkn");

            // Fixed to devsafnetval, a type that GenerateRequestXML rejects, so this method is the
            // only builder for it here.
            reqtypeAttr.setValue(ReqType.devsafnetval.name());
            txnAttr.setValue(strTxn);

            credentialManager = new CredentialManager();

            // A key or token lookup failure is not fatal: both values are cleared and the request
            // still goes out with an empty tkn.
            try{
                strKey = credentialManager.GetKey(strTxn);
                strToken = credentialManager.GetToken(strTxn);
            } catch (Exception e) {
                //send Empty content to server
                strKey = null;
                strToken = null;
            }
            String strEncryptedToken = "";
            // Encrypts only when the token and key are both non-empty; otherwise, or if encryption
            // throws, tkn stays the empty string.
            if (strToken != null && !strToken.isEmpty() && strKey != null && !strKey.isEmpty()) {
                try{
                    // trim() removes the trailing newline that Base64.DEFAULT appends; DEFAULT
                    // also breaks lines every 76 characters, so a 64-byte ciphertext (88 Base64
                    // characters) keeps an inner newline.
                    strEncryptedToken = encrypt(strToken, strKey).trim();
                }catch(Exception ignored){}
            }

            tknAttr.setValue(strEncryptedToken);

            //attach attributes to the root element
            rootElement.setAttributeNode(reqtypeAttr);
            rootElement.setAttributeNode(txnAttr);
            rootElement.setAttributeNode(tknAttr);
            // The device fields and strjws go on the root as attributes; unlike
            // GenerateRequestXML, this request has no child elements and no clienttime.
            rootElement.setAttribute("devtype", strdevType);
            rootElement.setAttribute("InternalID", strInternalID);
            rootElement.setAttribute("SerialNumber", strSerialNumber);
            rootElement.setAttribute("jws",strjws);


            //write the content into a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Omitting the declaration makes the string start directly with the PBMgtReq element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(writer);

            transformer.transform(source, result);

            strRet = writer.toString();
        } catch (Exception ignored) {
        }
        return strRet;

    }

    //build the management request XML based on input
    protected static String GenerateRequestXML(DeviceInfo oDeviceInfo, CustomerInfo oCustomerInfo, Meta oMeta, KeyInfo oKeyInfo, ReqType oRrequestType, String strTxn, String strRDSVersion, String strManagementServerVersion, String strUIDAIReq, String strOTP, Diagnostic oDiagnosis, String sFPVer,String strCustCode) throws Exception {
        // Either returns the complete XML string or throws; unlike GenerateSafetyNetRequestXML it
        // never returns null, since toString on the writer cannot yield null.
        String strRet = null;
        String strKey = null;
        String strToken = null;

        try {

            // All validation runs before any DOM work, and every failure throws an Exception whose
            // message is 3101, the value of ErrorCodes.PB_INVALID_DATA.
            if (strTxn == null || strTxn.isEmpty())
            {
                throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
            }

            if (oDeviceInfo == null)
            {
                throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
            }
            if (oRrequestType == null)
            {
                throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
            }


            // Per-type requirements: devregotp needs CustomerInfo, devreg and devrot need KeyInfo,
            // devupdate needs both version strings non-empty, and devdia and devkyacc need a
            // Diagnostic; any other type, including cusdevdel and devsafnetval, is rejected.
            if(oRrequestType ==ReqType.devregotp)
            {
                if (oCustomerInfo == null)
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }

            }
            else if(oRrequestType ==ReqType.devreg)
            {
                if (oKeyInfo == null)
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }

            }
            else if(oRrequestType ==ReqType.devrot)
            {
                if (oKeyInfo == null)
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }
            }
            else if(oRrequestType ==ReqType.devupdate)
            {
                if (strRDSVersion== null || strRDSVersion.isEmpty())
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }
                if (strManagementServerVersion == null || strManagementServerVersion.isEmpty())
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }
            }
            else if(oRrequestType ==ReqType.devdia)
            {
                if (oDiagnosis == null)
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }
            }
            else if(oRrequestType ==ReqType.devkyacc)
            {
                if (oDiagnosis == null)
                {
                    throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
                }
            }
            else
            {
                throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
            }


            if (oDeviceInfo == null || oRrequestType == null || strTxn.isEmpty())
            {
                throw new Exception("" + ErrorCodes.PB_INVALID_DATA);
            }

            StringWriter writer = new StringWriter();

            Document doc = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder().newDocument();
            doc.setXmlStandalone(true);
            //PBMgtReq
            Element rootElement = doc.createElement("PBMgtReq");
            doc.appendChild(rootElement);

            //txn
            Attr  txnAttr = doc.createAttribute("txn");

            //reqtype
            Attr  reqtypeAttr = doc.createAttribute("reqtype");

            //tkn
            Attr  tknAttr = doc.createAttribute("tkn");

            reqtypeAttr.setValue(oRrequestType.name());
            txnAttr.setValue(strTxn);

            credentialManager = new CredentialManager();

            // Only strToken is cleared on failure, but the check below needs both strings, so a
            // failure in either GetKey or GetToken still ends with an empty tkn.
            try{
                strKey = credentialManager.GetKey(strTxn);
                strToken = credentialManager.GetToken(strTxn);
            } catch (Exception e) {
                //send Empty content to server
                strToken = null;
            }


            String strEncryptedToken="";

            if (strToken != null && !strToken.isEmpty() && strKey != null && !strKey.isEmpty()) {

                // There is no local catch here: an encryption failure aborts the whole request
                // with an exception, unlike in the SafetyNet builder.
                strEncryptedToken = encrypt(strToken, strKey).trim();
            }
            tknAttr.setValue(strEncryptedToken);

            //set current time in xml
            rootElement.setAttribute("clienttime",getTimeStamp());

            //attach attributes to the root element
            rootElement.setAttributeNode(reqtypeAttr);
            rootElement.setAttributeNode(txnAttr);
            rootElement.setAttributeNode(tknAttr);

            //append elements if not null
            if (strRDSVersion != null || strManagementServerVersion != null  || strUIDAIReq != null) {
                Attr rdsversionAttr = doc.createAttribute("rdsVer");
                Attr mgtversionAttr = doc.createAttribute("mgtVer");
                Attr custCodeAttr = doc.createAttribute("custCode");

                //uidai key locking
                Attr uidaikeyreqAttr = doc.createAttribute("uidaikeyreq");
                Attr fpVerAttr = doc.createAttribute("fpVer");

                rdsversionAttr.setValue(strRDSVersion);
                mgtversionAttr.setValue(strManagementServerVersion);
                uidaikeyreqAttr.setValue(strUIDAIReq);
                if(strCustCode != null && !strCustCode.isEmpty()){
                    custCodeAttr.setValue(strCustCode);
                }else{
                    custCodeAttr.setValue("");
                }

                if(sFPVer != null && !sFPVer.isEmpty()){
                    fpVerAttr.setValue(sFPVer);
                }else{
                    fpVerAttr.setValue("");
                }

                rootElement.setAttributeNode(rdsversionAttr);
                rootElement.setAttributeNode(mgtversionAttr);
                rootElement.setAttributeNode(uidaikeyreqAttr);
                rootElement.setAttributeNode(fpVerAttr);
                rootElement.setAttributeNode(custCodeAttr);
            }

            // Always true at this point, because a null oDeviceInfo was rejected above; the
            // DeviceInfo element is appended even when it ends up with no attributes.
            if (oDeviceInfo != null) {
                //DeviceInfoElement
                Element deviceinfo = doc.createElement("DeviceInfo");
                // The serial number gates all four attributes: with an empty SerialNumber, Model,
                // InternalID and devtype are left out as well, giving an empty DeviceInfo element.
                if(oDeviceInfo.SerialNumber() != null && !oDeviceInfo.SerialNumber().isEmpty()){

                    Attr serialnumberAttr = doc.createAttribute("SerialNumber");
                    Attr modelAttr = doc.createAttribute("Model");
                    Attr internalIDAttr = doc.createAttribute("InternalID");
                    Attr devtypeAttr = doc.createAttribute("devtype");

                    serialnumberAttr.setValue(oDeviceInfo.SerialNumber());
                    modelAttr.setValue(oDeviceInfo.Model());
                    internalIDAttr.setValue(oDeviceInfo.InternalID());
                    devtypeAttr.setValue(oDeviceInfo.Devtype());

                    deviceinfo.setAttributeNode(serialnumberAttr);
                    deviceinfo.setAttributeNode(modelAttr);
                    deviceinfo.setAttributeNode(internalIDAttr);
                    deviceinfo.setAttributeNode(devtypeAttr);
                }
                //add element
                rootElement.appendChild(deviceinfo);
            }

            if (oCustomerInfo != null) {
                Element customerinfo = doc.createElement("CustomerInfo");
                //attributes only when a name is set and the contact number is not empty
                if(oCustomerInfo.Name()!= null && !oCustomerInfo.ContactNo().isEmpty()){
                    Attr nameAttr = doc.createAttribute("Name");
                    Attr emailIDAttr = doc.createAttribute("Email");
                    Attr phoneNumberAttr = doc.createAttribute("ContactNo");
                    Attr locationAttr = doc.createAttribute("Location");
                    Attr projectAttr = doc.createAttribute("Project");

                    nameAttr.setValue(oCustomerInfo.Name());
                    emailIDAttr.setValue(oCustomerInfo.Email());
                    phoneNumberAttr.setValue(oCustomerInfo.ContactNo());
                    locationAttr.setValue(oCustomerInfo.Location());
                    projectAttr.setValue(oCustomerInfo.Project());


                    customerinfo.setAttributeNode(nameAttr);
                    customerinfo.setAttributeNode(emailIDAttr);
                    customerinfo.setAttributeNode(phoneNumberAttr);
                    customerinfo.setAttributeNode(locationAttr);
                    customerinfo.setAttributeNode(projectAttr);

                }
                rootElement.appendChild(customerinfo);
            }

            // No per-field check: all five Meta attributes are written, empty ones included.
            if (oMeta != null) {
                Element meta = doc.createElement("Meta");

                Attr gpsAttr = doc.createAttribute("GPS");
                Attr macAttr = doc.createAttribute("MAC");
                Attr regplatformAttr = doc.createAttribute("RegPlatform");
                Attr regosAttr = doc.createAttribute("RegOS");
                Attr platformmodelAttr = doc.createAttribute("PlatformModel");


                gpsAttr.setValue(oMeta.GPS());
                macAttr.setValue(oMeta.MAC());
                regplatformAttr.setValue(oMeta.RegPlatform());
                regosAttr.setValue(oMeta.RegOS());
                platformmodelAttr.setValue(oMeta.PlatformModel());

                meta.setAttributeNode(gpsAttr);
                meta.setAttributeNode(macAttr);
                meta.setAttributeNode(regplatformAttr);
                meta.setAttributeNode(regosAttr);
                meta.setAttributeNode(platformmodelAttr);
                rootElement.appendChild(meta);
            }

            if (oKeyInfo != null) {
                Element keyinfo = doc.createElement("KeyInfo");
                // An empty or null PubKey still leaves an empty KeyInfo element in the request.
                if (oKeyInfo.PubKey()!=null && !oKeyInfo.PubKey().isEmpty() ) {

                    Element pubKeyElement = doc.createElement("PubKey");
                    // The key is placed as a text node, so the serialiser escapes characters such
                    // as < and & in it.
                    pubKeyElement.appendChild(doc.createTextNode(oKeyInfo.PubKey()));
                    keyinfo.appendChild(pubKeyElement);
                }
                rootElement.appendChild(keyinfo);
            }

            // Added for any request type whenever the OTP is non-empty, not just for devregotp.
            if (strOTP != null && !strOTP.isEmpty()) {
                Element otp = doc.createElement("Otp");
                Attr valueAttr = doc.createAttribute("value");
                valueAttr.setValue(strOTP);
                otp.setAttributeNode(valueAttr);
                rootElement.appendChild(otp);
            }

            // Only the report text is sent; Message and KeyAccess_msg are not read. A devkyacc or
            // devdia call whose Diagnostic has an empty report passes validation but gets no
            // DiagnosticReport element.
            if (oDiagnosis != null && !oDiagnosis.Diagnostic_Report().isEmpty()) {
                Element diaagnosis = doc.createElement("DiagnosticReport");
                diaagnosis.appendChild(doc.createTextNode(oDiagnosis.Diagnostic_Report()));
                rootElement.appendChild(diaagnosis);
            }

            //write the content into a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(writer);

            transformer.transform(source, result);

            strRet = writer.toString();
        } catch (Exception e) {
            // The new Exception carries only the message text, so callers see 3101 for validation
            // failures but not the original exception type or cause.
            throw new Exception(e.getMessage());
        }
        return strRet;
    }


    /**
     * Key length selects the AES variant (16 bytes gives AES-128); CBC needs a 16-byte iv,
     * otherwise init throws InvalidAlgorithmParameterException.
     */
    private static byte[] encrypt(byte[] rawData, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        Cipher cipher = Cipher.getInstance(cipherTransformation,provider);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, aesEncryptionAlgorithm), new IvParameterSpec(iv));
        return cipher.doFinal(rawData);
    }

    /**
     * Fits any string into a 16-byte AES key built from its UTF-8 bytes: a 20-character ASCII key
     * keeps its first 16 bytes, a 10-character one gets 6 trailing zero bytes, and a multi-byte
     * character crossing byte 16 is cut.
     */
    private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes= new byte[16];
        byte[] parameterKeyBytes= key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }


    /**
     * Runs the token through UTF-8 encoding, the 16-byte key from getKeyBytes, AES-CBC and Android
     * Base64 with DEFAULT flags.
     */
    private static String encrypt(String rawData, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {

        byte[] rawDataBytes = rawData.getBytes(characterEncoding);
        byte[] keyBytes = getKeyBytes(key);
        return Base64.encodeToString(encrypt(rawDataBytes, keyBytes, keyBytes), Base64.DEFAULT);
    }

    /**
     * Formats the current time as yyyy/MM/dd HH:mm:ss and returns null only if formatting throws.
     */
    private static String getTimeStamp() {
        String strRet = null;
        try {

            Calendar now = Calendar.getInstance();
            // A formatter is created per call, so no SimpleDateFormat, which is not thread-safe,
            // is shared between calls of these static builders.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            strRet = sdfDate.format(now.getTime());
        } catch (Exception e) {
        }
        return strRet;
    }


}
