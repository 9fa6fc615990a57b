/*
 * Checks getCoverItems against rows put straight into the stream app's provider: filtering by
 * stream, newest-first order, the count limit, and how blank or missing author, image and type
 * columns come out. The rows go in out of time order, and one belongs to another stream, so the
 * test checks both ordering and filtering.
 */
package cysator.lib.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cysator.lib.constants.StreamProviderConstants;
import cysator.lib.objs.StoryItem;
import sstream.app.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CoverItemsTest {
    @Test
    public void newestStoriesOfTheStreamFirstCutAtTheCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // without the stream app's provider there is nothing to read
        assertTrue(CoverLockManager.getInstance(app).getCoverItems(app, "tech", 5).isEmpty());
        StandIn.install(app);
        // Inserted out of order: old at 1000, new at 3000, mid at 2000, and elsewhere at 4000 in
        // another stream, which is newest overall but never returned for tech.
        insert(app, "id", "old", "stream_id", "tech", "time_stamp", "1000", "type", "video",
            "author_name", "Ann", "author_image_url", "http://img.example/ann.jpg", "author_image_width", "48",
            "image_url", "http://img.example/old.jpg", "image_width", "400", "image_height", "300");
        insert(app, "id", "new", "stream_id", "tech", "time_stamp", "3000", "type", "bogus",
            "author_name", " ", "image_url", " ");
        insert(app, "id", "mid", "stream_id", "tech", "time_stamp", "2000", "author_name", "Bo");
        insert(app, "id", "elsewhere", "stream_id", "world", "time_stamp", "4000");
        CoverLockManager manager = CoverLockManager.getInstance(app);

        // A count of 2 keeps the two newest tech stories, 3000 then 2000.
        List<StoryItem> newest = manager.getCoverItems(app, "tech", 2);
        assertEquals(2, newest.size());
        assertEquals("new", newest.get(0).getId());
        assertEquals("mid", newest.get(1).getId());

        // A count above the number of rows returns just the three tech rows: new, mid, old.
        List<StoryItem> all = manager.getCoverItems(app, "tech", 10);
        assertEquals(3, all.size());
        StoryItem blank = all.get(0), old = all.get(2);
        // The story new had a one-space author_name and image_url and the type bogus, and these
        // come back as no author, no image and UNKNOWN.
        assertNull(blank.getAuthor());
        assertNull(blank.getImage());
        assertEquals(StoryItem.Type.UNKNOWN, blank.getType());
        assertNull(all.get(1).getAuthor().getImage());
        assertEquals(1000L, old.getTimeStamp());
        assertEquals(StoryItem.Type.VIDEO, old.getType());
        assertEquals("http://img.example/ann.jpg", old.getAuthor().getImage().getUrl());
        assertEquals(48, old.getAuthor().getImage().getWidth());
        assertEquals("http://img.example/old.jpg", old.getImage().getUrl());
        assertEquals(300, old.getImage().getHeight());

        assertTrue(manager.getCoverItems(app, null, 5).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> manager.getCoverItems(app, "tech", 0));
    }

    private static void insert(Application app, String... columnsAndValues) {
        // Takes column and value pairs. Values go in as text, and SQLite's INTEGER affinity stores
        // "1000" as a number; an odd number of arguments throws ArrayIndexOutOfBoundsException.
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        app.getContentResolver().insert(StreamProviderConstants.STORY_URI, values);
    }
}
