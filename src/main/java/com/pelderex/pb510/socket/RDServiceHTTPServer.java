package com.pelderex.pb510.socket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelderex.pb510.rdservice.R;
import com.pelderex.rdservice.CaptureActivity;
import com.pelderex.rdservice.Information;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public class RDServiceHTTPServer extends NanoHTTPD implements SocketInterface {

	static protected String http_method = "";
	static protected String request_uri = "";
	static protected String http_version = "";
	static protected String host_address = "";
	static protected String ContentLength = "";
	static protected String extension = "";
	static protected String origin = "";
	static protected String requestMessage = "";
	/**
	 * True only while serve is handling a request; the finally block clears it.
	 */
	private static volatile boolean isWeb = false;

	/**
	 * The server handling the current request, or null between requests; the dismiss receiver and
	 * getObserver reach it here.
	 */
	private static volatile RDServiceHTTPServer socketInterface;
	private static volatile String respReceived = "";
	/**
	 * setResponse sets this only after storing respReceived, so a thread that sees it true reads
	 * the finished reply.
	 */
	private static volatile boolean dataRecieved = false;
	// The observer, the reply and the flag above serve one request at a time, on either server.
	private static final ReentrantLock requestLock = new ReentrantLock();
	private NotificationChannel notificationChannel;
	/**
	 * Assigned only by createNotificationChannel, which therefore has to run before
	 * manager.notify.
	 */
	private NotificationManager manager;

	private static final String NOTIFICATION_DELETED_ACTION = "";

	Context context = null;

	public static SocketInterface getObserver() {
		return socketInterface;
	}

	public static boolean isWeb() {
		return isWeb;
	}

	/**
	 * When the user dismisses the notification, the pending request is answered with an empty
	 * reply so that serve's wait loop ends.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			socketInterface.setResponse("");
		}
	};

	public RDServiceHTTPServer(int port, Context context) {
		super(port);
		this.context = context;
	}

	/**
	 * Intent extra key under which the caller's capture options reach CaptureActivity.
	 */
	protected static String PID_OPTIONS = "PID_OPTIONS";

	@Override
	public Response serve(IHTTPSession session) {
		String reply = "";

		Response response = null;

		// Held for the whole exchange, including the wait for the user, so a second request blocks
		// here until the first is answered or fails.
		requestLock.lock();
		try {
			socketInterface = this;
			respReceived = "";
			isWeb = true;

			// "localhost:11100" gives "localhost"; any other host name skips every branch, and a
			// response is still formed with an empty reply.
			String hostName = session.getHeaders().get("host").split(":")[0];
			if (hostName.equals("127.0.0.1") || hostName.equals("localhost")) {
				if (session.getMethod().toString().equals("CAPTURE")) {

					InputStream inputStream = session.getInputStream();
					int conLen = 0;
					try {
						// A missing or malformed content-length leaves conLen at 0, so the body is
						// read as an empty string.
						conLen = Integer.parseInt(session.getHeaders().get("content-length"));
					} catch (Exception ex) {
					}

					String strPIDOptions = inputstreamtostring(inputStream, conLen);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

						// Must run before manager.notify, because it assigns manager.
						createNotificationChannel();

						Intent intent = new Intent(context, CaptureActivity.class);
						intent.putExtra(PID_OPTIONS, strPIDOptions);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
						// replaces its extras, so a tap opens CaptureActivity with this request's
						// options.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

						Notification notification = new NotificationCompat.Builder(context, HttpWebServer.CHANNEL_ID)
								.setContentTitle("PB510 Capture")
								.setContentText("Tap to proceed to capture")
								.setSmallIcon(R.drawable.ic_launcher)
								.setPriority(NotificationCompat.PRIORITY_HIGH)  // Set notification priority
								.setDefaults(Notification.DEFAULT_ALL) // Set the notification to behave in a heads-up way
								.setContentIntent(pendingIntent)
								.setDeleteIntent(createOnDismissedIntent(context, 0))
								.setAutoCancel(true)  // Automatically dismiss the notification when clicked
								.build();

						// All three request kinds use notification id 0, so a new notification
						// replaces any that is still shown.
						manager.notify(0, notification);

					}
					else {

						// Below Android 8.0 the bridge activity starts at once; the observer is
						// set first so the activity can deliver its result to this server.
						SSLSocketInterface.setObserver(this);
						//Launch Capture activity
						Intent intent = new Intent(context, SSLSocketInterface.class);
						// Needed because starting an activity from a context that is not an
						// Activity requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("TYPE", SSLSocketInterface.PID_OPTIONS);
						intent.putExtra(SSLSocketInterface.PID_OPTIONS, strPIDOptions);
						context.startActivity(intent);
					}

					// The request thread waits here until setResponse, called by the result screen
					// or by the dismiss receiver, sets the flag.
					while(!dataRecieved){
						Thread.sleep(700);
					}

					// Reset so that the next request waits again.
					dataRecieved = false;
					reply = respReceived;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (context != null) {
							// Pairs with the registration in createOnDismissedIntent, which
							// happens only on the 8.0+ path; hence the same version check.
							context.unregisterReceiver(receiver);
						}
					}

				} else if (session.getMethod().toString().equals("DEVICEINFO")) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

						createNotificationChannel();

						Intent intent = new Intent(context, Information.class);
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

						Notification notification = new NotificationCompat.Builder(context, HttpWebServer.CHANNEL_ID)
								.setContentTitle("PB510 Information")
								.setContentText("Tap to proceed to device information")
								.setSmallIcon(R.drawable.ic_launcher)
								.setPriority(NotificationCompat.PRIORITY_HIGH)
								.setDefaults(Notification.DEFAULT_ALL)
								.setContentIntent(pendingIntent)
								.setDeleteIntent(createOnDismissedIntent(context, 0))
								.setAutoCancel(true)
								.build();

						manager.notify(0, notification);

					}
					else {

						// Set the instance of callback in SSLSocketInterface so callback can be invoked.
						SSLSocketInterface.setObserver(this);
						//Launch Information activity
						Intent intent = new Intent(context, SSLSocketInterface.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("TYPE",
								SSLSocketInterface.DeviceINFO_KEY);
						context.startActivity(intent);
					}

					while(!dataRecieved){
						Thread.sleep(500);
					}

					dataRecieved = false;
					reply = respReceived;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (context != null) {
							context.unregisterReceiver(receiver);
						}
					}
				} else if (session.getMethod().toString().equals("RDSERVICE")) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

						createNotificationChannel();

						Intent intent = new Intent(context, Information.class);
						// The "status" extra is what separates this RDSERVICE request from
						// DEVICEINFO, which opens Information without it.
						intent.putExtra("status", "");

						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

						Notification notification = new NotificationCompat.Builder(context, HttpWebServer.CHANNEL_ID)
								.setContentTitle("PB510 RDService")
								.setContentText("Tap to proceed to RDService status")
								.setPriority(NotificationCompat.PRIORITY_HIGH)
								.setDefaults(Notification.DEFAULT_ALL)
								.setSmallIcon(R.drawable.ic_launcher)
								.setContentIntent(pendingIntent)
								.setDeleteIntent(createOnDismissedIntent(context, 0))
								.setAutoCancel(true)
								.build();

						manager.notify(0, notification);
					}
					else {
						// Set the instance of callback in SSLSocketInterface so callback can be invoked.
						SSLSocketInterface.setObserver(this);
						//Launch RDService activity
						Intent intent = new Intent(context, SSLSocketInterface.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("TYPE",
								SSLSocketInterface.RD_SERVICE_INFO);
						context.startActivity(intent);
					}

					while(!dataRecieved){
						Thread.sleep(700);
					}
					
					dataRecieved = false;
					reply = respReceived;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						if (context != null) {
							context.unregisterReceiver(receiver);
						}
					}
					
				}
			}
			
			System.out.println("Final Dispatch:" + reply);
			
			HttpResponseHandler resphandler = new HttpResponseHandler();

			HttpResponseHandler.HttpMethod method = HttpResponseHandler.HttpMethod.GET;

			try {
				// A method name missing from HttpMethod throws here; the exception is swallowed
				// and the method stays GET.
				method = HttpResponseHandler.HttpMethod.valueOf(session.getMethod().toString());
			}
			catch (Exception ex){
			}

			resphandler.FormResponse(reply, method, session.getUri(),
					session.getHeaders().get("origin"),
					session.getHeaders().get("host"));

			response = resphandler.getresponse();

			Log.w("rESPONSE :", method + "-" + reply);
		}

		catch (Exception e) {
			// Any failure, during the body read or the wait included, leaves response null.
			e.printStackTrace();
		} finally {
			// The observer is cleared and the lock released even after a failure, so the next
			// request can proceed.
			isWeb = false;
			socketInterface = null;
			requestLock.unlock();
		}
 
		return response;
	}

	/**
	 * Reads exactly conLen bytes in chunks of at most 8192, stopping early at end of stream. For
	 * conLen 10000 the reads are 8192 and then 1808. It returns "" for 0, and null for a negative
	 * length or an I/O error. The bytes are decoded with the platform default charset.
	 */
	String inputstreamtostring(InputStream inputStream, int conLen) {

		try {
			if (conLen < 0) {
				return null;
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			int remaining = conLen;
			while (remaining > 0) {
				int bytesRead = inputStream.read(buff, 0, Math.min(buff.length, remaining));
				if (bytesRead == -1) {
					break;
				}
				result.write(buff, 0, bytesRead);
				remaining -= bytesRead;
			}
			return new String(result.toByteArray());

		}

		catch (Exception ex) {
		}
		return null;
	}

	@Override
	public void setResponse(String respReceived) {
		// Stored before the flag is raised (both volatile) so the waiting thread never sees the
		// flag without the reply.
		RDServiceHTTPServer.respReceived = respReceived;
		Log.w("getData", respReceived);
		dataRecieved = true;
	}

	private void createNotificationChannel() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// High importance lets the notifications built on this channel appear as heads-up; the
			// id matches HttpWebServer.CHANNEL_ID used by the builders.
			notificationChannel = new NotificationChannel(HttpWebServer.CHANNEL_ID, "Precision PB510 RDService", NotificationManager.IMPORTANCE_HIGH);

			manager = context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(notificationChannel);
		}
	}

	// This method creates a PendingIntent for when the notification is dismissed.
	private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
		// Each call also registers receiver, so the caller must unregister it once after its wait.
		// notificationId serves as the broadcast's request code.
		Intent intent = new Intent();
		intent.setAction(NOTIFICATION_DELETED_ACTION);

		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context.getApplicationContext(),
						notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

		context.registerReceiver(receiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));

		return pendingIntent;
	}
}
