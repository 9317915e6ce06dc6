/*
 * Runnable that shows a short connection-closed toast in the activity of the fragment held by its
 * owning PasswordVerifyTask.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class ConnectionClosedRunnable implements Runnable {
  final PasswordVerifyTask owner;

  ConnectionClosedRunnable(PasswordVerifyTask owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Toast.makeText(owner.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
  }
}
