/*
 * Runs MainActivity under Robolectric in two start-up cases. With no scanner attached, the test
 * polls for the alert dialog the activity shows and checks its message. With a hand-made version 1
 * database, PBDatabase opens that file, stores and reads back the web server status, and returns
 * the fixed default host name.
 */
package com.pelderex.pb510.rdservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void withoutScannerTheStartUpGateAsksToConnectIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = null;
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds in all, and stops as soon as
        // a dialog exists. Each pass drains the main looper so that work posted from other threads
        // can show the dialog.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Please connect the scanner properly", message.getText().toString());
    }

    // An install whose database is still at version 1, with its config row, gets the app's update.
    @Test
    public void anUpgradeFromTheFirstVersionStoresTheWebServerStatusAndGivesTheDefaultHostName() {
        // The file is created and stamped version 1 before PBDatabase is built, so PBDatabase
        // finds an existing database rather than making a new one.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("management_client", 0, null);
        old.execSQL("CREATE TABLE config_table(id INTEGER PRIMARY KEY AUTOINCREMENT, config TEXT)");
        old.execSQL("CREATE TABLE device_regitration(id INTEGER PRIMARY KEY AUTOINCREMENT, serial_number TEXT)");
        old.execSQL("INSERT INTO config_table(config) VALUES('config')");
        old.setVersion(1);
        old.close();
        PBDatabase db = new PBDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.UpdateWebServerStatus("1"));
        assertEquals("1", db.GetWebServerStatus());
        assertEquals("PBABAS100TAB", db.GetHostNames());
    }
}
