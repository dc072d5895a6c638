// Stand-in for LitePal's DataSupport (org.litepal): models extending it save, update, delete and query their rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Table = lower-case simple class name with an `id` key; columns are named after the fields. A
 * List of models is one-to-many, a model field is the many-to-one side; both use the child's
 * column `<owner table>_id`.
 */
public class DataSupport {
    private long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return query(modelClass, null, null, isEager);
    }

    /** Inserts the row, or updates it once saved; then saves the one-to-many lists as this row's children. */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            saveIn(db);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("DataSupport", "save failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** Takes over the id of the first row matching the conditions (if any), then saves. */
    public boolean saveOrUpdate(String... conditions) {
        // This stub copies the id of only the first matching row (lowest id) and saves once, so at
        // most one row is updated; LitePal's saveOrUpdate saves this object's values over every
        // row that the conditions match.
        if (conditions != null && conditions.length > 0) {
            try (Cursor cur = LitePal.getDatabase().query(table(getClass()), new String[]{"id"}, conditions[0],
                    Arrays.copyOfRange(conditions, 1, conditions.length), null, null, "id")) {
                if (cur.moveToFirst()) baseObjId = cur.getLong(0);
            }
        }
        return save();
    }

    /** Deletes the row and its one-to-many children; returns the number of rows deleted. */
    public int delete() {
        if (baseObjId <= 0) return 0;
        SQLiteDatabase db = LitePal.getDatabase();
        String table = table(getClass());
        String[] id = {String.valueOf(baseObjId)};
        int n = 0;
        db.beginTransaction();
        try {
            for (Field f : fields(getClass())) {
                Class<?> child = listOf(f);
                if (child != null) n += db.delete(table(child), table + "_id = ?", id);
            }
            n += db.delete(table, "id = ?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        baseObjId = 0;
        return n;
    }

    /** Internal (called by LitePal's open helper): creates missing tables and adds missing columns. */
    public static void syncTables(SQLiteDatabase db, List<Class<?>> classes) {
        for (Class<?> c : classes) {
            Map<String, String> cols = new LinkedHashMap<>();
            for (Field f : fields(c)) {
                if (sqlType(f.getType()) != null) cols.put(f.getName(), sqlType(f.getType()));
                else if (DataSupport.class.isAssignableFrom(f.getType())) cols.put(table(f.getType()) + "_id", "INTEGER");
            }
            for (Class<?> owner : classes) {
                for (Field f : fields(owner)) {
                    if (listOf(f) == c) cols.put(table(owner) + "_id", "INTEGER");
                }
            }
            Set<String> have = new HashSet<>();
            try (Cursor cur = db.rawQuery("PRAGMA table_info(" + table(c) + ")", null)) {
                while (cur.moveToNext()) have.add(cur.getString(1).toLowerCase(Locale.ROOT));
            }
            StringBuilder create = new StringBuilder("CREATE TABLE " + table(c) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, String> col : cols.entrySet()) {
                if (have.isEmpty()) create.append(", ").append(col.getKey()).append(' ').append(col.getValue());
                else if (!have.contains(col.getKey().toLowerCase(Locale.ROOT)))
                    db.execSQL("ALTER TABLE " + table(c) + " ADD COLUMN " + col.getKey() + " " + col.getValue());
            }
            if (have.isEmpty()) db.execSQL(create.append(')').toString());
        }
    }

    static <T> List<T> query(Class<T> c, String[] conditions, String order, boolean eager) {
        SQLiteDatabase db = LitePal.getDatabase();
        boolean hasWhere = conditions != null && conditions.length > 0;
        List<T> out = new ArrayList<>();
        try (Cursor cur = db.query(table(c), null, hasWhere ? conditions[0] : null,
                hasWhere ? Arrays.copyOfRange(conditions, 1, conditions.length) : null, null, null, order != null ? order : "id")) {
            while (cur.moveToNext()) out.add(load(c, cur));
            // Eager loading here fills only the one-to-many lists, one level deep; many-to-one
            // model fields are never set by load and stay at their defaults, whereas LitePal's
            // eager find also loads the associated many-to-one object.
            if (eager) {
                for (T o : out) {
                    for (Field f : fields(c)) {
                        Class<?> child = listOf(f);
                        if (child != null) f.set(o, query(child, new String[]{table(c) + "_id = ?",
                                String.valueOf(((DataSupport) o).baseObjId)}, null, false));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private void saveIn(SQLiteDatabase db) throws IllegalAccessException {
        String table = table(getClass());
        ContentValues values = new ContentValues();
        for (Field f : fields(getClass())) {
            Object v = f.get(this);
            if (sqlType(f.getType()) != null) {
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), (String) v);
            } else if (v instanceof DataSupport && ((DataSupport) v).baseObjId > 0) {
                values.put(table(f.getType()) + "_id", ((DataSupport) v).baseObjId);
            }
        }
        if (baseObjId <= 0 || db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) == 0) {
            baseObjId = db.insertOrThrow(table, null, values);
        }
        for (Field f : fields(getClass())) {
            Class<?> child = listOf(f);
            List<?> list = child == null ? null : (List<?>) f.get(this);
            if (list == null) continue;
            ContentValues link = new ContentValues();
            link.put(table + "_id", baseObjId);
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(baseObjId));
            for (Object o : list) {
                DataSupport item = (DataSupport) o;
                // This stub saves each list element as part of the owner's save; in LitePal, save
                // stores only this row and its links, so an associated model that was never saved
                // on its own is left out.
                item.saveIn(db);
                db.update(table(child), link, "id = ?", new String[]{String.valueOf(item.baseObjId)});
                args.add(String.valueOf(item.baseObjId));
            }
            // Rows of this owner that are no longer in the list go, so a replaced list leaves no orphans.
            db.delete(table(child), table + "_id = ? AND id NOT IN (" + TextUtils.join(",",
                    Collections.nCopies(args.size() - 1, "?")) + ")", args.toArray(new String[0]));
        }
    }

    private static <T> T load(Class<T> c, Cursor cur) throws ReflectiveOperationException {
        Constructor<T> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        T o = constructor.newInstance();
        ((DataSupport) o).baseObjId = cur.getLong(cur.getColumnIndexOrThrow("id"));
        for (Field f : fields(c)) {
            Class<?> t = f.getType();
            int i = cur.getColumnIndex(f.getName());
            if (sqlType(t) == null || i < 0) continue;
            if (cur.isNull(i)) {
                if (!t.isPrimitive()) f.set(o, null);
            } else if (t == String.class) f.set(o, cur.getString(i));
            else if (t == boolean.class || t == Boolean.class) f.set(o, cur.getLong(i) != 0);
            else if (t == int.class || t == Integer.class) f.set(o, cur.getInt(i));
            else if (t == long.class || t == Long.class) f.set(o, cur.getLong(i));
            else if (t == float.class || t == Float.class) f.set(o, cur.getFloat(i));
            else f.set(o, cur.getDouble(i));
        }
        return o;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || (column != null && column.ignore())) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    /** The element class of a List-of-models field (one-to-many), else null. */
    private static Class<?> listOf(Field f) {
        if (!List.class.isAssignableFrom(f.getType()) || !(f.getGenericType() instanceof ParameterizedType)) return null;
        Object arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        return arg instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) arg) ? (Class<?>) arg : null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return null;
    }

    private static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }
}
