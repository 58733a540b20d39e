/*
 * Runs SQLite work as small Callable tasks on one daemon thread. execute queues a task under a
 * fresh Integer key and polls results for its outcome. post queues a task with no key. Both run
 * the task inline when already on that thread. processNext takes requests in order, runs them, and
 * stores each value or exception under its key. The db handle, inTransaction flag and statement
 * cache are used by the tasks without locks.
 */
package com.calvarex.cache;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.calvarex.collect.Throwables;
import com.calvarex.db.Cursor;
import com.calvarex.db.Database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

/**
 * SQLite access confined to a single worker thread; calls from other threads
 * are queued and their results handed back through {@link #results}.
 */
public final class SqliteDatabase implements Database {
	private final AtomicInteger taskCounter = new AtomicInteger();
	private final LinkedList queue = new LinkedList();
	/**
	 * Maps task key to its return value or the Exception it threw; guarded by its own monitor and
	 * cleared on shutdown.
	 */
	private final WeakHashMap results = new WeakHashMap();
	final LinkedHashMap statements = new StatementCache(this, 32, 1.0F);
	SQLiteDatabase db;
	boolean inTransaction;
	private final Thread thread;
	/**
	 * Volatile because shutdown writes it from one thread while waiting callers and the worker
	 * read it.
	 */
	volatile boolean running = true;
	
	public SqliteDatabase(File file) throws SQLException {
		// The worker must be running before OpenTask is queued, because execute from this thread
		// waits for the worker to process it.
		thread = new Thread(new Worker(this), "database");
		thread.setDaemon(true);
		thread.start();
		try {
			execute(new OpenTask(this, file));
		}
		catch (Exception e) {
			shutdown();
			if (e instanceof SQLException)
				throw (SQLException)e;
			else
				throw new SQLException(e);
		}
	}

	private Object queueTask(Integer taskId, Callable work) {
		Request request = new Request(taskId, work);
		// Checking running and adding under the queue lock keeps a request from slipping in after
		// shutdown has cleared the queue; notify wakes a worker waiting in processNext.
		synchronized (queue) {
			if (!running)
				throw new IllegalStateException("not running");
			queue.addLast(request);
			queue.notify();
			return taskId;
		}		
	}

	// Polls for the result of a queued task, giving up after about ten seconds.
	private Object awaitResult(Object key) throws SQLException {
		for (int i = 0; i < 10; i++) {
			// Holding the key's monitor across the check and the wait means the worker's notify on
			// that key cannot fall between them and be lost; wait releases the monitor while
			// sleeping.
			synchronized (key) {
				if (!running)
					throw new IllegalStateException("not running");
				synchronized (results) {
					if (results.containsKey(key)) {
						Object result = results.remove(key);
						if (result instanceof Exception)
							throw new SQLException((Exception)result);
						else
							return result;
					}
				}
				try {
					key.wait(1000);
				}
				catch (InterruptedException e) {
					throw new SQLException(e);
				}
			}
		}
		throw new IllegalStateException("time out");
	}

	@SneakyThrows
	private Object execute(Callable callable) {
		Object result;
		// On the worker itself the task runs inline: queuing it would leave the worker waiting for
		// a request only it can process, as when InsertTask calls executeUpdate.
		if (Thread.currentThread() != thread)
			result = awaitResult(schedule(callable));
		else {
			try {
				result = callable.call();
			}
			catch (SQLException e) {
				throw e;
			}
			catch (Exception e) {
				throw new SQLException(e);
			}
		}
		return result;
	}

	void processNext() throws InterruptedException {
		Request request;
		synchronized (queue) {
			// With an empty queue the worker waits at most 5 ms, so the call returns promptly with
			// nothing done.
			request = (Request)queue.pollFirst();
			if (request == null && running) {
				queue.wait(5);
				request = (Request)queue.pollFirst();
			}
		}
		if (request != null) {
			Object result;
			try {
				result = request.work.call();
			}
			catch (Exception e) {
				// Failures become the result, so the waiting caller receives them and the worker
				// carries on; other throwables are wrapped in IllegalStateException.
				result = e;
			}
			catch (Throwable e) {
				result = new IllegalStateException(e);
			}
			
			if (request.taskId != null) {
				synchronized (results) {
					// After shutdown nothing is stored, so a waiter finds no result and fails on
					// the running check.
					if (running)
						results.put(request.taskId, result);
				}
				synchronized (request.taskId) {
					request.taskId.notify();
				}
			}
			else {
				if (result instanceof Exception)
					Throwables.rootCause((Exception)result).printStackTrace();
			}
		}		
	}

