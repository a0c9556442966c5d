/*
 * Subclass of ManagementService whose overrides only call the superclass versions and add no
 * behaviour. Because each protected override is declared in this package, classes here such as
 * HttpWebServer can call those methods. The constructor passes the context straight to the
 * superclass.
 */
package com.pelderex.pb510.socket;

import android.content.Context;

import com.pelderex.pb510.rdservice.ManagementService;
import com.pelderex.requestdetails.TransactionResponseData;

public class ManagementServiceMain extends ManagementService {
    public ManagementServiceMain(Context context) {
        super(context);
    }

    @Override
    protected int PBDeviceUpdateRequest() {
        return super.PBDeviceUpdateRequest();
    }

    @Override
    protected TransactionResponseData GetTransactionResponseData() {
        return super.GetTransactionResponseData();
    }

    @Override
    protected int isKeyRotationRequired(TransactionResponseData transactionResponseData) {
        return super.isKeyRotationRequired(transactionResponseData);
    }

    @Override
    protected boolean UpdateSynch(int value) {
        return super.UpdateSynch(value);
    }

    @Override
    protected int KeyRotation() {
        return super.KeyRotation();
    }

    @Override
    protected boolean NeedToCheckRootorNot(Context context, String deviceName){
        return super.NeedToCheckRootorNot(context, deviceName);
    }

    protected int isSafetynetRequired(HttpWebServer httpWebServer, boolean needtocheckforparticulardate,
                                      String deviceName){
        return super.isSafetynetRequired(httpWebServer, needtocheckforparticulardate,
                deviceName);
    }

    @Override
    protected String CheckAndGenerateSafetyNetRequest(Context context, String jwsResult){
        return super.CheckAndGenerateSafetyNetRequest(context, jwsResult);
    }

    @Override
    public void startWebserverService(Context context) {
        super.startWebserverService(context);
    }

    @Override
    public void stopWebserverService(Context context) {
        super.stopWebserverService(context);
    }
}
