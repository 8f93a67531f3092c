/* Stand-in for Realm (io.realm); see Realm.java. Handed to a migration; the app reads nothing of it. */
package io.realm;

/**
 * Holds only the Realm; unlike Realm's DynamicRealm, it offers no schema or object access to a
 * migration.
 */
public class DynamicRealm {
    final Realm realm;

    DynamicRealm(Realm realm) {
        this.realm = realm;
    }
}
