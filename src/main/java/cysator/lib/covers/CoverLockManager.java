/*
 * Reads the newest story items for a stream from a content provider, opens a story's detail screen
 * above the sstream stream screen, and passes update requests and availability checks to a shared
 * MessengerProvider. getInstance must run first, because it stores the application context and
 * creates the messenger that updateItemsFromSever and isSstreamAvailable rely on. Both live in
 * static fields behind the single instance. getCoverItems checks the count, and queryStories turns
 * each cursor row into a StoryItem with an optional Author and Image.
 */
package cysator.lib.covers;

import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cysator.lib.constants.StreamProviderConstants;
import cysator.lib.objs.Author;
import cysator.lib.objs.Image;
import cysator.lib.objs.StoryItem;

public class CoverLockManager {
    /**
     * Every query with a null stream id gets this same list object.
     */
    private static final List<StoryItem> EMPTY_STORY_LIST = new ArrayList<StoryItem>();

    // constant values to launch sstream
    private static final String FLIPBOARD_USE_NATIVE_APP = "flipboard.useNativeApp";
    private static final String NATIVE_APP_LINK_PREFIX = "native_app_link:";
    static final String SSTREAM_PACKAGE = "sstream.app";
    private static final String SSTREAM_MAIN_ACTIVITY = "sstream.app.activities.StreamActivity";
    private static final String KEY_STREAM_ID = "stream_id";

    private static final CoverLockManager INSTANCE = new CoverLockManager();
    private static MessengerProvider mMessenger;
    private static Context mContext;
    /**
     * Caches only a positive isSstreamAvailable result, and once true it is never checked again.
     */
    private static boolean mIsStreamCompatible = false;

    private CoverLockManager() {
        // do nothing
    }

    /**
     * Each call replaces the stored context with the application context, so a passed activity is
     * not kept. The messenger is built only on the first call.
     */
    public static CoverLockManager getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (mMessenger == null)
            mMessenger = new MessengerProvider(mContext);

