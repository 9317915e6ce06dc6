/*
 * Shows a grid of share options through MultimediaShareGridAdapter. On attach it keeps the host
 * activity as its MultimediaShareListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public final class MultimediaShareFragment extends Fragment {

  /**
   * Assigned in onAttach from the host activity. Unlike in AudioRecorderFragment, nothing here
   * clears it on detach.
   */
  MultimediaShareListener listener;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_multimedia_share, container, false);
    
    GridView sharingGridView = (GridView) view.findViewById(R.id.multimedia_share_grid_view);
    // The adapter gets this fragment and the activity, and inflates its grid items with that
    // activity.
    sharingGridView.setAdapter(new MultimediaShareGridAdapter(this, getActivity()));
    return view;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try {
      // The host activity must implement MultimediaShareListener, or attaching fails with a
      // ClassCastException.
      this.listener = (MultimediaShareListener) activity;
      return;
    } catch (ClassCastException e) {
      throw new ClassCastException(getParentFragment().toString() + " must implement MultimediaShareListener");
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
}
