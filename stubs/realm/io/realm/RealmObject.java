/*
 * Stand-in for Realm (io.realm), written for this app: the real AAR's librealm-jni.so needs
 * Android's own libc, liblog and libandroid, so it can't load on the JVM. See Realm.java.
 */
package io.realm;

/** Base class of the stored models; Realm reads and writes their fields. */
public abstract class RealmObject {
}
