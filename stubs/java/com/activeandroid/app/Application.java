// Replacement of the ORM's Application (the library is not served): opens the app's database.
package com.activeandroid.app;

import com.activeandroid.Database;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Opens the fixed models.db and ignores the manifest's database settings, unlike
        // ActiveAndroid.
        Database.open(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Database.close();
    }
}
