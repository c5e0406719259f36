/*
 * Runs a BaseRequest inside a BaseTransaction using a ParsingRequestExecutor built from the
 * HttpEngine and the CacheSource. The outcome is reported through notifySuccess or notifyFailed,
 * and compute itself always returns null.
 */
package app.network.engine;

import app.network.HttpEngine;
import com.nearme.network.cache.CacheSource;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetWorkError;
import com.nearme.transaction.BaseTransaction;

import netcore.ParsingRequestExecutor;
import netcore.RequestExecutor;

public class RequestTransaction<T> extends BaseTransaction<T> {
	private BaseRequest<T> request;
	private CacheSource cache;
	private HttpEngine parser;
	/**
	 * Every instance passes this shared value to BaseTransaction as its type.
	 */
	private static int transactionType = 1000;

	public RequestTransaction(BaseRequest<T> request, HttpEngine parser, 
			CacheSource cache, BaseTransaction.Priority priority) {
		super(transactionType, priority);
		this.request = request;
		this.cache = cache;
		this.parser = parser;
	}

	@Override
	protected T compute() {

        // A new executor is built on every compute call.
        RequestExecutor<T> executor = new ParsingRequestExecutor<>(parser, cache);
			
		try {
			T result = executor.execute(request);
			// Success is reported with code 200.
			notifySuccess(result, 200);
		} catch (Exception e) {
			handleException(e);
		}
		return null;
	}

	private void handleException(Exception e) {
		// A BaseDALException fails with code 201, wrapped in NetWorkError unless it already is
		// one. Any other exception fails with code 500, also wrapped in NetWorkError.
		if (e instanceof BaseDALException) {
			if (e instanceof NetWorkError) {
				notifyFailed(201, e);
			} else {

				notifyFailed(201, new NetWorkError(e));
			}
		} else {

			notifyFailed(500, new NetWorkError(e));
		}

	}
}
