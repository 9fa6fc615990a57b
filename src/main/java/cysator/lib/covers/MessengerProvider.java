/*
 * Talks to the sstream app's messenger service over a bound connection to request story updates
 * and report the outcome to listeners. updateStoryItems records one pending Request per
 * lower-cased stream id, then either sends it at once or binds. onServiceConnected registers the
 * client with library version and package name, then sends each unsent request. MSG_TRIGGER_UPDATE
 * replies reach IncomingHandler, which calls the matching listener, drops the request and
 * disconnects once none remain. All state is static and guarded by synchronizing on userRequests.
 */
package cysator.lib.covers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles the Messenger based communication between the sstream app
 * and client apps using this library.
 */
class MessengerProvider {
    private static final String TAG = "CoverLockLibrary";
    private static final String LIB_VERSION = "1.2";

    /**
     * Message codes exchanged with the service. MSG_TRIGGER_UPDATE serves both as the outgoing
     * request and as the incoming reply.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_TRIGGER_UPDATE = 3;
    private static final String REMOTE_SERVICE = "sstream.flipboard.service.MessengerService";
    static Messenger mService = null;
    static boolean mIsBound;

    /**
     * Pending requests, keyed by stream id in Locale.US lower case. Insertion order sets the order
     * in which unsent requests are flushed.
     */
    static Map<String, Request> userRequests;

    Bundle mCurrentRequest;
    static Context mContext;
    static StreamUpdateListener mStreamUpdateListener = null;

    class Request {
        Bundle mBundle;
        StreamUpdateListener mListener;
        /**
         * Stays false until the request is handed to sendMessage, so a later connect does not
         * resend it.
         */
        boolean mIsSent;

        Request(Bundle bundle, StreamUpdateListener listener, boolean isSent) {
            mBundle = bundle;
            mListener = listener;
            mIsSent = isSent;
        }
    }

    /**
     * Each construction starts a new, empty request map and overwrites the static context.
     */
    MessengerProvider(Context context) {
        mContext = context;
        userRequests = new LinkedHashMap<String, Request>();
    }

