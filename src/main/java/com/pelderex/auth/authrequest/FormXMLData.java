/*
 * Builds the XML and protocol-buffer payloads for a biometric capture service from the PID,
 * DeviceInfo and ResponseData objects passed in. generatePIDXML writes the Pid document as
 * indented XML. generateProtoPID builds the same content as an Auth.Pid message through
 * FormProtoDemo, FormProtoBios and FormProtoPv, and each of those three returns null on failure.
 * FormDeviceInfo, FormPIDResponseData and FormRDServiceInfo build small DOM trees and serialize
 * them without an XML declaration; the response document repeats the device-info layout and
 * carries an already prepared PID payload as text. Each method creates its own DOM factory or
 * protobuf builder, so calls share no state beyond the interface id and path fields that
 * FormRDServiceInfo reads. Bad input is reported by a TransactionErrorCodes value carried as an
 * exception message, or in several methods by a null return.
 */
package com.pelderex.auth.authrequest;

import android.util.Base64;

import com.google.protobuf.ByteString;
import com.pelderex.auth.pid.data.Bio;
import com.pelderex.auth.pid.data.Bios;
import com.pelderex.auth.pid.data.Demo;
import com.pelderex.auth.pid.data.PID;
import com.pelderex.auth.pid.data.Pv;
import com.pelderex.auth.pid.transaction.data.DeviceInfo;
import com.pelderex.auth.pid.transaction.data.ResponseData;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.auth.protobuf.Auth;
import com.pelderex.pb510.socket.RDServiceHTTPServer;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormXMLData {
    String strtimestamp = null;

    /**
     * Interface ids written by FormRDServiceInfo; the capture interface is always listed first and
     * the device-info interface second.
     */
    String Capture = "CAPTURE";
    String DEVICEINFO = "DEVICEINFO";

    /**
     * The class-name pair is used when RDServiceHTTPServer.isWeb() is false, and the URL pair
     * below is used when it is true and the status is READY.
     */
    String Capturepath = "com.pelderex.rdservice.CaptureActivity";
    String DeviceInfopath ="com.pelderex.rdservice.Information";
    String WebCapturepath="/rd/capture";
    String WebDeviceInfopath = "/rd/info";
    /*
     * generate PID XML, based on PID data passed in PID object
     */
    protected String generatePIDXML(PID p) throws Exception {
        // Walks the PID object top-down and mirrors it as a DOM tree: a Pid root with ts, ver and
        // wadh attributes, then optional Demo (Pi, Pa, Pfa), Bios and Pv children. Most optional
        // string values become attributes only when non-null and non-empty, so an absent value
        // leaves no empty attribute behind. The result is the serialized text. On any failure the
        // exception is rethrown with only the original message, which for input errors is the
        // numeric error code.
        String strpidxml = null;
        try {
            if (p == null) {
                // Error codes travel as the exception message, made by concatenating the code with
                // an empty string, so callers read the code back from getMessage().
                throw new Exception(""+TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }
            Attr langAttr;
            StringWriter sw = new StringWriter();
            DocumentBuilderFactory icDBF = DocumentBuilderFactory.newInstance();
            DocumentBuilder icDB = icDBF.newDocumentBuilder();
            // Root
            Document doc = icDB.newDocument();
            // Together with the STANDALONE output property set below, this yields standalone="yes"
            // in the declaration.
            doc.setXmlStandalone(true);
            // Root Starts here
            Element rootElement = doc.createElement("Pid");
            doc.appendChild(rootElement);
            // PId Root attributes
            if (p.ts() != null) {
                rootElement.setAttribute("ts", p.ts());
            }
            if (p.ver() != null) {
                rootElement.setAttribute("ver", p.ver());
            }

            // ts, ver and wadh are checked only for null, so an empty wadh is still written as
            // wadh="", whereas the protobuf form stores the empty string in either case.
            if(p.wadh()!=null)
            {
                rootElement.setAttribute("wadh", p.wadh());
            }

            // Pid options child node
            if (p.demo() != null) {
                Element demoElement = doc.createElement("Demo");

                // Demo Optional

            if (p.demo().lang() != null&&!p.demo().lang().isEmpty()) {
                    langAttr = doc.createAttribute("lang");
                    langAttr.setValue(p.demo().lang());
                    demoElement.setAttributeNode(langAttr);
                }
                // Demo is attached before its children are built; DOM allows appending to it
                // afterwards, and the children come out in the order Pi, Pa, Pfa.
                rootElement.appendChild(demoElement);
                if (p.demo().pi() != null) {
                    Element piElement = doc.createElement("Pi");
                    // ms, mv and name are written as a group, and only when name is present. If
                    // name is empty, the match strategy and value are dropped too even when set.
                    // ms writes the enum constant's name and mv is converted with String.valueOf.
                    if (p.demo().pi().name() != null&&!p.demo().pi().name().isEmpty()) {
                        Attr ms = doc.createAttribute("ms");

                        Attr mv = doc.createAttribute("mv");

                        Attr name = doc.createAttribute("name");
                        ms.setValue(p.demo().pi().ms().name());

                        mv.setValue(String.valueOf(p.demo().pi().mv()));
                        name.setValue(p.demo().pi().name());

                        piElement.setAttributeNode(ms);
                        piElement.setAttributeNode(mv);
                        piElement.setAttributeNode(name);
                    }
                    // lname and lmv travel together in the same way, keyed on lname being
                    // non-empty.
                    if (p.demo().pi().lname() != null && p.demo().pi().lname().isEmpty()==false) {
                        Attr lname = doc.createAttribute("lname");
                        lname.setValue(p.demo().pi().lname());
                        Attr lmv = doc.createAttribute("lmv");
                        lmv.setValue(String.valueOf(p.demo().pi().lmv()));

                        piElement.setAttributeNode(lname);
                        piElement.setAttributeNode(lmv);
                    }

                    // Gender
                    if (p.demo().pi().gender() != null) {
                        Attr gender = doc.createAttribute("gender");
                        gender.setValue(p.demo().pi().gender().name());
                        piElement.setAttributeNode(gender);
                    }

                    // dob

                   if (p.demo().pi().dob() != null && p.demo().pi().dob().isEmpty()==false) {
                        Attr dob = doc.createAttribute("dob");
                        dob.setValue(p.demo().pi().dob());
                        piElement.setAttributeNode(dob);
                    }
                    // dobt
                    if (p.demo().pi().dobt() != null && p.demo().pi().dobt().isEmpty()==false) {
                        Attr dobt = doc.createAttribute("dobt");
                        dobt.setValue(p.demo().pi().dobt());
                        piElement.setAttributeNode(dobt);
                    }

                    // age
                    if (p.demo().pi().age() != null) {
                        Attr age = doc.createAttribute("age");
                        age.setValue(String.valueOf(p.demo().pi().age()));
                        piElement.setAttributeNode(age);
                    }

                    // phone
                    if (p.demo().pi().phone() != null && p.demo().pi().phone().isEmpty()==false) {
                        Attr phone = doc.createAttribute("phone");
                        phone.setValue(p.demo().pi().phone());
                        piElement.setAttributeNode(phone);
                    }
                    // email
                    if (p.demo().pi().email() != null && p.demo().pi().email().isEmpty()==false) {
                        Attr email = doc.createAttribute("email");
                        email.setValue(p.demo().pi().email());
                        piElement.setAttributeNode(email);
                    }

                    // Pi is appended even when none of its conditions held, which gives an empty
                    // Pi element.
                    demoElement.appendChild(piElement);
                }


                // Pa
                if (p.demo().pa() != null) {
                    Element paElement = doc.createElement("Pa");
                    // Unlike the other Pa values, ms is written without any check, so pa().ms()
                    // must be non-null or the call fails and the whole method throws.
                    Attr ms = doc.createAttribute("ms");
                    ms.setValue(p.demo().pa().ms().name());
                    paElement.setAttributeNode(ms);

                    // care of
                    if (p.demo().pa().co() != null&&p.demo().pa().co().isEmpty()==false) {
                        Attr co = doc.createAttribute("co");
                        co.setValue(p.demo().pa().co());
                        paElement.setAttributeNode(co);
                    }
                    if (p.demo().pa().house() != null&&p.demo().pa().house().isEmpty()==false) {
                        Attr house = doc.createAttribute("house");
                        house.setValue(p.demo().pa().house());
                        paElement.setAttributeNode(house);
                    }
                    if (p.demo().pa().street() != null&&p.demo().pa().street().isEmpty()==false) {
                        Attr street = doc.createAttribute("street");
                        street.setValue(p.demo().pa().street());
                        paElement.setAttributeNode(street);
                    }
                    if (p.demo().pa().lm() != null&&p.demo().pa().lm().isEmpty()==false) {
                        Attr lm = doc.createAttribute("lm");
                        lm.setValue(p.demo().pa().lm());
                        paElement.setAttributeNode(lm);
                    }
                    if (p.demo().pa().loc() != null&&p.demo().pa().loc().isEmpty()==false) {
                        Attr loc = doc.createAttribute("loc");
                        loc.setValue(p.demo().pa().loc());
                        paElement.setAttributeNode(loc);
                    }
                    if (p.demo().pa().vtc() != null&&p.demo().pa().vtc().isEmpty()==false) {
                        Attr vtc = doc.createAttribute("vtc");
                        vtc.setValue(p.demo().pa().vtc());
                        paElement.setAttributeNode(vtc);
                    }
                    if (p.demo().pa().subdist() != null&&p.demo().pa().subdist().isEmpty()==false) {
                        Attr subdist = doc.createAttribute("subdist");
                        subdist.setValue(p.demo().pa().subdist());
                        paElement.setAttributeNode(subdist);
                    }
                    if (p.demo().pa().dist() != null&&p.demo().pa().dist().isEmpty()==false) {
                        Attr dist = doc.createAttribute("dist");
                        dist.setValue(p.demo().pa().dist());
                        paElement.setAttributeNode(dist);
                    }
                    if (p.demo().pa().state() != null&&p.demo().pa().state().isEmpty()==false) {
                        Attr state = doc.createAttribute("state");
                        state.setValue(p.demo().pa().state());
                        paElement.setAttributeNode(state);
                    }
                    if (p.demo().pa().country() != null&&p.demo().pa().country().isEmpty()==false) {
                        Attr country = doc.createAttribute("country");
                        country.setValue(p.demo().pa().country());
                        paElement.setAttributeNode(country);
                    }
                    if (p.demo().pa().pc() != null&&p.demo().pa().pc().isEmpty()==false) {
                        Attr pc = doc.createAttribute("pc");
                        pc.setValue(p.demo().pa().pc());
                        paElement.setAttributeNode(pc);
                    }
                    if (p.demo().pa().po() != null&&p.demo().pa().po().isEmpty()==false) {
                        Attr po = doc.createAttribute("po");
                        po.setValue(p.demo().pa().po());
                        paElement.setAttributeNode(po);
                    }

                    demoElement.appendChild(paElement);
                }

                if (p.demo().pfa() != null) {
                    Element pfaElement = doc.createElement("Pfa");
                    // av, ms and mv are added together only when av is non-empty; lav and lmv
                    // below likewise depend on lav alone.
                    if (p.demo().pfa().av() != null&&p.demo().pfa().av().isEmpty()==false) {
                        Attr ms = doc.createAttribute("ms");
                        Attr mv = doc.createAttribute("mv");
                        Attr av = doc.createAttribute("av");
                        ms.setValue(p.demo().pfa().ms().name());
                        mv.setValue(String.valueOf(p.demo().pfa().mv()));
                        av.setValue(p.demo().pfa().av());
                        pfaElement.setAttributeNode(av);
                        pfaElement.setAttributeNode(ms);
                        pfaElement.setAttributeNode(mv);
                    }
                    if (p.demo().pfa().lav() != null&&p.demo().pfa().lav().isEmpty()==false) {
                        Attr lav = doc.createAttribute("lav");
                        Attr lmv = doc.createAttribute("lmv");
                        lav.setValue(p.demo().pfa().lav());
                        lmv.setValue(String.valueOf(p.demo().pfa().lmv()));
                        pfaElement.setAttributeNode(lav);
                        pfaElement.setAttributeNode(lmv);
                    }
                    demoElement.appendChild(pfaElement);
                }
            }

            // Bios
            if (p.bios() != null) {
                Element biosElement = doc.createElement("Bios");
                // A Bios element requires a non-empty dih. Without it, generation stops with the
                // invalid-dih error code instead of emitting Bios without one.
                if (p.bios().dih() != null && !p.bios().dih().isEmpty()) {
                    biosElement.setAttribute("dih", p.bios().dih());
                } else {
                    throw new Exception("" + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DIH);
                }

                Element bioElement;
                // One Bio element is written per entry, in list order. type and posh write enum
                // names, and the biodata string is placed as text exactly as given, with no
                // decoding, unlike FormProtoBios, which Base64-decodes it. An empty list yields a
                // Bios element carrying only dih.
                for (Bio b : p.bios().bios()) {
                    bioElement = doc.createElement("Bio");
                    bioElement.setAttribute("type", b.type().name());
                    bioElement.setAttribute("posh", b.posh().name());
                    bioElement.setAttribute("bs", b.bs());
                    bioElement.appendChild(doc.createTextNode(b.biodata()));

                    biosElement.appendChild(bioElement); // end Bio
                }
                rootElement.appendChild(biosElement); // End Bios
            }
            // Pv
            if (p.pv() != null) {
                // Pv is written even if both otp and pin are empty, leaving an empty Pv element.
                Element pvElement = doc.createElement("Pv");
                Attr pvAttr;
                if (p.pv().otp() != null&&p.pv().otp().isEmpty()==false) {
                    pvAttr = doc.createAttribute("otp");
                    pvAttr.setValue(p.pv().otp());
                    pvElement.setAttributeNode(pvAttr);
                }
                if (p.pv().pin() != null&&p.pv().pin().isEmpty()==false) {
                    pvAttr = doc.createAttribute("pin");
                    pvAttr.setValue(p.pv().pin());
                    pvElement.setAttributeNode(pvAttr);
                }

                rootElement.appendChild(pvElement);
            }

            // Output is indented two spaces per level through the Apache-namespace indent-amount
            // key, marked standalone and declared as utf-8. The XML declaration is kept here,
            // whereas the other builders in this class omit it.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            tf.setOutputProperty(OutputKeys.STANDALONE, "yes");
            tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            Source domSource = new DOMSource(doc);

            StreamResult sr = new StreamResult(sw);
            tf.transform(domSource, sr);
            strpidxml = sw.toString();
        } catch (Exception ex) {
            // Rewrapping keeps only the message, so the error code survives but the original
            // exception type and stack trace are not passed on.
            throw new Exception(ex.getMessage());
        }

        return strpidxml;
    }

    /*
     * Generate Proto PID based on PID data passed in PID object
     */
    protected byte[] generateProtoPID(PID p) throws Exception {

        // Builds the protobuf form of the same PID and returns its serialized bytes. The method
        // returns null instead of throwing whenever anything fails, including a null PID, because
        // the catch below absorbs every exception.
        byte[] data = null;
        Auth.Pid.Builder pid;

        try {
            if (p == null) {
                throw new Exception("" + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }
            pid = Auth.Pid.newBuilder();
            // ts and ver
            pid.setTs(p.ts());
            pid.setVer(p.ver());
            // wadh - mandatory field
            if (p.wadh() != null && p.wadh().isEmpty() == false)
                pid.setWadh(p.wadh());
            else
                pid.setWadh("");

            // demo
            if (p.demo() != null) {
                Auth.Demo.Builder demo;
                demo = FormProtoDemo(p.demo());
                // FormProtoDemo returns null on a parse or conversion failure. In that case the
                // Pid is built without a Demo instead of failing.
                if (demo != null)
                    pid.setDemo(demo.build());
            }
            // bios
            if (p.bios() != null) {
                // The size check avoids FormProtoBios' null return for an empty list, so an empty
                // bios list simply leaves the Bios field unset.
                if (p.bios().bios().size() > 0) {
                    Auth.Bios.Builder bios;
                    // If FormProtoBios returns null after a conversion failure, calling build() on
                    // it throws and the whole method returns null.
                    bios = FormProtoBios(p.bios());
                    pid.setBios(bios.build());
                }
            }
            // Pv
            if (p.pv() != null) {
                Auth.Pv.Builder pv;
                // p.pv() is known to be non-null here, so FormProtoPv returns a builder unless an
                // exception occurs inside it.
                pv = FormProtoPv(p.pv());
                pid.setPv(pv.build());
            }
            // toByteArray gives the standard protobuf wire encoding of the finished Pid.
            data = pid.build().toByteArray();

        } catch (Exception ex) {
        }

        return data;
    }

    /**
     * Copies otp and pin into a new Auth.Pv builder and skips null or empty values. It returns
     * null for a null Pv or on any exception; otherwise it returns the unbuilt builder, so the
     * caller decides when to build.
     */
    protected Auth.Pv.Builder FormProtoPv(Pv p) {
        Auth.Pv.Builder pv;
        pv = Auth.Pv.newBuilder();
        try {

            if (p != null) {
                // OTP
                if (isNotNullandEmpty(p.otp())) {
                    pv.setOtp(p.otp());
                }
                // Pin
                if (isNotNullandEmpty(p.pin())) {
                    pv.setPin(p.pin());
                }

            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }

        return pv;
    }

    /**
     * Converts each Bio into an Auth.Bio. bs is copied as is, the biodata text is Base64-decoded
     * with NO_WRAP into raw bytes, and type and posh are mapped by enum constant name, so both
     * enum sets must share those names or valueOf throws. The method returns null for an empty
     * list or on any failure, including malformed Base64.
     */
    protected Auth.Bios.Builder FormProtoBios(Bios biosObj) {
        Auth.Bios.Builder bios;
        bios = Auth.Bios.newBuilder();
        try {
            if (biosObj.bios().size() > 0) {
                Iterator<Bio> it = biosObj.bios().iterator();
                Bio b;
                // One Bio builder is reused. All four fields are overwritten on every pass before
                // addBio, which adds a message built from the builder's current values, so no
                // value carries over between entries.
                Auth.Bio.Builder bio = Auth.Bio.newBuilder();
                while (it.hasNext()) {
                    b = it.next();
                    bio.setBs(b.bs());
                    bio.setContent(ByteString.copyFrom(Base64.decode(b.biodata(),
                            Base64.NO_WRAP)));
                    bio.setType(Auth.BioType.valueOf(b.type().name()));
                    bio.setPosh(Auth.Position.valueOf(b.posh().name()));
                    bios.addBio(bio);
                }
                // dih is copied only when at least one Bio exists, and without an empty check; a
                // null dih makes the setter throw, and the method then returns null.
                bios.setDih(biosObj.dih());
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }

        return bios;
    }

    /**
     * Mirrors the Demo branch of generatePIDXML into an Auth.Demo builder with the same groupings:
     * ms, mv and name keyed on name; lmv and lname on lname; ms, mv and av on av; lav and lmv on
     * lav. Pa's ms is not copied here. Any exception, including the parse failures below, discards
     * the whole Demo by returning null.
     */
    protected Auth.Demo.Builder FormProtoDemo(Demo d) {
        Auth.Demo.Builder demo;

        try {

            demo = Auth.Demo.newBuilder();
            if (isNotNullandEmpty(d.lang())) {
                // lang must be a decimal number, which is mapped to a LangCode by its enum number;
                // a non-numeric value throws and the Demo is dropped.
                demo.setLang(Auth.LangCode.valueOf(Integer.parseInt(d.lang())));
            }
            // Pi
            if (d.pi() != null) {
                Auth.Pi.Builder pi = Auth.Pi.newBuilder();

                if (d.pi().name() != null&&!d.pi().name().isEmpty()) {
                    pi.setMs(Auth.Ms.valueOf(d.pi().ms().name()));
                    pi.setMv(d.pi().mv());
                    pi.setName(d.pi().name());
                }
                if (d.pi().lname() != null&&!d.pi().lname().isEmpty()) {
                    pi.setLmv(d.pi().lmv());
                    pi.setLname(d.pi().lname());
                }

                if (d.pi().gender() != null) {
                    pi.setGender(Auth.Pi.Gender
                            .valueOf(d.pi().gender().name()));

                }

                if (d.pi().dob() != null&&!d.pi().dob().isEmpty()) {
                    Auth.Dob.Builder DOB = Auth.Dob.newBuilder();

                    // dob is split on hyphens and read by position as year, month and day. For
                    // example, "1990-05-17" gives year 1990, month 5 and day 17; "1990" sets only
                    // the year; parts past the third are ignored. Any part that is not an integer
                    // throws and the Demo is dropped.
                    String[] arrdob = d.pi().dob().split("-");

                    // A value made only of hyphens, such as "--", splits into an empty array; this
                    // check skips it and leaves dob unset.
                    if (arrdob.length > 0) {
                        for (int i = 0; i < arrdob.length; i++) {
                            if (i == 0)
                                DOB.setYear(Integer.parseInt(arrdob[i]));
                            else if (i == 1)
                                DOB.setMonth(Integer.parseInt(arrdob[i]));
                            else if (i == 2)
                                DOB.setDay(Integer.parseInt(arrdob[i]));
                        }
                        pi.setDob(DOB);
                    }
                }
               if(d.pi().dobt()!=null&&!d.pi().dobt().isEmpty())
               {
                   // dobt must equal a Dobt enum constant name exactly, or valueOf throws and the
                   // Demo is dropped.
                   pi.setDobt(Auth.Pi.Dobt.valueOf(d.pi().dobt()));
               }

                if (d.pi().phone() != null&&!d.pi().phone().isEmpty()) {
                    pi.setPhone(d.pi().phone());
                }

                if (d.pi().email() != null&&!d.pi().email().isEmpty()) {
                    pi.setEmail(d.pi().email());
                }
                // Pi is attached even when none of its fields were set; Pa and Pfa below are
                // handled the same way.
                demo.setPi(pi.build());
            }

            // Pa
            if (d.pa() != null) {
                Auth.Pa.Builder pa = Auth.Pa.newBuilder();

                if (isNotNullandEmpty(d.pa().co())) {
                    pa.setCo(d.pa().co());
                }

                if (isNotNullandEmpty(d.pa().house())) {
                    pa.setHouse(d.pa().house());
                }
                if (isNotNullandEmpty(d.pa().street())) {
                    pa.setStreet(d.pa().street());
                }
                if (isNotNullandEmpty(d.pa().lm())) {
                    pa.setLm(d.pa().lm());
                }
                if (isNotNullandEmpty(d.pa().loc())) {
                    pa.setLoc(d.pa().loc());
                }

                if (isNotNullandEmpty(d.pa().vtc())) {
                    pa.setVtc(d.pa().vtc());
                }

                if (isNotNullandEmpty(d.pa().subdist())) {
                    pa.setSubdist(d.pa().subdist());
                }

                if (isNotNullandEmpty(d.pa().dist())) {
                    pa.setDist(d.pa().dist());
                }

                if (isNotNullandEmpty(d.pa().state())) {
                    pa.setState(d.pa().state());
                }

                if (isNotNullandEmpty(d.pa().country())) {
                    pa.setCountry(d.pa().country());
                }

                if (isNotNullandEmpty(d.pa().pc())) {
                    pa.setPc(d.pa().pc());
                }

                if (isNotNullandEmpty(d.pa().po())) {
                    pa.setPo(d.pa().po());
                }
                demo.setPa(pa.build());
            }

            if (d.pfa() != null) {
                Auth.Pfa.Builder pfa = Auth.Pfa.newBuilder();

                if (isNotNullandEmpty(d.pfa().av())) {
                    pfa.setMs(Auth.Ms.valueOf(d.pfa().ms().name()));
                    pfa.setMv(d.pfa().mv());
                    pfa.setAv(d.pfa().av());
                }

                if (isNotNullandEmpty(d.pfa().lav())) {
                    pfa.setLav(d.pfa().lav());
                    pfa.setLmv(d.pfa().lmv());
                }

                demo.setPfa(pfa.build());
            }

        } catch (Exception ex) {
            return null;
        }

        return demo;
    }

    /**
     * Form Device Info XML
     */
    protected String FormDeviceInfo(DeviceInfo deviceInfo) throws Exception {
        // Builds a DeviceInfo element whose attributes come straight from the DeviceInfo getters,
        // plus an additional_info block of four Param name/value pairs in fixed order: srno,
        // sysid, ts and Locking. Unlike the Pid XML, these values get no presence checks. Output
        // omits the XML declaration and is not indented, and errors are rethrown keeping only the
        // message.
        String strpidxml = null;
        try {

            if (deviceInfo == null) {
                throw new Exception(""
                        + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }

            StringWriter sw = new StringWriter();
            DocumentBuilderFactory dbFactory;
            DocumentBuilder dBuilder;
            Document doc;

            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            doc.setXmlStandalone(true);
            // Root Starts here
            Element rootElement = doc.createElement("DeviceInfo");
            doc.appendChild(rootElement);

            rootElement.setAttribute("dpId",
                    deviceInfo.DeviceProviderID());
            rootElement.setAttribute("rdsId",
                    deviceInfo.UniqueDeviceServiceID());
            rootElement.setAttribute("rdsVer",
                    deviceInfo.RegisteredDeviceServiceVersion());
            rootElement.setAttribute("dc",
                    deviceInfo.RegisteredDeviceCode());
            rootElement.setAttribute("mi",
                    deviceInfo.RegisteredDeviceModelID());

            rootElement.setAttribute("mc", deviceInfo.RegisteredDevicePublicKeyCertificate());

            // Each extra property is a separate Param child with name and value attributes, not an
            // attribute on DeviceInfo itself.
            Element additionalinfo = doc.createElement("additional_info");
            rootElement.appendChild(additionalinfo);
            Element param1 = doc.createElement("Param");
            param1.setAttribute("name","srno");
            param1.setAttribute("value",deviceInfo.SerialNumber());
            additionalinfo.appendChild(param1);

            Element param2 = doc.createElement("Param");
            param2.setAttribute("name","sysid");
            param2.setAttribute("value",deviceInfo.getHostId());
            additionalinfo.appendChild(param2);

            Element param3 = doc.createElement("Param");
            param3.setAttribute("name","ts");
            param3.setAttribute("value",deviceInfo.TimeStamp());
            additionalinfo.appendChild(param3);

            Element param4 = doc.createElement("Param");
            param4.setAttribute("name","Locking");
            param4.setAttribute("value",deviceInfo.isLocked());
            additionalinfo.appendChild(param4);


            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            Source domSource = new DOMSource(doc);
            StreamResult sr = new StreamResult(sw);
            tf.transform(domSource, sr);
            strpidxml = sw.toString();
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
        return strpidxml;
    }

    /**
     * Form Response Data XML including DeviceInfo, Skey, Hmac, and Pid XML or Pid Proto Buf
     */
    protected String FormPIDResponseData(ResponseData responseData) {

        // Assembles the PidData reply in this order: a Resp element with status and counts, a
        // DeviceInfo element laid out like FormDeviceInfo's, then optional Skey, Hmac and Data
        // elements. Resp, DeviceInfo and a non-empty errCode are required. This method never
        // throws; any failure, including the checks below, returns null, because the result is
        // assigned only after serialization succeeds.
        String strpidxml = null;
        StringWriter sw;
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;

        try {
            if (responseData == null) {
                throw new Exception(""+TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }

            sw = new StringWriter();
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            doc.setXmlStandalone(true);
            // Root Starts here
            Element rootElement = doc.createElement("PidData");
            doc.appendChild(rootElement);
            // Resp
            if (responseData.Resp() == null) {
                throw new Exception(""
                        + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }

            Element respelement = doc.createElement("Resp");
            rootElement.appendChild(respelement);
            // errCode is the only mandatory Resp attribute; if it is null or empty, the whole
            // reply is abandoned.
            if (responseData.Resp().ErrCode() != null&&!responseData.Resp().ErrCode().isEmpty()) {
                respelement.setAttribute("errCode",responseData.Resp().ErrCode());
            } else {
                throw new Exception(""
                        + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }
            if (responseData.Resp().ErrInfo() != null&&!responseData.Resp().ErrInfo().isEmpty()) {
                respelement.setAttribute("errInfo",responseData.Resp().ErrInfo());
            }
            if (responseData.Resp().fCount() != null&&!responseData.Resp().fCount().isEmpty()) {
                respelement.setAttribute("fCount",responseData.Resp().fCount());
            }

            if (responseData.Resp().fType() != null&&!responseData.Resp().fType().isEmpty())
                respelement.setAttribute("fType",responseData.Resp().fType());

            // iType and iCount form a pair. When iType is missing, both attributes are written as
            // empty strings; when iType is present, iCount appears only if non-empty. For example,
            // iType "" with iCount "2" produces iType="" iCount="".
            if ((responseData.Resp().iType() != null) && (!responseData.Resp().iType().isEmpty())) {
                respelement.setAttribute("iType",responseData.Resp().iType());
                if ((responseData.Resp().iCount() != null) && (!responseData.Resp().iCount().isEmpty())) {
                    respelement.setAttribute("iCount",responseData.Resp().iCount());
                }
            } else {
                respelement.setAttribute("iType","");
                respelement.setAttribute("iCount","");
            }

            // pType and pCount follow the same pairing rule as iType and iCount.
            if ((responseData.Resp().pType() != null) && (!responseData.Resp().pType().isEmpty())) {
                respelement.setAttribute("pType",responseData.Resp().pType());
                if ((responseData.Resp().pCount() != null) && (!responseData.Resp().pCount().isEmpty())) {
                    respelement.setAttribute("pCount",responseData.Resp().pCount());
                }
            } else {
                respelement.setAttribute("pType","");
                respelement.setAttribute("pCount","");
            }

            // When fType is "1", nmPoints and qScore are forced to empty strings whatever the Resp
            // holds. For any other non-empty fType they are written only when present, and with no
            // fType neither is written.
            if (responseData.Resp().fType() != null&&!responseData.Resp().fType().isEmpty())
            {
                if(responseData.Resp().fType().equals("1"))
                {
                    respelement.setAttribute("nmPoints","");
                    respelement.setAttribute("qScore","");
                }
                else{
                    if (responseData.Resp().NmPoints()!=null&&!responseData.Resp().NmPoints().isEmpty())
                        respelement.setAttribute("nmPoints",responseData.Resp().NmPoints());
                    if (responseData.Resp().qScore()!=null&&!responseData.Resp().qScore().isEmpty())
                        respelement.setAttribute("qScore",responseData.Resp().qScore());
                }
            }

            // DeviceInfo
            if (responseData.DeviceInfo() == null) {
                throw new Exception(""
                        + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }

            // This repeats FormDeviceInfo's attribute names and Param layout, but as separate
            // code, so a change to one layout does not reach the other.
            Element deviceinfoelement = doc.createElement("DeviceInfo");
            rootElement.appendChild(deviceinfoelement);


            deviceinfoelement.setAttribute("dpId",
                    responseData.DeviceInfo().DeviceProviderID());
            deviceinfoelement.setAttribute("rdsId",
                    responseData.DeviceInfo().UniqueDeviceServiceID());
            deviceinfoelement.setAttribute("rdsVer",
                    responseData.DeviceInfo().RegisteredDeviceServiceVersion());
            deviceinfoelement.setAttribute("dc",
                    responseData.DeviceInfo().RegisteredDeviceCode());
            deviceinfoelement.setAttribute("mi",
                    responseData.DeviceInfo().RegisteredDeviceModelID());

            deviceinfoelement.setAttribute("mc",
                    responseData.DeviceInfo().RegisteredDevicePublicKeyCertificate());

            Element additionalinfo = doc.createElement("additional_info");
            deviceinfoelement.appendChild(additionalinfo);
            Element param1 = doc.createElement("Param");
            param1.setAttribute("name","srno");
            param1.setAttribute("value",responseData.DeviceInfo().SerialNumber());
            additionalinfo.appendChild(param1);

            Element param2 = doc.createElement("Param");
            param2.setAttribute("name","sysid");
            param2.setAttribute("value",responseData.DeviceInfo().getHostId());
            additionalinfo.appendChild(param2);

            Element param3 = doc.createElement("Param");
            param3.setAttribute("name","ts");
            param3.setAttribute("value",responseData.DeviceInfo().TimeStamp());
            additionalinfo.appendChild(param3);

            Element param4 = doc.createElement("Param");
            param4.setAttribute("name","Locking");
            param4.setAttribute("value",responseData.DeviceInfo().isLocked());
            additionalinfo.appendChild(param4);


            // skey
            if (responseData.sKey() != null&&!responseData.sKey().isEmpty()) {
                if (responseData.Ci() != null&&!responseData.Ci().isEmpty()) {
                  Element skeyelement = doc.createElement("Skey");
                  rootElement.appendChild(skeyelement);
                  skeyelement.setAttribute("ci",responseData.Ci());
                    skeyelement.setTextContent(responseData.sKey());
                }

            }

            // hmac
            if (responseData.Hmac() != null&&!responseData.Hmac().isEmpty()) {
                Element hmacelement = doc.createElement("Hmac");
                rootElement.appendChild(hmacelement);
                hmacelement.setTextContent(responseData.Hmac());
            }

            // PIDData
            if (responseData.PIDData() != null && responseData.PidDataType() != null) {
                Element dataelement = doc.createElement("Data");
                rootElement.appendChild(dataelement);
                 dataelement.setAttribute("type",responseData.PidDataType());
                dataelement.setTextContent(responseData.PIDData());
            }
            // As in FormDeviceInfo, the declaration is omitted and no indentation is requested.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            Source domSource = new DOMSource(doc);
            StreamResult sr = new StreamResult(sw);
            tf.transform(domSource, sr);
            strpidxml = sw.toString();
        } catch (Exception ex) {
            return strpidxml;
        }
        return strpidxml;
    }
        protected String FormRDServiceInfo(String status,String info)
    {
        // Builds the RDService status element with status and info attributes and exactly two
        // Interface children. Both status and info must be non-empty; otherwise, or on any other
        // failure, the method returns null without throwing.
        String strpidxml = null;
        StringWriter sw;
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;
        try {
            if(status==null||status.isEmpty()||info==null||info.isEmpty())
            {
                throw new Exception(""+TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
            }
            sw = new StringWriter();
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            doc.setXmlStandalone(true);
            // Root Starts here
            Element rootElement = doc.createElement("RDService");
            doc.appendChild(rootElement);

            rootElement.setAttribute("status",status);
            rootElement.setAttribute("info",info);

            // The loop index picks the interface: pass 0 writes the CAPTURE entry and pass 1
            // writes the DEVICEINFO entry.
            for(int i=0;i<2;i++)
            {
                Element interfaceElement = doc.createElement("Interface");
                rootElement.appendChild(interfaceElement);

                if(i==0)
                {
                    // In web mode, the URL path is published only while status equals "READY"
                    // exactly (case-sensitive); for example, status "NOTREADY" gives path="" on
                    // both interfaces. Outside web mode, the class-name path is written whatever
                    // the status.
                    if(RDServiceHTTPServer.isWeb())
                    {
                        interfaceElement.setAttribute("id",Capture);
                        if(status.equals("READY"))
                        {
                            interfaceElement.setAttribute("path",WebCapturepath);
                        }
                        else
                        {
                            interfaceElement.setAttribute("path","");
                        }
                    }
                    else
                    {
                        interfaceElement.setAttribute("id",Capture);
                        interfaceElement.setAttribute("path",Capturepath);
                    }
                }else if(i==1)
                {
                    if(RDServiceHTTPServer.isWeb())
                    {
                        interfaceElement.setAttribute("id",DEVICEINFO);
                        if(status.equals("READY"))
                        {
                            interfaceElement.setAttribute("path",WebDeviceInfopath);
                        }
                        else
                        {
                            interfaceElement.setAttribute("path","");
                        }
                    }
                    else
                    {
                        interfaceElement.setAttribute("id",DEVICEINFO);
                        interfaceElement.setAttribute("path",DeviceInfopath);
                    }
                }
               }

            // The declaration is omitted, so the returned text starts directly with the RDService
            // element.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            Source domSource = new DOMSource(doc);
            StreamResult sr = new StreamResult(sw);
            tf.transform(domSource, sr);
            strpidxml = sw.toString();

        }catch (Exception ex)
        {

        }
        return strpidxml;
    }

    /**
     * Returns local time as the date, a literal T, then the 24-hour time to the second, with no
     * zone offset or fraction. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     * The method is static, so it can be called without an instance, and any formatting failure
     * returns null.
     */
    protected static String GetTimeStamp() {
        String strTimeStamp = null;
        try {

            String datestamp = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH).format(new Date())
                    + "T";
            String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
                    .format(new Date());
            strTimeStamp = datestamp + timestamp;
        } catch (Exception ex) {

        }
        return strTimeStamp;
    }

    /**
     * Returns true only for a non-null, non-empty string; a string of only spaces counts as
     * non-empty.
     */
    protected boolean isNotNullandEmpty(String val) {

        if (val != null && !val.isEmpty()) {
            return true;
        }

        return false;
    }
}
