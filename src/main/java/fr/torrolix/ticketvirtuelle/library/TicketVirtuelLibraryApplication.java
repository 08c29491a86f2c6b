package fr.torrolix.ticketvirtuelle.library;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the ticketing library. The statics are set in onCreate, before any DAO or
 * Gson model is built, so subclasses must call super.onCreate() first.
 */
public class TicketVirtuelLibraryApplication extends Application {

    private static TicketVirtuelLibraryApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getInstance() {
        return instance;
    }
}
