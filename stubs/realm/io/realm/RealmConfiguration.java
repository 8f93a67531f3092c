/* Stand-in for Realm (io.realm); see Realm.java. */
package io.realm;

import java.io.File;
import java.util.Objects;

/** Where a Realm lives and how it is opened. Two configurations of one file must be equal. */
public class RealmConfiguration {
    final File file;
    final long schemaVersion;
    final boolean deleteRealmIfMigrationNeeded;
    final RealmMigration migration;

    RealmConfiguration(Builder builder) {
        if (Realm.context == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        file = new File(Realm.context.getFilesDir(), builder.name);
        schemaVersion = builder.schemaVersion;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        migration = builder.migration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RealmConfiguration)) return false;
        RealmConfiguration other = (RealmConfiguration) o;
        return file.equals(other.file) && schemaVersion == other.schemaVersion
                && deleteRealmIfMigrationNeeded == other.deleteRealmIfMigrationNeeded
                && Objects.equals(migration, other.migration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, schemaVersion, deleteRealmIfMigrationNeeded, migration);
    }

    public static class Builder {
        String name = "default.realm";
        long schemaVersion;
        boolean deleteRealmIfMigrationNeeded;
        RealmMigration migration;

        public Builder name(String name) {
            // Unlike Realm, a null or empty name is not rejected here.
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            // Unlike Realm, a negative version is not rejected here.
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            // Unlike Realm, a null migration is not rejected here.
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
