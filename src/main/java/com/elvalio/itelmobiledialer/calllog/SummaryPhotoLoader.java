/*
 * Sets a summary row's contact image from the adapter's per-number photo cache, loading it through
 * ContactUtil on a miss and falling back to a placeholder.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class SummaryPhotoLoader implements Runnable {
	final SummaryItemAdapter owner;
	final String number;
	final SummaryItemHolder holder;

	SummaryPhotoLoader(SummaryItemAdapter summaryItemAdapter, String number, SummaryItemHolder viewHolder) {
		this.owner = summaryItemAdapter;
		this.number = number;
		this.holder = viewHolder;
	}

	@Override
	public final void run() {
		Bitmap image;
		// Null photos are stored too, so a number without a photo is not looked up again.
		if(owner.imageCache.containsKey(number) == false) {
			image = ContactUtil.lookupPhoto(owner.fragment.getActivity(), number);
			owner.imageCache.put(number, image);
		} else {
			image = (Bitmap) owner.imageCache.get(number);
		}
		
		// The placeholder overwrites any photo a recycled row still shows.
		if(image == null) {
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(image);
		}
		
	}

}
