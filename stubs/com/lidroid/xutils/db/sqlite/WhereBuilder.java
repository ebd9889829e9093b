// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: a WHERE clause whose
// values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(columnName, op, value);
    }

    private WhereBuilder append(String column, String op, Object value) {
        sql.append('"').append(column).append('"');
        if (value == null) {
            // "=" / "!=" against null mean IS NULL / IS NOT NULL, as in SQL they never match
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** A value as the string SQLite binds (Date as millis, boolean as 1/0). */
    public static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /** The clause with '?' for each value. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
