/*
 * Exposes the protected service-info and device-info builders of FormXMLData to this package
 * through overrides that only call super.
 */
package com.pelderex.rdservice;

import com.pelderex.auth.authrequest.FormXMLData;
import com.pelderex.auth.pid.transaction.data.DeviceInfo;

public class XMLFormation extends FormXMLData {
    @Override
    protected String FormRDServiceInfo(String status, String information) {
        return super.FormRDServiceInfo(status, information);
    }

    @Override
    protected String FormDeviceInfo(DeviceInfo devicedata) throws Exception {
        return super.FormDeviceInfo(devicedata);
    }
}
