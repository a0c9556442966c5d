/*
 * Turns a PidOptions XML fragment into a RequestData that holds capture options (Opts), optional
 * demographic data (Demo with Pi, Pa and Pfa parts) and optional customer options (CustOpts).
 * SplitInputXML parses the fragment with DOM and walks every PidOptions element. For each one it
 * reads the Opts attributes in a fixed order, then the Demo subtree, then the Param elements for
 * CustOpts. A missing or out-of-range required option stops parsing with an exception whose
 * message is a TransactionErrorCodes value. isValidPosition checks finger-position names against
 * the fingerPosition table while the posh attribute is read.
 */
package com.pelderex.auth.authrequest;

import com.pelderex.auth.common.Gender;
import com.pelderex.auth.common.MatchingStratergy;
import com.pelderex.auth.pid.data.Demo;
import com.pelderex.auth.pid.data.Pa;
import com.pelderex.auth.pid.data.Pfa;
import com.pelderex.auth.pid.data.Pi;
import com.pelderex.auth.pid.transaction.data.CustOpts;
import com.pelderex.auth.pid.transaction.data.Opts;
import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds no parse state between calls; each SplitInputXML call builds its own DOM and result
 * objects, so the instance fields are only fixed attribute and tag names.
 */
public class SplitXML
{
	/**
	 * Finger-position names, where index 0 is UNKNOWN and indexes 1 to 10 are real fingers;
	 * isValidPosition relies on that order when it is asked to reject UNKNOWN.
	 */
	final static String[] fingerPosition = { "UNKNOWN", "RIGHT_THUMB", "RIGHT_INDEX", "RIGHT_MIDDLE", "RIGHT_RING",
			"RIGHT_LITTLE", "LEFT_THUMB", "LEFT_INDEX", "LEFT_MIDDLE", "LEFT_RING", "LEFT_LITTLE" };

	/**
	 * Tag and attribute names read from the XML; DOM lookups are case-sensitive, so each string
	 * must match the markup exactly.
	 */
	String PID_OPTIONS = "PidOptions";
	String OPTS = "Opts";
	String env = "env";
	String Production = "P";
	String PREProduction = "PP";
	String Staging = "S";
	String fCount = "fCount";
	String fType = "fType";
	String iCount = "iCount";
	String iType = "iType";
	String pCount = "pCount";
	String pType = "pType";

	String format = "format";
	String pidVer = "pidVer";
	String timeout = "timeout";
	/**
	 * Stored into Opts when the timeout attribute is absent or empty; a present value must parse
	 * to a positive int instead.
	 */
	int defaultTimeout = 10000;
	String otp = "otp";
	String wadh = "wadh";
	String posh = "posh";
	String defaultFingerposition = "UNKNOWN";

	/**
	 * Some of these fields share names with local variables and types inside SplitInputXML, which
	 * is why that method reaches them through SplitXML.this.
	 */
	String Demo = "Demo";
	String lang = "lang";

	String Pi = "Pi";
	String ms = "ms";
	String mv = "mv";
	String name = "name";
	String lname = "lname";
	String lmv = "lmv";
	String gender = "gender";
	String dob = "dob";
	String dobt = "dobt";
	String age = "age";
	String phone = "phone";
	String email = "email";
	String co = "co";
	String house = "house";
	String street = "street";
	String lm = "lm";
	/**
	 * Parses inputXML and returns a RequestData whose Demo, Opts and CustOpts may each be null.
	 * Opts is null only when there is no PidOptions element, Demo is null when no Pi, Pa or Pfa
	 * was found, and CustOpts is null without a CustOpts element. Validation failures throw
	 * Exception with a numeric error code as the message, and number parsing in the Pi and Pfa
	 * parts can throw NumberFormatException directly.
	 */
	protected RequestData SplitInputXML(String inputXML) throws Exception
	{
		RequestData recData = new RequestData();
		// The XML declaration is prepended here, so inputXML must not carry its own declaration;
		// XML allows one only at the very start of a document.
		String XMLdata = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" + inputXML;

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// With this feature the parser rejects any DOCTYPE; a parser that lacks it throws, and
			// parsing then goes on with its defaults.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support this feature
		}
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder
				.parse(new InputSource(new StringReader(XMLdata.replace("&", "&amp;"))));
		doc.getDocumentElement().normalize();
		// Finds PidOptions at any depth, so the root element itself counts when it is PidOptions.
		NodeList nList = doc.getElementsByTagName(PID_OPTIONS);

