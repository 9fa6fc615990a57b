/*
 * Names the stream app's story provider and the 19 columns the library asks it for; the example
 * also uses this order to map tab-separated fields to columns.
 */
package cysator.lib.constants;

import android.net.Uri;

/**
 * The stream app's story provider, as the library reads it.
 */
public class StreamProviderConstants {
    public static final Uri STORY_URI = Uri.parse("content://sstream.app.provider/stories");

    /**
     * Column order is read by index in CoverLockManager.queryStories.
     */
    public static final String[] STORY_PROJECTION = {
        "id", "stream_id", "app_package", "app_name", "type", "title", "body",
        "image_url", "image_hints", "image_height", "image_width",
        "author_name", "author_image_url", "author_image_height", "author_image_width",
        "time_stamp", "more", "source", "target"
    };
}
