/*
 * Stand-in for Realm (io.realm); see Realm.java. Real Realm generates managed subclasses that
 * implement this; the stand-in stores the models themselves, so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
