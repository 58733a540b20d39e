/*
 * Contract for a SQL database handle: queries, inserts, updates and raw statements, explicit
 * transactions, and callables run now or deferred.
 */
package com.calvarex.db;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public interface Database {

    void close();
    
    void runLater(Callable callable);
    
    Object run(Callable callable);
    
    void beginTransaction();

    /**
     * The default comes first because the statement's arguments are varargs, which must be last.
     */
    int queryInt(int defaultValue, String statement, Object... args) throws SQLException;
    
    Cursor query(String query, Object... args);
    
    int insert(String sql, Object... args);
    
    int executeUpdate(String statement, Object... args);
    
    void executeStatement(String statement, Object... args);
    
    void execRaw(String statement);
    
    void endTransaction(boolean commit);
    
    
}
