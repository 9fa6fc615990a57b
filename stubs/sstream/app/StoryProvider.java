/*
 * Stand-in for the stream app's story provider (another program, not part of this library):
 * one in-memory SQLite table with the STORY_PROJECTION columns, at STORY_URI's authority.
 */
package sstream.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class StoryProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE stories (id TEXT, stream_id TEXT, app_package TEXT, app_name TEXT, type TEXT,"
                    + " title TEXT, body TEXT, image_url TEXT, image_hints TEXT, image_height INTEGER, image_width INTEGER,"
                    + " author_name TEXT, author_image_url TEXT, author_image_height INTEGER, author_image_width INTEGER,"
                    + " time_stamp INTEGER, more INTEGER, source TEXT, target TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * The sort order may carry a LIMIT, as the library sends it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDatabase.query("stories", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert("stories", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
