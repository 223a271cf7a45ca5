/*
 * Shows the file that RecorderActivity captured, either as a looping video or as a downscaled
 * image depending on the static isVideo flag, and focuses the caption box with the keyboard
 * raised. Tapping send stores the caption and gives an upload task to a thread pool. The task
 * posts the caption and the file as a multipart form to the URL in the app state, then reports the
 * outcome with a toast through the static instance. Both isVideo and RecorderActivity.outputFile
 * must be set before this activity starts.
 */
package com.elrorex.hispantv.PageUReport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.b.NetUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaSendActivity extends DrawerActivity {

  public static boolean isVideo = false;
  private ExecutorService executor = Executors.newCachedThreadPool();
  
  /**
   * Set before super.onCreate so that UploadTask, running on a pool thread, can reach the activity
   * to post toasts on the UI thread.
   */
  protected static MediaSendActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    instance = this;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_page_media_send);

    showPreview();

    EditText editText = (EditText) findViewById(R.id.editText1);
    editText.requestFocus();
    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.showSoftInput(editText, 0);
  }

  @Override
  public void onMenuItemSelected(MenuNode menuNode) {
  }

  private void showPreview() {
    if (isVideo) {
      findViewById(R.id.imageView1).setVisibility(View.GONE);
      findViewById(R.id.videoView1).setVisibility(View.VISIBLE);

      try {
        VideoView vv = (VideoView) findViewById(R.id.videoView1);

        // The value is discarded, but if outputFile is null this throws and the catch below closes
        // the activity.
        RecorderActivity.outputFile.getAbsolutePath();

        vv.setVideoPath(RecorderActivity.outputFile.getPath());

        MediaController mc = new MediaController(this);

        vv.setMediaController(mc);
        mc.show();
        vv.start();

        // Restarting playback on completion makes the preview loop.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            mp.start();
          }
        });

      } catch (Exception e) {
        finish();
      }

    } else {
      findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
      findViewById(R.id.videoView1).setVisibility(View.GONE);

      BitmapFactory.Options options = new BitmapFactory.Options();
      // A bounds-only decode fills outWidth and outHeight without allocating pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(RecorderActivity.outputFile.getPath(), options);
      int width = options.outWidth;
      int height = options.outHeight;

      BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
      sampleOptions.inSampleSize = 1;

      // Doubles the sample size until the sampled width is at most four times shortestSide. For
      // example, with width 4000 and shortestSide 720, 4000/1/4 = 1000 exceeds 720, so the size
      // becomes 2; then 4000/2/4 = 500 stops the loop, and the decoded width is 2000.
      while (width * 1.0f / sampleOptions.inSampleSize / 4 > shortestSide)
        sampleOptions.inSampleSize *= 2;

      Bitmap bitmap = BitmapFactory.decodeFile(RecorderActivity.outputFile.getPath(), sampleOptions);

      Bitmap previewBitmap;
      // The scale uses the original dimensions, so the aspect ratio is kept. For example,
      // 4000x3000 with shortestSide 720 gives 720x540 from the 2000-wide sampled bitmap; an image
      // no wider than shortestSide is shown exactly as sampled.
      if (shortestSide < width) {
        int w = shortestSide;
        int h = (int) (height * (w * 1.0f) / width);

        previewBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
      } else
        previewBitmap = bitmap;

      ((ImageView) findViewById(R.id.imageView1)).setImageBitmap(previewBitmap);
    }
  }

  public void onClickSend(View view) {
    Toast.makeText(instance, R.string._in_sending, Toast.LENGTH_LONG).show();

    // UploadTask reads the caption from this static field on its worker thread.
    caption = ((EditText) findViewById(R.id.editText1)).getText().toString();
    executor.submit(new UploadTask());
  }

  private static String caption = "";

  public class UploadTask implements Runnable {
    String twoHyphens = "--";
    String boundary = "*****";
    String lineEnd = "\r\n";

    @Override
    public void run() {
      HttpURLConnection con = null;
      DataInputStream inputStream = null;
      try {
        // Waits three seconds before touching the file.
        Thread.sleep(3000);

        File sourceFile = RecorderActivity.outputFile;
        // Ends silently, with no toast, when the file is missing, is not a regular file, or is 100
        // bytes or less.
        if (!sourceFile.exists() || !sourceFile.isFile() || sourceFile.length() <= 100)
          return;
        
        URL url = new URL(MyApp.state.ureportUrl);
        con = (HttpURLConnection) url.openConnection();

        con.setUseCaches(false);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Cache-Control", "no-cache");
        con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

        DataOutputStream request = new DataOutputStream(con.getOutputStream());

        // Multipart body: the caption part, then the file part (delimiter, part header, blank line,
        // raw file bytes, CRLF), then the closing delimiter ending in "--".
        request.writeBytes(twoHyphens + boundary + lineEnd);
        request.writeBytes("Content-Disposition: form-data; name=\"caption\"" + lineEnd + lineEnd);
        // The caption is written as UTF-8 bytes, while writeBytes keeps only the low byte of each
        // character, which is enough for the ASCII headers.
        request.write(caption.getBytes("UTF-8"));
        request.writeBytes(lineEnd);

        request.writeBytes(twoHyphens + boundary + lineEnd);
        // The form field name and the filename are both the file's own name, such as Upload.jpg or
        // Upload.mp4.
        request.writeBytes("Content-Disposition: form-data; name=\"" + sourceFile.getName() + "\";filename=\""
            + sourceFile.getName() + "\"" + lineEnd);

        request.writeBytes(lineEnd);

        inputStream = new DataInputStream(new FileInputStream(sourceFile));

        int bytesRead;
        byte[] buffer = new byte[10000];
        // Copies the file in chunks of up to 10000 bytes straight into the request body.
        while ((bytesRead = inputStream.read(buffer)) > 0)
          request.write(buffer, 0, bytesRead);

        request.writeBytes(lineEnd);

        request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

        request.flush();
        request.close();

        // For HTTP error statuses, getInputStream throws, so the upload ends in the catch with
        // only a log entry.
        InputStream responseStream = new BufferedInputStream(con.getInputStream());
        BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = responseStreamReader.readLine()) != null)
          stringBuilder.append(line).append("\n");
        responseStreamReader.close();

        String response = stringBuilder.toString();
        responseStream.close();

        // Any response body that contains "success" anywhere counts as sent.
        if (response.contains("success"))
          MediaSendActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(MediaSendActivity.instance, R.string._send_done, Toast.LENGTH_LONG).show();
            }
          });
        else
          MediaSendActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(MediaSendActivity.instance, R.string._not_send, Toast.LENGTH_LONG).show();
            }
          });
      } catch (Exception ex) {
        // Failures are logged through NetUtil; the user sees only the earlier "sending" toast.
        NetUtil.logError("MediaSendActivity.uploadtask", ex);
      } finally {
        // The file stream and the connection are released on every path, including the early
        // return.
        try {
          if (inputStream != null)
            inputStream.close();
        } catch (Exception ex) {
        }
        if (con != null)
          con.disconnect();
      }
    }
  }

}
