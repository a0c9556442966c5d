/*
 * Holds numeric result codes and their message texts as shared static fields, with no methods or
 * lookup: callers read each field directly by name. Zero marks success. The negative codes cover
 * registration, update and key-rotation outcomes and transaction input checks, and the positive
 * codes cover device, option-validation and server-side registration errors. Every non-negative
 * code has a companion field with the same name plus _INFO that holds its message, and no negative
 * code has one. Declaration order does not follow numeric order, and one value is shared by two
 * names.
 */
package com.pelderex.auth.pid.transaction.data;

/**
 * None of the fields is final, so they are not compile-time constants. They cannot be used as
 * switch case labels, they are read at run time rather than inlined, and an assignment anywhere
 * changes the value every reader sees.
 */
public class TransactionErrorCodes {

//Start Error Codes

    //Success
    public static int PB_ERRORCODE_SUCCESS = 0;
    /**
     * Message paired with code 0. Unlike most _INFO texts below, it has no common prefix.
     */
    public static String PB_ERRORCODE_SUCCESS_INFO = "Image Capture Success";
    /**
     * This success outcome is negative, so the sign alone does not separate success from failure;
     * compare exact values instead. It has no _INFO text.
     */
    public static int PB_ERRORCODE_UPDATE_SUCCESS = -5013;

    //Precision Internal Errors
    public static int PB_ERRORCODE_FAILED = -5001;
    /**
     * The codes from -5001 to -5020 mix failures with success outcomes such as -5008 and -5010 and
     * with "not required" answers such as -5018, -5019 and -5020. A caller has to match the
     * specific value rather than treat the whole range as an error.
     */
    public static int PB_ERRORCODE_REGISTRATION_FAILED = -5002;
    public static int PB_ERRORCODE_UPDATE_XML_FORMATION_FAILED = -5003;
    public static int PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE = -5004;
    public static int PB_ERRORCODE_UPDATE_RD_SERVICE = -5005;
    /**
     * This is a separate value from PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED (1009) further down.
     * A check for the already-deregistered case has to decide which of the two it expects.
     */
    public static int PB_ERRORCODE_DEVICE_ALREADY_DEREGISTERED = -5006;
    public static int PB_ERRORCODE_SYSTEM_TIME_INCORRECT = -5007;
    public static int PB_ERRORCODE_REGISTRATION_SUCCESS = -5008;
    public static int PB_ERRORCODE_KEY_ROTATION_FAILED = -5009;
    public static int PB_ERRORCODE_KEY_ROTATION_SUCCESS = -5010;
    public static int PB_ERRORCODE_INVALID_REQUEST_TYPE = -5012;
    public static int PB_ERRORCODE_SERIAL_NUMBER_EMPTY = -5014;
    public static int PB_ERRORCODE_DONT_PORCEED_FURTHER = -5015;
    public static int PB_ERRORCODE_INVALID_DEVICE_INFO = -5016;
    /**
     * Together with -5018 below, this forms a yes/no answer carried as two distinct negative codes
     * rather than as a boolean.
     */
    public static int PB_ERRORCODE_KEY_ROTATION_REQUIRED = -5017;
    public static int PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED = -5018;
    public static int PB_ERRORCODE_HOST_DEVICE_ROOTED_CHECK_NOT_REQUIRED = -5019;
    public static int PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED = -5020;

    //Transaction Errors
    public static int PB_ERRORCODE_TRANSACTION_INVLID_DATA = -3051;
    /**
     * The transaction input codes -3051 to -3055 have no _INFO strings in this class, so any
     * message for them has to come from somewhere other than these fields.
     */
    public static int PB_ERRORCODE_TRANSACTION_INVLID_OPTS = -3052;
    public static int PB_ERRORCODE_TRANSACTION_INVLID_DEMO = -3053;
    public static int PB_ERRORCODE_TRANSACTION_INVLID_CUSTOPTS = -3054;
    public static int PB_ERRORCODE_TRANSACTION_INVLID_DIH = -3055;

