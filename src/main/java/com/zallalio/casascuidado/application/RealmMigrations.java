/*
 * RealmMigration whose migrate step only creates FunctionsApp and BaseApp from the stored context
 * and changes no schema; equals and hashCode make every instance equal, so configurations built
 * with different instances compare the same.
 */
package com.zallalio.casascuidado.application;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

public class RealmMigrations implements RealmMigration {

    private RealmConfiguration realmConfi;
    private Realm realm;
    /**
     * Static, so the most recent constructor call sets the context for every instance.
     */
    private static Context context;

    public RealmMigrations(Context context) {
        RealmMigrations.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        FunctionsApp theApp = new FunctionsApp(context);
        BaseApp baseApp  = new BaseApp(context);

    }

    @Override
    public int hashCode() {
        return 3;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmMigrations;
    }
}
