/*
 * Opens the ticketvirtuelle.db SQLite file at schema version 24 without creating any tables, so it
 * can tell whether the file is new or exists at another version. On creation it sets a boolean
 * preference to true. On upgrade or downgrade it sets the preference to false and keeps the old
 * and new version numbers in fields read through getOldVersion. SQLiteOpenHelper runs these
 * callbacks only when the database is actually opened, for example by getWritableDatabase, so the
 * preference and getOldVersion show the result only after such an open.
 */
package fr.torrolix.ticketvirtuelle.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.torrolix.ticketvirtuelle.library.TicketVirtuelLibraryApplication;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;

public class Ticket15ToMigrate extends SQLiteOpenHelper {



    private static final String TAG =  Ticket15ToMigrate.class.getSimpleName();
    public static final String DATABASE_NAME = "ticketvirtuelle.db";
    private static Ticket15ToMigrate instance = null;
    public static final String DATABASE15CREATED = "database15CREATED";


    /**
     * Lazy singleton with no synchronization; the Context given on the first call is the one kept
     * for every later call.
     */
    public static Ticket15ToMigrate getInstance(Context context) {

        if (instance == null){
            instance = new Ticket15ToMigrate(context);
        }
        return instance;
    }

    public int getOldVersion() {
        return oldVersion;
    }




    private Ticket15ToMigrate(Context context) {
        // Version 24 is compared with the version stored in the file: a lower stored version
        // triggers onUpgrade, a higher one onDowngrade, and an equal one neither.
        super(context, DATABASE_NAME, null, 24);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        PreferenceTicketHelper.getInstance(TicketVirtuelLibraryApplication.getContext()).putBooleanPreference(DATABASE15CREATED, true);
    }

    /**
     * Reads the preference rather than the database, so it returns whatever the last onCreate,
     * onUpgrade or onDowngrade wrote, possibly during an earlier app run.
     */
    public boolean isDatabase15Created() {
        return PreferenceTicketHelper.getInstance(TicketVirtuelLibraryApplication.getContext()).getBooleanPreference(DATABASE15CREATED);
    }

    /**
     * Both stay 0 until onUpgrade or onDowngrade runs; onCreate leaves them unset.
     */
    int oldVersion;
    int newVersion;

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        PreferenceTicketHelper.getInstance(TicketVirtuelLibraryApplication.getContext()).putBooleanPreference(DATABASE15CREATED, false);
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PreferenceTicketHelper.getInstance(TicketVirtuelLibraryApplication.getContext()).putBooleanPreference(DATABASE15CREATED, false);
        super.onDowngrade(db, oldVersion, newVersion);
        this.oldVersion = oldVersion;
        this.newVersion = newVersion;
    }
}
