/*
 * Android service that hosts the local HTTP and HTTPS socket servers and a periodic update check.
 * On Android 8.0 and later, each start call shows a foreground notification. When the stored
 * web-server status is "1" and no servers run yet, it probes a fixed port list for two different
 * ports and starts an SSL server, and a second later a plain server, each on its own single-thread
 * executor. Each start also replaces an hourly timer whose task, CheckForUpdate, asks the
 * management service about updates and key rotation; rotation may wait for a SafetyNet attestation
 * handled in mSuccessListener. onDestroy stops servers, executors and timer so that a later start
 * begins fresh.
 */
package com.pelderex.pb510.socket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.pb510.rdservice.CheckDevices;
import com.pelderex.pb510.rdservice.OpenPlaystore;
import com.pelderex.pb510.rdservice.PBDatabase;
import com.pelderex.pb510.rdservice.R;
import com.pelderex.pb510.rdservice.ServerRequestMain;
import com.pelderex.requestdetails.MetaDataFromDevice;
import com.pelderex.requestdetails.TransactionResponseData;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.spongycastle.util.encoders.Base64;

public class HttpWebServer extends Service {

    /**
     * One channel serves both the running notification and the update prompt built in
     * openPlaystore.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    private static final String NOTIFICATION_DELETED_ACTION = "";

    private NotificationManager manager;

    private NotificationChannel notificationChannel;

    private Notification notification;

    private ExecutorService executorServiceHttp;

    private ExecutorService executorServiceHttps;

    private PBDatabase pbDatabase;

    /**
     * Twenty-one candidate ports, 11100 through 11120, tried in this order by both
     * getAvailablePort methods.
     */
    int[] ports = new int[]{11100, 11101, 11102, 11103, 11104, 11105, 11106, 11107, 11108, 11109, 11110, 11111,
            11112, 11113, 11114, 11115, 11116, 11117, 11118, 11119, 11120};
    int httpsPort = 11152;
    /**
     * Assigned on the executor threads when their tasks run and read by onDestroy, so each stays
     * null until its task has started.
     */
    SSLSocketCommunication sslSocketCommunication = null;
    SocketCommunication socketCommunication = null;

    String SerialNumber = null;
    String model = null;
    /**
     * Both are one hour in milliseconds (1000 * 60 * 60 = 3,600,000): the first CheckForUpdate
     * runs an hour after scheduling, then every hour.
     */
    long starttime = 1000 * 60 * 60;
    long period = 1000 * 60 * 60;
    boolean timerThread = false;

    String internalID = "";
    private Timer timer = null;

    /**
     * Returns START_STICKY so Android recreates the service if its process is killed; any
     * exception during setup is caught and ignored, which can leave the servers or the timer
     * unstarted with no signal.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    try{

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();

            Intent notificationIntent = new Intent(this, CheckDevices.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Precision PB510 RDService")
                    .setContentText("Running")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();

            // Notification id 1 marks the running state; openPlaystore posts with id 0, so the
            // update prompt does not replace it.
            startForeground(1, notification);
        }

        pbDatabase = new PBDatabase(this);
        // Servers start only when the stored status is exactly "1"; with any other value the timer
        // below is still scheduled.
        String WebServerStatus = pbDatabase.GetWebServerStatus();
        // started again while its servers run: they stay, no second pair is started
        if(WebServerStatus.equals("1") && executorServiceHttp == null) {
            executorServiceHttp = Executors.newFixedThreadPool(1);
            executorServiceHttps = Executors.newFixedThreadPool(1);
            // Ports are chosen before the tasks run and captured by them. The second probe skips
            // the first result: with every port free, HTTPS gets 11100 and HTTP gets 11101. If no
            // port binds, both are 0.
            int httpsPort = getAvailablePort();
            int httpPort = getAvailablePort(httpsPort);

            executorServiceHttps.execute(new Runnable(){
                @Override
                public void run(){
                    sslSocketCommunication = new SSLSocketCommunication(httpsPort, HttpWebServer.this);
                    sslSocketCommunication.StartCommunication();
                }
            });

            executorServiceHttp.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The plain server starts about one second after its task begins; if the
                        // sleep is interrupted, the stack trace is printed and the server still
                        // starts.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    socketCommunication = new SocketCommunication(httpPort, HttpWebServer.this);
                    socketCommunication.StartCommunication();
                }
            });
        }
        // Cancelling the previous timer first keeps repeated start calls from leaving several
        // hourly checks scheduled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(timer != null)
                        timer.cancel();
                }
                catch (Exception ex){

                }
                try{
                    timer = new Timer();
                    // Fixed-rate scheduling runs CheckForUpdate on the timer's own thread, off the
                    // main thread.
                    timer.scheduleAtFixedRate(
                            new TimerTask() {
                                public void run() {
                                    CheckForUpdate();
                                }
                            },
                            starttime,
                            period);
                }
                catch (Exception ex){
                    // On failure the new timer is cancelled, so no update check runs until the
                    // next start call.
                    timerThread = false;
                    if(timer != null)
                        timer.cancel();
                }
            }
        }).start();
    }
        catch (Exception ex){
    }
        return START_STICKY;
    }

    /**
     * Returning null means the service cannot be bound; it is used only through start and stop
     * calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Binds each candidate in turn and returns the first that binds, or 0 when every bind throws.
     * The probe socket is closed before returning, so the server later opens its own socket on
     * that port.
     */
    private int getAvailablePort() {
        for (int i = 0; i < ports.length; i++){
            try {
                ServerSocket socket = new ServerSocket(ports[i]);
                socket.setReuseAddress(true);
                socket.close();
                return ports[i];
            }
            catch (IOException exception){}
        }
        return 0;
    }

