/*
 * Runs the management screen for a USB biometric scanner service. On start, a background thread
 * prepares the daily attempt counters and the database, then the UI thread reads the scanner's
 * serial and model and checks the stored synchronization record. From there it either starts an
 * UpdateRequest or gates the buttons behind a root check and a SafetyNet attestation. The
 * Registration, KeyRotation and Update buttons each check the USB scanner, the network and, for
 * the latter two, a per-day attempt limit, then start an AsyncTask: doInBackground calls
 * ManagementService and onPostExecute maps the returned error code to a dialog. getSerialNumber
 * fills SerialNumber, model and InternalID, so it must run before any step that reads them. A
 * successful update can chain into a KeyRotation task, which it signals through the static
 * isFromUpdateRequest flag.
 */
package com.pelderex.pb510.rdservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.MenuCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pelderex.auth.authrequest.CaptureFingerprint;
import com.pelderex.auth.encryptor.Base64;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.credential.CredentialManager;
import com.pelderex.pb510.socket.ManagementServiceMain;
import com.pelderex.requestdetails.DeviceInfo;
import com.pelderex.requestdetails.KeyInfo;
import com.pelderex.requestdetails.Meta;
import com.pelderex.requestdetails.MetaDataFromDevice;
import com.pelderex.requestdetails.ReqType;
import com.pelderex.requestdetails.TransactionResponseData;
import com.pelderex.serverrequest.SendRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Three USB vendor/product ID pairs; isDeviceConnected and mUsbReceiver accept a device that
	 * matches any one pair, with both numbers equal.
	 */
	public static int PB510_VendorID = 8457;
	public static int PB510_ProductID = 30264;
	public static int PB510_2000_VendorID = 11576;
	public static int PB510_2000_ProductID = 2000;
	public static int PB510_2010_VendorID = 11576;
	public static int PB510_2010_ProductID = 2010;
	/**
	 * Action string placed in the PendingIntent that mUsbReceiver passes to
	 * UsbManager.requestPermission, so the permission result comes back as a broadcast with this
	 * action.
	 */
	private String ACTION_USB_PERMISSION = "com.pelderex.pb510.rdservice.USB_PERMISSION";
	/**
	 * SerialNumber and model are written only by getSerialNumber after the scanner reports
	 * success. InternalID is set to model followed by SerialNumber only when both are non-empty;
	 * for example model "M1" and serial "123" give "M1123".
	 */
	private String SerialNumber = "";
	private String model = "";
	/**
	 * Key validity period in minutes, added to the current time. getKeyInfo parses it from the
	 * database's key policy; it stays 0 until then.
	 */
	private int keypolicy = 0;
	/**
	 * SendHttpregRequest accepts a server response only when the response's Txn matches this
	 * value, ignoring case.
	 */
	private String regtxn = "";
	private String InternalID = "";
	private String keyrottxn = "";
	private UsbManager usbmanager = null;
	private UsbDevice usbdevice = null;
	/**
	 * Set to true just before the startup UpdateRequest, so that UpdateRequest.onPostExecute takes
	 * the startup branch (root and SafetyNet gating) instead of the key-rotation branch. That
	 * branch clears it again.
	 */
	private boolean isFromOnCreate = false;
	/**
	 * Static flag that tells KeyRotation.onPostExecute to word its dialogs as "Update and Key
	 * Rotation". UpdateRequest sets it before chaining a KeyRotation, and every KeyRotation
	 * outcome path ends with it false.
	 */
	public static boolean isFromUpdateRequest = false;
	/**
	 * buttonColor marks a button as ready; buttonClickColor is applied by disableButton while a
	 * button's checks are running.
	 */
	int buttonColor = Color.rgb(0, 116, 188);
	int buttonClickColor = Color.rgb(80, 161, 211);
	Button btnRegistration = null;
	Button btnKeyRotation = null;
	protected static Button btnUpdate = null;
	TextView txtVersion = null;
	PBDatabase pbDatabase = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		btnRegistration = (Button) findViewById(R.id.btnRegistration);
		btnKeyRotation = (Button) findViewById(R.id.btnKeyRotation);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		txtVersion = (TextView) findViewById(R.id.txtVersion);
		// All controls start hidden. They become visible only after the startup checks let the
		// user proceed, here or in UpdateRequest and SafetyNetRequest.
		btnRegistration.setVisibility(View.INVISIBLE);
		btnKeyRotation.setVisibility(View.INVISIBLE);
		btnUpdate.setVisibility(View.INVISIBLE);
		txtVersion.setVisibility(View.INVISIBLE);
		// Opens the overlay-permission settings screen when the permission is missing, without
		// waiting for the user's choice.
		checkpermissions();
		// Database work runs on a separate thread; the scanner query, the dialogs and the view
		// changes are posted back to the UI thread.
		Thread startupThread = new Thread(new Runnable() {
			public void run() {
				// With all three arguments empty, this creates the iteration row if none exists,
				// or resets every counter to "0" when the stored date is not today; on the same
				// day it changes nothing.
				UpdateManualOperationIteration(MainActivity.this, "", "", "");
				// pbDatabase is assigned before the UI runnable below is posted, so the runnable
				// always sees a non-null database.
				pbDatabase = new PBDatabase(MainActivity.this);
				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Fallback text that is shown only if the package info lookup throws.
						String versionname = "1.2.8";
						try {
							versionname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						} catch (Exception e) {
						}
						txtVersion.setText("Version - " + versionname);

						// The return code is ignored here; the InternalID check below decides,
						// because InternalID is set only when both serial and model were read.
						getSerialNumber();
						if (InternalID != null && !InternalID.isEmpty()) {
							DatabaseDetails dtls = pbDatabase.GetDeviceSynchronizationDetails(InternalID);
							// A stored record with IsSynch() equal to 1 lets startup go straight
							// to the local checks. A missing record or any other value starts a
							// device update instead.
							if (dtls != null && dtls.IsSynch() == 1) {
								// Strips every character that is not an ASCII letter or digit from
								// the device name; for example "Model X-1" becomes "ModelX1".
								// Utilities uses the result for its per-model decisions.
								String deviceMOdel = MetaDataFromDevice.getDeviceName().replaceAll("[^a-zA-Z0-9]", "");
								// The device is refused only when Utilities says this model needs
								// a root check and it also reports root. The dialog's
								// isFinish=true closes the activity on OK.
								if (new Utilities().NeedToCheckRootorNot(MainActivity.this, deviceMOdel) && new Utilities().isRooted()) {
									showdialog("Rooted device not supported", 0, null, true);
								} else {
									// The result picks one of three paths: no scanner closes the
									// activity, either "not required" code reveals the controls,
									// and any other value starts an attestation.
									int safetynetresult = new Utilities().isSafetynetRequired(MainActivity.this, true, deviceMOdel);
									if (safetynetresult == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) {
										showdialog("Please connect the scanner properly", 0, null, true);
									} else if (safetynetresult == TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED || safetynetresult == TransactionErrorCodes.PB_ERRORCODE_HOST_DEVICE_ROOTED_CHECK_NOT_REQUIRED) {
										btnKeyRotation.setVisibility(View.VISIBLE);
										btnUpdate.setVisibility(View.VISIBLE);
										btnRegistration.setVisibility(View.VISIBLE);
										txtVersion.setVisibility(View.VISIBLE);
									} else {

										// This code already runs on the UI thread, so
										// runOnUiThread executes the runnable immediately rather
										// than queueing it.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												SendSafetyNetRequest(MainActivity.this);
											}
										});
									}
								}
							} else {
								isFromOnCreate = true;
								new UpdateRequest().execute();
							}
						} else {
							// An empty InternalID means the scanner was absent or returned an
							// empty serial or model; the activity closes when OK is pressed.
							showdialog("Please connect the scanner properly", 0, null, true);
						}
					}
				});

			}
		});
		startupThread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Draws dividers between the menu groups defined in R.menu.main.
		MenuCompat.setGroupDividerEnabled(menu, true);

		// On API 26 and above, the web-server item is shown only when areNotificationsEnabled
		// passes; below API 26 it is always shown. A stored status of "1" means the server is on,
		// so the title offers to disable it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (areNotificationsEnabled()) {
				menu.findItem(R.id.action_webserver).setVisible(true);
				// The startup thread may not have assigned pbDatabase yet when the menu is built,
				// so it is created here on demand.
				if (pbDatabase == null) pbDatabase = new PBDatabase(this);

				if (pbDatabase.GetWebServerStatus().equals("1")) {
					menu.findItem(R.id.action_webserver).setTitle(R.string.action_disable_webServer);
				} else {
					menu.findItem(R.id.action_webserver).setTitle(R.string.action_enable_webServer);
				}

			} else {
				menu.findItem(R.id.action_webserver).setVisible(false);
			}

		} else {
			menu.findItem(R.id.action_webserver).setVisible(true);

			if (pbDatabase == null)
				pbDatabase = new PBDatabase(this);

			if (pbDatabase.GetWebServerStatus().equals("1")) {
				menu.findItem(R.id.action_webserver).setTitle(R.string.action_disable_webServer);
			} else {
				menu.findItem(R.id.action_webserver).setTitle(R.string.action_enable_webServer);
			}
		}
		// Repeats the show-and-title logic whenever notifications are enabled. It never hides the
		// item, so hiding is decided only by the branches above.
		if(areNotificationsEnabled()) {
			menu.findItem(R.id.action_webserver).setVisible(true);
			if (pbDatabase == null)
				pbDatabase = new PBDatabase(this);

			if (pbDatabase.GetWebServerStatus().equals("1")) {
				menu.findItem(R.id.action_webserver).setTitle(R.string.action_disable_webServer);

			} else {
				menu.findItem(R.id.action_webserver).setTitle(R.string.action_enable_webServer);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// A new ManagementServiceMain is built on every selection, including for items other than
		// the web-server toggle.
		ManagementServiceMain managementServiceMain = new ManagementServiceMain(MainActivity.this);

		if (id == R.id.action_webserver) {

			try {
				pbDatabase = new PBDatabase(MainActivity.this);
				// The branch is chosen by the item's current title. Enabling stops any running
				// service, stores "1" and starts it again; disabling stores "0", stops the
				// service, then starts it again. In both cases the new status is written before
				// startWebserverService runs.
				if (item.getTitle().equals(getString(R.string.action_enable_webServer))) {

					managementServiceMain.stopWebserverService(MainActivity.this);
					pbDatabase.UpdateWebServerStatus("1");
					managementServiceMain.startWebserverService(MainActivity.this);

					item.setTitle(R.string.action_disable_webServer);
				} else {

					pbDatabase.UpdateWebServerStatus("0");
					managementServiceMain.stopWebserverService(MainActivity.this);

					item.setTitle(R.string.action_enable_webServer);
					managementServiceMain.startWebserverService(MainActivity.this);
				}

			} catch (Exception ignored) {
				// A failure leaves the title unchanged, so the menu can disagree with the stored
				// status if the database write succeeded before the exception.
				ignored.printStackTrace();
			}
		}
		// Returning the superclass result lets other menu items keep their default handling.
		return super.onOptionsItemSelected(item);
	}

	private void checkpermissions() {
		// Drawing over other apps needs a separate user grant, which is why the settings screen is
		// opened instead of a runtime permission request.
		boolean overlaypermission = Settings.canDrawOverlays(this);
		if (!overlaypermission)
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void Registration(View view) {
		try {
			// disableButton only recolors the button and leaves it clickable; each exit path below
			// calls enableButton(1) to restore the colour.
			disableButton(1);

			if (!isDeviceConnected()) {
				enableButton(1);
				showdialog("Please connect the biometric device.", 0, null, false);
				return;
			}

			ServerRequestMain serverRequestMain = new ServerRequestMain();
			if (!serverRequestMain.isNetworkAvailable(this)) {
				enableButton(1);
				showdialog("No Network connectivity, Please check the network connectivity", 0, null, false);
				return;
			} else {

				// Refreshes SerialNumber, model and InternalID from the connected scanner before
				// they are validated and used to look up the registration record.
				int result = getSerialNumber();
				if (result == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
					if (SerialNumber == null || SerialNumber.isEmpty()) {
						enableButton(1);
						showdialog("Please Connect the scanner properly and try again", 0, null, false);
						return;
					} else if (model == null || model.isEmpty()) {
						enableButton(1);
						showdialog("Please Connect the scanner properly and try again", 0, null, false);
						return;
					} else if (InternalID == null || InternalID.isEmpty()) {
						enableButton(1);
						showdialog("Please Connect the scanner properly and try again", 0, null, false);
						return;
					}
					// This local database object shadows the field of the same name.
					PBDatabase pbDatabase = new PBDatabase(this);
					DatabaseDetails dtls = pbDatabase.GetDeviceRegistrationDetails(InternalID);
					// Only a stored status equal to registration_success enters the inner chain,
					// and that chain shows "Already Registered". A missing record or any other
					// status starts a RegistrationRequest.
					if (dtls != null && dtls.RegisterStatus() == PBDatabase.registration_success) {
						if (dtls.RegisterStatus() == PBDatabase.device_already_deregistered) {
							enableButton(1);
							showdialog("Device is De-Registered,Please Contact administrator", 0, null, false);
						} else if (dtls.RegisterStatus() == PBDatabase.registration_success) {
							enableButton(1);
							showdialog(CheckDevices.TAG + " Device Already Registered", 0, null, false);
						} else {
							enableButton(1);
							new RegistrationRequest().execute();
						}


					} else {
						enableButton(1);
						new RegistrationRequest().execute();
					}


				} else if (result == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND || result == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED) {
					enableButton(1);
					showdialog("Please Connect the scanner properly", 0, null, false);
				} else if (result == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED) {
					enableButton(1);
					showdialog("Please Connect the scanner properly and try again", 0, null, false);
				} else if (result == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_PERMISSION_NOT_GRANTED) {
					enableButton(1);
					showdialog("Please give permission and try again", 0, null, false);
				} else {
					enableButton(1);
					showdialog("Please disconnect and connect the scanner properly and try again", 0, null, false);
				}
			}

		} catch (Exception e) {
			enableButton(1);

			// An exception whose message is the decimal text of the no-scanner code gets a dialog;
			// any other exception only restores the button colour.
			if (("" + PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND).equals(e.getMessage()))
				showdialog("Please Connect the scanner properly", 0, null, false);
		}
	}

	public void KeyRotation(View view) {
		try {
			disableButton(2);

			if (!isDeviceConnected()) {
				showdialog("Please connect the biometric device.", 0, null, false);
				enableButton(2);
				return;
			}
			PBDatabase pbDatabase = new PBDatabase(this);
			// Enforces a daily limit on manual key rotations. The stored date is compared with
			// today formatted as "yyyy/MM/dd"; on the same day a stored count of "4" still passes,
			// while "5" or more is refused.
			String currentdate = pbDatabase.GetCurrentDateForManualOperation();
			String currdate = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				currdate = sdf.format(new Date());
			} catch (Exception ignored) {
			}
			if (currdate.equalsIgnoreCase(currentdate)) {
				String iteration = pbDatabase.GetKeyRotationIterationForManualOperation();
				// A null or non-numeric counter makes parseInt throw, which lands in the outer
				// catch and shows "Internal error".
				if (Integer.parseInt(iteration) >= 5) {
					showdialog("Maximum attempt for manual key rotation exceeds", 0, null, false);
					enableButton(2);
					return;
				}
			} else
				UpdateManualOperationIteration(this, "", "", "");
			ServerRequestMain serverRequestMain = new ServerRequestMain();
			if (!serverRequestMain.isNetworkAvailable(this)) {
				showdialog("No Network connectivity, Please check the network connectivity", 0, null, false);
				enableButton(2);
				return;
			} else {

				if (!serverRequestMain.isNetworkAvailable(this)) {
					showdialog("No Network connectivity, Please check the network connectivity", 0, null, false);
					enableButton(2);
					return;
				}
				enableButton(2);
				// This constructs the inner KeyRotation AsyncTask, not this handler method, which
				// has the same name. The counter is incremented only when the task succeeds.
				new KeyRotation().execute();
			}

		} catch (Exception e) {
			showdialog("Internal error, Please try again", 0, null, false);
			enableButton(2);
		}
	}

	public void Update(View view) {
		try {
			final String deviceMOdel = MetaDataFromDevice.getDeviceName().replaceAll("[^a-zA-Z0-9]", "");

			if (new Utilities().NeedToCheckRootorNot(MainActivity.this, deviceMOdel) && new Utilities().isRooted()) {
				// Each refusal calls setClickable(true) on the clicked view before showing its
				// dialog.
				view.setClickable(true);
				showdialog("Rooted device not supported", 0, null, false);
			}
			else {
				if (!isDeviceConnected()) {
					view.setClickable(true);
					showdialog("Please connect the biometric device.", 0, null, false);
					return;
				}
				PBDatabase pbDatabase = new PBDatabase(this);
				// Same daily limit as KeyRotation, but counted on the update counter, which
				// UpdateRequest increments after a successful update.
				String currentdate = pbDatabase.GetCurrentDateForManualOperation();
				String currdate = "";
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					currdate = sdf.format(new Date());
				} catch (Exception ignored) {
				}
				if (currdate.equalsIgnoreCase(currentdate)) {
					String iteration = pbDatabase.GetUpdateIterationForManualOperation();
					if (Integer.parseInt(iteration) >= 5) {
						view.setClickable(true);
						showdialog("Maximum attempt for update request exceeds", 0, null, false);
						return;
					}
				} else
					UpdateManualOperationIteration(this, "", "", "");

				ServerRequestMain serverRequestMain = new ServerRequestMain();
				if (!serverRequestMain.isNetworkAvailable(this)) {
					view.setClickable(true);
					showdialog("No Network connectivity, Please check the network connectivity", 0, null, false);
					return;
				} else {

					int result = getSerialNumber();
					if (result == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
						PBDatabase pbDatabase1 = new PBDatabase(MainActivity.this);
						// If the synchronization record is dated today, it is rewritten for today
						// with empty fields and a synch value of 0 before the update starts.
						DatabaseDetails dbdetails = pbDatabase1.GetDeviceSynchronizationDetails(InternalID);
						if (dbdetails != null) {
							String date = "";
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
								date = sdf.format(new Date());
							} catch (Exception ignored) {
							}
							if (date.equalsIgnoreCase(dbdetails.Date())) {
								pbDatabase1.UpdateDeviceSynchronization(InternalID, date, "", "", 0);

							}
						}
						// Static flag on ManagementService, set before the update task starts,
						// that marks this update as requested by the user.
						ManagementService.isRequestFromManual = true;
						new UpdateRequest().execute();

					} else if (result == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND || result == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_INITIALIZATION_FAILED) {
						// Same scanner-error mapping as Registration; each branch also restores
						// the Update button and the view's clickability.
						enableButton(3);
						view.setClickable(true);
						showdialog("Please Connect the scanner properly", 0, null, false);
					} else if (result == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_NOT_INITIALIZED) {
						enableButton(3);
						view.setClickable(true);
						showdialog("Please Connect the scanner properly and try again", 0, null, false);
					} else if (result == PBCaptureErrorCodes.PB_ERRORCODE_SCANNER_PERMISSION_NOT_GRANTED) {
						enableButton(3);
						view.setClickable(true);
						showdialog("Please give permission and try again", 0, null, false);
					} else {
						enableButton(3);
						view.setClickable(true);
						showdialog("Please disconnect and connect the scanner properly and try again", 0, null, false);
					}
				}
			}

		} catch (Exception e) {
			// Exceptions restore the button and its clickability without showing any message.
			enableButton(3);
			view.setClickable(true);

		}
	}

	private int getSerialNumber() {
		// Stays FAILED if the scanner call throws before returning; otherwise the scanner's own
		// return code is passed back unchanged.
		int retval = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
		try {
			AuthRequestMain authRequestMain = new AuthRequestMain();
			authRequestMain.setApplicationContext(this);
			retval = authRequestMain.GetSerialNumberFromScanner();
			// Serial and model are read only after a successful scanner query. InternalID is
			// assigned only when both are non-empty; otherwise it keeps its previous value.
			if (retval == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
				SerialNumber = authRequestMain.SerialNumber();
				model = authRequestMain.GetConnectedDeviceModel(this);

				if (SerialNumber == null || SerialNumber.isEmpty()) {
					showdialog("Please Connect the scanner properly and try again", 0, null, false);
				} else if (model == null || model.isEmpty()) {
					showdialog("Please Connect the scanner properly and try again", 0, null, false);
				} else
					InternalID = model + SerialNumber;
			}
		} catch (Exception ignored) {
			// The dialog shows on any exception, while the code returned reflects how far the call
			// got.
			showdialog("Please Connect the scanner properly and try again", 0, null, false);
		}
		return retval;
	}

	/**
	 * Builds each field independently: a source that throws leaves "" in that field, and GPS is
	 * always "". Null is returned only if the Meta object itself cannot be built.
	 */
	private Meta getMetaData() {
		Meta meta = null;
		try {
			meta = new Meta();
			try {
				meta.MAC(MetaDataFromDevice.getMacAddr());
			} catch (Exception e) {
				meta.MAC("");
			}
			meta.RegPlatform(MetaDataFromDevice.RegisteredPlatform);
			try {
				meta.RegOS(MetaDataFromDevice.getAndroidVersion());
			} catch (Exception e) {
				meta.RegOS("");
			}
			try {
				meta.PlatformModel(MetaDataFromDevice.getDeviceName());
			} catch (Exception e) {
				meta.PlatformModel("");
			}
			try {
				meta.GPS("");
			} catch (Exception e) {
				meta.GPS("");
			}

		} catch (Exception e) {
			meta = null;
		}
		return meta;
	}

	/**
	 * Recomputes InternalID as model plus SerialNumber, so it depends on getSerialNumber having
	 * run first.
	 */
	private DeviceInfo getDeviceInfo() {
		DeviceInfo devInfo = null;
		try {
			devInfo = new DeviceInfo();
			devInfo.SerialNumber(SerialNumber);
			devInfo.Model(model);
			devInfo.InternalID(model + SerialNumber);
			devInfo.Devtype(CaptureFingerprint.DeviceType);
		} catch (Exception e) {
			devInfo = null;
		}
		return devInfo;
	}

	/**
	 * Returns null when the key policy is missing or any step throws. With a policy present, it
	 * returns a KeyInfo even if key generation failed, in which case PubKey is left unset.
	 */
	private KeyInfo getKeyInfo() {
		KeyInfo result = null;
		try {
			KeyInfo keyInfo = new KeyInfo();
			KeyAcessMain keyacess = new KeyAcessMain();
			PBDatabase pb = new PBDatabase(this);
			CredentialManager credential = new CredentialManager();
			String androidSecureId = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
			String keypol = pb.GetKeyPolicy();
			if (keypol != null && !keypol.isEmpty())
				keypolicy = Integer.parseInt(keypol);
			Log.e("Activation", "inside register device - after key policy");
			if (keypol != null && !keypol.isEmpty()) {
				Log.e("Activation", "inside register device - after key policy");

				// The key expiry is now plus keypolicy minutes. For example, a policy of 1440
				// gives tomorrow's date, which is formatted as yyyyMMdd and used both in the alias
				// and as the key's expiry time.
				GregorianCalendar gc1 = new GregorianCalendar();
				gc1.add(GregorianCalendar.MINUTE, keypolicy);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
				String keyvalidity = sdf1.format(gc1.getTime());

				// The alias combines the scanner serial, the ANDROID_ID and the validity date, so
				// a new policy period or a different serial produces a different key alias.
				String alias = credential.GetAliasName(SerialNumber, androidSecureId, keyvalidity);
				if (keyacess.generateKey(this, alias, gc1.getTime()))
					keyInfo.PubKey(Base64.EncryptFunc(keyacess.PubKey()));
				result = keyInfo;
			}
		} catch (Exception e) {

		}
		return result;

	}

	/**
	 * Runs the device registration through ManagementService on a background thread, behind a
	 * modal progress dialog that the user cannot cancel.
	 */
	private class RegistrationRequest extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		ManagementService managementService = null;
		PBDatabase pbDatabase = null;

		@Override
		protected void onPreExecute() {

			this.dialog.setMessage(CheckDevices.TAG + " RD Service Registering ...");
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				managementService = new ManagementService(MainActivity.this);
				return managementService.PBRegistrationRequest();
			} catch (Exception ignored) {

			}
			// -1 tells onPostExecute that the background call threw.
			return -1;
		}

		@Override
		protected void onPostExecute(final Integer result) {

			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.cancel();
			}

			// Success shows two toasts and no dialog. Each known failure code gets its own dialog,
			// and any other code, including -1, falls to the generic reconnect message.
			if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

				Toast.makeText(MainActivity.this,
						CheckDevices.TAG + " Registration success",
						Toast.LENGTH_SHORT).show();
				Toast.makeText(MainActivity.this, CheckDevices.TAG + " Ready to use", Toast.LENGTH_SHORT).show();
			} else if (result == TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE) {
				showdialog(CheckDevices.TAG + " Registration failed, Please check the network connectivity and reconnect the scanner again", 0, null, false);
			} else if (result == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED) {
				showdialog(CheckDevices.TAG + " device already de-registered,Please contact device vendor", 0, null, false);
			} else if (result == TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY) {
				showdialog(CheckDevices.TAG + " registration failed,Please connect the scanner properly", 0, null, false);
			} else {
				showdialog(CheckDevices.TAG + " registration failed,Please disconnect and connect the scanner again", 0, null, false);
			}

		}
	}

	/**
	 * Runs the device update through ManagementService. Its onPostExecute branches on
	 * isFromOnCreate: either it finishes the startup checks or it decides whether a key rotation
	 * must follow.
	 */
	private class UpdateRequest extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		ManagementService managementService = null;
		PBDatabase pbDatabase = null;

		@Override
		protected void onPreExecute() {

			this.dialog.setMessage(CheckDevices.TAG + " RD Service Updating the details ...");
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				managementService = new ManagementService(MainActivity.this);
				// The same ManagementService instance is kept in the field, because onPostExecute
				// reads its response data and asks it whether rotation is required.
				return managementService.PBDeviceUpdateRequest();
			} catch (Exception ignored) {

			}
			return -1;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			try {


				pbDatabase = new PBDatabase(MainActivity.this);
				if (this.dialog.isShowing())
					this.dialog.dismiss();

				// If the update call threw, the result is -1, which only the final else branch
				// catches, giving a plain "Update failed".
				if (result == TransactionErrorCodes.PB_ERRORCODE_FAILED || result == TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR) {
					showdialog(CheckDevices.TAG + " Update failed", 0, null, false);
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY || result == TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER) {
					showdialog(CheckDevices.TAG + " Update failed,Please disconnect and connect the scanner again", 0, null, false);
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE) {

					// When the server returns a download URL, the dialog passes it to
					// openPlaystore on OK and keeps the activity open. Without a URL, the dialog
					// passes null and closes the activity.
					if (managementService.GetTransactionResponseData() != null && !managementService.GetTransactionResponseData().URL().isEmpty()) {
						String url = managementService.GetTransactionResponseData().URL();
						showdialog(CheckDevices.TAG + " Update Failed,Please update the latest version of RD Service", 1, url, false);
					} else {
						showdialog(CheckDevices.TAG + " Update Failed,Please update with latest version and proceed", 1, null, true);
					}
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED) {
					showdialog(CheckDevices.TAG + " device already de-registered,Please contact device vendor", 0, null, false);
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER) {
					showdialog("System time is incorrect", 0, null, false);
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
					// This is the button path. If no rotation is required, success is shown and
					// the daily update counter goes up. A FAILED status shows an error. Any other
					// status chains a KeyRotation task.
					if (!isFromOnCreate) {

						int keyrotationstatus = managementService.isKeyRotationRequired(managementService.GetTransactionResponseData());
						if (keyrotationstatus == TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_AVAILABLE_TO_DE_REGISTER) {
							showdialog("Please connect the " + CheckDevices.TAG + " device properly", 0, null, false);
						} else if (keyrotationstatus == TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED) {
							showdialog(CheckDevices.TAG + " Update success", 0, null, false);

							pbDatabase = new PBDatabase(MainActivity.this);
							String currentdate = pbDatabase.GetCurrentDateForManualOperation();
							String date = "";
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
								date = sdf.format(new Date());
							} catch (Exception ignored) {
							}

							// The counter is raised only when the stored date is today; for
							// example "2" becomes "3". On another day it is left as it is.
							if (date.equalsIgnoreCase(currentdate)) {
								String updateiteration = pbDatabase.GetUpdateIterationForManualOperation();
								int updateit = Integer.parseInt(updateiteration);
								updateit++;
								UpdateManualOperationIteration(MainActivity.this, "", updateit + "", "");
							}


						} else if (keyrotationstatus == TransactionErrorCodes.PB_ERRORCODE_FAILED)
							showdialog(CheckDevices.TAG + " Update failed,Please try again", 0, null, false);
						else {

							// Must be set before the KeyRotation task starts so that its outcome
							// dialogs report the combined update and rotation.
							isFromUpdateRequest = true;
							pbDatabase = new PBDatabase(MainActivity.this);
							String currentdate = pbDatabase.GetCurrentDateForManualOperation();
							String date = "";
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
								date = sdf.format(new Date());
							} catch (Exception ignored) {
							}
							if (date.equalsIgnoreCase(currentdate)) {
								String updateiteration = pbDatabase.GetUpdateIterationForManualOperation();
								int updateiter = Integer.parseInt(updateiteration);
								updateiter++;

								UpdateManualOperationIteration(MainActivity.this, "", updateiter + "", "");
							}
							new KeyRotation().execute();

						}

					} else {
						// This is the startup path. It clears the flag, then repeats the root and
						// SafetyNet gating that onCreate applies to an already synchronized
						// device.
						isFromOnCreate = false;

						final String deviceMOdel = MetaDataFromDevice.getDeviceName().replaceAll("[^a-zA-Z0-9]", "");
						if (new Utilities().NeedToCheckRootorNot(MainActivity.this, deviceMOdel) && new Utilities().isRooted()) {
							showdialog("Rooted device not supported", 0, null, true);
						} else {
							int safetynetresult = new Utilities().isSafetynetRequired(MainActivity.this, true, deviceMOdel);
							if (safetynetresult == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) {
								showdialog("Please connect the scanner properly", 0, null, true);
							} else if (safetynetresult == TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED || safetynetresult == TransactionErrorCodes.PB_ERRORCODE_HOST_DEVICE_ROOTED_CHECK_NOT_REQUIRED) {
								btnKeyRotation.setVisibility(View.VISIBLE);
								btnUpdate.setVisibility(View.VISIBLE);
								btnRegistration.setVisibility(View.VISIBLE);
								txtVersion.setVisibility(View.VISIBLE);
								// On the startup path, a key rotation is started only when the
								// response explicitly requires one.
								if (managementService.isKeyRotationRequired(managementService.GetTransactionResponseData()) == TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED) {
									// Here a rotation starts only on an explicit
									// KEY_ROTATION_REQUIRED status; other statuses just reveal the
									// controls.
									new KeyRotation().execute();
								}
							} else {

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										SendSafetyNetRequest(MainActivity.this);
									}
								});
							}
						}
					}
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID) {
					showdialog("Connected scanner is invalid,Please contact vendor", 0, null, false);
				} else
					showdialog(CheckDevices.TAG + " Update failed", 0, null, false);
			} catch (Exception e) {
				// Any exception while handling the result shows a toast instead of a dialog, and
				// the activity stays open.
				Toast.makeText(MainActivity.this,
						CheckDevices.TAG + " Update failed", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Passes the SafetyNet JWS result to Utilities.CheckAndGenerateSafetyNetRequest in the
	 * background. The string that comes back is either the server's XML reply or one of two fixed
	 * marker strings.
	 */
	private class SafetyNetRequest extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		PBDatabase pbDatabase = null;
		ServerRequestMain serverRequestMain = null;
		TransactionResponseData transactionResponseData = null;

		@Override
		protected void onPreExecute() {

			this.dialog.setMessage(CheckDevices.TAG + " RD Service security check in process...");
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				return new Utilities().CheckAndGenerateSafetyNetRequest(MainActivity.this, params[0]);
			} catch (Exception ignored) {


			}
			// Null means the background call threw; onPostExecute treats it the same as an empty
			// reply.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (this.dialog != null && this.dialog.isShowing())
					this.dialog.cancel();

				String today = "";
				try {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
					today = simpleDateFormat.format(new Date());
				} catch (Exception ignored) {
				}
				pbDatabase = new PBDatabase(MainActivity.this);
				// The marker strings "SerialNumberisEmpty" and "XMLFORMATIONFAILED" are matched
				// before any XML parsing is attempted. The null, empty and marker cases all close
				// the activity on OK.
				if (result == null || result.isEmpty()) {
					showdialog("Please check the network connectivity and try again", 0, null, true);
				} else {
					if (result.equals("SerialNumberisEmpty")) {
						showdialog("Please connect the scanner properly and try again", 0, null, true);
					} else if (result.equals("XMLFORMATIONFAILED")) {
						showdialog("Please reconnect the device and try again", 0, null, true);
					} else {
						serverRequestMain = new ServerRequestMain();
						transactionResponseData = serverRequestMain.SplitInputXML(result);
						if (transactionResponseData != null) {
							// ErrCode is compared with the decimal text of each constant, ignoring
							// case. Success and scanner-invalid both reveal the controls and store
							// today's date with "Y" via UpdateSafetynetCheck. An incompatible host
							// or any other code closes the activity.
							if (transactionResponseData.ErrCode().equalsIgnoreCase("" + TransactionErrorCodes.PB_ERRORCODE_SUCCESS)) {
								btnRegistration.setVisibility(View.VISIBLE);
								btnUpdate.setVisibility(View.VISIBLE);
								btnKeyRotation.setVisibility(View.VISIBLE);
								txtVersion.setVisibility(View.VISIBLE);
								pbDatabase.UpdateSafetynetCheck(today, "Y");
							} else if (transactionResponseData.ErrCode().equalsIgnoreCase("" + TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID)) {
								btnRegistration.setVisibility(View.VISIBLE);
								btnKeyRotation.setVisibility(View.VISIBLE);
								btnUpdate.setVisibility(View.VISIBLE);
								txtVersion.setVisibility(View.VISIBLE);
								pbDatabase.UpdateSafetynetCheck(today, "Y");
								showdialog("Invalid Device connected,Please contact device vendor", 0, null, false);
							} else if (transactionResponseData.ErrCode().equalsIgnoreCase("" + TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INCOMPATIBLE)) {
								showdialog("Hosted device is not a genuine,Please use different Mobile/Tablet", 0, null, true);
							} else
								showdialog("Please disconnect and connect the " + CheckDevices.TAG + " scanner again to proceed", 0, null, true);
						} else {
							showdialog("Please check the network connectivity", 0, null, true);
						}
					}
				}
			} catch (Exception e) {
				showdialog("Please disconnect and connect the " + CheckDevices.TAG + " scanner again to proceed", 0, null, true);
			}


		}
	}

	/**
	 * Sends the given request string as a DEVICE_REGISTRATION_WITHOUT_OTP request. If the reply
	 * matches regtxn and is a devreg success, it stores registration status 1 for InternalID.
	 */
	private class SendHttpregRequest extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		ServerRequestMain serverreq = null;
		PBDatabase pbDatabase = null;

		@Override
		protected void onPreExecute() {

			this.dialog.setMessage("Processing ...");
			this.dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				serverreq = new ServerRequestMain();
				// params[0] must be the request body; no argument makes params[0] throw, and the
				// method returns null.
				String result = serverreq.sendHttpRequest(
						params[0],
						SendRequest.DEVICE_REGISTRATION_WITHOUT_OTP,
						MainActivity.this);
				return result;
			} catch (Exception ignored) {


			} finally {
				serverreq = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			TransactionResponseData responsedata = null;
			if (this.dialog != null && this.dialog.isShowing())
				this.dialog.dismiss();
			try {
				serverreq = new ServerRequestMain();
				pbDatabase = new PBDatabase(MainActivity.this);
				// A null result means the request threw, while an empty string means the server
				// returned nothing; each gets its own message.
				if (result == null) {
					enableButton(1);
					showdialog("Connect to server failed, Please check the network connectivity", 0, null, false);
				} else if (result.isEmpty()) {
					enableButton(1);
					showdialog("Please check the network connectivity and try again", 0, null, false);
				} else {
					responsedata = serverreq.SplitInputXML(result);
					if (responsedata == null) {
						enableButton(1);
						showdialog("Please try again", 0, null, false);
					} else {
						// A non-numeric ErrCode makes parseInt throw, which lands in the outer
						// catch and shows "Error in application".
						int errcode = Integer.parseInt(responsedata.ErrCode());
						if (responsedata.Txn()
								.equalsIgnoreCase(regtxn)) {
							if (errcode == TransactionErrorCodes.PB_ERRORCODE_SUCCESS
									|| errcode == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_REGISTERED) {
								if (responsedata.Reqtype().equalsIgnoreCase(ReqType.devreg.name())) {
									// The stored key validity is now plus keypolicy minutes,
									// formatted "yyyy/MM/dd HH:mm:ss"; for example, a policy of 60
									// at 10:00:00 is stored as 11:00:00 on the same day. The
									// registration date uses the same format.
									GregorianCalendar gc1 = new GregorianCalendar();
									gc1.add(GregorianCalendar.MINUTE,
											keypolicy);
									SimpleDateFormat sdf1 = new SimpleDateFormat(
											"yyyy/MM/dd HH:mm:ss");
									String keyvalidity = sdf1.format(gc1.getTime());
									SimpleDateFormat regdate = new SimpleDateFormat(
											"yyyy/MM/dd HH:mm:ss");
									String currdate = regdate.format(new Date());
									pbDatabase.UpdateRegistrationStatus(
											InternalID, 1,
											keyvalidity, currdate,
											responsedata.PubKey(),
											responsedata.UUID(), null);

									enableButton(1);
									showdialog("Device Registration success", 0, null, false);
								} else {
									enableButton(1);
									showdialog("Please try again", 0, null, false);
								}
								enableButton(1);
							} else if (errcode == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_REGISTERED) {
								enableButton(1);
								showdialog("Device De-Registered,Please contact administrator", 0, null, false);
								finish();
							} else {
								enableButton(1);
								showdialog("Please try again", 0, null, false);
							}

						} else {
							enableButton(1);
							showdialog("Please try again", 0, null, false);
						}
					}
				}
			} catch (Exception e) {
				enableButton(1);
				showdialog("Error in application,Please try again", 0, null, false);
			} finally {
				// Both fields are cleared whatever the outcome, so each run creates fresh
				// instances.
				serverreq = null;
				pbDatabase = null;
			}

		}

	}

	/**
	 * Performs a key rotation through ManagementService. Each failure path calls UpdateSynch(0) on
	 * that service, and a success increments the daily manual rotation counter.
	 */
	private class KeyRotation extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);

		ManagementService managementService = null;
		PBDatabase pbDatabase = null;

		@Override
		protected void onPreExecute() {

			this.dialog.setMessage(CheckDevices.TAG + " RD Service Key Rotation ...");
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				managementService = new ManagementService(MainActivity.this);
				return managementService.KeyRotation();
			} catch (Exception ignored) {


			}
			// -1 marks an exception in the background call and is handled by the final else
			// branch.
			return -1;

		}

		@Override
		protected void onPostExecute(final Integer result) {
			try {
				if (this.dialog.isShowing())
					this.dialog.dismiss();

				if (result == TransactionErrorCodes.PB_ERRORCODE_FAILED || result == TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR) {
					// Every failure path calls UpdateSynch(0), so the stored synchronization flag
					// records that the operation did not complete.
					managementService.UpdateSynch(0);
					if (isFromUpdateRequest) {
						showdialog(CheckDevices.TAG + " Update and Key Rotation Failed", 0, null, false);
						isFromUpdateRequest = false;
					} else
						showdialog(CheckDevices.TAG + " Key Rotation Failed", 0, null, false);
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED) {
					managementService.UpdateSynch(0);
					showdialog(CheckDevices.TAG + " device already de-registered,Please contact device vendor", 0, null, false);
					isFromUpdateRequest = false;
				} else if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

					pbDatabase = new PBDatabase(MainActivity.this);
					// The counter rises by one, for example "2" to "3". An empty value writes "0"
					// instead. UpdateManualOperationIteration applies either value only when the
					// stored date is today.
					String iteration = pbDatabase.GetKeyRotationIterationForManualOperation();
					if (iteration != null && !iteration.isEmpty()) {
						int iter = Integer.parseInt(iteration);
						iter++;
						UpdateManualOperationIteration(MainActivity.this, iter + "", "", "");
					} else {
						UpdateManualOperationIteration(MainActivity.this, "0", "", "");
					}
					enableButton(2);
					if (isFromUpdateRequest)
						showdialog(CheckDevices.TAG + " Update and Key Rotation success", 0, null, false);
					else
						showdialog(CheckDevices.TAG + " Key Rotation Success", 0, null, false);
					isFromUpdateRequest = false;
				} else {
					managementService.UpdateSynch(0);
					if (isFromUpdateRequest)
						showdialog(CheckDevices.TAG + " Update and Key Rotation failed", 0, null, false);
					else
						showdialog(CheckDevices.TAG + " Key Rotation failed", 0, null, false);
					isFromUpdateRequest = false;
				}


			} catch (Exception e) {
				if (isFromUpdateRequest)
					showdialog(CheckDevices.TAG + " Update and Key Rotation failed", 0, null, false);
				else
					showdialog(CheckDevices.TAG + " Key Rotation failed", 0, null, false);
				isFromUpdateRequest = false;
				// The inner try contains a second failure of UpdateSynch, for example when
				// managementService was never assigned because its constructor threw in
				// doInBackground.
				try {
					managementService.UpdateSynch(0);
				} catch (Exception ignored) {

				}

			}
		}
	}

	/**
	 * Downloads an update package from the given URL. On success it tells the user to install it
	 * from Downloads; in every outcome the dialog closes the activity on OK.
	 */
	private class UpdateRDService extends AsyncTask<Void, Void, Integer> {
		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		ServerRequestMain serverRequestMain = null;
		String URL = "";

		protected UpdateRDService(String url) {
			URL = url;
		}

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(CheckDevices.TAG + " RD Service downloading updates ...");
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				serverRequestMain = new ServerRequestMain();
				return serverRequestMain.downloadUpdates(URL, MainActivity.this);
			} catch (Exception ignored) {
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer response) {
			try {
				if (this.dialog != null && this.dialog.isShowing())
					this.dialog.dismiss();
				if (response == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

					showdialog("Please open Downloads folder and click PB510RDService.apk to install the updates", 0, null, true);
				} else {
					showdialog(CheckDevices.TAG + " Download updates failed,Please update manually", 0, null, true);
				}

			} catch (Exception e) {
				showdialog(CheckDevices.TAG + " Download updates failed,Please update manually", 0, null, true);

			}
		}
	}


	/**
	 * Shows a modal alert that cannot be cancelled. Pressing OK dismisses it, calls openPlaystore
	 * with URL when isupdate is 1, and then finishes the activity when isFinish is true. Any
	 * exception while building or showing the dialog is ignored.
	 */
	private void showdialog(String message, int isupdate, String URL, boolean isFinish) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Precision " + CheckDevices.TAG + " Management Client");

			// set dialog message
			alertDialogBuilder
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// openPlaystore is called before finish, so the store screen or
							// download task is launched while the activity still exists.
							if (isupdate == 1)
								openPlaystore(URL);
							if (isFinish) {
								MainActivity.this.finish();
							}
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} catch (Exception ignored) {
		}

	}

	/**
	 * Scans the attached USB devices and returns true on the first one that matches a known
	 * vendor/product pair. An empty device list returns false. The last device examined is kept in
	 * the usbdevice field.
	 */
	private boolean isDeviceConnected() {
		boolean isconnected = false;

		usbmanager = (UsbManager) getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> usbList = usbmanager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = usbList.values().iterator();
		if (usbmanager.getDeviceList().size() == 0)
			return false;
		while (deviceIterator.hasNext()) {

			usbdevice = deviceIterator.next();
			long vendorID = usbdevice.getVendorId();
			long productId = usbdevice.getProductId();

			if (productId == PB510_2010_ProductID
					&& vendorID == PB510_2010_VendorID) {
				isconnected = true;
				break;
			} else if ((productId == PB510_2000_ProductID
					&& vendorID == PB510_2000_VendorID)
					|| (productId == PB510_ProductID
					&& vendorID == PB510_VendorID)) {
				isconnected = true;
				break;
			}
		}
		return isconnected;
	}

	/**
	 * On attach, finds the first matching scanner and requests USB permission if it is not already
	 * granted. The result is delivered as an ACTION_USB_PERMISSION broadcast. Detach events are
	 * only logged.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				try {
					UsbDevice deviceFound;
					UsbManager usbmanager = (UsbManager) getSystemService(Context.USB_SERVICE);
					HashMap<String, UsbDevice> usbList = usbmanager.getDeviceList();
					Iterator<UsbDevice> deviceIterator = usbList.values().iterator();

					while (deviceIterator.hasNext()) {

						deviceFound = deviceIterator.next();
						if ((PB510_VendorID == deviceFound.getVendorId() && PB510_ProductID == deviceFound.getProductId()) || (PB510_2000_VendorID == deviceFound.getVendorId() && PB510_2000_ProductID == deviceFound.getProductId()) || (PB510_2010_VendorID == deviceFound.getVendorId() && PB510_2010_ProductID == deviceFound.getProductId())) {
							if (!usbmanager.hasPermission(deviceFound)) {
								PendingIntent mPermissionIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent(ACTION_USB_PERMISSION), 0);
								usbmanager.requestPermission(deviceFound, mPermissionIntent);
							}
							// Only the first matching device is handled; any other matching
							// scanners attached at the same time are skipped.
							break;
						}
					}
				} catch (Exception e) {
					Log.e("ManagementClient", "MainActivity=>BroadcastReceiver=>Exception occred in Attached event:" + e.getMessage().toString());
				}

			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

				Log.e("ManagementClient", "MainActivity=>BroadcastReceiver=> Device Detached");
			}
		}
	};

	/**
	 * Keeps one row of per-day counters. If no row exists, it inserts one dated today with all
	 * counters "0". On the same day, it writes only the non-empty arguments. On a different day,
	 * it resets all counters to "0" with today's date and ignores the arguments; for example,
	 * yesterday's row plus keyrotiter "3" ends with the rotation counter at "0".
	 */
	protected static int UpdateManualOperationIteration(final Context context, String keyrotiter, String updateiter, String serialiter) {
		try {
			String date = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				date = sdf.format(new Date());
			} catch (Exception ignored) {
			}
			PBDatabase pbDatabase = new PBDatabase(context);
			String manualdata = pbDatabase.GetCurrentDateForManualOperation();
			if (manualdata == null || manualdata.isEmpty()) {

				DatabaseDetails manualdtls = new DatabaseDetails();
				manualdtls.currentDate(date);
				manualdtls.update_iteration("0");
				manualdtls.keyrotation_iteration("0");
				manualdtls.serialNumber_iteration("0");
				manualdtls.TableName("iteration_table");
				boolean inserted = pbDatabase.InsertData(manualdtls);
				if (!inserted) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, "Internal Error,Please try again", Toast.LENGTH_SHORT).show();

						}
					});
					// -1 is returned only when the insert fails. Every other outcome returns 0,
					// including exceptions, which are swallowed.
					return -1;
				}
			} else {

				if (manualdata.equalsIgnoreCase(date)) {

					if (keyrotiter != null && !keyrotiter.isEmpty())
						pbDatabase.UpdateKeyRotationIterationForManualOperation(keyrotiter);

					if (updateiter != null && !updateiter.isEmpty())
						pbDatabase.UpdateupdateIterationForManualOperation(updateiter);

					if (serialiter != null && !serialiter.isEmpty())
						pbDatabase.UpdateSerialNumberIterationForManualOperation(serialiter);

				} else {
					pbDatabase.UpdateCurrentDateForManualOperation(date);
					pbDatabase.UpdateKeyRotationIterationForManualOperation("0");
					pbDatabase.UpdateupdateIterationForManualOperation("0");
					pbDatabase.UpdateSerialNumberIterationForManualOperation("0");
				}
			}
		} catch (Exception ignored) {
		}
		return 0;

	}

	/**
	 * Flags 1, 2 and 3 select the registration, key rotation and update buttons; any other value
	 * changes nothing. The selected button becomes clickable and gets the ready colour.
	 */
	protected void enableButton(final int clientflag) {
		try {
			if (clientflag == 1) {
				btnRegistration.setClickable(true);
				btnRegistration.setBackgroundColor(buttonColor);
			} else if (clientflag == 2) {
				btnKeyRotation.setClickable(true);
				btnKeyRotation.setBackgroundColor(buttonColor);
			} else if (clientflag == 3) {
				btnUpdate.setClickable(true);
				btnUpdate.setBackgroundColor(buttonColor);
			}
		} catch (Exception ignored) {

		}
	}

	/**
	 * Only changes the colour; clickability is left as it is, so a recoloured button can still be
	 * pressed.
	 */
	protected void disableButton(final int clientflag) {
		try {
			if (clientflag == 1) {
				btnRegistration.setBackgroundColor(buttonClickColor);
			} else if (clientflag == 2) {
				btnKeyRotation.setBackgroundColor(buttonClickColor);
			} else if (clientflag == 3) {
				btnUpdate.setBackgroundColor(buttonClickColor);
			}
		} catch (Exception ignored) {

		}
	}

	protected void openPlaystore(String url) {
		try {
			String appPackageName = getPackageName();
			// When Google Play services are available, this opens this app's store page and
			// ignores url. Otherwise it downloads the update from url through UpdateRDService, or
			// closes the activity with a message if there is no network.
			int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if (availability == ConnectionResult.SUCCESS) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} else {

				ServerRequestMain serverRequestMain = new ServerRequestMain();
				if (!serverRequestMain.isNetworkAvailable(this))
					showdialog("Please check the network connectivity to update " + CheckDevices.TAG + " RD Service", 0, null, true);
				else
					new UpdateRDService(url).execute();
			}
		} catch (Exception ignored) {
		}
	}


	protected void SendSafetyNetRequest(Activity mainActivity) {
		try {
			ServerRequestMain serverRequestMain = new ServerRequestMain();
			// The nonce is built from CheckDevices.nounce plus the current time in milliseconds,
			// so each attestation call uses a different input.
			byte[] nonce = CheckDevices.getRequestNonce(CheckDevices.nounce + System.currentTimeMillis());
			if (!serverRequestMain.isNetworkAvailable(this)) {
				showdialog("Please check the network connectivity and try again", 0, null, true);
			} else {
				SafetyNetClient client = SafetyNet.getClient(mainActivity);
				// The attestation API key is stored Base64-encoded in a string resource and
				// decoded here before the call.
				byte[] decodedkey = org.spongycastle.util.encoders.Base64.decode(getApplicationContext().getResources().getString(R.string.safety_net_api_key));
				Task<SafetyNetApi.AttestationResponse> task = client.attest(nonce, new String(decodedkey));
				// Listeners registered with an Activity are tied to its lifecycle and are removed
				// when the activity stops, so a result arriving after that is dropped.
				task.addOnSuccessListener(mainActivity, mSuccessListener)
						.addOnFailureListener(mainActivity, mFailureListener);
			}
		} catch (Exception ignored) {
		}
	}

	private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
		@Override
		public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
			// An empty or null JWS result ends the screen with a failure dialog. Otherwise the
			// result is passed to SafetyNetRequest, which submits it and handles the reply.
			String result = attestationResponse.getJwsResult();

			if (result == null || result.isEmpty()) {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showdialog("SafetyNet validation failed", 0, null, true);
					}
				});
			} else {
				new SafetyNetRequest().execute(result);
			}


		}
	};

	private OnFailureListener mFailureListener = new OnFailureListener() {
		@Override
		public void onFailure(Exception e) {
			try {
				// Any attestation failure shows a dialog that closes the activity on OK, so the
				// controls stay hidden.
				showdialog("SafetyNet validation failed", 0, null, true);
			} catch (Exception ignored) {
			}
		}
	};


	/**
	 * Returns a boolean indicating whether all app channels, as
	 * well as app notifications, are enabled.
	 *
	 * @return A boolean indicating if notifications are enabled.
	 */
	protected boolean areNotificationsEnabled() {
		// On API 26 and above, the app-level switch is checked first, then each channel; one
		// channel at IMPORTANCE_NONE returns false, and having no channels returns true. Below API
		// 26, only the compat app-level check applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if (mNotificationManager.areNotificationsEnabled()) {
				// Checking each channel for IMPORTANCE_NONE.
				List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();

				for (NotificationChannel notificationChannel : notificationChannels) {
					if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
						// Found a disabled channel.
						return false;
					}
				}

				return true;
			}

			return false;
		} else {
			return NotificationManagerCompat.from(this).areNotificationsEnabled();
		}

	}


}
