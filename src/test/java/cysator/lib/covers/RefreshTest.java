/*
 * Drives updateItemsFromSever against the stream app's Messenger service and checks which callback
 * each request hears. The cases are an unbindable service, a duplicate request, success, no new
 * update, an unknown error name and a lost connection. Replies arrive only when the looper idles,
 * so their asserts follow an idle, while immediate failures are checked before one.
 */
package cysator.lib.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import cysator.lib.constants.StreamProviderConstants;
import cysator.lib.covers.StreamUpdateListener.ErrorMessage;
import sstream.app.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    /**
     * Records the last callback it hears; a null field means that callback never came.
     */
    static class Heard implements StreamUpdateListener {
        Boolean success;
        ErrorMessage error;

        public void onSuccess(boolean result) {
            success = result;
        }

        public void onFailure(ErrorMessage errorMessage) {
            error = errorMessage;
        }
    }

    @Test
    public void eachRequestHearsTheServiceReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.install(app);
        ContentValues story = new ContentValues();
        story.put("id", "s1");
        // Stored as Tech. MessengerService matches stream_id=? exactly, and SQLite compares text
        // case-sensitively by default, so the TRUE below shows the id reached the service with its
        // case unchanged.
        story.put("stream_id", "Tech");
        app.getContentResolver().insert(StreamProviderConstants.STORY_URI, story);
        CoverLockManager manager = CoverLockManager.getInstance(app);

        // Makes bindService fail for the service's action, so the library cannot reach the stream
        // app.
        shadowOf(app).declareActionUnbindable("sstream.flipboard.service.MessengerService");
        assertFalse(manager.isSstreamAvailable());
        // a refresh while the stream app can't be bound fails, and is not kept as pending
        Heard missing = new Heard();
        manager.updateItemsFromSever(app, "Tech", missing);
        assertEquals(ErrorMessage.DISCONNECTED_FROM_SSTREAM, missing.error);
        // Clearing the list lets binding succeed again, and the idle that follows delivers the
        // connection.
        shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions().clear();
        assertTrue(manager.isSstreamAvailable());
        ShadowLooper.idleMainLooper();

        // a mixed-case stream id, asked twice before the reply
        Heard first = new Heard(), second = new Heard();
        manager.updateItemsFromSever(app, "Tech", first);
        manager.updateItemsFromSever(app, "Tech", second);
        assertEquals(ErrorMessage.DUPLICATE_REQUEST, second.error);
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, first.success);

        Heard empty = new Heard();
        manager.updateItemsFromSever(app, "empty", empty);
        ShadowLooper.idleMainLooper();
        // The stream empty has no rows, so the service replies with result false and
        // NO_NEW_UPDATE.
        assertEquals(ErrorMessage.NO_NEW_UPDATE, empty.error);

        // a reply with an error name the library does not know
        Heard odd = new Heard();
        manager.updateItemsFromSever(app, "odd", odd);
        // A reply built by hand in the service's format and sent to the library's
        // MessengerProvider.mMessenger; it carries an error name that ErrorMessage lacks.
        Message reply = Message.obtain(null, MessengerProvider.MSG_TRIGGER_UPDATE);
        Bundle data = new Bundle();
        data.putString("stream_id", "odd");
        data.putString("errorMessage", "NOT_A_NAME");
        reply.setData(data);
        MessengerProvider.mMessenger.send(reply);
        ShadowLooper.idleMainLooper();
        assertEquals(ErrorMessage.UNKNOWN, odd.error);

        // the connection is lost while a request waits
        Heard lost = new Heard();
        manager.updateItemsFromSever(app, "Tech", lost);
        // Calls onServiceDisconnected on the first bound connection directly, as if the stream app
        // had died.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        ShadowLooper.idleMainLooper();
        assertEquals(ErrorMessage.DISCONNECTED_FROM_SSTREAM, lost.error);
    }
}
