// Stand-in for xUtils 2's DbUtils: stores beans in SQLite, one table per bean class (named by the
// class's simple name). The columns are the non-static, non-transient, non-@Transient fields of
// simple types (numbers, booleans as 0/1, strings, enums by name). The key is the @Id field, else
// the field named "id" or "_id"; an int/long key is auto-incremented, and a bean saved with key 0
// gets the new key. Values always travel as bound arguments.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<Class<?>, List<Field>>();

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    /** One instance per database file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils utils = INSTANCES.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, utils);
        }
        return utils;
    }

    /** Inserts the bean, or replaces the row with its key. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            List<Field> fields = fields(entity.getClass());
            Field key = fields.get(0);
            Object keyValue = key.get(entity);
            boolean newKey = autoKey(key) && (keyValue == null || ((Number) keyValue).longValue() == 0);
            ContentValues values = new ContentValues();
            for (Field f : fields) {
                if (f != key || !newKey) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            long rowId = db.replaceOrThrow(table(entity.getClass()), null, values);
            if (newKey) {
                key.set(entity, key.getType() == int.class || key.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Updates the row with the bean's key: the named columns, or all when none are named. */
    public void update(Object entity, String... columns) throws DbException {
        try {
            List<Field> fields = fields(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field f : fields.subList(1, fields.size())) {
                if (columns.length == 0 || Arrays.asList(columns).contains(f.getName())) {
                    put(values, f.getName(), f.get(entity));
                }
            }
            db.update(table(entity.getClass()), values, keyClause(fields), keyArg(fields, entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            List<Field> fields = fields(entity.getClass());
            db.delete(table(entity.getClass()), keyClause(fields), keyArg(fields, entity));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the rows matching where (all rows when where is null). */
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            db.delete(table(entityType), where == null ? null : where.toString(), where == null ? null : where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        // Unlike xUtils, whose findAll and findFirst return null when the bean's table does not
        // exist yet, this creates the table through table() and returns an empty list or null.
        return query(selector, null);
    }

    /** The first matching bean, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        try {
            WhereBuilder where = selector.getWhere();
            String sql = "SELECT * FROM \"" + table(type) + "\""
                    + (where == null ? "" : " WHERE " + where)
                    + (limit == null ? "" : limit);
            List<T> list = new ArrayList<T>();
            Cursor cursor = db.rawQuery(sql, where == null ? null : where.getArgs());
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field f : fields(type)) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i >= 0 && !cursor.isNull(i)) {
                            // Fields are set directly by reflection, while xUtils goes through a
                            // field's getter and setter when the bean has them.
                            f.set(entity, read(cursor, i, f.getType()));
                        }
                    }
                    list.add((T) entity);
                }
            } finally {
                cursor.close();
            }
            return list;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The table's name, after creating it if it does not exist yet. */
    private synchronized String table(Class<?> type) {
        // Tables are named by the simple class name, while xUtils uses a @Table name or the full
        // class name with dots turned into underscores, so tables that xUtils wrote are not found
        // here.
        String name = type.getSimpleName();
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            List<Field> fields = fields(type);
            for (Field f : fields) {
                sql.append(f == fields.get(0) ? "" : ", ").append('"').append(f.getName()).append("\" ")
                        .append(sqlType(f.getType()));
                if (f == fields.get(0)) {
                    sql.append(autoKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    /** The stored fields of type, the key first. */
    private static synchronized List<Field> fields(Class<?> type) {
        List<Field> list = FIELDS.get(type);
        if (list == null) {
            list = new ArrayList<Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Transient.class)
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    boolean isKey = f.isAnnotationPresent(Id.class) || f.getName().equals("id") || f.getName().equals("_id");
                    if (isKey && (list.isEmpty() || !list.get(0).isAnnotationPresent(Id.class))) {
                        list.add(0, f);
                    } else {
                        list.add(f);
                    }
                }
            }
            FIELDS.put(type, list);
        }
        return list;
    }

    /**
     * Fields of other types, such as Date, byte, char and byte[], which xUtils stores through its
     * converters, are skipped entirely here.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class || t.isEnum() ? "TEXT" : null;
    }

    private static boolean autoKey(Field key) {
        Class<?> t = key.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static String keyClause(List<Field> fields) {
        return "\"" + fields.get(0).getName() + "\" = ?";
    }

    private static String[] keyArg(List<Field> fields, Object entity) throws IllegalAccessException {
        return new String[]{String.valueOf(fields.get(0).get(entity))};
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(column, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(column, ((Number) v).longValue());
        } else {
            values.put(column, v instanceof Enum ? ((Enum<?>) v).name() : v.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        }
        return t.isEnum() ? Enum.valueOf((Class) t, c.getString(i)) : c.getString(i);
    }
}
