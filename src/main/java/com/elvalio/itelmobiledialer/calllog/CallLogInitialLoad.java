package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the fragment's first page load.
 */
final class CallLogInitialLoad implements Runnable {
	final CallLogFragment fragment;

	CallLogInitialLoad(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
