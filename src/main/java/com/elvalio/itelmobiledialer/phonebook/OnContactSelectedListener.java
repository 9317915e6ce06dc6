/*
 * ContactRowClickListener fills the bundle and calls showDetails on each row tap.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * The host of the phonebook pages: shows the details of the contact whose "name" and "_id" the
 * bundle carries.
 */
public interface OnContactSelectedListener {

	void showDetails(Bundle details);
}
