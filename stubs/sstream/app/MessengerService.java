/*
 * Stand-in for the stream app's Messenger service (another program, not part of this library).
 * It accepts register and unregister, and answers a trigger update from its story provider:
 * result true when the stream has stories, else false with NO_NEW_UPDATE.
 */
package sstream.app;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cysator.lib.constants.StreamProviderConstants;

public class MessengerService extends Service {
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_TRIGGER_UPDATE = 3;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private boolean handle(Message msg) {
        if (msg.what != MSG_TRIGGER_UPDATE)
            return msg.what == MSG_REGISTER_CLIENT || msg.what == MSG_UNREGISTER_CLIENT;

        String streamId = msg.getData().getString("stream_id");
        Cursor cursor = getContentResolver().query(StreamProviderConstants.STORY_URI, new String[] {"id"},
            "stream_id=?", new String[] {streamId}, null);
        boolean hasStories = cursor.getCount() > 0;
        cursor.close();

        Bundle reply = new Bundle();
        reply.putString("stream_id", streamId);
        reply.putBoolean("result", hasStories);
        if (!hasStories)
            reply.putString("errorMessage", "NO_NEW_UPDATE");
        Message answer = Message.obtain(null, MSG_TRIGGER_UPDATE);
        answer.setData(reply);
        try {
            msg.replyTo.send(answer);
        } catch (RemoteException e) {
            // the client is gone; nobody to answer
        }
        return true;
    }
}
