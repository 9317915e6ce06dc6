/*
 * Starts the summary's first load under loader id 0 with the fragment as callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the fragment's first page load. A new loader, not one kept over a rotation, which would
 * still fill the fragment the rotation replaced.
 */
final class SummaryInitialLoad implements Runnable {
	final SummaryFragment fragment;

	SummaryInitialLoad(SummaryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// restartLoader drops any existing loader with id 0. The adapter uses the same id for
		// later pages.
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}
}
