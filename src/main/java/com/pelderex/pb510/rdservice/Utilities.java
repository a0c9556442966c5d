/*
 * Helpers that decide whether root and SafetyNet checks apply, and that send a SafetyNet result to
 * the server. Both check methods read a comma-separated host-name list from PBDatabase and treat
 * the customer code as exempt when it contains any listed entry. isSafetynetRequired then falls
 * back to a per-date flag or a stored flag. CheckAndGenerateSafetyNetRequest reads the device
 * serial number and model, builds request XML and posts it only when the network is available.
 */
package com.pelderex.pb510.rdservice;

import android.content.Context;
import android.os.Build;

import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.serverrequest.SendRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

class Utilities {

   // Root check is skipped when the customer code matches a stored host name
   public boolean NeedToCheckRootorNot(Context context,String CustCode)
   {
       // Starts true, so a missing or empty list, no match, or any exception all mean the check is
       // needed.
       boolean isrootrequired = true;
       try
       {
           PBDatabase db = new PBDatabase(context);
           String Hostnames = db.GetHostNames();
           if(Hostnames!=null && !Hostnames.isEmpty()) {
               String[] Hostnames_list = Hostnames.split(",");
               for (String h : Hostnames_list) {
                   // Matching is substring containment with no trimming. With the list "abc, xyz"
                   // the second entry is " xyz", so CustCode "xyz1" does not match it. An empty
                   // entry, as in "a,,b", matches every code. A null CustCode throws and the catch
                   // returns true.
                   if (CustCode.contains(h)) {
                       isrootrequired = false;
                       break;
                   }
               }
           }
       }catch (Exception e)
       {
           isrootrequired = true;
       }
       return  isrootrequired;

   }

  /**
   * Returns PB_ERRORCODE_SUCCESS when a check should run,
   * PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED when it can be skipped, and PB_ERRORCODE_FAILED if
   * anything throws. Host-name matching works as in NeedToCheckRootorNot.
   */
  public int isSafetynetRequired(Context context,boolean needtocheckforparticulardate,String CustCode)
  {
       int safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
       try
       {
           PBDatabase db = new PBDatabase(context);
           String Hostnames = db.GetHostNames();
           boolean safetynetrequiredbasedonhostname = true;
           if(Hostnames!=null && !Hostnames.isEmpty()){
               String [] Hostnames_list = Hostnames.split(",");
               for(String h:Hostnames_list) {
                   if (CustCode.contains(h)) {
                       safetynetrequiredbasedonhostname = false;
                       break;
                   }
               }
           }
           if(!safetynetrequiredbasedonhostname)
           {
               safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED;
           }else {
               if(needtocheckforparticulardate)
               {
                   // The key uses yyyy/MM/dd in the default locale and time zone, so it must match
                   // the format under which the per-date flag was stored.
                   String PresentDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                   String IsSafetynetChecked = db.GetIsSafetynetCheckedForDate(PresentDate);
                   if(IsSafetynetChecked!=null&&!IsSafetynetChecked.isEmpty()){
                       // Only "Y", in any case, skips the check. A null, empty or any other value
                       // means it must run.
                       if(IsSafetynetChecked.equalsIgnoreCase("Y"))
                           safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED;
                       else
                           safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                   }
                   else
                   {
                       safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                   }
               }
               else
               {
                   // Without the date filter, a stored flag equal to 1 means already checked; any
                   // other value means the check runs.
                   if (db.GetSafetynetCheckedorNot() == 1) {
                       safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED;
                   } else {
                       safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                   }
               }
           }
       }catch (Exception e){
           safetynetrequired = TransactionErrorCodes.PB_ERRORCODE_FAILED;
       }
       return safetynetrequired;
  }

    protected boolean isRooted() {

        // Only the test-keys marker in the build tags is checked. A null Build.TAGS counts as not
        // rooted.
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        } else {
            return false;
        }
    }

    public String CheckAndGenerateSafetyNetRequest(Context context,String Source)
    {
        String response = null;
        try
        {
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            ManagementService manageService = new ManagementService(context);
            manageService.getSerialNumber();
            String SlNo = manageService.SerialNumber();
            String model = manageService.Model();

            if(SlNo!=null&&!SlNo.isEmpty() && model != null && !model.isEmpty()) {
                // The internal ID is the model followed by the serial: model "M1" and serial "123"
                // give "M1123".
                String deviceName = model + SlNo;
                // Source is passed as the JWS argument and "L0" as the device type.
                String request = serverRequestMain.GenerateSafetyNetRequestXML(serverRequestMain.generateTransactionNumber(SlNo), deviceName, SlNo, Source, "L0");
                if(request!=null&&!request.isEmpty()) {
                    // With no network the response stays null, the same value returned on an
                    // exception. Only the two fixed strings mark XML or serial-number failures.
                    if(serverRequestMain.isNetworkAvailable(context)) {
                        response = serverRequestMain.sendHttpRequest(request, SendRequest.SAFETYNET_REQUEST_URL, context);
                    }
                }
                else
                {
                    response = "XMLFORMATIONFAILED";
                }
            }
            else
            {
                response = "SerialNumberisEmpty";
            }
        }catch (Exception e)
        {
            response = null;
        }
        return response;
    }

}
