// Stand-in for xUtils 2's WhereBuilder: a WHERE clause of "column op ?" terms joined by AND,
// with the values kept apart as bound arguments (booleans as 1/0). A null value gives
// "IS NULL" for "=" and "IS NOT NULL" otherwise.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append('"');
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** The clause, with a ? for each value. */
    @Override
    public String toString() {
        return sql.toString();
    }

    /** The values for the clause's ?s, in order. */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
