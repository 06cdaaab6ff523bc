/*
 * A singleton ORMLite open helper that takes its database name, version and table classes from the
 * application's manifest meta-data. DATABASE_NAME and DATABASE_VERSION together form the file
 * name. MODEL_NAMES points to a string-array resource of entity class names, one table per class.
 * The meta-data Bundle is cached in a static field that every lookup shares. Tables are created in
 * list order and dropped in reverse. Because the version is part of the file name, a new version
 * opens a fresh file, which goes through onCreate.
 */
package com.renberen.module.android.library.core.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renberen.module.android.library.core.logger.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.Locale;

public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_VERSION = "DATABASE_VERSION";
    private static final String DATABASE_NAME = "DATABASE_NAME";
    private static final String MODEL_NAMES = "MODEL_NAMES";

    /**
     * Set once by getInstance and never replaced, so later calls keep the first Context given.
     */
    private static DatabaseHelper instance;
    /**
     * Null until initBundle first succeeds; after that it is never refreshed.
     */
    private static Bundle bundle = null;
    private Context context;

    private String[] modelNames;

    private DatabaseHelper(Context context) {
        // getDatabaseName calls getDatabaseVersion too, so the version is read twice; either call
        // throws IllegalArgumentException when its key is missing, which fails construction.
        super(context, getDatabaseName(context), null, getDatabaseVersion(context));
        this.context = context;

        // getModelNames returns null only after catching a lookup failure; a missing key throws
        // inside it directly.
        modelNames = getModelNames(context);
        if (modelNames == null) {
            throw new IllegalArgumentException("[" + MODEL_NAMES + "] is not set in meta-data.");
        }
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns the file size in bytes, or 0 when the file does not exist yet.
     */
    public long getDatabaseSize() {
        File database = context.getDatabasePath(getDatabaseName(context));

        if (database != null && database.exists()) {
            return database.length();
        }

        return 0;
    }

    /**
     * Drops and then recreates every listed table, deleting all rows. It returns false at the
     * first failure, which can leave some tables dropped and not recreated.
     */
    public boolean resetTables() {
        try {
            dropTables(connectionSource);
            createTables(connectionSource);
            return true;
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }

        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A failure fails the open, so no database is kept without its tables.
        try {
            createTables(connectionSource);
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
            throw new android.database.SQLException(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, e.getMessage());
            throw new android.database.SQLException(e.getMessage(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int from, int to) {
        try {
            // Failures here are logged and swallowed, unlike in onCreate.
            dropTables(connectionSource);
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Class.forName needs fully qualified names; an unknown name throws before the later tables
     * are created.
     */
    private void createTables(ConnectionSource connectionSource) throws ClassNotFoundException, SQLException {
        for (String modelName : modelNames) {
            TableUtils.createTable(connectionSource, Class.forName(modelName));
        }
    }

    /**
     * Reverse order: names [A, B, C] drop C, then B, then A. The false argument makes a missing
     * table throw instead of being ignored.
     */
    private void dropTables(ConnectionSource connectionSource) throws ClassNotFoundException, SQLException {
        for (int i = modelNames.length - 1; i >= 0; i--) {
            TableUtils.dropTable(connectionSource, Class.forName(modelNames[i]), false);
        }
    }

    private static int getDatabaseVersion(Context context) {

        int databaseVersion = 0;

        try {
            initBundle(context);
            // getInt returns 0 for an absent key, and 0 is rejected below, so version 0 cannot be
            // configured. A null bundle throws NullPointerException here, which also leaves 0.
            databaseVersion = bundle.getInt(DATABASE_VERSION);
        } catch (NullPointerException e) {
            Logger.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }

        if (databaseVersion == 0) {
            throw new IllegalArgumentException("[" + DATABASE_VERSION + "] is not set in meta-data.");
        }

        return databaseVersion;
    }

    private static String getDatabaseName(Context context) {

        Integer databaseVersion = getDatabaseVersion(context);
        String databaseName = null;

        try {
            initBundle(context);
            databaseName = bundle.getString(DATABASE_NAME);
        } catch (NullPointerException e) {
            Logger.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }

        if (databaseName == null) {
            throw new IllegalArgumentException("[" + DATABASE_NAME + "] is not set in meta-data.");
        }

        // For name app and version 3 this gives app_3.sqlite.
        return String.format(Locale.US, "%s_%d.sqlite", databaseName, databaseVersion);
    }

    private static String[] getModelNames(Context context) {

        try {
            initBundle(context);
            // The value is a resource id read as an int; 0 means the key is absent, and that
            // exception is not caught below.
            int resourceId = bundle.getInt(MODEL_NAMES);
            if (resourceId == 0) {
                throw new IllegalArgumentException("[" + MODEL_NAMES + "] is not set in meta-data.");
            }
            return context.getResources().getStringArray(resourceId);
        } catch (NullPointerException e) {
            Logger.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }

        return null;
    }

    /**
     * Caches only a non-null result; when metaData is null the field stays null and the next call
     * queries the package manager again.
     */
    private static void initBundle(Context context) throws PackageManager.NameNotFoundException {
        if (bundle == null) {
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        }
    }

}
