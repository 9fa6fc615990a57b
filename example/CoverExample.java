/*
 * The example: a client app's use of the cover library, with Robolectric as the Android host and
 * the stand-in stream app from stubs/. It asserts nothing and prints what each job gave back.
 * Run by the README's example command, with -Dstories=FILE -Dstream=ID -Dcount=N.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

import cysator.lib.constants.StreamProviderConstants;
import cysator.lib.covers.CoverLockManager;
import cysator.lib.covers.StreamUpdateListener;
import cysator.lib.objs.StoryItem;
import sstream.app.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CoverExample {
    @Test
    public void run() throws Exception {
        // The host's part: the stand-in stream app, loaded with the stories of the input file,
        // one a line, the STORY_PROJECTION fields in order, tab-separated, empty meaning null.
        Application app = RuntimeEnvironment.getApplication();
        // Must come first: it registers StoryProvider at STORY_URI's authority, which the inserts
        // below and getCoverItems both need.
        StandIn.install(app);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stories")))) {
            if (line.isEmpty())
                continue;
            // The -1 limit keeps trailing empty fields, so a line ending in two tabs still gives
            // its last two columns, as NULL; a line with more fields than STORY_PROJECTION has
            // columns throws ArrayIndexOutOfBoundsException below.
            String[] fields = line.split("\t", -1);
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.length; i++)
                values.put(StreamProviderConstants.STORY_PROJECTION[i], fields[i].isEmpty() ? null : fields[i]);
            app.getContentResolver().insert(StreamProviderConstants.STORY_URI, values);
        }
        String streamId = System.getProperty("stream");
        // A missing or non-numeric count throws NumberFormatException here; a count of 0 is
        // rejected later by getCoverItems, as CoverItemsTest shows.
        int count = Integer.parseInt(System.getProperty("count"));

        // The client app's part.
        CoverLockManager manager = CoverLockManager.getInstance(app);
        System.out.println("isSstreamAvailable: " + manager.isSstreamAvailable());
        // Robolectric runs service connection callbacks on the main looper, and idling lets them
        // finish before the refresh requests below are sent.
        ShadowLooper.idleMainLooper();

        List<StoryItem> stories = manager.getCoverItems(app, streamId, count);
        System.out.println("getCoverItems(" + streamId + ", " + count + "): " + stories.size() + " stories");
        for (StoryItem story : stories) {
            // A stored time_stamp of 1000 prints as 1970-01-01T00:00:01Z.
            System.out.println("  " + story.getId() + " " + Instant.ofEpochMilli(story.getTimeStamp()) + " \""
                + story.getTitle() + "\" author: " + (story.getAuthor() == null ? "none" : story.getAuthor().getName())
                + ", image: " + (story.getImage() == null ? "none" : story.getImage().getUrl()));
        }

        // The same stream is asked twice before the looper runs. Going by RefreshTest, the second
        // request fails at once with DUPLICATE_REQUEST, and the first is answered only after the
        // idle.
        manager.updateItemsFromSever(app, streamId, listener("first"));
        manager.updateItemsFromSever(app, streamId, listener("second"));
        ShadowLooper.idleMainLooper();

        // Sends android.util.Log output to the console while the intents fire; it is set back to
        // null once the loop ends.
        ShadowLog.stream = System.out;
        for (StoryItem story : stories) {
            System.out.println("fireDetailIntent(" + story.getId() + "):");
            CoverLockManager.fireDetailIntent(app, story);
            // Robolectric hands back the last started first.
            LinkedList<String> started = new LinkedList<String>();
            // getNextStartedActivity removes what it returns, so this loop drains the story's
            // intents until null; adding each to the front puts them back in start order.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; )
                started.addFirst("  started " + intent.toUri(0));
            System.out.println(started.isEmpty() ? "  nothing started" : String.join("\n", started));
        }
        ShadowLog.stream = null;
    }

    /**
     * The name tells apart the callbacks of the two requests in the output.
     */
    private static StreamUpdateListener listener(final String name) {
        return new StreamUpdateListener() {
            public void onSuccess(boolean result) {
                System.out.println("updateItemsFromSever, " + name + " request: onSuccess(" + result + ")");
            }

            // ErrorMessage is nested in StreamUpdateListener, so it is in scope here without an
            // import.
            public void onFailure(ErrorMessage errorMessage) {
                System.out.println("updateItemsFromSever, " + name + " request: onFailure(" + errorMessage + ")");
            }
        };
    }
}
