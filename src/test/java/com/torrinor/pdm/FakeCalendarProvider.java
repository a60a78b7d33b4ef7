/*
 * Keeps calendar writes in memory so tests can check what was written. query ignores its arguments
 * and returns one fixed calendar row. An insert whose path starts with /reminders goes to the
 * reminders list, and any other insert becomes an event under a new id. The two static collections
 * are shared by every instance and cleared in onCreate, so each created provider starts empty.
 * update and delete find the event by the id at the end of the uri.
 */
package com.torrinor.pdm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A calendar provider with one own calendar that keeps the events and reminders written to it. */
public class FakeCalendarProvider extends ContentProvider {

    /**
     * Keyed by the id that insert returns; LinkedHashMap keeps the events in the order they were
     * inserted.
     */
    public static final Map<Long, ContentValues> events = new LinkedHashMap<>();
    public static final List<ContentValues> reminders = new ArrayList<>();

    @Override
    public boolean onCreate() {
        events.clear();
        reminders.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "account_name", "ownerAccount"});
        // A single row, so a caller asking for calendars sees exactly one, with id 3 and matching
        // account and owner.
        cursor.addRow(new Object[] {"3", "me@example.com", "me@example.com"});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().startsWith("/reminders")) {
            reminders.add(values);
            return uri;
        }
        // Ids start at 40 and follow the map size: the first event gets 40, the second 41.
        long id = 40 + events.size();
        events.put(id, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Merges the new values into the stored ones, so keys absent from the update keep their
        // values.
        events.get(ContentUris.parseId(uri)).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 1 when an event was removed and 0 when the id was unknown.
        return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
