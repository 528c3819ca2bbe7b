package plugins.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.internal.util.ExceptionHelper;
import app.functional.IoFunction;
import io.reactivex.Scheduler;

/**
 * Optional hooks that can replace the scheduler created from a {@link Callable}
 * or wrap a scheduler when it is used. A hook that is not set leaves the
 * scheduler unchanged.
 */
public abstract class SchedulerPlugins
{
	private static volatile IoFunction initSchedulerHandler;

	private static volatile IoFunction scheduleHandler;

	/**
	 * Runs the hook and rethrows any Throwable through ExceptionHelper.wrap, so callers need no
	 * throws clause for checked failures.
	 */
	static Object apply(IoFunction function, Object value)
	{
		try
		{
			return function.apply(value);
		}
		catch (Throwable ex)
		{
			throw ExceptionHelper.wrapOrThrow(ex);
		}
	}

	static Scheduler applyCallableHook(IoFunction function, Callable callable)
	{
		Scheduler scheduler;
		scheduler = (Scheduler) apply(function, callable);

		// A hook that yields null fails here, naming the cause, instead of failing later wherever
		// the scheduler is used.
		if (scheduler == null)
		{
			throw new NullPointerException("Scheduler Callable returned null");
		}

		return scheduler;
	}

	static Scheduler callCallable(Callable callable)
	{
		Scheduler scheduler;
		try
		{
			scheduler = (Scheduler) callable.call();

			if (scheduler == null)
			{
				throw new NullPointerException("Scheduler Callable returned null");
			}

			return scheduler;
		}
		catch (Throwable ex)
		{
			throw ExceptionHelper.wrapOrThrow(ex);
		}
	}

	public static Scheduler createScheduler(Callable schedulerCallable)
	{
		if (schedulerCallable == null)
		{
			throw new NullPointerException("scheduler == null");
		}

		// The volatile field is read once so the null check and the call use the same hook even if
		// it is replaced meanwhile.
		IoFunction f = initSchedulerHandler;

		if (f == null)
		{
			return callCallable(schedulerCallable);
		}

		return applyCallableHook(f, schedulerCallable);
	}

	public static Scheduler onSchedule(Scheduler scheduler)
	{
		if (scheduler == null)
		{
			throw new NullPointerException("scheduler == null");
		}

		IoFunction c = scheduleHandler;
		if (c == null)
		{
			return scheduler;
		}

		// The hook's result is returned as is; no null check is made here.
		return (Scheduler) apply(c, scheduler);
	}
}
