/*
 * Runs the database's queued requests on its own thread until the database's running flag turns
 * false.
 */
package com.calvarex.cache;

/**
 * The database thread: runs queued requests until the database shuts down.
 */
final class Worker implements Runnable {
	private final SqliteDatabase database;

	Worker(SqliteDatabase database) {
		this.database = database;
	}

	@Override
	public void run() {
		try {
			// The flag is checked before each request, so a stop takes effect once the current
			// request returns.
			while (database.running)
				database.processNext();
		}
		catch (InterruptedException e) {
			// shutdown interrupts a worker that has not stopped in time
		}
	}
}
