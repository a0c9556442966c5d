/*
 * Broadcast receiver that stops the HttpWebServer service in the receiving context on every intent
 * it is delivered, without reading the intent.
 */
package com.pelderex.pb510.rdservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelderex.pb510.socket.HttpWebServer;

public class DeviceDisconnect extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        context.stopService(new Intent(context, HttpWebServer.class));
    }
}
