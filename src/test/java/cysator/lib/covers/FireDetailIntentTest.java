/*
 * Checks which activities fireDetailIntent starts for a story, depending on its package and
 * source: the stream app's own story, a native app link, a package that opens its source directly,
 * and a view that resolves to no activity. Each case reads the recorded starts, then clears any
 * that are left, so the next case begins empty.
 */
package cysator.lib.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cysator.lib.objs.StoryItem;
import sstream.app.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FireDetailIntentTest {
    @Test
    public void startsStreamActivityThenTheStoryViewWhenItResolves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.install(app);

        CoverLockManager.fireDetailIntent(app, story("sstream.app", "http://news.example/1", "sec-1", 1));
        // Robolectric hands back the last start first, so the view intent comes out before
        // StreamActivity, although StreamActivity was started first.
        Intent view = shadowOf(app).getNextStartedActivity();
        Intent main = shadowOf(app).getNextStartedActivity();
        // A more of 1 becomes more=true; the source goes in URL-encoded, and the target goes in as
        // item_section_id.
        assertEquals("sstream://storyitem/s1?more=true&source=http%3A%2F%2Fnews.example%2F1&item_section_id=sec-1",
            view.getDataString());
        assertEquals("sstream.app", view.getPackage());
        assertEquals("sstream.app.activities.StreamActivity", main.getComponent().getClassName());
        assertEquals("tech", main.getStringExtra("stream_id"));

        // The native_app_link: prefix is stripped, and the rest is opened as a plain URL.
        CoverLockManager.fireDetailIntent(app, story("other.app", "native_app_link:https://reader.example/2", null, 0));
        assertEquals("https://reader.example/2", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).clearNextStartedActivities();

        CoverLockManager.fireDetailIntent(app, story("flipboard.useNativeApp", "https://video.example/3", null, 0));
        assertEquals("https://video.example/3", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).clearNextStartedActivities();

        // the sstream URI restricted to a package with no such activity resolves to nothing
        CoverLockManager.fireDetailIntent(app, story("other.app", null, null, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static StoryItem story(String appPackage, String source, String target, int more) {
        return new StoryItem("s1", "tech", appPackage, "title", null, StoryItem.Type.ARTICLE, null, null, 0, more,
            source, target);
    }
}