		// These locals outlive the loop, so with several PidOptions elements the objects from the
		// last one that sets them end up in the result.
		Demo Demo = null;
		Pi Pi = null;
		Pa Pa = null;		Pfa pfa =null;
		Opts Opts = null;
		CustOpts custOpts = null;
		for (int i = 0; i < nList.getLength(); i++)
		{
			Node nNode = nList.item(i);
			if (nNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element eElement = (Element) nNode;
				// Get Opts detail

				NodeList nOpts = eElement.getElementsByTagName(OPTS);
				// At least one Opts descendant is required; without one the whole request fails
				// with the invalid-PidOptions code.
				if (nOpts.getLength() > 0)
				{
					Opts = new Opts();
				}
				else
				{
					throw new Exception(
							String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION));
				}
				// Several Opts elements all write into the same Opts object, so later attributes
				// overwrite earlier ones.
				for (int j = 0; j < nOpts.getLength(); j++)
				{
					Node nNodeOpts = nOpts.item(j);
					if (nNodeOpts.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElementOpts = (Element) nNodeOpts;
						// Only P, PP and S are kept; a missing, empty or unknown env falls back to
						// P, for example env="X" gives P.
						if (eElementOpts.getAttributeNode(env) != null)
						{
							if (eElementOpts.getAttribute(env) != null
									&& !eElementOpts.getAttribute(env).isEmpty())
							{
								if (eElementOpts.getAttribute(env).compareTo(Production) == 0
										|| eElementOpts.getAttribute(env).compareTo(PREProduction) == 0
										|| eElementOpts.getAttribute(env).compareTo(Staging) == 0)
								{
									Opts.Env(eElementOpts.getAttribute(env));
								}
								else
								{
									Opts.Env(Production);
								}
							}
							else
							{
								Opts.Env(Production);
							}
						}
						else
						{
							Opts.Env(Production);
						}

						// fType is required and must be 0, 1 or 2; it is read before fCount
						// because the allowed fCount range depends on it.
						if (eElementOpts.getAttributeNode(fType) != null)
						{
							if (eElementOpts.getAttribute(fType) != null
									&& !eElementOpts.getAttribute(fType).isEmpty())
							{
								int fptype;
								try
								{
									fptype = Integer.parseInt(eElementOpts.getAttribute(fType));
								}
								catch (Exception e)
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
								}
								if (fptype != 1 && fptype != 0 && fptype != 2)
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
								}
								else
								{
									Opts.fType(fptype);
								}
							}
							else
							{
								throw new Exception(
										String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
							}
						}
						else
						{
							throw new Exception(
									String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
						}

						// fCount is required. With fType 0 it must be 1 to 10. With any other
						// fType it must be 1 or 2, and a value of 0 or 3 to 10 is reported with
						// the fType error code rather than the fCount one. For example fType=2,
						// fCount=5 throws the fType error, while fCount=11 throws the fCount
						// error.
						if (eElementOpts.getAttributeNode(fCount) != null)
						{
							if (eElementOpts.getAttribute(fCount) != null
									&& !eElementOpts.getAttribute(fCount).isEmpty())
							{
								int fCount;
								try
								{
									fCount = Integer.parseInt(eElementOpts.getAttribute(SplitXML.this.fCount));
								}
								catch (Exception e)
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE));
								}
								if (Opts.fType() == 0)
								{
									if (fCount > 0 && fCount <= 10)
									{
										Opts.fCount(Integer.parseInt(eElementOpts.getAttribute(SplitXML.this.fCount)));
									}
									else
									{
										throw new Exception(String
												.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE));
									}
								}
								else
								{
									if (fCount > 0 && fCount <= 2)
									{
										Opts.fCount(Integer.parseInt(eElementOpts.getAttribute(SplitXML.this.fCount)));
									}
									else
									{
										if (fCount >= 0 && fCount <= 10)
										{
											throw new Exception(String
													.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
										}
										else
										{
											throw new Exception(String
													.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE));
										}
									}
								}
							}
							else
							{
								throw new Exception(
										String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE));
							}
						}
						else
						{
							throw new Exception(
									String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE));
						}
						
						// ICount
						if (eElementOpts.getAttributeNode(iCount) != null)
						{
							if (eElementOpts.getAttribute(iCount) != null
									&& !eElementOpts.getAttribute(iCount).isEmpty())
							{
								int iCount;
								try
								{
									iCount = Integer.parseInt(eElementOpts.getAttribute(SplitXML.this.iCount));
								}
								catch (Exception e)
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_ICOUNT_VALUE));
								}
								if (iCount == 0)
								{
									Opts.iCount(0);
								}
								else
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_ICOUNT_VALUE));
								}
							}
							else
							{
								Opts.iCount(0);
							}
						}

						// iType is optional; when present and non-empty only the string "0" is
						// accepted, and any other value throws the iris-not-supported code.
						if (eElementOpts.getAttributeNode(iType) != null)
						{
							if (eElementOpts.getAttribute(iType) != null
									&& !eElementOpts.getAttribute(iType).isEmpty())
							{
								String iType;
								try
								{
									iType = eElementOpts.getAttribute(SplitXML.this.iType);
								}
								catch (Exception e)
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_ITYPE_VALUE));
								}
								if (iType.equals("0"))
								{
									Opts.iType(iType);
								}
								else
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_RD_SERVICE_NOT_SUPPORT_IRIS));
								}
							}
						}

						// PCount
						if (eElementOpts.getAttributeNode(pCount) != null)
						{
							if (eElementOpts.getAttribute(pCount) != null
									&& !eElementOpts.getAttribute(pCount).isEmpty())
							{
								int pCount;
								try
								{
									pCount = Integer.parseInt(eElementOpts.getAttribute(SplitXML.this.pCount));
								}
								catch (Exception e)
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FCOUNT_VALUE));
								}
								if (pCount == 0)
								{
									Opts.pCount(0);
								}
								else
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_FACE_MATHCING_NOT_SUPPORTED));
								}
							}
							else
							{
								Opts.pCount(0);
							}
						}
						// pType is optional and, when present and non-empty, must be exactly the
						// string "0".
						if (eElementOpts.getAttributeNode(pType) != null)
						{
							if (eElementOpts.getAttribute(pType) != null
									&& !eElementOpts.getAttribute(pType).isEmpty())
							{
								String pType;
								try
								{
									pType = eElementOpts.getAttribute(SplitXML.this.pType);
								}
								catch (Exception e)
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
								}
								if (pType.equals("0"))
								{
									Opts.pType(pType);
								}
								else
								{
									throw new Exception(String
											.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FTYPE_VALUE));
								}
							}
						}

						// format is required and must parse to 0 or 1. A missing attribute raises
						// the invalid-Opts code, while an empty or other value raises the format
						// code.
						if (eElementOpts.getAttributeNode(format) != null)
						{
							if (eElementOpts.getAttribute(format) != null
									&& !eElementOpts.getAttribute(format).isEmpty())
							{
								int format;
								try
								{
									format = Integer.parseInt(eElementOpts.getAttribute(SplitXML.this.format));
								}
								catch (Exception e)
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE));
								}
								if (format == 0 || format == 1)
								{
									Opts.Format(format);
								}
								else
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE));
								}
							}
							else
							{
								throw new Exception(
										String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_FORMAT_VALUE));
							}
						}
						else
						{
							throw new Exception(
									String.valueOf(TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_OPTS));
						}

						// pidVer is required and must equal the string "2.0" exactly, so "2" or
						// "2.00" fail.
						if (eElementOpts.getAttributeNode(pidVer) != null)
						{
							if (eElementOpts.getAttribute(pidVer) != null
									&& !eElementOpts.getAttribute(pidVer).isEmpty())
							{

								if (eElementOpts.getAttribute(pidVer).equals("2.0"))
								{
									Opts.PidVer(eElementOpts.getAttribute(pidVer));
								}
								else
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE));

								}
							}
							else
							{
								throw new Exception(
										String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE));
							}

						}
						else
						{
							throw new Exception(
									String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_PIDVER_VALUE));
						}

						// A non-numeric, zero or negative timeout throws; the default applies only
						// when the attribute is absent or empty.
						if (eElementOpts.getAttributeNode(timeout) != null)
						{
							if (eElementOpts.getAttribute(timeout) != null
									&& !eElementOpts.getAttribute(timeout).isEmpty())
							{
								int fptimeout;
								try
								{
									fptimeout = Integer.parseInt(eElementOpts.getAttribute(timeout));
								}
								catch (Exception e)
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE));
								}
								if (fptimeout > 0)
								{
									Opts.Timeout(fptimeout);
								}
								else
								{
									throw new Exception(
											String.valueOf(TransactionErrorCodes.PB_ERRORCODE_INVALID_TIMEOUT_VALUE));
								}

							}
							else
							{
								Opts.Timeout(defaultTimeout);
							}

						}
						else
						{
							Opts.Timeout(defaultTimeout);
						}

						// otp and wadh are stored as given, an empty attribute becomes "", and an
						// absent attribute leaves the Opts field untouched.
						if (eElementOpts.getAttributeNode(otp) != null)
						{
							if (eElementOpts.getAttribute(otp) != null
									&& !eElementOpts.getAttribute(otp).isEmpty())
							{
								Opts.Otp(eElementOpts.getAttribute(otp));
							}
							else
							{
								Opts.Otp("");
							}

						}
						if (eElementOpts.getAttributeNode(wadh) != null)
						{
							if (eElementOpts.getAttribute(wadh) != null
									&& !eElementOpts.getAttribute(wadh).isEmpty())
							{
								Opts.Wadh(eElementOpts.getAttribute(wadh));
							}
							else
							{
								Opts.Wadh("");
							}

						}

						// posh is read after fCount because it yields exactly fCount positions;
						// fCount is at least 1 by this point, so the built string is never empty.
						if (eElementOpts.getAttributeNode(posh) != null)
						{
							if (eElementOpts.getAttribute(posh) != null
									&& !eElementOpts.getAttribute(posh).isEmpty())
							{
								// The value is upper-cased because isValidPosition compares names
								// case-sensitively; entries are not trimmed, so " RIGHT_INDEX"
								// with a space stays invalid.
								String str = eElementOpts.getAttribute("posh").toUpperCase();
								String posh = "";
								String posharray[] = str.split(",");

								// one position per finger; missing or invalid entries become UNKNOWN
								for (int k = 0; k < Opts.fCount(); k++)
								{
									String position = "UNKNOWN";
									if (k < posharray.length)
									{
										if (!posharray[k].isEmpty() && isValidPosition(posharray[k], false))
										{
											position = posharray[k];
										}
									}

									// Builds a string that starts with a comma, for example
									// ",RIGHT_INDEX,UNKNOWN,UNKNOWN"; substring(1) below drops
									// that first comma before splitting.
									posh = posh + "," + position;
								}
								// For fCount=3 and posh="right_index,,foo" the result is
								// RIGHT_INDEX, UNKNOWN, UNKNOWN: the empty entry and the unknown
								// name both fall back, and entries past fCount are ignored.
								Opts.Posh(posh.substring(1, posh.length()).split(","));
							}

						}
					}

				}

				// Demo is created whenever a Demo element exists, but it only reaches the result
				// if a Pi, Pa or Pfa part is attached later.
				NodeList nDemo = eElement.getElementsByTagName(SplitXML.this.Demo);
				if (nDemo.getLength() > 0)
				{
					Demo = new Demo();
				}
				for (int j = 0; j < nDemo.getLength(); j++)
				{
					Node nNodeDemo = nDemo.item(j);
					if (nNodeDemo.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElementDemo = (Element) nNodeDemo;
						if (eElementDemo.getAttributeNode(lang) != null)
						{

							// lang is stored whenever the attribute exists, even when it is empty.
							Demo.lang(eElementDemo.getAttribute(lang));
						}
						// The Pi, Pa and Pfa lookups search the whole PidOptions element rather
						// than the current Demo element, so each Demo element in the loop reads
						// the same set.
						NodeList npi = eElement.getElementsByTagName(SplitXML.this.Pi);
						if (npi.getLength() > 0)
						{
							// A fresh Pi is made for each Demo element, and every Pi element
							// writes into it, so later Pi attributes overwrite earlier ones.
							Pi = new Pi();

							for (int l = 0; l < npi.getLength(); l++)
							{
								Node nodePi = npi.item(l);
								if (nodePi.getNodeType() == Node.ELEMENT_NODE)
								{
									Element eElementPi = (Element) nodePi;
									// matching strategy
									if (eElementPi.getAttributeNode(ms) != null)
									{
										if (eElementPi.getAttribute(ms) != null
												&& !eElementPi.getAttribute(ms).isEmpty())
										{

											// Only the exact value E selects exact matching; any
											// other non-empty ms value becomes P, for example "e"
											// gives P.
											if (eElementPi.getAttribute(ms).compareTo(MatchingStratergy.E.name()) == 0)
											{
												Pi.ms(MatchingStratergy.E);
											}
											else
											{
												Pi.ms(MatchingStratergy.P);
											}
										}

									}
									// Matching Value
									if (eElementPi.getAttributeNode(mv) != null)
									{
										if (eElementPi.getAttribute(mv) != null
												&& !eElementPi.getAttribute(mv).isEmpty())
										{
											// mv, lmv and age are parsed with no catch, so a
											// non-numeric value ends the call with a
											// NumberFormatException rather than an error code.
											Pi.mv(Integer.parseInt(eElementPi.getAttribute(mv)));
										}
									}
									// Name
									if (eElementPi.getAttributeNode(name) != null)
									{
										if (eElementPi.getAttribute(name) != null
												&& !eElementPi.getAttribute(name).isEmpty())
										{
											Pi.name(eElementPi.getAttribute(name));
										}
									}
									if (eElementPi.getAttributeNode(lname) != null)
									{
										if (eElementPi.getAttribute(lname) != null
												&& !eElementPi.getAttribute(lname).isEmpty())
										{
											Pi.lname(eElementPi.getAttribute(lname));
										}
									}
									if (eElementPi.getAttributeNode(lmv) != null)
									{
										if (eElementPi.getAttribute(lmv) != null
												&& !eElementPi.getAttribute(lmv).isEmpty())
										{
											Pi.lmv(Integer.parseInt(eElementPi.getAttribute(lmv)));
										}
									}
									if (eElementPi.getAttributeNode(gender) != null)
									{
										if (eElementPi.getAttribute(gender) != null
												&& !eElementPi.getAttribute(gender).isEmpty())
										{

											// Only M, F and T are mapped, case-sensitively; any
											// other gender value leaves the Pi gender unset.
											if (eElementPi.getAttribute(gender).compareTo(Gender.M.name()) == 0)
											{
												Pi.gender(Gender.M);
											}

											else if (eElementPi.getAttribute(gender).compareTo(Gender.F.name()) == 0)
											{
												Pi.gender(Gender.F);
											}
											else if (eElementPi.getAttribute(gender).compareTo(Gender.T.name()) == 0)
											{
												Pi.gender(Gender.T);
											}
										}
									}

									if (eElementPi.getAttributeNode(dob) != null)
									{
										if (eElementPi.getAttribute(dob) != null
												&& !eElementPi.getAttribute(dob).isEmpty())
										{
											Pi.dob(eElementPi.getAttribute(dob));
										}

									}
									if (eElementPi.getAttributeNode(dobt) != null)
									{
										if (eElementPi.getAttribute(dobt) != null
												&& !eElementPi.getAttribute(dobt).isEmpty())
										{
											Pi.dobt(eElementPi.getAttribute(dobt));
										}

									}
									if (eElementPi.getAttributeNode(age) != null)
									{
										if (eElementPi.getAttribute(age) != null
												&& !eElementPi.getAttribute(age).isEmpty())
										{
											Pi.age(Integer.parseInt(eElementPi.getAttribute(age)));
										}
									}
									if (eElementPi.getAttributeNode(phone) != null)
									{
										if (eElementPi.getAttribute(phone) != null
												&& !eElementPi.getAttribute(phone).isEmpty())
										{
											Pi.phone(eElementPi.getAttribute(phone));
										}
									}
									if (eElementPi.getAttributeNode(email) != null)
									{
										if (eElementPi.getAttribute(email) != null
												&& !eElementPi.getAttribute(email).isEmpty())
										{
											Pi.email(eElementPi.getAttribute(email));
										}
									}
								}
							}
							// Pi is attached as soon as at least one Pi element exists, even if
							// none of its attributes were set.
							Demo.pi(Pi);
						}

						NodeList npa = eElement.getElementsByTagName("Pa");
						if (npa.getLength() > 0)
						{
							Pa = new Pa();

							for (int l = 0; l < npa.getLength(); l++)
							{
								Node nodePa = npa.item(l);
								if (nodePa.getNodeType() == Node.ELEMENT_NODE)
								{
									Element eElementPa = (Element) nodePa;

									if (eElementPa.getAttributeNode(ms) != null)
									{
										if (eElementPa.getAttribute(ms) != null
												&& !eElementPa.getAttribute(ms).isEmpty())
										{
											// Unlike Pi and Pfa, Pa sets a strategy only for E;
											// any other ms value leaves Pa's strategy unset.
											if (eElementPa.getAttribute(ms).compareTo(MatchingStratergy.E.name()) == 0)
											{
												Pa.ms(MatchingStratergy.E);
											}
										}

									}

									if (eElementPa.getAttributeNode(co) != null)
									{
										if (eElementPa.getAttribute(co) != null
												&& !eElementPa.getAttribute(co).isEmpty())
										{
											Pa.co(eElementPa.getAttribute(co));
										}
									}
									if (eElementPa.getAttributeNode(house) != null)
									{
										if (eElementPa.getAttribute(house) != null
												&& !eElementPa.getAttribute(house).isEmpty())
										{
											Pa.house(eElementPa.getAttribute(house));
										}
									}
									if (eElementPa.getAttributeNode(street) != null)
									{
										if (eElementPa.getAttribute(street) != null
												&& !eElementPa.getAttribute(street).isEmpty())
										{
											Pa.street(eElementPa.getAttribute(street));
										}
									}
									if (eElementPa.getAttributeNode(lm) != null)
									{
										if (eElementPa.getAttribute(lm) != null
												&& !eElementPa.getAttribute(lm).isEmpty())
										{
											Pa.lm(eElementPa.getAttribute(lm));
										}
									}
									// From here the attribute names are string literals rather
									// than fields, but they are looked up in the same
									// present-and-non-empty way.
									if (eElementPa.getAttributeNode("loc") != null)
									{
										if (eElementPa.getAttribute("loc") != null
												&& !eElementPa.getAttribute("loc").isEmpty())
										{
											Pa.loc(eElementPa.getAttribute("loc"));
										}
									}
									if (eElementPa.getAttributeNode("vtc") != null)
									{
										if (eElementPa.getAttribute("vtc") != null
												&& !eElementPa.getAttribute("vtc").isEmpty())
										{
											Pa.vtc(eElementPa.getAttribute("vtc"));
										}
									}
									if (eElementPa.getAttributeNode("subdist") != null)
									{
										if (eElementPa.getAttribute("subdist") != null
												&& !eElementPa.getAttribute("subdist").isEmpty())
										{
											Pa.subdist(eElementPa.getAttribute("subdist"));
										}
									}
									if (eElementPa.getAttributeNode("dist") != null)
									{
										if (eElementPa.getAttribute("dist") != null
												&& !eElementPa.getAttribute("dist").isEmpty())
										{
											Pa.dist(eElementPa.getAttribute("dist"));
										}
									}
									if (eElementPa.getAttributeNode("state") != null)
									{
										if (eElementPa.getAttribute("state") != null
												&& !eElementPa.getAttribute("state").isEmpty())
										{
											Pa.state(eElementPa.getAttribute("state"));
										}
									}
									if (eElementPa.getAttributeNode("country") != null)
									{
										if (eElementPa.getAttribute("country") != null
												&& !eElementPa.getAttribute("country").isEmpty())
										{
											Pa.country(eElementPa.getAttribute("country"));
										}
									}

									if (eElementPa.getAttributeNode("pc") != null)
									{
										if (eElementPa.getAttribute("pc") != null
												&& !eElementPa.getAttribute("pc").isEmpty())
										{
											Pa.pc(eElementPa.getAttribute("pc"));
										}
									}
									if (eElementPa.getAttributeNode("po") != null)
									{
										if (eElementPa.getAttribute("po") != null
												&& !eElementPa.getAttribute("po").isEmpty())
										{
											Pa.po(eElementPa.getAttribute("po"));
										}
									}
								}
							}
							// Pa is attached whenever a Pa element exists, even when all of its
							// address attributes were empty.
							Demo.pa(Pa);
						}

						NodeList npfa = eElement.getElementsByTagName("Pfa");
						if (npfa.getLength() > 0)
						{
							pfa = new Pfa();

							for (int l = 0; l < npfa.getLength(); l++)
							{
								Node nodePfa = npfa.item(l);
								if (nodePfa.getNodeType() == Node.ELEMENT_NODE)
								{
									Element eElementPfa = (Element) nodePfa;

									if (eElementPfa.getAttributeNode(ms) != null)
									{
										if (eElementPfa.getAttribute(ms) != null
												&& !eElementPfa.getAttribute(ms).isEmpty())
										{
											// Pfa maps ms like Pi does: E gives exact matching and
											// any other non-empty value gives P.
											if (eElementPfa.getAttribute(ms).compareTo(MatchingStratergy.E.name()) == 0)
											{
												pfa.ms(MatchingStratergy.E);
											}
											else
											{
												pfa.ms(MatchingStratergy.P);
											}
										}

									}

									if (eElementPfa.getAttributeNode("mv") != null)
									{
										if (eElementPfa.getAttribute("mv") != null
												&& !eElementPfa.getAttribute("mv").isEmpty())
										{
											// As with Pi, an unparsable mv or lmv here throws
											// NumberFormatException from parseInt.
											pfa.mv(Integer.parseInt(eElementPfa.getAttribute("mv")));
										}
									}
									
									if (eElementPfa.getAttributeNode("av") != null)
									{
										if (eElementPfa.getAttribute("av") != null
												&& !eElementPfa.getAttribute("av").isEmpty())
										{
											pfa.av(eElementPfa.getAttribute("av"));
										}
									}
									
									if (eElementPfa.getAttributeNode("lav") != null)
									{
										if (eElementPfa.getAttribute("lav") != null
												&& !eElementPfa.getAttribute("lav").isEmpty())
										{
											pfa.lav(eElementPfa.getAttribute("lav"));
										}
									}
									
									if (eElementPfa.getAttributeNode("lmv") != null)
									{
										if (eElementPfa.getAttribute("lmv") != null
												&& !eElementPfa.getAttribute("lmv").isEmpty())
										{
											pfa.lmv(Integer.parseInt(eElementPfa.getAttribute("lmv")));
										}
									}
									
								}
							}
							Demo.pfa(pfa);
						}

					}

				}
			
				// CustOpts is created only when a CustOpts element exists under PidOptions;
				// otherwise the result carries null.
				NodeList nCustOpts = eElement.getElementsByTagName("CustOpts");
				if (nCustOpts.getLength() > 0)
				{
					custOpts = new CustOpts();
				}
				for (int j = 0; j < nCustOpts.getLength(); j++)
				{
					Node nNodeCustOpts = nCustOpts.item(j);
					if (nNodeCustOpts.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElementCustOpts = (Element) nNodeCustOpts;
						// Param elements are taken from the whole document, not only from under
						// this CustOpts element, and each CustOpts element processes the same
						// list.
						NodeList plst = doc.getElementsByTagName("Param");
						if (plst != null)
						{
							for (int l = 0; l < plst.getLength(); l++)
							{
								Node nodepLst = plst.item(l);
								if (nodepLst.getNodeType() == Node.ELEMENT_NODE)
								{
									Element eElementNodepLst = (Element) nodepLst;
									if (eElementNodepLst.getAttributeNode("name") != null)
									{
										if (eElementNodepLst.getAttribute("name") != null
												&& !eElementNodepLst.getAttribute("name").isEmpty())
										{

											// KeyName is overwritten by every Param with a name,
											// so after the loop it holds the name of the last such
											// Param; the checks below use the value just stored.
											custOpts.KeyName(eElementNodepLst.getAttribute("name"));
											// LockingKey takes the value attribute, and a missing
											// or empty value is stored as "".
											if (custOpts.KeyName().equals("LockingKey"))
											{
												if (eElementNodepLst.getAttributeNode("value") != null)
												{
													if ((eElementNodepLst.getAttribute("value") != null
															&& !eElementNodepLst.getAttribute("value").isEmpty()))
													{
														custOpts.LockingKey(eElementNodepLst.getAttribute("value"));
													}
													else
													{
														custOpts.LockingKey("");
													}
												}
												else
												{
													custOpts.LockingKey("");
												}
											}
											// Only a value of N, in any case, turns UI off; a
											// missing, empty or other value, for example "no",
											// gives true.
											if (custOpts.KeyName().equals("isUIRequired"))
											{
												if (eElementNodepLst.getAttributeNode("value") != null)
												{
													if ((eElementNodepLst.getAttribute("value") != null
															&& !eElementNodepLst.getAttribute("value").isEmpty()))
													{
														if (eElementNodepLst.getAttribute("value")
																.equalsIgnoreCase("N"))
														{
															custOpts.UIRequired(false);
														}
														else
														{
															custOpts.UIRequired(true);
														}
													}
													else
													{
														custOpts.UIRequired(true);
													}
												}
												else
												{
													custOpts.UIRequired(true);
												}
											}
											// CustCode follows the same rule as LockingKey: the
											// given value, or "" when it is missing or empty.
											if (custOpts.KeyName().equals("CustCode"))
											{
												if (eElementNodepLst.getAttributeNode("value") != null)
												{
													if ((eElementNodepLst.getAttribute("value") != null
															&& !eElementNodepLst.getAttribute("value").isEmpty()))
													{
														custOpts.custCode(eElementNodepLst.getAttribute("value"));
													}
													else
													{
														custOpts.custCode("");
													}
												}
												else
												{
													custOpts.custCode("");
												}
											}
										}
									}
								}
							}
						}
						else
						{
							custOpts.UIRequired(false);
							custOpts.LockingKey("");
						}

					}
				}
			}

		}
		// Re-attaching the parts here passes the same objects that were set inside the loop, so
		// Demo's contents do not change.
		if(Demo != null)
		{
			if(Demo.pi()!=null)
			{
				Demo.pi(Pi);	
			}
			if(Demo.pa()!=null)
			{
				Demo.pa(Pa);		
			}
			if(Demo.pfa() != null)
			{
				Demo.pfa(pfa);
			}
			// A Demo with no Pi, Pa or Pfa part is dropped, so a Demo element that holds only lang
			// yields a null Demo in the result.
			if(Demo.pi() == null && Demo.pa() == null && Demo.pfa() == null)
			{
				Demo = null;
			}
		}

		// Any of the three parts may be null here, so callers must check each before use.
		recData.Demo(Demo);
		recData.Opts(Opts);
		recData.CustOpts(custOpts);
		return recData;

	}
	
	/**
	 * Returns true when value is one of the fingerPosition names, matched exactly and
	 * case-sensitively. With isFinger false, UNKNOWN is accepted too. With isFinger true, the
	 * index must be above 0, so UNKNOWN gives false while RIGHT_THUMB, at index 1, gives true.
	 */
	boolean isValidPosition(String value, boolean isFinger)
	{
		// The list is rebuilt from the array on each call; contains and indexOf both compare with
		// equals, so "right_thumb" does not match.
		List<String> fP = new ArrayList<String>(Arrays.asList(fingerPosition));
		if (fP.contains(value))
		{
			if (!isFinger)
			{
				return true;
			}
			else
			{
				if (fP.indexOf(value) > 0)
				{
					return true;
				}
			}
		}
		return false;
	}
}