    /**
     * Same probe, but skipping skipPort: with skipPort 11100 and all ports free it returns 11101,
     * and with skipPort 0 no candidate is skipped.
     */
    private int getAvailablePort(int skipPort) {
        for (int i = 0; i < ports.length; i++){
            try {
                if(skipPort != ports[i]) {
                    ServerSocket socket = new ServerSocket(ports[i]);
                    socket.setReuseAddress(true);
                    socket.close();
                    return ports[i];
                }
            }
            catch (IOException exception){}
        }
        return 0;
    }

    /**
     * Also sets manager, which openPlaystore uses right after calling this on Android 8.0 and
     * later; creating an existing channel again with the same values has no effect.
     */
    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel =
                    new NotificationChannel(CHANNEL_ID, "Precision PB510 RDService",
                            NotificationManager.IMPORTANCE_DEFAULT);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            manager =
                    getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Communications are stopped before their executors are shut down, and the executor fields are
     * reset to null so the next onStartCommand passes its null check and starts new servers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onDestroy", "onDestroy!!");
        try {
            if (socketCommunication != null) socketCommunication.StopCommunication();
            if (sslSocketCommunication != null) sslSocketCommunication.StopCommunication();
            if (executorServiceHttp != null) {
                socketCommunication = null;
                executorServiceHttp.shutdownNow();
                executorServiceHttp = null;
            }
            if (executorServiceHttps != null) {
                sslSocketCommunication = null;
                executorServiceHttps.shutdownNow();
                executorServiceHttps = null;
            }
            if (timer != null) timer.cancel();
        }
        catch (Exception ex){
            socketCommunication = null;
            sslSocketCommunication = null;
        }
    }


    /**
     * An update response leads to the store prompt. A success response that needs key rotation
     * leads to rotation, first gated by the root and SafetyNet check when NeedToCheckRootorNot
     * says so. Any other response code does nothing. A failed rotation or a missing store URL
     * falls back to UpdateSynch(0), and any exception is logged and ends the run.
     */
    protected void CheckForUpdate(){
        int responseErrorCode = TransactionErrorCodes.PB_ERRORCODE_FAILED;
        int commandStatus = -1;
        int result = TransactionErrorCodes.PB_ERRORCODE_FAILED;
        try{
            Log.i("CheckForUpdate", "started!!");
            ManagementServiceMain managementService = new ManagementServiceMain(this);
            // Call PBDeviceUpdateRequest
            responseErrorCode = managementService.PBDeviceUpdateRequest();

            if (responseErrorCode == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
                if(managementService.GetTransactionResponseData() != null) {
                    if (managementService.isKeyRotationRequired(managementService.GetTransactionResponseData())
                            == TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED) {
                        // Keeps only ASCII letters and digits, so "Pixel 7-Pro" becomes
                        // "Pixel7Pro".
                        String deviceName = MetaDataFromDevice.getDeviceName().replaceAll("[^a-zA-Z0-9]", "");
                        if(managementService.NeedToCheckRootorNot(this, deviceName)){
                            // Call isSafetynetRequired
                            commandStatus = managementService.isSafetynetRequired(this, false, deviceName);
                            // With no scanner found the run ends without rotating; any status
                            // other than the two not-required codes sends an attestation request
                            // instead and leaves rotation to mSuccessListener.
                            if (commandStatus == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) {
                                return;
                            } else if (commandStatus == TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED ||
                                    commandStatus == TransactionErrorCodes.PB_ERRORCODE_HOST_DEVICE_ROOTED_CHECK_NOT_REQUIRED){
                                // Rotation runs on a fresh instance rather than the one holding
                                // the update response.
                                managementService = new ManagementServiceMain(this);
                                result = managementService.KeyRotation();
                                if(result != TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
                                    managementService.UpdateSynch(0);
                                }
                            }
                            else{
                                // Call SendSafetyNetRequest
                                SendSafetyNetRequest(HttpWebServer.this);
                            }
                        }
                        else{
                            // When no root check is needed, rotation runs directly, with the same
                            // UpdateSynch(0) fallback.
                            managementService = new ManagementServiceMain(this);
                            result = managementService.KeyRotation();
                            if(result != TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
                                managementService.UpdateSynch(0);
                            }
                        }
                    }

                }

            } else if(responseErrorCode == TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE){
                if(managementService.GetTransactionResponseData() != null) {
                    // Only a non-empty URL reaches openPlaystore; a null or empty URL, like
                    // missing response data, falls back to UpdateSynch(0).
                    if (managementService.GetTransactionResponseData().URL() != null
                            && !managementService.GetTransactionResponseData().URL().isEmpty()) {
                        String playStoreURL = managementService.GetTransactionResponseData().URL();
                        openPlaystore(playStoreURL);
                    } else {
                        managementService.UpdateSynch(0);
                    }
                }
                else {
                    managementService.UpdateSynch(0);
                }
                return;
            }
        }
        catch (Exception ex){
            // Appending an empty string turns a null message into the text "null" for the log.
            Log.i("CheckForUpdate", ex.getMessage() + "");
        }
    }

    /**
     * On Android 8.0 and later, posts a high-priority, auto-cancelling notification whose tap
     * opens OpenPlaystore with the URL in the "URL" extra; earlier versions start that activity at
     * once. Exceptions are caught and ignored, so a failed prompt is silent.
     */
    protected void openPlaystore(String playstoreURL){
        String packageName = getPackageName();
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
                Intent notificationIntent = new Intent(getBaseContext(), OpenPlaystore.class);
                notificationIntent.putExtra("URL", playstoreURL);
                // NEW_TASK is needed because the activity is started from a service, which has no
                // task of its own.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                // request code 0, so a later prompt carries the newest URL.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle("RDService Update")
                        .setContentText("Tap to proceed to update PB510RDService app")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .build();

                // A later prompt with the same id 0 replaces the earlier one instead of stacking.
                int notificationId = 0;
                manager.notify(notificationId, notification);

            }
            else{
                Intent notificationIntent = new Intent(getBaseContext(), OpenPlaystore.class);
                notificationIntent.putExtra("URL", playstoreURL);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
            }
        } catch (Exception x) {

        }


    }
    /**
     * Builds a nonce from CheckDevices.nounce plus the current time in milliseconds, and returns
     * early when no network is available. The result arrives asynchronously on mSuccessListener or
     * mFailureListener. The API key is kept Base64-encoded in resources and decoded before use.
     */
    protected void SendSafetyNetRequest(Context context){
        try{
            ServerRequestMain serverRequest = new ServerRequestMain();
            byte[] nonce = CheckDevices.getRequestNonce(CheckDevices.nounce +
                    System.currentTimeMillis());

            if(!serverRequest.isNetworkAvailable(this)) {
                return;
            }

            SafetyNet.getClient(context).attest(nonce, new String(Base64.decode(getApplicationContext().getResources().
                    getString(R.string.safety_net_api_key))))
                    .addOnSuccessListener(mSuccessListener)
                    .addOnFailureListener(mFailureListener);

        }
        catch (Exception ex){
        }
    }


    /**
     * Turns a non-empty JWS result into an XML request through CheckAndGenerateSafetyNetRequest,
     * stopping on either sentinel string or a null parse result. KeyRotation runs only when the
     * parsed error code matches the success code, with UpdateSynch(0) on failure. Any exception,
     * including one from a null XML string, ends the handler silently.
     */
    private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener
            = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
        @Override
        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
            String jwsResult = attestationResponse.getJwsResult();

            if (!(jwsResult == null || jwsResult.isEmpty())) {
                try{
                    ManagementServiceMain managementService = new ManagementServiceMain(HttpWebServer.this);
                    String xmlInput = managementService.CheckAndGenerateSafetyNetRequest(HttpWebServer.this, jwsResult);
                    if(xmlInput.equals("SerialNumberisEmpty")){
                        return;
                    }
                    if(xmlInput.equals("XMLFORMATIONFAILED")){
                        return;
                    }
                    ServerRequestMain serverRequestMain = new ServerRequestMain();
                    TransactionResponseData transactionResponseData = serverRequestMain.SplitInputXML(xmlInput);
                    if(transactionResponseData == null){
                        return;
                    }

                    // ErrCode is text, so the integer success code is concatenated with an empty
                    // string before comparing.
                    if(transactionResponseData.ErrCode().equals(TransactionErrorCodes.PB_ERRORCODE_SUCCESS+"")) {
                        if (managementService.KeyRotation() != TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
                            managementService.UpdateSynch(0);
                        }
                    }
                }
                catch (Exception ex) {
                }
            }
        }
    };

    /**
     * Failures are ignored; the next hourly CheckForUpdate run evaluates again whether rotation is
     * needed.
     */
    private OnFailureListener mFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
        }
    };


}
