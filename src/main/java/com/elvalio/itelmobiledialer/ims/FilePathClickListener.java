/*
 * Handles a click on a chat file path by opening that file through ChatMessageAdapter.openFile
 * when it exists, and otherwise showing a "file does not exist" toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.io.File;

final class FilePathClickListener implements View.OnClickListener {
  final String filePath;
  final ChatMessageAdapter owner;

  FilePathClickListener(ChatMessageAdapter adapter, String path)
  {
    this.owner = adapter;
    this.filePath = path;
  }

  public final void onClick(View view)
  {
    // With a null path the click is ignored; the file's existence is checked at click time, not
    // when the listener is built.
    if (this.filePath != null)
    {
      File file = new File(this.filePath);
      if (file.exists())
      {
        ChatMessageAdapter.openFile(this.owner, file);
      }
      else {
        Toast.makeText(this.owner.context.getApplicationContext(), R.string.file_does_not_exist, Toast.LENGTH_SHORT)
                .show();
      }
    }
  }
}