    static class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            synchronized (userRequests) {
                switch (msg.what) {
                    case MSG_TRIGGER_UPDATE:
                        onFeedItemUpdate(msg.getData());
                        // Removed only after onFeedItemUpdate has looked the request up. Locale.US
                        // keeps the key equal to the one updateStoryItems stored, whatever the
                        // device locale.
                        userRequests.remove(msg.getData().getString("stream_id")
                                .toLowerCase(Locale.US));

                        if (userRequests.isEmpty()) {
                            Log.d(TAG, "empty requests ");
                            disconnectServer();
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        }

        /**
         * A false result maps errorMessage to a constant by exact name, e.g. "TIMEOUT". A null,
         * differently cased or unknown name falls back to UNKNOWN. A true result reaches onSuccess
         * with true, and replies for a stream with no pending request are ignored.
         */
        private void onFeedItemUpdate(Bundle bundle) {
            synchronized (userRequests) {
                boolean result = bundle.getBoolean("result");

                Request currentRequest = userRequests.get(bundle.getString("stream_id").toLowerCase(Locale.US));
                if (currentRequest != null) {
                    if (!result) {
                        String errorMessage = bundle.getString("errorMessage");
                        StreamUpdateListener.ErrorMessage mappedErrorMessage = StreamUpdateListener.ErrorMessage.UNKNOWN;
                        try {
                            mappedErrorMessage = StreamUpdateListener.ErrorMessage.valueOf(errorMessage);
                        } catch (Exception e) {
                            Log.d(TAG, "Invalid error code: " + errorMessage + ", using UNKNOWN instead");
                        }
                        currentRequest.mListener.onFailure(mappedErrorMessage);
                    } else {
                        currentRequest.mListener.onSuccess(result);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Created when the class initializes. The no-argument Handler attaches to that thread's
     * looper, which then runs every reply.
     */
    static Messenger mMessenger = new Messenger(new IncomingHandler());

    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (userRequests) {
                // Runs under the map lock, so updateStoryItems cannot add a request in the middle
                // of the flush below.
                mService = new Messenger(service);
                
                //send app info/library version info
                Bundle bundle = new Bundle();
                bundle.putString("library_version", LIB_VERSION);
                bundle.putString("app_package_name", mContext.getApplicationInfo().packageName);
                MessengerProvider.sendMessage(MSG_REGISTER_CLIENT, bundle);
                
                //send previous unsent requests
                for (Request req : userRequests.values()) {
                    if (!req.mIsSent) {
                        MessengerProvider.sendMessage(MSG_TRIGGER_UPDATE, req.mBundle);
                        req.mIsSent = true;
                    }
                }
            }
        }

        // Clearing mService first turns the unregister send in disconnectServer into a no-op.
        // Pending listeners still get DISCONNECTED_FROM_SSTREAM.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            Log.d(TAG, "Disconnected by remote service");
            disconnectServer();
        }
    };

    /**
     * The package restriction makes the action resolve only to the sstream app's service. A true
     * result means only that the bind was accepted, and the connection arrives later in
     * onServiceConnected.
     */
    boolean connectServer() {
        Intent remoteMessengerService = new Intent(REMOTE_SERVICE).setPackage(CoverLockManager.SSTREAM_PACKAGE);
        mIsBound = mContext.bindService(remoteMessengerService, mConnection, Context.BIND_AUTO_CREATE);

        return mIsBound;
    }

    /**
     * When not bound, this skips unregister and unbind but still fails and clears every pending
     * request.
     */
    static boolean disconnectServer() {
        synchronized (userRequests) {
            if (mIsBound) {

                // Detach our existing connection.
                MessengerProvider.sendMessage(MSG_UNREGISTER_CLIENT, null);
                mContext.unbindService(mConnection);
                mIsBound = false;
            }

            for (MessengerProvider.Request request : userRequests.values()) {
                request.mListener
                        .onFailure(StreamUpdateListener.ErrorMessage.DISCONNECTED_FROM_SSTREAM);
            }
            mService = null;
            userRequests.clear();
            
            return mIsBound;
        }
    }

    /**
     * Sends nothing unless the client is both bound and connected. replyTo routes the service's
     * answers to IncomingHandler.
     */
    private static void sendMessage(int what, Bundle bundle) {
        if (!mIsBound) {
            return;
        }
        // only send once the service connection is established
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, what);
                msg.replyTo = mMessenger;
                if (null != bundle)
                    msg.setData(bundle);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * A second call for the same stream, in any letter case, while the first is pending gets
     * DUPLICATE_REQUEST at once and is not queued.
     */
    void updateStoryItems(String streamId, StreamUpdateListener listener) {
        synchronized (userRequests) {
            // kept under the form that IncomingHandler looks replies up by
            String key = streamId.toLowerCase(Locale.US);

            // only one pending request per stream
            if (!userRequests.containsKey(key)) {
                Bundle bundle = new Bundle();
                bundle.putString("stream_id", streamId);
                Request request = new Request(bundle, listener, false);
                userRequests.put(key, request);

                if (mService != null) {
                    // Sends every unsent request, not only the new one.
                    for (Request req : userRequests.values()) {
                        if (!req.mIsSent) {
                            MessengerProvider.sendMessage(MSG_TRIGGER_UPDATE,
                                    req.mBundle);
                            req.mIsSent = true;
                        }

                    }
                } else {
                    // The request stays unsent until onServiceConnected flushes it; if the bind
                    // fails, pending requests fail with DISCONNECTED_FROM_SSTREAM and are cleared.
                    connectServer();
                    if (mIsBound)
                        Log.d(TAG, "Binding");
                    else
                        disconnectServer();
                }

            } else {
                listener.onFailure(StreamUpdateListener.ErrorMessage.DUPLICATE_REQUEST);
            }
        }
    }
}
