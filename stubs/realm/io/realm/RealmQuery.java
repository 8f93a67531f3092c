/* Stand-in for Realm (io.realm); see Realm.java. */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Conditions on the fields of one model; each run reads the stored rows afresh. */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        // Matching uses equals, so equalTo("id", 5) on a long field compares Integer 5 with Long 5
        // and finds nothing, where Realm converts; an unknown field fails only when the query
        // runs.
        conditions.add(row -> Objects.equals(Realm.read(row, field), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        conditions.add(row -> !Objects.equals(Realm.read(row, field), value));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Comparator<E> byField = Comparator.comparing(row -> (Comparable) Realm.read(row, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    List<E> run() {
        realm.checkOpen();
        List<E> rows = new ArrayList<>();
        for (RealmObject row : realm.store.table(clazz)) {
            E candidate = clazz.cast(row);
            if (conditions.stream().allMatch(condition -> condition.test(candidate))) {
                rows.add(candidate);
            }
        }
        if (order != null) rows.sort(order);
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    public Number max(String field) {
        return Realm.max(run(), field);
    }
}
