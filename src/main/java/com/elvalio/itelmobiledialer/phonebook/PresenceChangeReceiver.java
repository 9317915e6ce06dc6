/*
 * Forwards every message-action broadcast to its PresenceLoader. onContentChanged then reloads at
 * once if the loader is started, or marks the content changed for its next start.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** News on the message action: the presence rows load again. */
final class PresenceChangeReceiver extends BroadcastReceiver {

	final PresenceLoader loader;

	PresenceChangeReceiver(PresenceLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		loader.onContentChanged();
	}
}
