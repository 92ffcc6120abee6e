// Part of the replacement of the ORM (the library is not served): the SQLite database of the
// models, a Model class's table and columns (from @Table and the @Column fields of the class and
// its superclasses), and the table created the first time a class is used.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables are created lazily, per class on first use in this process, and an existing table is
 * never altered because of IF NOT EXISTS; ActiveAndroid creates every model's table when the
 * database is created and runs migration scripts on upgrade.
 */
public final class Database {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    private Database() {
    }

    public static synchronized void open(Context context) {
        helper = new SQLiteOpenHelper(context, "models.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
    }

    public static synchronized void close() {
        helper.close();
    }

    static synchronized SQLiteDatabase forModel(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> query(Class<? extends Model> type, String where,
            String[] args, String orderBy, String limit) {
        List<T> models = new ArrayList<T>();
        Cursor cursor = forModel(type).query(tableName(type), null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                Model model = type.newInstance();
                model.id = cursor.getLong(cursor.getColumnIndex("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (field.getType() == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (field.getType() == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                models.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }
}
