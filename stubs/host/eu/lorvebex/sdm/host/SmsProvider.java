/*
 * Stand-in for the device's SMS content provider (authority "sms"), which a Robolectric run does
 * not have. A small SQLite table "sms" whose column 1 is thread_id, as on the device: the misc
 * tab's SmsCleaner queries content://sms, reads the conversation id from column 1 and deletes
 * content://sms/conversations/<thread_id>, which removes every message of that conversation.
 * Register it in a test or at the start with Robolectric.setupContentProvider(SmsProvider.class, "sms").
 */
package eu.lorvebex.sdm.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsProvider extends ContentProvider {
    private static final int MESSAGES = 1;
    private static final int CONVERSATION = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, MESSAGES);
        MATCHER.addURI("sms", "conversations/#", CONVERSATION);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A database without a name lives in memory: every registered provider starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, date INTEGER, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) != MESSAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return helper.getReadableDatabase().query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MESSAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert("sms", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONVERSATION) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Deleting a conversation deletes every message of its thread.
        String where = DatabaseUtils.concatenateWhere("thread_id = ?", selection);
        String[] args = new String[] {uri.getLastPathSegment()};
        if (selectionArgs != null) {
            args = DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
        return helper.getWritableDatabase().delete("sms", where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The SMS stand-in does not update rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
