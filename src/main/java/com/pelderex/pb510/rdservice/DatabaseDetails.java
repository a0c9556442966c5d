/*
 * Holds one record of device, certificate, key, customer and SafetyNet settings as plain mutable
 * fields. Each field has a same-named pair of methods: the no-argument form returns the value and
 * the one-argument form replaces it. No method validates, converts or copies anything, so a caller
 * that stores null gets null back. Every string field starts empty except safetynet_required, and
 * the int fields start at -1 or 0.
 */
package com.pelderex.pb510.rdservice;

public class DatabaseDetails {
    /**
     * Dates are held as text and no format is enforced here, so readers must parse whatever the
     * writer stored.
     */
    private String date = "";
    private String serialNumber = "";
    private String UUID = "";
    /**
     * RegisterStatus and isSynch start at -1 rather than 0, unlike isTimeSynch and isDeviceInUse.
     * Code that tests for 0 will therefore not treat an unset instance as 0 for these two.
     */
    private int RegisterStatus = -1;
    private int isSynch = -1;
    private String CertExpiryDate = "";
    private String CertCreateDate = "";
    /**
     * connectionTimeout is kept as a String and this class never parses it into a number or
     * duration.
     */
    private String connectionTimeout = "";
    private String tableName = "";
    private String SignedPublicKey = "";
    private String KeyPolicy = "";
    private String UIDAIProductionKey = "";
    private String UIDAIPreProductionKey = "";
    private String UIDAIStagingKey = "";
    private String serverTime = "";
    private int isTimeSynch = 0;
    private int isDeviceInUse = 0;
    private String CustCode = "";
    private String CustName = "";
    private String LockingType = "";
    private String DiagnosticReport = "";
    private String currentDate = "";
    private String update_iteration = "";
    private String keyrotation_iteration = "";
    private String serialNumber_iteration = "";
    private String isLockingRequired = "";
    /**
     * Two SafetyNet-check fields coexist. safetynet_checked is an int flag starting at 0, read
     * through SafetynetChecked. is_safetynet_checked is a String read through isSafetynetChecked.
     * Setting one never changes the other.
     */
    private int safetynet_checked = 0;
    /**
     * safetynet_required is the only string field with a non-empty default, so SafetynetRequired
     * returns "Y" until a setter replaces it.
     */
    private String safetynet_required = "Y";
    private String package_name = "";
    private String host_name = "";
    private String is_safetynet_checked = "";
    private String capture_CustomerCode = "";


    /**
     * Getter and setter share the field's name and differ only in arity. The same overload pattern
     * holds for every field below.
     */
    public String UIDAIProductionKey(){return this.UIDAIProductionKey;}

    public void UIDAIProductionKey(String UIDAIProductionKey) {this.UIDAIProductionKey = UIDAIProductionKey;}

    public String UIDAIPreProductionKey(){return this.UIDAIPreProductionKey;}

    public void UIDAIPreProductionKey(String UIDAIPreProductionKey) {this.UIDAIPreProductionKey = UIDAIPreProductionKey;}

    public String UIDAIStagingKey(){return this.UIDAIStagingKey;}

    public void UIDAIStagingKey(String UIDAIStagingKey) {this.UIDAIStagingKey = UIDAIStagingKey;}

    public String KeyPolicy(){return this.KeyPolicy;}

    public void KeyPolicy(String KeyPolicy) {this.KeyPolicy = KeyPolicy;}

    public String SignedPublicKey(){return this.SignedPublicKey;}

    public void SignedPublicKey(String SignedPublicKey) {this.SignedPublicKey = SignedPublicKey;}

    /**
     * From here on the method names are capitalised while the fields are lower-case. Callers use
     * the method spelling, not the field spelling.
     */
    public String TableName(){
        return this.tableName;
    }

    public void TableName(String TableName) {
        this.tableName = TableName;
    }

    public String Date(){
        return this.date;
    }

    public void Date(String Date) {
        this.date = Date;
    }

    public String SerialNumber(){
        return this.serialNumber;
    }

    public void SerialNumber(String SerialNumber) {
        this.serialNumber = SerialNumber;
    }

    public String UUID(){
        return this.UUID;
    }

