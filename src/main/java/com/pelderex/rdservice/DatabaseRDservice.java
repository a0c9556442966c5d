/*
 * Gives this package the device database kept by PBDatabase: device registration, key
 * synchronization, configuration, device-in-use and customer records. Information builds it with
 * the activity as Context, reads the registration details, and then reads the key details to
 * decide whether a device is READY.
 */
package com.pelderex.rdservice;

import android.content.Context;

import com.pelderex.pb510.rdservice.CustomerDetails;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.PBDatabase;

/**
 * Subclass in this package whose overrides only call super, so classes in com.pelderex.rdservice
 * can call the protected database methods.
 */
public class DatabaseRDservice extends PBDatabase {
    /**
     * The Context goes to PBDatabase; Information passes the activity itself.
     */
    public DatabaseRDservice(Context context) {
        super(context);
    }

    @Override
    protected boolean InsertData(DatabaseDetails details) {
        return super.InsertData(details);
    }

    @Override
    protected boolean UpdateRegistrationStatus(String PRODUCT_UUID, int registration_status, String public_key, String signed_public_key, String certificate, String encrypted_secret_data, String secret_version) {
        return super.UpdateRegistrationStatus(PRODUCT_UUID, registration_status, public_key, signed_public_key, certificate, encrypted_secret_data, secret_version);
    }

    @Override
    protected boolean UpdateDeviceSynchronization(String UIDAIProductionKey, String UIDAIPreProductionKey, String UIDAIStagingKey, String KEY_REV_DATE, int KEYROTATION_STATUS) {
        return super.UpdateDeviceSynchronization(UIDAIProductionKey, UIDAIPreProductionKey, UIDAIStagingKey, KEY_REV_DATE, KEYROTATION_STATUS);
    }

    @Override
    protected boolean UpdateDeviceKeyPolicy(String keypolicy) {
        return super.UpdateDeviceKeyPolicy(keypolicy);
    }

    @Override
    protected boolean UpdateConfig(String detail, String todat, String type, String portno, String timeout, int capture_timeout, int key_rotation, String dnr, String dnc, String license_status) {
        return super.UpdateConfig(detail, todat, type, portno, timeout, capture_timeout, key_rotation, dnr, dnc, license_status);
    }

    /**
     * Information passes the device model followed by the serial as the key and treats a null
     * result as an unknown device; the result's RegisterStatus is compared with
     * PBDatabase.registration_success.
     */
    @Override
    protected DatabaseDetails GetDeviceRegistrationDetails(String DEVICE) {
        return super.GetDeviceRegistrationDetails(DEVICE);
    }

    @Override
    protected DatabaseDetails GetDeviceSynchronizationDetails(String PRODUCT_UUID) {
        return super.GetDeviceSynchronizationDetails(PRODUCT_UUID);
    }

    /**
     * Information requires the production, pre-production and staging keys in this result to be
     * non-null and non-empty before it reports READY.
     */
    @Override
    protected DatabaseDetails GetUIDAIKeyDetails() {
        return super.GetUIDAIKeyDetails();
    }

    @Override
    protected String GetKeyPolicy() {
        return super.GetKeyPolicy();
    }

    @Override
    protected int isDeviceInUse() {
        return super.isDeviceInUse();
    }

    @Override
    protected boolean UpdateDeviceInUse(int status) {
        return super.UpdateDeviceInUse(status);
    }

    @Override
    protected CustomerDetails GetCustomerDetails(String CUID) {
        return super.GetCustomerDetails(CUID);
    }

    @Override
    protected String isLockingRequired(String CUID) {
        return super.isLockingRequired(CUID);
    }

    @Override
    protected String GetCaptureCustomerCode(String Key) {
        return super.GetCaptureCustomerCode(Key);
    }
}