    //Common Errors
    public static int PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION = 710;
    /**
     * Message texts follow the naming rule of code name plus _INFO. This is a plain naming
     * convention: nothing in the class links the two fields, so a renamed code does not rename its
     * text.
     */
    public static String PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION_INFO = "Precision - Being used by another application";
    public static int PB_ERRORCODE_DEVICE_NOT_READY = 720;
    public static String PB_ERRORCODE_DEVICE_NOT_READY_INFO = "Precision - Device not ready";
    public static int PB_ERRORCODE_CAPTURE_FAILED = 730;
    public static String PB_ERRORCODE_CAPTURE_FAILED_INFO = "Precision - Capture Failed";
    /**
     * Numerically, 200 falls inside the option-validation range (100 to 210) declared further
     * down, even though it is grouped here with the common errors.
     */
    public static int PB_ERRORCODE_INVALID_DEMO_VALUE = 200;
    public static String PB_ERRORCODE_INVALID_DEMO_VALUE_INFO = "Precision - Invalid Demo structure";

    //Picture Capture and Configuration Errors
    public static int PB_ERRORCODE_DEVICE_FIRMWARE_NEED_TO_BE_UPDATED = 1041;
    /**
     * The codes from 1041 to 1044 are declared in the order 1041, 1044, 1043, 1042. Nothing in the
     * class relies on order, because every value is reached by name.
     */
    public static String PB_ERRORCODE_DEVICE_FIRMWARE_NEED_TO_BE_UPDATED_INFO = "Precision - Please Update Firmware";
    public static int PB_ERRORCODE_CONNECTED_SCANNER_INCOMPATIBLE = 1044;
    public static String PB_ERRORCODE_CONNECTED_SCANNER_INCOMPATIBLE_INFO = "Precision - Connected scanner is incompatible";
    public static int PB_ERRORCODE_CONNECTED_SCANNER_INVALID = 1043;
    public static String PB_ERRORCODE_CONNECTED_SCANNER_INVALID_INFO = "Precision - Invalid device connected,Please contact device Vendor";
    public static int PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER = 1042;
    public static String PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER_INFO = "Precision - Please update the time";
    /**
     * Value 1010 sits beside the capture and configuration errors, while a similarly named code,
     * PB_ERRORCODE_DEVICE_NEED_TO_BE_REINITIALIZED, uses 740. These are two distinct values.
     */
    public static int PB_ERRORCODE_DEVICE_NEEDS_TO_BE_RE_INITIALIZED = 1010;
    public static String PB_ERRORCODE_DEVICE_NEEDS_TO_BE_RE_INITIALIZED_INFO = "Precision - Device_needs_to_be_re_initialized";
    public static int PB_ERRORCODE_CAPTURE_TIMEOUT = 700;
    public static String PB_ERRORCODE_CAPTURE_TIMEOUT_INFO = "Precision - Capture timed out";
    /**
     * Codes from 100 to 210 go up in steps of ten, and each names one input field or format whose
     * value failed validation. For example, a bad fCount maps to 120 and a bad timeout to 160.
     */
    public static int PB_ERRORCODE_INVALID_INPUT_PIDOPTION = 100;
    public static String PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO = "Precision - Invalid PidOptions input. XML should strictly adhere to spec";
    public static int PB_ERRORCODE_INVALID_FTYPE_VALUE = 110;
    public static String PB_ERRORCODE_INVALID_FTYPE_VALUE_INFO = "Precision - Invalid value for fType";
    public static int PB_ERRORCODE_INVALID_FCOUNT_VALUE = 120;
    public static String PB_ERRORCODE_INVALID_FCOUNT_VALUE_INFO = "Precision - Invalid value for fCount";
    public static int PB_ERRORCODE_INVALID_ICOUNT_VALUE = 140;
    public static String PB_ERRORCODE_INVALID_ICOUNT_VALUE_INFO = "Precision - Invalid value for iCount";
    public static int PB_ERRORCODE_INVALID_ITYPE_VALUE = 130;
    public static String PB_ERRORCODE_INVALID_ITYPE_VALUE_INFO = "Precision - Invalid value for iType";
    public static int PB_ERRORCODE_INVALID_PIDVER_VALUE = 150;
    public static String PB_ERRORCODE_INVALID_PIDVER_VALUE_INFO = "Precision - Invalid value for pidVer";
    public static int PB_ERRORCODE_INVALID_TIMEOUT_VALUE = 160;
    public static String PB_ERRORCODE_INVALID_TIMEOUT_VALUE_INFO = "Precision - Invalid value for timeout";
    public static int PB_ERRORCODE_INVALID_POSH_VALUE = 170;
    public static String PB_ERRORCODE_INVALID_POSH_VALUE_INFO = "Precision - Invalid value for posh";
    public static int PB_ERRORCODE_FACE_MATHCING_NOT_SUPPORTED = 180;
    public static String PB_ERRORCODE_FACE_MATHCING_NOT_SUPPORTED_INFO = "Precision - Face matching is not supported";
    public static int PB_ERRORCODE_INVALID_FORMAT_VALUE = 190;
    public static String PB_ERRORCODE_INVALID_FORMAT_VALUE_INFO = "Precision - Invalid value for format";
    public static int PB_ERRORCODE_PROTOBUF_NOT_SUPPORTED = 210;
    public static String PB_ERRORCODE_PROTOBUF_NOT_SUPPORTED_INFO = "Precision - Protobuf format not supported";

