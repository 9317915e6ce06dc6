/*
 * Shows the emoticon set in a grid whose column count follows the screen width. The host activity
 * must implement OnEmoClickListener. onAttach stores the host in listener and throws if it does
 * not implement that interface.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.EmoticonSet;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public final class EmoPadFragment extends Fragment
{
	OnEmoClickListener listener;
	private GridView emoGrid;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_emo_pad, container, false);
		
		emoGrid = (GridView) rootView.findViewById(R.id.emo_pad_grid);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = 1;
		
		// Display.getSize exists from this API level. Older platforms fall back to getWidth, so
		// the initial 1 is overwritten on both paths.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else
		{
			width = display.getWidth();
		}
		
		// One column per 50dp of screen width
		int columns = (int) (width / (50 * getResources().getDisplayMetrics().density));
		// For example, 1080 px at density 3.0 gives 1080 / 150 = 7.2, which the cast truncates to
		// 7 columns.
		emoGrid.setNumColumns(columns);
		
		emoGrid.setAdapter(new EmoAdapter(this, EmoticonSet.emoticons));
		
		return rootView;
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}

	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			listener = (OnEmoClickListener) activity;
		}
		catch(ClassCastException e)
		{
			// Rethrows with a message naming the activity, so the missing interface is obvious
			// from the failure.
			throw new ClassCastException(activity.toString() + " must implement OnEmoClickListener");
		}
	}


}
