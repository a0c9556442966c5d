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

    @Override
    protected String GenerateRequestXML(DeviceInfo deviceInfo, CustomerInfo customerInfo, Meta meta,KeyInfo keyInfo,ReqType RequestType,String TransactionNumber,String fdc,String gmno,String slot_number_offline_aadhar,String last2_digits_aadhar,Diagnostic diagnostic,String activation_requestID,String response_data) throws Exception {
        return super.GenerateRequestXML(deviceInfo,customerInfo,meta,keyInfo,RequestType,TransactionNumber,fdc,gmno,slot_number_offline_aadhar,last2_digits_aadhar,diagnostic,activation_requestID,response_data);
    }

    @Override
    protected String GenerateSafetyNetRequestXML(String transactionNumer, String devicename, String serialNumber, String request_source, String errorCode) throws Exception {
        return super.GenerateSafetyNetRequestXML(transactionNumer,devicename,serialNumber,request_source,errorCode);
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        return super.isNetworkAvailable(context);
    }

    @Override
    protected String generateTransactionNumber(String GMNo) {
        return super.generateTransactionNumber(GMNo);
    }

    @Override
    protected String sendHttpRequest(String request, String REQUEST_URL,Context ctx) {
        return super.sendHttpRequest(request,REQUEST_URL,ctx);
    }

    @Override
    protected int downloadUpdates(String URL,Context ctx){return super.downloadUpdates(URL,ctx);}
    @Override
    public TransactionResponseData SplitInputXML(String ResponseXML) throws Exception {
        return super.SplitInputXML(ResponseXML);
    }
}