    //RD Service Errors

    public static int PB_ERRORCODE_RD_SERVICE_NOT_SUPPORT_FINGERPRINT = 750;
    /**
     * The codes 750, 760 and 770 follow the 700, 710, 720 and 730 codes in the same step of ten.
     * The 740 code is declared after them.
     */
    public static String PB_ERRORCODE_RD_SERVICE_NOT_SUPPORT_FINGERPRINT_INFO = "Precision - RD Service does not support fingerprints";
    public static int PB_ERRORCODE_RD_SERVICE_NOT_SUPPORT_IRIS = 760;
    public static String PB_ERRORCODE_RD_SERVICE_NOT_SUPPORT_IRIS_INFO = "Precision - RD Service does not support Iris";
    public static int PB_ERRORCODE_RD_SERVICE_INVALID_URL = 770;
    public static String PB_ERRORCODE_RD_SERVICE_INVALID_URL_INFO = "Precision - Invalid URL";
    public static int PB_ERRORCODE_DEVICE_NEED_TO_BE_REINITIALIZED = 740;
    public static String PB_ERRORCODE_DEVICE_NEED_TO_BE_REINITIALIZED_INFO = "Precision - Device needs to be re-initialized";
    /**
     * This value equals PB_ERRORCODE_CAPTURE_FAILED (730). A received 730 therefore matches both
     * names, and only the chosen _INFO text shows which one the producer meant.
     */
    public static int PB_ERRORCODE_Hash_Mismatch = 730;
    public static String PB_ERRORCODE_Hash_Mismatch_INFO = "Precision - Certificate Mismatch";

    /**
     * The value 999 stands apart from both the 700s and the 1000s ranges.
     */
    public static int PB_ERRORCODE_UIDAI_INTERNAL_ERROR = 999;
    public static String PB_ERRORCODE_UIDAI_INTERNAL_ERROR_INFO = "Precision - UIDAI_Internal error";

    /**
     * From here down to 1000, the codes are declared mostly in descending order, with 1006 to 1009
     * interleaved. The 1011 to 1030 block further below continues upward from 1010.
     */
    public static int PB_ERRORCODE_PROVIDER_KEY_EXPIRED = 1038;
    public static String PB_ERRORCODE_PROVIDER_KEY_EXPIRED_INFO = "Precision - Provider_Key_Expired";

    public static int PB_ERRORCODE_MANAGETMENT_CLIENTVERSION_LOW = 1037;
    public static String PB_ERRORCODE_MANAGETMENT_CLIENTVERSION_LOW_INFO = "Precision - Management client version is low";

    public static int PB_ERRORCODE_DEVICE_NOT_REGISTERED = 1036;
    public static String PB_ERRORCODE_DEVICE_NOT_REGISTERED_INFO = "Precision - Device_Not_Registered";

