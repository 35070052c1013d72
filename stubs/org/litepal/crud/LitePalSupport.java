package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Part of the LitePal stand-in (see org.litepal.LitePal): the base of stored models. save()
 * writes every stored field, updating the model's row when its id names one and inserting
 * otherwise (then setting the id); update(id) writes, as LitePal does, only the fields holding
 * non-default values (not null, 0 or false) plus those named by setToDefault, which get their
 * type's default; delete() removes the model's row.
 */
public class LitePalSupport {

    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    public boolean save() {
        SQLiteDatabase database = LitePal.getDatabase();
        String table = LitePal.table(getClass());
        ContentValues values = values(false);
        long id = getId();
        if (id > 0 && database.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            fieldsToSetToDefault.clear();
            return true;
        }
        long rowId = database.insert(table, "id", values);
        if (rowId == -1) {
            return false;
        }
        Field idField = LitePal.idField(getClass());
        if (idField != null) {
            try {
                boolean isInt = idField.getType() == int.class || idField.getType() == Integer.class;
                idField.set(this, isInt ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        fieldsToSetToDefault.clear();
        return true;
    }

    public int update(long id) {
        ContentValues values = values(true);
        fieldsToSetToDefault.clear();
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(LitePal.table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Rows deleted: 1, or 0 when the model has no row. */
    public int delete() {
        long id = getId();
        if (id <= 0) {
            return 0;
        }
        // Removes only this model's own row. Real LitePal's delete() also deletes or unlinks the
        // model's associated rows in other tables.
        return LitePal.getDatabase().delete(LitePal.table(getClass()), "id = ?", new String[]{String.valueOf(id)});
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    private long getId() {
        Field idField = LitePal.idField(getClass());
        try {
            return idField == null ? 0 : ((Number) idField.get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues values(boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(getClass())) {
                String name = field.getName();
                Object value = field.get(this);
                if (fieldsToSetToDefault.contains(name)) {
                    value = field.getType() == boolean.class ? Boolean.FALSE : field.getType().isPrimitive() ? (Object) 0 : null;
                } else if (changedOnly && (value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else {
                    values.put(name, (byte[]) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }
}