	void shutdown() {
		if (running) {
			running = false;
			synchronized (queue) {
				queue.clear();
				queue.notify();
			}
			synchronized (results) {
				results.clear();
			}
			// A thread cannot usefully join itself, so the joins, interrupt and stop are skipped
			// when shutdown runs on the worker.
			if (Thread.currentThread() != thread) {
				try {
					thread.join(2000);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					thread.interrupt();
					try {
						thread.join(2000);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						if (thread.isAlive())
							thread.stop();
					}
				}
			}
		}
	}

	private void post(Callable callable) {
		if (Thread.currentThread() != thread)
			queueTask(null, callable);
		else
			try {
				callable.call();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	int executeUpdateDelete(String sql, Object...args) throws IOException {
		Log.i("sqlite", sql);
		SQLiteStatement stmt = (SQLiteStatement)statements.get(sql);
		if (stmt == null) {
			stmt = db.compileStatement(sql);
			statements.put(sql, stmt);
		}
		try {
			if (args != null) {
				// Placeholders are 1-based and filled in argument order: Integer, Long, Short and
				// Byte as long; Double and Float as double; other Numbers as text; InputStream
				// read fully into a blob; Enum by name(); anything else through toString.
				int ix = 1;
				for (Object p : args) {
					if (p == null)
						stmt.bindNull(ix++);
					else if (p instanceof Number) {
						if (p instanceof Integer || p instanceof Long || p instanceof Short || p instanceof Byte)
							stmt.bindLong(ix++, ((Number)p).longValue());
						else if (p instanceof Double || p instanceof Float)
							stmt.bindDouble(ix++, ((Number)p).doubleValue());
						else
							stmt.bindString(ix++, p.toString());
					}
					else if (p instanceof String)
						stmt.bindString(ix++, (String)p);
					else if (p instanceof byte[])
						stmt.bindBlob(ix++, (byte[])p);
					else if (p instanceof InputStream) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
						com.calvarex.engine.io.IoUtils.copyStream((InputStream)p, bos);
						stmt.bindBlob(ix++, bos.toByteArray());
					}
					else if (p instanceof Enum)
						stmt.bindString(ix++, ((Enum)p).name());
					else
						stmt.bindString(ix++, p.toString());
				}
			}
			return stmt.executeUpdateDelete();
		}
		finally {
			// Bindings are cleared even after a failure, so the next reuse of this cached
			// statement starts empty.
			if (stmt != null)
				stmt.clearBindings();
		}
	}

	// A fresh Integer instance serves both as result key and as the monitor to wait on.
	@SuppressLint("UseValueOf") 
	private Object schedule(Callable callable) {
		if (callable == null)
			throw new NullPointerException();
		return queueTask(new Integer(taskCounter.incrementAndGet()), callable);
	}

	@Override
	public int queryInt(int defaultValue, String sql, Object... args) throws SQLException {
		Cursor cursor = query(sql, args);
		try {
			// Only column 1 of the first row is read; no row gives defaultValue, but a SQL NULL
			// gives 0 from getInt.
			if (cursor.next()) {
				return cursor.getInt(1);
			}
		}
		finally {
			cursor.close();
		}
		return defaultValue;
	}

	@Override
	public int executeUpdate(String sql, Object...args) {
		return (Integer) execute(new UpdateTask(this, sql, args));
	}

	@Override
	public Object run(Callable callable) {
		return execute(callable);
	}

	@Override
	public void close() {
		try {
			execute(new CloseTask(this));
		}
		finally {
			shutdown();
		}
	}

	@Override
	public void execRaw(String sql) {
		execute(new ExecTask(this, sql));
	}

	@Override
	public void endTransaction(boolean success) {
		execute(new EndTask(this, success));
	}

	public Cursor query(String sql) {
		return query(sql, null);
	}

	@Override
	public void beginTransaction() {
		execute(new BeginTask(this));
	}

	@Override
	public void executeStatement(String sql, Object... args) {
		post(new ExecuteTask(this, sql, args));
	}

	@Override
	public void runLater(Callable callable) {
		post(callable);
	}

	@Override
	public int insert(String sql, Object... args) {
		return (Integer) execute(new InsertTask(this, sql, args));
	}

	@Override
	public Cursor query(String sql, Object...args) {
		return (Cursor)execute(new QueryTask(this, sql, args));
	}

}
