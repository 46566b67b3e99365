/*
 * Builds CREATE TABLE statements. Each column is appended as a ", name type" fragment, and build
 * then removes the separator left before the first column and closes the parenthesis. The string
 * constants give the column types passed to addColumn. A synchronized counter, seeded with the
 * class-load time, yields increasing long ids.
 */
package com.elravo.sdk.db;

/**
 * Ad 的创建表工具
 */
public final class TableSqlBuilder {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_NUMERIC = "numeric";
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_TIMESTAMP = "timestamp";
    public static final String TYPE_BLOB = "blob";

    /** 用于生成全局唯一ID */
    private static long sId = System.currentTimeMillis();

    public static CreateTableBuilder createTable(String tableName) {
        return new CreateTableBuilder(tableName);
    }

    /** 生成全局唯一的id */
    private static synchronized long id() {
        // Returns the current value and then increments it. synchronized gives concurrent callers
        // distinct values.
        return sId++;
    }

    /**
     * 拼接建表语句，字段通过 addColumn、addDefaultColumn 等方法追加
     */
    public static final class CreateTableBuilder implements SqlSource {
        private static final String CREATE_PREFIX = "create table if not exists ";
        /**
         * Public so callers can append modifiers such as " primary key" right after the last added
         * column.
         */
        public StringBuilder sql;

        public CreateTableBuilder(String tableName) {
            sql = new StringBuilder();
            sql.append(CREATE_PREFIX).append(tableName).append(" (");
        }

        private CreateTableBuilder addPrimaryKeyColumn(String columnName, String columnType) {
            addColumn(columnName, columnType);
            sql.append(" primary key");
            return this;
        }

        public final CreateTableBuilder addColumn(String columnName, String columnType) {
            // Every column is prefixed with ", ", so the first one leaves "(, " for build to
            // repair.
            sql.append(", ").append(columnName).append(" ").append(columnType);
            return this;
        }

        private CreateTableBuilder addDefaultColumn(String columnName, String columnType, long defaultValue) {
            sql.append(", ").append(columnName).append(" ").append(columnType)
                    .append(" default ").append(defaultValue);
            return this;
        }

        @Override
        public String build() {
            // The search starts after the prefix. With table t and a column a, "create table if
            // not exists t (, a text" becomes "create table if not exists t (a text)".
            String target = "(, ";
            int start = sql.indexOf(target, CREATE_PREFIX.length());
            sql.append(")");
            // At least one column is needed. Without one, start is -1 and the replace throws
            // StringIndexOutOfBoundsException.
            sql = sql.replace(start, start + target.length(), "(");
            return sql.toString();
        }
    }

    public interface SqlSource {
        String build();
    }
}
