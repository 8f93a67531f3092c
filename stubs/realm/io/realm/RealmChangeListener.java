/* Stand-in for Realm (io.realm); see Realm.java. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
