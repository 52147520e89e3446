package eu.soltara.loader.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The loader's task base: the platform AsyncTask plus a two-thread pool, so image loads run two at
 * a time while execute() keeps its serial order for the cache messages.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
