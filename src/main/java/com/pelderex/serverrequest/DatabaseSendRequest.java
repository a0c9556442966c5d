/*
 * Thin PBDatabase subclass built from an Android Context; GetConnectionTimeOut simply returns the
 * inherited GetConnectionTimeout value.
 */
package com.pelderex.serverrequest;

import android.content.Context;

import com.pelderex.pb510.rdservice.PBDatabase;

public class DatabaseSendRequest extends PBDatabase {

    public DatabaseSendRequest(Context con) {
        super(con);
    }

    protected String GetConnectionTimeOut(){
        return super.GetConnectionTimeout();
    }

}
