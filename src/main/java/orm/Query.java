package orm;

import common.RowReader;

import storage.DatabaseHelper;

/**
 * A statement on the table of one model. Callers build SELECT text from its parts; execute() runs
 * a DELETE base.
 */
public final class Query {
    public final Class type;
    public final Object queryBase;
    public final StringBuilder whereClause = new StringBuilder();
    public String groupBy;
    public String limit;

    public Query(Class type, Object queryBase) {
        this.type = type;
        this.queryBase = queryBase;
    }

    // No joins to add.
    public void prepare() {
    }

    public String toSql(StringBuilder builder) {
        return builder.toString().trim();
    }

    public String[] getArgs() {
        return new String[0];
    }

    public void execute() {
        if (queryBase instanceof RowReader && ((RowReader) queryBase).kind == 7) {
            StringBuilder builder = new StringBuilder("DELETE FROM ");
            builder.append(DatabaseHelper.getTableName(type));
            builder.append(" ");
            if (whereClause.length() > 0) {
                builder.append("WHERE ");
                builder.append(whereClause);
            }
            DatabaseHelper.getDatabase().execSQL(toSql(builder), getArgs());
        }
    }
}
