package com.calvarex.db;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Access to a store through SQL statements with positional arguments and explicit transaction
 * control.
 */
public interface Database {

    void beginTransaction();
    
    void runTransaction(Callable callable);
    
    Object runInTransaction(Callable callable);
    
    void endTransaction();

    int execute(int mode, String statement, Object... args) throws SQLException;
    
    Cursor2 query(String query, Object... args);
    
    int insert(String table, Object... args);
    
    int executeUpdate(String statement, Object... args);
    
    void executeStatement(String statement, Object... args);
    
    void execRaw(String statement);
    
    void setAutoCommit(boolean autoCommit);
    
    
}
