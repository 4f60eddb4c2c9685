/*
 * Declares the calls that the T cloud agent service exposes through its binder. Stub registers
 * itself under DESCRIPTOR. asInterface only looks up that local interface, so it returns the
 * service object when the binder belongs to the same process. For a binder from another process it
 * returns null, and TcloudStore.API then reports the agent as not bound.
 */
package com.cysanix.tcloud.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The T cloud agent's service interface (what TcloudAgentService's binder offers its clients).
 * Stub is the binder base of the service; a client in the same process gets the service's binder
 * itself from asInterface.
 */
public interface ITcloudAgentService extends IInterface {
    void imageSync() throws RemoteException;
    void videoSync() throws RemoteException;
    void download(String path) throws RemoteException;
    String getImage(String path) throws RemoteException;
    String getStreamingURL(String path) throws RemoteException;
    void sync() throws RemoteException;
    boolean isCloudAvailable() throws RemoteException;
    void makeAvailableOffline(String path) throws RemoteException;
    void revertAvailableOffline(String path) throws RemoteException;
    /**
     * TcloudStore turns a null bitmap into a TcloudException.
     */
    Bitmap getThumbnail(String path) throws RemoteException;
    void onCheckUpDirectory() throws RemoteException;
    boolean requestServerChanged(int type, String lastDate) throws RemoteException;
    boolean isSyncOn(int media_type);
    String getSharedURL(String MCKey) throws RemoteException;
    String getStreamingURLRetJSON(String mcKey) throws RemoteException;
    String syncRetJSON() throws RemoteException;
    String imageSyncRetJSON() throws RemoteException;
    String videoSyncRetJSON() throws RemoteException;
    String downloadRetJSON(String mcKey) throws RemoteException;
    String getImageRetJSON(String mcKey) throws RemoteException;

    abstract class Stub extends Binder implements ITcloudAgentService {
        public static final String DESCRIPTOR = "com.cysanix.tcloud.service.ITcloudAgentService";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static ITcloudAgentService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The cast is valid because the object stored under DESCRIPTOR is a Stub, and a binder
            // that has nothing stored gives null here.
            return (ITcloudAgentService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
