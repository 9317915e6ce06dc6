package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the fragment's first page load.
 */
final class SummaryInitialLoad implements Runnable {
	final SummaryFragment fragment;

	SummaryInitialLoad(SummaryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
