/*
 * Reads the rows of a query result; the getters take a column index and may throw SQLException.
 */
package com.calvarex.db;

import java.sql.SQLException;

/**
 * Forward-only row reader; next must return true before any column is read.
 */
public interface Cursor {

    boolean next();

    int getInt(int index) throws SQLException;

    float getFloat(int index) throws SQLException;

    byte[] getBytes(int index) throws SQLException;

    String getString(int index) throws SQLException;

    void close();

}