    public static int PB_ERRORCODE_OTP_EXPIRED = 1035;
    public static String PB_ERRORCODE_OTP_EXPIRED_INFO = "Precision - OTP_Expired";

    public static int PB_ERRORCODE_WROING_OTP_ENTERED = 1034;
    public static String PB_ERRORCODE_WROING_OTP_ENTERED_INFO = "Precision - Wrong_OTP_Entered";

    public static int PB_ERRORCODE_XML_TAG_MISSING = 1033;
    public static String PB_ERRORCODE_XML_TAG_MISSING_INFO = "Precision - XML_Tag_Missing";

    public static int PB_ERRORCODE_XML_TAG_EMPTY = 1032;
    public static String PB_ERRORCODE_XML_TAG_EMPTY_INFO = "Precision - XML_Tag_Empty";

    public static int PB_ERRORCODE_INVALID_MGTVER = 1031;
    public static String PB_ERRORCODE_INVALID_MGTVER_INFO = "Precision - Invalid_mgtVer";


    public static int PB_ERRORCODE_DEVICE_NOT_AVAILABLE_TO_DE_REGISTER = 1008;
    public static String PB_ERRORCODE_DEVICE_NOT_AVAILABLE_TO_DE_REGISTER_INFO = "Precision - Device_not_available_to_De_Register";

    public static int PB_ERRORCODE_DIGITAL_SIGNATURE_VALIDATION_FAILED = 1006;
    public static String PB_ERRORCODE_DIGITAL_SIGNATURE_VALIDATION_FAILED_INFO = "Precision - Digital_Signature_Validation_Failed";

    public static int PB_ERRORCODE_DEVICE_ALREADY_REGISTERED = 1007;
    public static String PB_ERRORCODE_DEVICE_ALREADY_REGISTERED_INFO = "Precision - Device_Already_Registered";

    public static int PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED = 1009;
    public static String PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED_INFO = "Precision - Device_Already_De_Registered";

    public static int PB_ERRORCODE_INVALID_DPID = 1004;
    public static String PB_ERRORCODE_INVALID_DPID_INFO = "Precision - Invalid_DpId";

    public static int PB_ERRORCODE_INVALID_MI = 1005;
    public static String PB_ERRORCODE_INVALID_MI_INFO = "Precision - Invalid_mi";

    public static int PB_ERRORCODE_TIMESTAMP_EXPIRED = 1003;
    /**
     * The ten-minute limit exists only in this message text. Nothing in this class checks a
     * timestamp, so the text and whatever code enforces the limit have to be kept in step by hand.
     */
    public static String PB_ERRORCODE_TIMESTAMP_EXPIRED_INFO = "Precision - Timestamp_should_not_be_older_than_10_minutes";

    public static int PB_ERRORCODE_INVALID_TIMESTAMP = 1002;
    public static String PB_ERRORCODE_INVALID_TIMESTAMP_INFO = "Precision - Invalid_timestamp";

    public static int PB_ERRORCODE_INVALID_XML_VERSION = 1001;
    public static String PB_ERRORCODE_INVALID_XML_VERSION_INFO = "Precision - Invalid_XML_Version";

    public static int PB_ERRORCODE_INVALID_XML_FORMAT = 1000;
    public static String PB_ERRORCODE_INVALID_XML_FORMAT_INFO = "Precision - Invalid_XML_format";

    /**
     * The codes from 1011 to 1030 form a contiguous block, each tied to one rejected request
     * field. Value 1018 is declared before 1017.
     */
    public static int PB_ERRORCODE_UNKNOWN_ERROR = 1011;
    public static String PB_ERRORCODE_UNKNOWN_ERROR_INFO = "Precision - Unknown_Error";
    public static int PB_ERRORCODE_INTERNAL_ERROR = 1012;
    public static String PB_ERRORCODE_INTERNAL_ERROR_INFO = "Precision - Internal_Error";
    public static int PB_ERRORCODE_INVALID_REQTYPE = 1013;
    public static String PB_ERRORCODE_INVALID_REQTYPE_INFO = "Precision - Invalid_reqtype";
    public static int PB_ERRORCODE_INVALID_TXN = 1014;
    public static String PB_ERRORCODE_INVALID_TXN_INFO = "Precision - Invalid_txn";

