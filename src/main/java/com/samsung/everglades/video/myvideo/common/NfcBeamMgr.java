/*
 * Sets up Android Beam sharing of selected videos for one activity through a process-wide
 * singleton. After setActivity, setNfcDirectShare registers three NfcAdapter callbacks that share
 * the pending URI list and a push status. When S Beam is off, createBeamUris hands the URIs to
 * plain Beam. When S Beam is on, createNdefMessage builds a JSON record of file paths, sizes and a
 * MAC address, and onNdefPushComplete then starts the S Beam service. The pending list comes from
 * setUriList, or else from the MultiSelector selection. Whether S Beam is on is read from the
 * settings package's shared preferences.
 */
package com.samsung.everglades.video.myvideo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Environment;
import android.util.Log;

import com.samsung.everglades.video.myvideo.list.MultiSelector;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcBeamMgr {
    private String TAG = NfcBeamMgr.class.getSimpleName();
    private Activity     mActivity = null;
    private Context     sbeamSettingContext = null;

    private NfcAdapter mNfcAdapter = null;
    /**
     * Push status shared by the callbacks: createNdefMessage sets PUSH or NO_FILE_SELECTED, and
     * onNdefPushComplete acts only on PUSH and then resets to NONE.
     */
    private int mNdefStatus = 0;
    private final int STATUS_NONE = 0;
    private final int STATUS_PUSH = 1;
    private final int STATUS_NO_FILE_SELECTED = 2;

    private final String SBEAM_SHOW_DIRECT_SHARE_POPUP = "com.sec.android.directshare.DirectSharePopUp";
    private final String SBEAM_POPUP_MODE = "POPUP_MODE";
    private final String SBEAM_START_ACTION = "com.sec.android.directshare.DIRECT_SHARE_START_ACTION";
    private final String SBEAM_APPLICATION_PACKAGE = "com.sec.android.directshare";
    private final String SBEAM_PREFERENCE_PACKAGE = "com.android.settings";
    private final String SBEAM_PREFERENCE_NAME = "pref_sbeam";
    private final String SBEAM_ON_OFF = "SBeam_on_off";

    /**
     * Pending URIs to send; null means fall back to the current MultiSelector selection when a
     * push starts.
     */
    private ArrayList<Uri>     mArraylist;

    /**
     * Created eagerly, so mActivity and the pending list persist across activities until replaced.
     */
    private static NfcBeamMgr sNfcBeamMgr = new NfcBeamMgr();
    private NfcBeamMgr(){

    }
    public static NfcBeamMgr getInstance() {
        return sNfcBeamMgr;
    }

    public NfcBeamMgr setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }
    /**
     * The list held before is cleared before being replaced, so a list handed in earlier becomes
     * empty; the new list is held, not copied, and is cleared once sent.
     */
    public void setUriList(ArrayList<Uri> fileUriList){
        Utils.log(TAG + " setUriList");

        if(mArraylist != null){
            mArraylist.clear();
            mArraylist = null;
        }
        mArraylist = fileUriList;
    }
    public void setNfcDirectShare() {
        // Requires setActivity first, because mActivity is passed to the adapter and used for the
        // package context below. Without an NFC adapter no callbacks are registered, but the
        // settings context is still created.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        mNdefStatus = STATUS_NONE;

        if (mNfcAdapter != null) {
            mNfcAdapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
                @Override
                public  Uri[] createBeamUris(NfcEvent event) {
                    Uri[] fileUris = null;
                    Utils.log(TAG + " createBeamUris");
                    if(mActivity == null){
                        fileUris = null;
                    }
                    else if (isSbeamOn()) {
                        Utils.log(TAG + " createBeamUris. Sbeam On");
                        fileUris = null;
                    } else {
                        // Returning null here does not consume the list, so the URIs are kept for
                        // the next push while the activity lacks focus.
                        if(!mActivity.hasWindowFocus()){
                            Utils.log(TAG + " createBeamUris. dont have window focus");
                            return null;
                        }
                        if(mArraylist == null){
                            mArraylist = MultiSelector.getInstance(mActivity).get();
                            if(mArraylist == null){
                                return null;
                            }
                        }
                        // The URIs are copied into an array first, since the list itself is
                        // emptied right after.
                        final int num = mArraylist.size();
                        fileUris = new Uri[num];
                        for(int i=0; i<num; i++){
                            fileUris[i] = mArraylist.get(i);
                        }
                        // The list is consumed here. createNdefMessage reads it only when S Beam
                        // is on.
                        mArraylist.clear();
                        mArraylist = null;
                    }

                    return fileUris;

                }
            }, mActivity);
            mNfcAdapter.setNdefPushMessageCallback(new NfcAdapter.CreateNdefMessageCallback() {
                @Override
                public NdefMessage createNdefMessage(NfcEvent event){
                    Utils.log(TAG + " createNdefMessage");
                    String[] filepaths = null;

                    NdefMessage msg = null;
                    DB db = DB.getInstance(mActivity);
                    // Same fallback and consumption as createBeamUris, but only when S Beam is
                    // on. Otherwise the list is left for createBeamUris.
                    if(mArraylist == null && isSbeamOn()){
                        mArraylist = MultiSelector.getInstance(mActivity).get();
                    }
                    if(mArraylist != null && isSbeamOn()) {
                        int num = mArraylist.size();
                        Uri fileUris[] = new Uri[num];
                        filepaths = new String[num];
                        for (int i = 0; i < num; i++) {
                            fileUris[i] = mArraylist.get(i);
                            // DB.getFilePath maps each content URI to a file path for the JSON
                            // payload.
                            filepaths[i] = db.getFilePath(fileUris[i]);
                        }
                        mArraylist.clear();
                        mArraylist = null;
                    }

                    // Set even when S Beam is off; msg then stays null, and onNdefPushComplete
                    // still skips the service because it checks isSbeamOn again.
                    mNdefStatus = STATUS_PUSH;

                    if(isSbeamOn()){
                        Utils.log(TAG + " createNdefMessage :: S Beam !!");
                        // Clears any Beam URIs set for this activity while S Beam handles the
                        // share.
                        mNfcAdapter.setBeamPushUris(null, mActivity);
                        NdefRecord ndefRecord[] = new NdefRecord[2];
                        String type = "DirectShareVideos";
                        String mimeType = "text/" + type;
                        // The payload is the JSON from getJsonStr under MIME type
                        // text/DirectShareVideos. getJsonStr returns an empty string on failure,
                        // including when no list was available and filepaths is null.
                        ndefRecord[0] = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType.getBytes(), new byte[0], getJsonStr(mimeType, filepaths).getBytes());
                        String imageStr = new String(ndefRecord[0].getPayload());
                        Utils.log(TAG + " isSbeamOn : " + imageStr);
                        Intent popUpIntent = new Intent(SBEAM_SHOW_DIRECT_SHARE_POPUP);
                        // An empty payload means nothing could be described, so the no-file popup
                        // is shown, the status blocks the service start, and a null message is
                        // returned.
                        if(imageStr.equals("")){
                            Utils.log(TAG + " STATUS_NO_FILE_SELECTED");
                            mNdefStatus = STATUS_NO_FILE_SELECTED;

                            popUpIntent.putExtra(SBEAM_POPUP_MODE, "no_file_selected");
                            mActivity.startActivity(popUpIntent);
                        }
                        else{
                            // The second record is an Android application record naming the S Beam
                            // package.
                            ndefRecord[1] = NdefRecord.createApplicationRecord(SBEAM_APPLICATION_PACKAGE);
                            msg = new NdefMessage(ndefRecord);
                        }
                    }
                    return msg;
                }
            }, mActivity);

            mNfcAdapter.setOnNdefPushCompleteCallback(new NfcAdapter.OnNdefPushCompleteCallback() {
                @Override
                public void onNdefPushComplete(NfcEvent event) {
                    Log.d(TAG," onNdefPushComplete mNdefStatus : " + mNdefStatus);
                    if (STATUS_PUSH == mNdefStatus) {
                        //Send file data to SBeam.
                        if (isSbeamOn()) {
                            Utils.log(TAG + " onNdefPushComplete :: isSbeamOn !!");
                            Intent storeIntent = new Intent(SBEAM_START_ACTION);
                            storeIntent.setPackage(SBEAM_APPLICATION_PACKAGE);
                            mActivity.startService(storeIntent);
                        }
                    }
                    mNdefStatus = STATUS_NONE;
                }
            }, mActivity);
        }
        try {
            // A failure here is only logged; isSbeamOn retries creating the context while it is
            // still null.
            sbeamSettingContext = mActivity.createPackageContext(SBEAM_PREFERENCE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    /**
     * S Beam counts as available only when its package is installed and the device reports the NFC
     * feature.
     */
    private boolean isSbeamAvailable() {
        return isSbeamPkgAvailable() && hasNFCSystemFeature();
    }
    private boolean isSbeamPkgAvailable() {
        try {
            mActivity.getPackageManager().getPackageInfo(SBEAM_APPLICATION_PACKAGE,0);
        }
        catch(PackageManager.NameNotFoundException e) {
            Log.d(TAG, "SBeam doesn't exist!");
            return false;
        }
        Log.d(TAG, "SBeam exists!!!");
        return true;
    }

    private boolean hasNFCSystemFeature(){
        PackageManager pm = mActivity.getApplicationContext().getPackageManager();
        return pm == null? false : pm.hasSystemFeature(PackageManager.FEATURE_NFC);
    }
    /**
     * Returns false when S Beam is unavailable or when the settings context or preferences cannot
     * be reached; otherwise returns the stored SBeam_on_off flag, which defaults to false.
     */
    private boolean isSbeamOn() {

        boolean sbeamOnOff = false;

        if(!isSbeamAvailable()){
            return false;
        }
        if(sbeamSettingContext == null){
            try {
                sbeamSettingContext = mActivity.createPackageContext(SBEAM_PREFERENCE_PACKAGE, 0);
                SharedPreferences sharedPref = sbeamSettingContext.getSharedPreferences(SBEAM_PREFERENCE_NAME, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
                sbeamOnOff = sharedPref.getBoolean(SBEAM_ON_OFF, false);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        else{
            SharedPreferences sharedPref = sbeamSettingContext.getSharedPreferences(SBEAM_PREFERENCE_NAME, Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            sbeamOnOff = sharedPref.getBoolean(SBEAM_ON_OFF, false);

        }
        return sbeamOnOff;
    }
    private String getJsonStr(String mimeType, String[] filePath) {
        String innerStr = "";
        JSONObject obj = new JSONObject();
        try
        {
            WifiManager mng = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = mng.getConnectionInfo();
            // The first two characters are the first octet; MacE keeps the rest, separators
            // included.
            String MacS = info.getMacAddress().substring(0, 2);
            String MacE = info.getMacAddress().substring(2, info.getMacAddress().length());

            // The first octet is parsed as hex and ORed with 2. toHexString drops a leading zero,
            // so it is added back. For example, "08" becomes 8|2 = 10, then "a", then "0a", while
            // "a4" becomes "a6".
            if( MacS.substring( 0,1 ).equals( "0" ) )
                obj.put( "mac", ("0" + Integer.toHexString( ( Integer.parseInt( MacS, 16 ) | 2 ) ) + MacE).toLowerCase() ) ;
            else
                obj.put( "mac", (Integer.toHexString( ( Integer.parseInt( MacS, 16 ) | 2 ) ) + MacE).toLowerCase() ) ;

            obj.put("mimeType", mimeType);
            JSONArray _list = new JSONArray();
            for(int i = 0; filePath.length > i; i++) {
                File _f = new File(filePath[i]);

                String temp = _f.getAbsolutePath();
                File externalStorage = Environment.getExternalStorageDirectory();
                JSONObject obj2 = new JSONObject();
                obj2.put("fileName", _f.getName());
                // subPath is the absolute path with the external storage root removed;
                // "/storage/emulated/0/DCIM/v.mp4" becomes "/DCIM/v.mp4" when that root is
                // "/storage/emulated/0".
                obj2.put("subPath", temp.replace(externalStorage.getAbsolutePath(), ""));
                obj2.put("fileLen", _f.length());
                obj2.put("filepath", _f.getAbsolutePath());

                _list.put(obj2);
            }

            obj.put("list", _list);
            innerStr = obj.toString();
        } catch (NumberFormatException ex) {
            Log.e(TAG, "unable to get MAC address : " + ex.toString());
        } catch (JSONException ex) {
            Log.e(TAG, "unable to get MAC address : " + ex.toString());
        } catch (NullPointerException ex) {
            Log.e(TAG, "unable to get MAC address : " + ex.toString());
        }

        return innerStr;
    }

}
