/*
 * Sets a call log row's contact image from the adapter's per-number photo cache. On a miss it
 * loads the photo through ContactUtil, and it uses a placeholder when no photo exists.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class CallLogPhotoLoader implements Runnable {
	final CallLogAdapter owner;
	final String number;
	final CallLogItemHolder holder;
	
	CallLogPhotoLoader(CallLogAdapter callLogAdapter, String number, CallLogItemHolder viewHolder) {
		this.owner = callLogAdapter;
		this.number = number;
		this.holder = viewHolder;
	}

	@Override
	public final void run() {
		Bitmap image;
		// containsKey keeps a cached null photo from being looked up again.
		if(owner.imageCache.containsKey(number) == false) {
			image = ContactUtil.lookupPhoto(owner.fragment.getActivity(), number);
			owner.imageCache.put(number, image);
		} else {
			image = (Bitmap) owner.imageCache.get(number);
		}
		
		// The placeholder also replaces any photo left on a recycled row.
		if(image == null) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(image);
		}
		
	}
}
