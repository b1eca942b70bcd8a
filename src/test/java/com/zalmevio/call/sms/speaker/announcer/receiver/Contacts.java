/*
 * Serves PhoneLookup queries for the tests with a one-column display-name cursor. The cursor holds
 * the name as its only row when the URI's last segment is the known number, and no rows otherwise.
 * It is kept so a test can check that the app closed it. Writes change nothing.
 */
package com.zalmevio.call.sms.speaker.announcer.receiver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts for the tests: a PhoneLookup that knows one number. */
public class Contacts extends ContentProvider {
    static final String NUMBER = "+31641600986";
    static final String NAME = "Alice";
    static Cursor lastCursor;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
        if (NUMBER.equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{NAME});
        }
        // Only the most recent query's cursor is kept; each new query replaces it.
        return lastCursor = cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded, so queries reach it.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
