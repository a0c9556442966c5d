/*
 * Subclass of serverrequest in which every override only delegates to the superclass. Request XML
 * generation, transaction numbering, network checks, HTTP sending, update download and response
 * parsing therefore behave exactly as in the base class. Re-declaring the protected methods here
 * lets OpenPlaystore and Utilities in this package call them, since protected includes package
 * access.
 */
package com.pelderex.pb510.rdservice;

import android.content.Context;

import com.pelderex.requestdetails.CustomerInfo;
import com.pelderex.requestdetails.DeviceInfo;
import com.pelderex.requestdetails.Diagnostic;
import com.pelderex.requestdetails.KeyInfo;
import com.pelderex.requestdetails.Meta;
import com.pelderex.requestdetails.ReqType;
import com.pelderex.requestdetails.TransactionResponseData;
import com.pelderex.serverrequest.serverrequest;

public class ServerRequestMain extends serverrequest {

    /**
     * The thirteen arguments are forwarded in the same order. Most are Strings, so reordering them
     * here would silently swap values without a compile error.
     */
    @Override
    protected String GenerateRequestXML(DeviceInfo oDeviceInfo, CustomerInfo oCustomerInfo, Meta oMeta,KeyInfo oKeyInfo,ReqType oRrequestType,String strTxn,String strRDSVersion,String strManagementServerVersion,String strUIDAIReq,String strOTP,Diagnostic oDiagnosis,String sFPVer,String strCustCode) throws Exception {
        return super.GenerateRequestXML(oDeviceInfo,oCustomerInfo,oMeta,oKeyInfo,oRrequestType,strTxn,strRDSVersion,strManagementServerVersion,strUIDAIReq,strOTP,oDiagnosis,sFPVer,strCustCode);
    }

    @Override
    protected String GenerateSafetyNetRequestXML(String strTxn, String strInternalID, String strSerialNumber, String strjws, String strdevType) throws Exception {
        return super.GenerateSafetyNetRequestXML(strTxn,strInternalID,strSerialNumber,strjws,strdevType);
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        return super.isNetworkAvailable(context);
    }

    @Override
    protected String generateTransactionNumber(String serialNumber) {
        return super.generateTransactionNumber(serialNumber);
    }

    @Override
    protected String sendHttpRequest(String request, String requestUrl,Context ctx) {
        return super.sendHttpRequest(request,requestUrl,ctx);
    }

    @Override
    protected int downloadUpdates(String url,Context ctx){return super.downloadUpdates(url,ctx);}
    @Override
    public TransactionResponseData SplitInputXML(String ResponseXML) throws Exception {
        return super.SplitInputXML(ResponseXML);
    }
}