        return INSTANCE;
    }

    /**
     * Counts below one, e.g. 0, are rejected before any query.
     */
    public List<StoryItem> getCoverItems(Context context, String streamId, int numOfItems) throws IllegalArgumentException {
        if (numOfItems < 1)
            throw new IllegalArgumentException("numOfItems must be at least 1: " + numOfItems);
        return queryStories(context, streamId, numOfItems);
    }

    private List<StoryItem> queryStories(Context context, String sentStreamId, int numOfItems) {
        List<StoryItem> retVal = null;

        if (sentStreamId != null) {
            retVal = new ArrayList<StoryItem>();

            String selection = "stream_id=?";
            String[] selectionArgs = {sentStreamId};
            // The row limit rides on the sort string: numOfItems 5 gives "time_stamp DESC LIMIT
            // 5", so the five newest rows for that stream come back.
            Cursor cursor = context.getContentResolver().query(StreamProviderConstants.STORY_URI, StreamProviderConstants.STORY_PROJECTION,
                selection, selectionArgs, "time_stamp DESC LIMIT " + numOfItems);

            // A null cursor or one with no rows leaves retVal as a new empty list, not null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Columns are read by fixed index, so these positions must follow the order of
                    // STORY_PROJECTION.
                    String id = cursor.getString(0);
                    String streamId = cursor.getString(1);
                    String appPackage = cursor.getString(2);
                    String type = cursor.getString(4);
                    String title = cursor.getString(5);
                    String body = cursor.getString(6);

                    String imageUrl = cursor.getString(7);
                    String imageHints = cursor.getString(8);
                    int imageHeight = cursor.getInt(9);
                    int imageWidth = cursor.getInt(10);

                    String authorName = cursor.getString(11);

                    String authorImageUrl = cursor.getString(12);
                    int authorImageHeight = cursor.getInt(13);
                    int authorImageWidth = cursor.getInt(14);

                    int more = cursor.getInt(16);
                    String source = cursor.getString(17);
                    String target = cursor.getString(18);

                    Author author = null;
                    Image image = null;
                    // An author is built only for a non-blank name, and its image only for a
                    // non-blank URL. Hints are not passed for author images.
                    if (!isStringEmptyOrNull(authorName)) {
                        Image authorImage = null;
                        if (!isStringEmptyOrNull(authorImageUrl)) {
                            authorImage = new Image(authorImageUrl, authorImageWidth, authorImageHeight, null);
                        }
                        author = new Author(authorName, authorImage);
                    }

                    if (!isStringEmptyOrNull(imageUrl)) {
                        image = new Image(imageUrl, imageWidth, imageHeight, imageHints);
                    }
                    // Column 15 holds epoch milliseconds.
                    long timeStamp = cursor.getLong(15);
                    StoryItem story = new StoryItem(id, streamId, appPackage, title, body, StoryItem.getTypeFromString(type),
                        author, image, timeStamp, more, source, target);

                    retVal.add(story);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
        } else {
            retVal = EMPTY_STORY_LIST;
        }

        return retVal;
    }

    public static void fireDetailIntent(Context context, StoryItem storyItem) {

        Uri.Builder builder = new Uri.Builder();
        Intent launchIntent = null;
        if (storyItem.getAppPackage().equals(FLIPBOARD_USE_NATIVE_APP) && storyItem.getSource() != null) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storyItem.getSource()));
        } else {
            String source = storyItem.getSource();
            if (source != null && source.startsWith(NATIVE_APP_LINK_PREFIX)) {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(source.substring(
                        NATIVE_APP_LINK_PREFIX.length())));
            } else {
                builder.scheme("sstream");
                builder.authority("storyitem");
                builder.appendPath(storyItem.getId());

                // add more info if available
                if (storyItem.getMore() != 0)
                    builder.appendQueryParameter("more", "true");
                if (source != null)
                    builder.appendQueryParameter("source", source);
                if (storyItem.getTarget() != null)
                    builder.appendQueryParameter("item_section_id", storyItem.getTarget());
            }
            // This is the negation of the prefix test above, so it fires exactly when the builder
            // was filled, and launchIntent is non-null on every path.
            if (source == null || !source.startsWith(NATIVE_APP_LINK_PREFIX)) {
                launchIntent = new Intent(Intent.ACTION_VIEW, builder.build());
                launchIntent.setPackage(storyItem.getAppPackage());
            }
        }

        // launch the appropriate app
        // Nothing is started unless an activity matches; otherwise the intent is only logged.
        if (context.getPackageManager().resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            // show sstream if not already
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra(KEY_STREAM_ID, storyItem.getStreamId());
            intent.setComponent(new ComponentName(SSTREAM_PACKAGE, SSTREAM_MAIN_ACTIVITY));
            // The stream activity sits below the detail intent in the new back stack, so leaving
            // the detail lands on that stream, opened with the item's stream id.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            stackBuilder.addNextIntent(launchIntent);
            stackBuilder.startActivities();
        } else {
            Log.d("CoverLib", "no activity found for intent " + launchIntent);
        }
    }

    /**
     * Delegates to the shared messenger, which exists only after getInstance has run.
     */
    public void updateItemsFromSever(Context context, String streamId, StreamUpdateListener listener) {
        mMessenger.updateStoryItems(streamId, listener);
    }

    /**
     * Null counts as empty, and so does whitespace-only text such as "  ".
     */
    private boolean isStringEmptyOrNull(String text) {
        boolean retVal = true;
        if (text != null && text.trim().length() > 0) {
            retVal = false;
        }
        return retVal;
    }

    /**
     * A successful bind is undone at once, and disconnectServer also fails every pending update
     * request with DISCONNECTED_FROM_SSTREAM and clears them. A failed bind returns false without
     * caching, so the next call tries again.
     */
    public boolean isSstreamAvailable() {
        if(!mIsStreamCompatible) {
            if(mMessenger.connectServer()) {
                MessengerProvider.disconnectServer();
                mIsStreamCompatible = true;
            }
            else
                return false;
        }
        return true;
    }
}
