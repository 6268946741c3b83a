/*
 * Keeps one static DatabaseHelper for the process: SetHelper fetches it from ORMLite's
 * OpenHelperManager, GetHelper reads it, and ReleaseHelper gives it back and clears the field.
 */
package com.ericsson.model.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Hands out the one DatabaseHelper of the process through ORMLite's OpenHelperManager.
 */
public class HelperFactory {

    private static DatabaseHelper databaseHelper;

    /**
     * Null before the first SetHelper and after ReleaseHelper, so callers must set it first.
     */
    public static DatabaseHelper GetHelper() {
        return databaseHelper;
    }

    public static void SetHelper(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public static void ReleaseHelper() {
        // OpenHelperManager counts getHelper calls and closes the helper only when that count
        // drops to zero, so each SetHelper needs a matching release.
        OpenHelperManager.releaseHelper();
        databaseHelper = null;
    }
}