    public static int PB_ERRORCODE_INVALID_OTP = 1015;
    public static String PB_ERRORCODE_INVALID_OTP_INFO = "Precision - Invalid_Otp";
    public static int PB_ERRORCODE_INVALID_NAME = 1016;
    public static String PB_ERRORCODE_INVALID_NAME_INFO = "Precision - Invalid_Name";
    /**
     * Contact number takes 1018 and email takes 1017, the reverse of their declaration order.
     */
    public static int PB_ERRORCODE_INVALID_CONTACTNO = 1018;
    public static String PB_ERRORCODE_INVALID_CONTACTNO_INFO = "Precision - Invalid_ContactNo";
    public static int PB_ERRORCODE_INVALID_EMAIL = 1017;
    public static String PB_ERRORCODE_INVALID_EMAIL_INFO = "Precision - Invalid_Email";
    public static int PB_ERRORCODE_INVALID_LOCATION = 1019;
    public static String PB_ERRORCODE_INVALID_LOCATION_INFO = "Precision - Invalid_Location";
    public static int PB_ERRORCODE_INVALID_PROJECT = 1020;
    public static String PB_ERRORCODE_INVALID_PROJECT_INFO = "Precision - Invalid_Project";
    public static int PB_ERRORCODE_INVALID_SERIALNUMBER = 1021;
    public static String PB_ERRORCODE_INVALID_SERIALNUMBER_INFO = "Precision - Invalid_SerialNumber";
    public static int PB_ERRORCODE_INVALID_MODEL = 1022;
    public static String PB_ERRORCODE_INVALID_MODEL_INFO = "Precision - Invalid_Model";
    public static int PB_ERRORCODE_INVALID_DCID = 1023;
    public static String PB_ERRORCODE_INVALID_DCID_INFO = "Precision - Invalid_dcid";
    public static int PB_ERRORCODE_INVALID_DEVTYPE = 1024;
    public static String PB_ERRORCODE_INVALID_DEVTYPE_INFO = "Precision - Invalid_devtype";
    public static int PB_ERRORCODE_INVALID_PUBKEY = 1025;
    public static String PB_ERRORCODE_INVALID_PUBKEY_INFO = "Precision - Invalid_PubKey";
    public static int PB_ERRORCODE_INVALID_GPS = 1026;
    public static String PB_ERRORCODE_INVALID_GPS_INFO = "Precision - Invalid_GPS";
    public static int PB_ERRORCODE_INVALID_MAC = 1027;
    public static String PB_ERRORCODE_INVALID_MAC_INFO = "Precision - Invalid_MAC";
    public static int PB_ERRORCODE_INVALID_REGOS = 1028;
    public static String PB_ERRORCODE_INVALID_REGOS_INFO = "Precision - Invalid_RegOS";
    public static int PB_ERRORCODE_INVALID_PLATFORM_MODEL = 1029;
    public static String PB_ERRORCODE_INVALID_PLATFORM_MODEL_INFO = "Precision - Invalid_PlatformModel";
    public static int PB_ERRORCODE_INVALID_RDSVER = 1030;
    public static String PB_ERRORCODE_INVALID_RDSVER_INFO = "Precision - Invalid_rdsVer";

    /**
     * The value 3056 is positive, while its numeric neighbours -3051 to -3055 are negative
     * transaction codes. It lies outside the 1000s block it is declared after.
     */
    public static int PB_ERRORCODE_SCANNER_NOT_COMPATIBLE = 3056;// Compatible scanner not attached
    /**
     * Like PB_ERRORCODE_SUCCESS_INFO, this text lacks the prefix that every other _INFO string
     * starts with.
     */
    public static String PB_ERRORCODE_SCANNER_NOT_COMPATIBLE_INFO = "Scanner not compatible";

    //End  Error Codes

}
