// Replacement of the ORM's Select (the library is not served): a query of one model's table;
// the where clause and order are SQL as the caller gives them, its values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.List;

public class Select {

    private Class<? extends Model> type;
    private String where;
    private String[] args;
    private String orderBy;

    /**
     * Returns this Select; ActiveAndroid's from returns a separate From query object.
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Select where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return Database.query(type, where, args, orderBy, null);
    }

    public <T extends Model> T executeSingle() {
        List<T> models = Database.query(type, where, args, orderBy, "1");
        return models.isEmpty() ? null : models.get(0);
    }
}
