package com.calnovex.pelbenix.fitbrick.sqlite;

import java.util.Arrays;

/**
 * One statement for batchExecSQL with its bind arguments (null when it has none).
 */
public class SqlHelper {
    final String sql;
    final Object[] bindArgs;

    public SqlHelper(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    @Override
    public String toString() {
        return sql + " " + Arrays.toString(bindArgs);
    }
}
