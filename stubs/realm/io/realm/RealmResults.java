/* Stand-in for Realm (io.realm); see Realm.java. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rows a query matches, kept up to date: after each commit the query runs again. Iterating
 * goes over the rows as they were when the loop began, as in Realm.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version = -1;
    final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        rows();
    }

    private synchronized List<E> rows() {
        if (version != query.realm.store.version) {
            version = query.realm.store.version;
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    public Number max(String field) {
        return Realm.max(rows(), field);
    }

    public boolean deleteAllFromRealm() {
        query.realm.checkInTransaction();
        List<E> doomed = new ArrayList<>(rows());
        query.realm.store.table(query.clazz).removeAll(doomed);
        return !doomed.isEmpty();
    }

    /**
     * No Looper check: the listener runs on the committing thread after every commit, changed or
     * not; Realm needs a Looper thread and calls only on a change.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        query.realm.store.listening.add(new java.lang.ref.WeakReference<>(this));
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
