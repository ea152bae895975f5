/*
 * Stores accounts and pinned certificate keys in one SQLite database and exposes them both as a
 * content provider and as static methods taking a Context. The provider overrides only forward to
 * the static methods with getContext(), and each static method calls database(), which runs init,
 * so no separate setup is needed before a static call. Where turns a content uri into the table
 * and a where clause, adding the row id or host from the uri as the first parameter. An unknown
 * uri throws IllegalArgumentException from every read and write.
 */
package com.belsanor.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider over the app's SQLite database: the stored accounts (profiles) and the pinned
 * certificate keys. The static methods let the app read and write the same tables directly with a
 * Context.
 */
public class SpicyProvider extends ContentProvider {

    /**
     * Both content uris and all URI_MATCHER patterns are built from this, so it must equal the
     * authority the provider is registered under.
     */
    public static final String AUTHORITY = "com.belsanor.android.apps.spicedroid.provider";

    public static final Uri ACCOUNTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
    public static final Uri CK_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/certificates");

    private static final String DATABASE_NAME = "spicy.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ACCOUNTS = "accounts";
    private static final String TABLE_CERTIFICATES = "certificates";

    private static final int ACCOUNTS = 1;
    private static final int ACCOUNT_ID = 2;
    private static final int CERTIFICATES = 3;
    private static final int CERTIFICATE_HOST = 4;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "accounts", ACCOUNTS);
        // # matches only digits, so accounts/abc is unknown, while * in the host pattern matches
        // any single path segment.
        URI_MATCHER.addURI(AUTHORITY, "accounts/#", ACCOUNT_ID);
        URI_MATCHER.addURI(AUTHORITY, "certificates", CERTIFICATES);
        URI_MATCHER.addURI(AUTHORITY, "certificates/host/*", CERTIFICATE_HOST);
    }

    /**
     * Shared by the provider instance and the static callers in the same process; replaced only
     * inside the synchronized init.
     */
    private static DatabaseHelper helper;

    /**
     * Opens the database of the application that the context belongs to; a new application (a
     * new process) gets a new helper.
     */
    public static synchronized void init(Context context) {
        // Keyed on the application context so that activities passing themselves do not each get a
        // helper; the given context is used when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity: the same application context keeps the existing helper and its
        // open database.
        if (helper == null || helper.context != app) {
            helper = new DatabaseHelper(app);
        }
    }

    private static SQLiteDatabase database(Context context) {
        init(context);
        // Opens or creates the file on first use, running DatabaseHelper.onCreate when the
        // database does not exist yet.
        return helper.getWritableDatabase();
    }

    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder, Context context) {
        Where where = new Where(uri, selection, selectionArgs);
        return database(context).query(where.table, projection, where.clause, where.args, null, null,
                sortOrder != null ? sortOrder : "_id");
    }

    public static Uri insert(Uri uri, ContentValues values, Context context) {
        // SQLiteDatabase.insert with no values and no nullColumnHack fails, so empty input returns
        // null without touching the database.
        if (values == null || values.size() == 0) {
            return null;
        }
        Where where = new Where(uri, null, null);
        long id = database(context).insert(where.table, null, values);
        // insert gives -1 when no row was written; otherwise the new id is appended, so inserting
        // into accounts returns accounts/<id>, which matches ACCOUNT_ID.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    public static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs,
                             Context context) {
        // SQLiteDatabase.update rejects empty values, so nothing is changed and 0 rows are
        // reported.
        if (values == null || values.size() == 0) {
            return 0;
        }
        Where where = new Where(uri, selection, selectionArgs);
        return database(context).update(where.table, values, where.clause, where.args);
    }

    public static int delete(Uri uri, String selection, String[] selectionArgs, Context context) {
        Where where = new Where(uri, selection, selectionArgs);
        // A null clause on a table uri deletes every row of that table.
        return database(context).delete(where.table, where.clause, where.args);
    }

    @Override
    public boolean onCreate() {
        // Binds the helper to this process's application context; returning true reports the
        // provider as loaded.
        init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, getContext());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uri, values, getContext());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return update(uri, values, selection, selectionArgs, getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete(uri, selection, selectionArgs, getContext());
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ACCOUNTS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".account";
            case ACCOUNT_ID:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".account";
            default:
                // Both certificate uris, the whole table and by host, get the dir type.
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".certificate";
        }
    }

    /**
     * Table and where clause for a uri: a row id or a host in the uri narrows the caller's
     * selection, and is passed as a parameter.
     */
    private static class Where {
        final String table;
        final String clause;
        final String[] args;

        Where(Uri uri, String selection, String[] selectionArgs) {
            // Both stay null for table uris, which leave the caller's selection and args as they
            // are.
            String column = null;
            String value = null;
            switch (URI_MATCHER.match(uri)) {
                case ACCOUNTS:
                    table = TABLE_ACCOUNTS;
                    break;
                case ACCOUNT_ID:
                    table = TABLE_ACCOUNTS;
                    column = "_id";
                    value = uri.getLastPathSegment();
                    break;
                case CERTIFICATES:
                    table = TABLE_CERTIFICATES;
                    break;
                case CERTIFICATE_HOST:
                    table = TABLE_CERTIFICATES;
                    column = "host";
                    value = uri.getLastPathSegment();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown uri " + uri);
            }
            if (column == null) {
                clause = selection;
                args = selectionArgs;
            } else {
                // The caller's selection is wrapped in parentheses so an OR inside it cannot widen
                // the match beyond the uri's row; for accounts/5 with selection
                // "account_isselected = ?" and args ["1"], the clause is "_id = ? AND
                // (account_isselected = ?)" with args ["5", "1"].
                clause = TextUtils.isEmpty(selection) ? column + " = ?" : column + " = ? AND (" + selection + ")";
                int extra = selectionArgs == null ? 0 : selectionArgs.length;
                args = new String[extra + 1];
                // The uri value takes the first slot because its ? comes first in the clause; the
                // caller's args follow in their own order.
                args[0] = value;
                if (extra > 0) {
                    System.arraycopy(selectionArgs, 0, args, 1, extra);
                }
            }
        }
    }

    /**
     * Creates the two tables; the account columns are those of ProfileUser.getContentValues.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The context the helper was built with, which init compares against to decide whether to
         * reuse it.
         */
        final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when getWritableDatabase finds no database file; flags such as
            // account_isssl are INTEGER columns since SQLite has no boolean type.
            db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account_name TEXT, "
                    + "account_server TEXT, "
                    + "account_username TEXT, "
                    + "account_password TEXT, "
                    + "account_port INTEGER, "
                    + "account_isssl INTEGER, "
                    + "account_isselected INTEGER, "
                    + "account_useportbydefault INTEGER, "
                    + "uuid TEXT, "
                    + "account_filterurl TEXT, "
                    + "account_filtername TEXT, "
                    + "account_community_username TEXT, "
                    + "account_community_password TEXT, "
                    + "account_is_quick_ticket_on INTEGER, "
                    + "account_user_id TEXT, "
                    + "account_user_avatar_path TEXT, "
                    + "account_user_type INTEGER, "
                    + "account_aaa_cookies TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_CERTIFICATES + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "PK TEXT, "
                    + "host TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
