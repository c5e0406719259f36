package com.nearme.transaction;

import android.content.Context;

/**
 * @deprecated use {@link com.nearme.transaction.BaseTransaction} instead.
 */
@Deprecated
public abstract class BaseTransation<T> extends BaseTransaction<T>  {

	public BaseTransation() {
		super();
	}

	/** priority of transaction */
	public static enum Priority {
		/** low priority */
		LOW,
		/** normal priority, which is the default one */
		NORMAL,
		/** high priority */
		HIGH,
		/** immediate priority, we want this to happen ASAP */
		IMMEDIATE,
	}

	/**
	 * Maps each constant by name. A null priority throws NullPointerException at the switch, and
	 * anything unmatched falls back to NORMAL.
	 */
	private static BaseTransaction.Priority convertPriority(BaseTransation.Priority oldPriority) {
		switch (oldPriority) {
		case LOW:
			return BaseTransaction.Priority.LOW;
		case NORMAL:
			return BaseTransaction.Priority.NORMAL;
		case HIGH:
			return BaseTransaction.Priority.HIGH;
		case IMMEDIATE:
			return BaseTransaction.Priority.IMMEDIATE;
		default:
			return BaseTransaction.Priority.NORMAL;

		}
	}

	public BaseTransation(int type, Priority priority) {
		// No context is passed, so no tag is taken here.
		super(null, type, convertPriority(priority));
	}

	/**
	 * The work of the transaction under its obfuscated name: a subclass implements either p() or
	 * compute(); compute() runs p().
	 */
	protected T p() {
		return null;
	}

	@Override
	protected T compute() {
		return p();
	}

	/** obfuscated name of {@link #notifySuccess} */
	protected void l(T data, int statusCode) {
		notifySuccess(data, statusCode);
	}

	/** obfuscated name of {@link #notifyFailed} */
	protected void k(int statusCode, Object cause) {
		notifyFailed(statusCode, cause);
	}

	/** obfuscated name of {@link #attachContext} */
	public void s(Context context) {
		attachContext(context);
	}

	/** obfuscated name of {@link #setTag} */
	public void y(String tag) {
		setTag(tag);
	}

	/** obfuscated name of {@link #execute} */
	public void b() {
		execute();
	}

}
