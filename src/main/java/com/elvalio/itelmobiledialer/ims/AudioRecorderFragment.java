/*
 * Records microphone audio into an .m4a file and passes the finished file's path to the host
 * activity through AudioRecorderListener. The static startRecording and stopRecording methods work
 * on the fragment's shared fields. The recorder field is non-null only while a recording runs,
 * outputFile names the file being written, and recordStartTime times the recording. A recording
 * that is too short, or a stop that fails, deletes the file instead of reporting it. onPause
 * cancels any recording that is still running.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AudioRecorderFragment extends Fragment {
  /**
   * Shows the stop icon while recording and the start icon otherwise; onCreateView gives it a
   * touch listener that holds this fragment.
   */
  ImageView recordButton;
  MediaRecorder recorder = null;
  File outputFile = null;
  /**
   * Holds the epoch milliseconds at which recording started. During stopRecording it briefly holds
   * the elapsed time, and it is reset to 0 afterwards.
   */
  long recordStartTime = 0;
  /**
   * Set from the host activity in onAttach and cleared in onDetach, so stopRecording reports
   * nothing while the fragment is detached.
   */
  AudioRecorderListener listener;

  // Starts recording into a timestamped file under the "Recordings" folder of external storage.
  static void startRecording(AudioRecorderFragment fragment)
  {
    Log.d("Jdoe", "start recording");
    fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
    fragment.recorder = new MediaRecorder();
    fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    // The name carries the start time to the second, in the form RECORDING_yyyyMMdd_HHmmss.m4a.
    String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".m4a";
    File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
    // mkdir creates only the final Recordings folder directly under the external storage root.
    if (!directory.exists())
      directory.mkdir();
    fragment.outputFile = new File(directory, fileName);
    fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
    // MediaRecorder needs the source, format, output file and encoder set before prepare(). AAC is
    // used on API levels above Gingerbread (9) and AMR narrowband otherwise.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
      fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    else
      fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    try
    {
      fragment.recorder.prepare();
    }
    catch (IOException e)
    {
      // Without a prepared recorder nothing is recorded: it is released and the button reset.
      Log.e("Jdoe", "prepare() failed");
      fragment.recorder.release();
      fragment.recorder = null;
      fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
      return;
    }
    fragment.recorder.start();
    // The start time is taken only after start() returns, so setup time is not counted in the
    // recording's length.
    fragment.recordStartTime = System.currentTimeMillis();
  }

  // Stops recording; recordings shorter than one second are discarded.
  static void stopRecording(AudioRecorderFragment fragment)
  {
    Log.d("Jdoe", "stop recording");
    try
    {
      // Turns the start time into the elapsed duration. For example, starting at 5,000 ms and
      // stopping at 5,800 ms gives 800, which is below 1,000, so the file is deleted and the
      // listener is not called.
      fragment.recordStartTime = System.currentTimeMillis() - fragment.recordStartTime;
      fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
      fragment.recorder.stop();
      fragment.recorder.release();
      fragment.recorder = null;
      fragment.outputFile.getAbsolutePath();
      if (fragment.recordStartTime < 1000L)
      {
        if ((fragment.outputFile != null) && (fragment.outputFile.exists()))
          fragment.outputFile.delete();
      }
      else if (fragment.listener != null)
      {
        fragment.listener.onAudioRecorded(fragment.outputFile.getAbsolutePath());
      }
      fragment.recordStartTime = 0L;
    }
    catch (Exception e)
    {
      // stop() throws when no valid audio was captured: the recorder is released, the partial
      // file removed and the start time reset.
      if (fragment.recorder != null)
      {
        fragment.recorder.release();
        fragment.recorder = null;
        if ((fragment.outputFile != null) && (fragment.outputFile.exists()))
          fragment.outputFile.delete();
      }
      fragment.recordStartTime = 0L;
    }
  }

  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_sound_recorder, container, false);
    this.recordButton = ((ImageView)view.findViewById(R.id.recordSound));
    this.recordButton.setOnTouchListener(new RecordTouchListener(this));
    return view;
  }

  public final void onPause()
  {
    super.onPause();
    Log.d("Jdoe", "Audio recorder dialog on Pause");
    // A recording still running when the fragment pauses is cancelled and the user is told. The
    // file survives only if stop() succeeds, and even then it is never passed to the listener.
    if (this.recorder != null)
    {
      Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
      try
      {
        this.recorder.stop();
      }
      catch (RuntimeException e)
      {
        if ((this.outputFile != null) && (this.outputFile.exists()))
          this.outputFile.delete();
        e.printStackTrace();
      }
      // release runs whether or not stop() threw, so no recorder is kept past the pause.
      this.recorder.release();
      this.recorder = null;
    }
  }

  public final void onResume()
  {
    super.onResume();
  }
  
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // The host activity must implement AudioRecorderListener, or attaching fails with a
      // ClassCastException naming the activity.
      this.listener = ((AudioRecorderListener)activity);
      return;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement AudioRecorderListener");
    }
  }

  public final void onDetach()
  {
    super.onDetach();
    this.listener = null;
  }
}