    public void UUID(String UUID) {
        this.UUID = UUID;
    }

    public int RegisterStatus(){
        return this.RegisterStatus;
    }

    public void RegisterStatus(int RegisterStatus) {
        this.RegisterStatus = RegisterStatus;
    }

    public int IsSynch(){
        return this.isSynch;
    }

    public void IsSynch(int isSynch) {
        this.isSynch = isSynch;
    }

    public String CertExpiryDate(){
        return this.CertExpiryDate;
    }

    public void CertExpiryDate(String CertExpiryDate) {
        this.CertExpiryDate = CertExpiryDate;
    }

    public String CertCreateDate(){
        return this.CertCreateDate;
    }

    public void CertCreateDate(String CertCreateDate) {
        this.CertCreateDate = CertCreateDate;
    }

    public String ConnectionTimeout(){
        return this.connectionTimeout;
    }

    public void ConnectionTimeout(String connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String serverTime(){
        return this.serverTime;
    }

    public void serverTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int isTimeSynch(){
        return this.isTimeSynch;
    }

    public void isTimeSynch(int isTimeSynch) {
        this.isTimeSynch = isTimeSynch;
    }

    public int isDeviceInUse(){
        return this.isDeviceInUse;
    }

    public void isDeviceInUse(int isDeviceInUse) {
        this.isDeviceInUse = isDeviceInUse;
    }

    public String CustCode(){
        return this.CustCode;
    }

    public void CustCode(String CustCode) {
        this.CustCode = CustCode;
    }

    public String CustName(){
        return this.CustName;
    }

    public void CustName(String CustName) {
        this.CustName = CustName;
    }

    public String currentDate(){
        return this.currentDate;
    }

    public void currentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String update_iteration(){
        return this.update_iteration;
    }

    public void update_iteration(String update_iteration) {
        this.update_iteration = update_iteration;
    }

    public String keyrotation_iteration(){
        return this.keyrotation_iteration;
    }

    public void keyrotation_iteration(String keyrotation_iteration) {
        this.keyrotation_iteration = keyrotation_iteration;
    }

    public String serialNumber_iteration(){
        return this.serialNumber_iteration;
    }

    public void serialNumber_iteration(String serialNumber_iteration) {
        this.serialNumber_iteration = serialNumber_iteration;
    }

    public String LockingType(){
        return this.LockingType;
    }

    public void LockingType(String LockingType) {
        this.LockingType = LockingType;
    }

    public String DiagnosticReport(){
        return this.DiagnosticReport;
    }

    public void DiagnosticReport(String DiagnosticReport) {
        this.DiagnosticReport = DiagnosticReport;
    }

    /**
     * Exposed as LockingRequired although the field is isLockingRequired. It is a String, not a
     * boolean, so callers compare text.
     */
    public String LockingRequired(){
        return this.isLockingRequired;
    }

    public void LockingRequired(String isLockingRequired) {
        this.isLockingRequired = isLockingRequired;
    }

    public int SafetynetChecked() {
        return this.safetynet_checked;
    }

    public void SafetynetChecked(int safetynet_checked) {this.safetynet_checked = safetynet_checked;}

    public String PackageName() {return this.package_name;}

    public void PackageName(String package_name) {this.package_name = package_name;}

    public String SafetynetRequired() {
        return this.safetynet_required;
    }

    public void SafetynetRequired(String safetynet_required) {this.safetynet_required = safetynet_required;}

    public String host_name() {return this.host_name;}

    public void host_name(String host_name) {this.host_name = host_name;}

    /**
     * Returns the string flag, not the int that SafetynetChecked returns.
     */
    public String isSafetynetChecked() {return this.is_safetynet_checked;}

    public void isSafetynetChecked(String is_safetynet_checked) {this.is_safetynet_checked = is_safetynet_checked;}

    /**
     * Stored separately from CustCode, and nothing here keeps the two customer-code fields in
     * step.
     */
    public String capture_CustomerCode() {
        return this.capture_CustomerCode;
    }

    public void capture_CustomerCode(String capture_CustomerCode) {
         this.capture_CustomerCode = capture_CustomerCode;
     }

}
