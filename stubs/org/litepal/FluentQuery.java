package org.litepal;

import android.database.DatabaseUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the LitePal stand-in (see LitePal): a query built from where (an SQL clause then its
 * values, passed as parameters) and order (an ORDER BY clause such as "install asc").
 */
public class FluentQuery {

    private String[] conditions;
    private String orderBy;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.query(modelClass, conditions, orderBy, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> models = LitePal.query(modelClass, conditions, orderBy, "1");
        return models.isEmpty() ? null : models.get(0);
    }

    public int count(Class<?> modelClass) {
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return (int) DatabaseUtils.queryNumEntries(LitePal.getDatabase(), LitePal.table(modelClass), selection, args);
    }
}
