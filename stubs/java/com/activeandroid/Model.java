// Replacement of the ORM's Model (the library is not served): a row of the class's table;
// the id stays null until the first save.
package com.activeandroid;

import android.content.ContentValues;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {

    Long id;

    public Long getId() {
        return id;
    }

    /** Inserts the row the first time, updates it after that; returns the id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Database.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else {
                    // Any other type is stored as its toString text; ActiveAndroid instead maps
                    // booleans to integers and Model references to their ids.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = Database.tableName(getClass());
        if (id == null) {
            id = Database.forModel(getClass()).insert(table, null, values);
        } else {
            Database.forModel(getClass()).update(table, values, "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    /** Deletes the row; the model counts as unsaved again. */
    public final void delete() {
        Database.forModel(getClass()).delete(Database.tableName(getClass()), "Id = ?",
                new String[]{String.valueOf(id)});
        id = null;
    }
}
