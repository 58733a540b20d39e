/*
 * Pairs queued work with its result key; a null key means no caller waits.
 */
package com.calvarex.cache;

import java.util.concurrent.Callable;

final class Request
{
	final Integer taskId;
	final Callable work;

	Request(Integer taskId, Callable work) {
		this.taskId = taskId;
		this.work = work;
	}
}
