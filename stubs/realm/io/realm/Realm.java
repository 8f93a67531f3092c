/*
 * Stand-in for the Realm database (io.realm), written for this app from its calls. The real
 * io.realm:realm-android-library AAR ships librealm-jni.so, which needs Android's own libc.so,
 * liblog.so and libandroid.so, so it can't load on the JVM where this app is run and tested.
 *
 * It holds only the members the app calls and does their work: the models' fields are the
 * columns, a @PrimaryKey stays unique, a write happens inside a transaction, and each commit
 * writes the whole Realm to the configured file in the app's files folder, so the data survive
 * a restart. A file written by writeCopyTo and put in place of that file is read again by the
 * next getDefaultInstance. Objects a query returns are the stored ones, so changing them inside
 * a transaction changes the stored rows, as with Realm's managed objects.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<File, Store> stores = new HashMap<>();

    private final RealmConfiguration configuration;
    final Store store;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Realm.context != application) {
            Realm.context = application;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return open(configuration);
    }

    /**
     * Each call builds a new instance and never checks threads; Realm returns one cached,
     * reference-counted instance per thread and rejects use from another thread.
     */
    private static synchronized Realm open(RealmConfiguration configuration) {
        Store store = stores.get(configuration.file);
        if (store == null) {
            store = new Store(configuration);
            stores.put(configuration.file, store);
        } else if (store.openInstances > 0 && !store.configuration.equals(configuration)) {
            throw new IllegalArgumentException("Configurations cannot be different if used to open the same file. "
                    + "The most likely cause is that equals() and hashCode() are not overridden in the migration class: "
                    + configuration.migration);
        } else {
            store.configuration = configuration;
        }
        Realm realm = new Realm(configuration, store);
        store.openInstances++;
        store.loadIfChanged(realm);
        return realm;
    }

    @Override
    public void close() {
        synchronized (Realm.class) {
            if (!closed) {
                closed = true;
                store.openInstances--;
            }
        }
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    void checkInTransaction() {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.version++;
            store.save(store.configuration.file);
        } finally {
            store.writeLock.unlock();
        }
        // Listeners run here, synchronously on the committing thread; Realm delivers them later
        // through each listening thread's Looper.
        store.notifyListeners();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    /** What the transaction changed goes back to the last commit. */
    public void cancelTransaction() {
        checkInTransaction();
        // Reloading the file replaces every row object, so objects fetched before the cancel are
        // no longer the stored rows; Realm keeps them and only reverts their values.
        store.load(this);
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        new Thread(() -> {
            try (Realm realm = open(configuration)) {
                realm.executeTransaction(transaction);
            }
        }, "realm-async").start();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        // For a model with no @PrimaryKey the key is null and matches every stored row, so a
        // second copy throws; Realm adds such objects freely.
        Object key = primaryKey(object);
        for (RealmObject row : store.table(object.getClass())) {
            if (Objects.equals(primaryKey(row), key)) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " .");
            }
        }
        E copy = copy(object);
        store.table(object.getClass()).add(copy);
        return copy;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        List<RealmObject> table = store.table(object.getClass());
        if (table.contains(object)) return object;
        Object key = primaryKey(object);
        // With no @PrimaryKey this removes every row of the model before adding the copy; Realm
        // throws IllegalArgumentException for such a class instead.
        table.removeIf(row -> Objects.equals(primaryKey(row), key));
        E copy = copy(object);
        table.add(copy);
        return copy;
    }

    public void insertOrUpdate(RealmObject object) {
        copyToRealmOrUpdate(object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.table(clazz).clear();
    }

    public String getPath() {
        return configuration.file.getAbsolutePath();
    }

    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file must not exist: " + destination);
        }
        store.save(destination);
    }

    // --- rows as fields -----------------------------------------------------------------------

    private static final Map<Class<?>, List<Field>> fields = new ConcurrentHashMap<>();

    static List<Field> fields(Class<?> clazz) {
        return fields.computeIfAbsent(clazz, c -> {
            List<Field> list = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                list.add(field);
            }
            return list;
        });
    }

    static Object read(Object row, String name) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(name)) {
                try {
                    return field.get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + row.getClass().getSimpleName());
    }

    static Number max(List<? extends RealmObject> rows, String field) {
        Number max = null;
        for (RealmObject row : rows) {
            // Returns the field's own boxed type, e.g. Integer for an int field, where Realm
            // returns Long for integer fields.
            Number value = (Number) read(row, field);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) max = value;
        }
        return max;
    }

    private static Object primaryKey(RealmObject row) {
        for (Field field : fields(row.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return read(row, field.getName());
        }
        return null;
    }

    private static Map<String, Object> values(RealmObject row) {
        Map<String, Object> values = new HashMap<>();
        for (Field field : fields(row.getClass())) {
            Object value = read(row, field.getName());
            if (value == null && field.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Field '" + field.getName() + "' does not support null values.");
            }
            values.put(field.getName(), value);
        }
        return values;
    }

    private static <E extends RealmObject> E build(Class<E> clazz, Map<String, Object> values) {
        try {
            E row = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                if (values.containsKey(field.getName())) field.set(row, values.get(field.getName()));
            }
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't build " + clazz.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        return build((Class<E>) object.getClass(), values(object));
    }

    /** The rows of one file, shared by every open instance of it. */
    static final class Store {
        RealmConfiguration configuration;
        int openInstances;
        volatile long version;
        final ReentrantLock writeLock = new ReentrantLock();
        final Map<String, List<RealmObject>> tables = new ConcurrentHashMap<>();
        final List<WeakReference<RealmResults<?>>> listening = new CopyOnWriteArrayList<>();
        private long stamp;

        Store(RealmConfiguration configuration) {
            this.configuration = configuration;
        }

        List<RealmObject> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz.getName(), name -> new CopyOnWriteArrayList<>());
        }

        private long fileStamp() {
            File file = configuration.file;
            return file.exists() ? file.lastModified() * 31 + file.length() : 0;
        }

        synchronized void loadIfChanged(Realm realm) {
            // Rereads the file when its time or length changed since the last load or save, e.g.
            // after a copy is put in its place, replacing all row objects; Realm has no such step.
            if (fileStamp() != stamp) {
                load(realm);
                version++;
            }
        }

        @SuppressWarnings("unchecked")
        synchronized void load(Realm realm) {
            tables.clear();
            File file = configuration.file;
            if (file.exists()) {
                long schemaVersion;
                Map<String, List<Map<String, Object>>> saved;
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    schemaVersion = in.readLong();
                    saved = (Map<String, List<Map<String, Object>>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Can't read the Realm file " + file, e);
                }
                // Only version numbers are compared, not the models' fields: added fields keep the
                // model's constructor defaults, and a file with a higher version opens too; Realm
                // throws in both cases.
                if (schemaVersion >= configuration.schemaVersion || configuration.migration != null) {
                    for (Map.Entry<String, List<Map<String, Object>>> entry : saved.entrySet()) {
                        try {
                            Class<? extends RealmObject> clazz = (Class<? extends RealmObject>)
                                    Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                            for (Map<String, Object> values : entry.getValue()) table(clazz).add(build(clazz, values));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException("Unknown model in the Realm file: " + entry.getKey(), e);
                        }
                    }
                } else if (!configuration.deleteRealmIfMigrationNeeded) {
                    throw new IllegalStateException("Migration is required: schema version " + schemaVersion
                            + " is older than " + configuration.schemaVersion);
                }
                if (schemaVersion < configuration.schemaVersion && configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(realm), schemaVersion, configuration.schemaVersion);
                }
            }
            stamp = fileStamp();
        }

        synchronized void save(File destination) {
            Map<String, List<Map<String, Object>>> saved = new HashMap<>();
            for (Map.Entry<String, List<RealmObject>> entry : tables.entrySet()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (RealmObject row : entry.getValue()) rows.add(values(row));
                saved.put(entry.getKey(), rows);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(destination))) {
                out.writeLong(configuration.schemaVersion);
                out.writeObject(saved);
            } catch (IOException e) {
                throw new IllegalStateException("Can't write the Realm file " + destination, e);
            }
            if (destination.equals(configuration.file)) stamp = fileStamp();
        }

        void notifyListeners() {
            for (WeakReference<RealmResults<?>> reference : listening) {
                RealmResults<?> results = reference.get();
                if (results == null) listening.remove(reference);
                else results.notifyListeners();
            }
        }
    }
}
