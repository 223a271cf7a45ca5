/*
 * Capture screen that records a video or takes a photo with the device camera and writes it to a
 * fixed file in the public pictures folder, published through the static outputFile. The camera is
 * opened and wrapped in a CameraPreview on each resume and released on each pause. A state field
 * drives the single capture button: 0 idle, 1 recording, 2 photo pending, -1 video done, -2 photo
 * done. Pressing it in a done state finishes with a ResponseType ordinal as the result code. A
 * timer created in onCreate updates an elapsed-time counter once a second while recording.
 */
package com.elrorex.hispantv.PageUReport;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config.ResponseType;
import com.elrorex.hispantv.b.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderActivity extends Activity {

  private CameraPreview preview;
  private Camera camera;

  // 0: video mode, 1: photo mode
  private int captureMode = 0;

  /**
   * One recorder per activity instance; once stopped it is released and cannot be used again here.
   */
  private MediaRecorder recorder = new MediaRecorder();

  /**
   * Each button handler checks this first; flash, mode and camera switches are accepted only while
   * it is 0.
   */
  private int state = 0;

  private boolean flashOn = false;

  /**
   * Static so the choice survives this activity finishing with responseRetry and a new instance
   * being opened.
   */
  private static boolean useFrontCamera = false;

  private Timer timer;
  private TimerTask timerTask;

  Calendar startTime;

  /**
   * Static result read by MediaSendActivity; createOutputFile also assigns it.
   */
  public static File outputFile = null;

  protected static RecorderActivity instance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    instance = this;
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_recorder);
    startTimer();

    MyApp.services.tracker.track(Tracker.pageUReportEvent);
  }

  @Override
  protected void onResume() {
    super.onResume();

    try {
      if (useFrontCamera) {
        // Camera ids are not facings: the front camera is looked up by its info.
        int front = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            front = i;
        }
        camera = Camera.open(front);
      } else
        camera = Camera.open();

      preview = new CameraPreview(this, camera);

      // Not every camera supports autofocus, so a failure here is ignored and the preview still
      // runs.
      try {
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
      } catch (Exception ex) {
      }

      ((FrameLayout) findViewById(R.id.surfaceView1)).addView(preview);

    } catch (Exception ex) {
      // Any failure to open the camera closes the screen without setting a result.
      finish();
    }

  }

  @Override
  protected void onPause() {
    super.onPause();

    // Null when onResume could not open the camera.
    if (camera == null)
      return;

    // Leaving in the middle of a recording stops it so the file is complete, and state -1 makes a
    // later press return responseOkVideo.
    if (state == 1) {
      state = -1;
      timer.cancel();

      recorder.stop();
      recorder.release();

      // Locking takes the camera back from MediaRecorder, which must happen before its parameters
      // are changed or it is released.
      camera.lock();

      ((ImageView) findViewById(R.id.imageTakeVideo)).setImageResource(R.drawable.ok);

      // The torch used while recording goes back to the normal photo flash mode.
      if (flashOn) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        camera.setParameters(parameters);
      }
    }

    // The camera is released on every pause so other apps can use it, and onResume opens it again.
    camera.stopPreview();
    camera.release();
    camera = null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends the timer thread, which startTimer made whether or not a video was recorded.
    timer.cancel();
  }

  // after capturing jpeg image file
  private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
      // A null data array leaves state at 2, so the capture button then does nothing.
      if (data != null) {
        try {
          // createOutputFile returns null if the folder cannot be made; FileOutputStream then
          // throws, and the screen closes with responseError.
          outputFile = createOutputFile(false);
          FileOutputStream fout = new FileOutputStream(outputFile);
          try {
            fout.write(data);
          } finally {
            fout.close();
          }

          ((ImageView) findViewById(R.id.imageTakeVideo)).setImageResource(R.drawable.ok);
          state = -2;

        } catch (Exception ex) {
          Intent intent = new Intent();
          setResult(ResponseType.responseError.ordinal(), intent);
          finish();

        }
      }
    }
  };

  /**
   * Each kind always uses the same name, so every capture replaces the previous upload of that
   * kind.
   */
  private static File createOutputFile(boolean isVideo) {
    File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HispanTVUpload");

    if (!outputDir.exists()) {
      if (!outputDir.mkdirs())
        return null;
    }

    if (isVideo)
      outputFile = new File(outputDir.getPath() + File.separator + "Upload" + ".mp4");
    else
      outputFile = new File(outputDir.getPath() + File.separator + "Upload" + ".jpg");

    return outputFile;
  }

  public void onClickFlash(View view) {
    if (state != 0)
      return;

    flashOn = !flashOn;

    if (flashOn)
      ((ImageView) findViewById(R.id.imageFlash)).setImageResource(R.drawable.flash_on);
    else
      ((ImageView) findViewById(R.id.imageFlash)).setImageResource(R.drawable.flash_off);

    Camera.Parameters parameters = camera.getParameters();

    if (flashOn)
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    else
      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

    camera.setParameters(parameters);
  }

  public void onClickPicture(View view) {
    // Switches to photo mode only while idle and not already in photo mode.
    if (captureMode == 1 || state != 0)
      return;

    TextView videoText = (TextView) findViewById(R.id.videoText);
    TextView pictureText = (TextView) findViewById(R.id.pictureText);

    pictureText.setBackgroundColor(getResources().getColor(R.color.white));
    pictureText.setTextColor(getResources().getColor(R.color.black));
    videoText.setBackgroundColor(getResources().getColor(R.color.black));
    videoText.setTextColor(getResources().getColor(R.color.white));

    ((ImageView) findViewById(R.id.imageTakeVideo)).setImageResource(R.drawable.take_image2);

    captureMode = 1;
  }

  public void onClickRotate(View view) {
    // Rotation needs at least two cameras and an idle state.
    if (Camera.getNumberOfCameras() < 2)
      return;

    if (state != 0)
      return;

    useFrontCamera = !useFrontCamera;

    // The new facing takes effect at the next onResume of a new instance.
    Intent intent = new Intent();
    setResult(ResponseType.responseRetry.ordinal(), intent);
    finish();
  }

  public void onClickTakeVideo(View view) {
    try {
      if (state == -1) {
        // video capture completed.
        Intent intent = new Intent();
        setResult(ResponseType.responseOkVideo.ordinal(), intent);
        finish();

      } else if (state == -2) {
        // image capture completed.

        Intent intent = new Intent();
        setResult(ResponseType.responseOkImage.ordinal(), intent);
        finish();

      } else if (state == 0) {

        if (captureMode == 0) {
          // start video capture.

          state = 1;

          startTime = Calendar.getInstance();

          // startTime is set just before the task starts with no delay, so the first tick shows
          // 0:0; a TimerTask can only be scheduled once, which fits one recording per instance.
          timer.schedule(timerTask, 0, 1000);

          if (flashOn) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
          }

          // Unlocking hands the camera to MediaRecorder and must come before setCamera.
          camera.unlock();

          recorder.setCamera(camera);
          recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
          recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

          recorder.setMaxDuration(120000); // Set max duration 120 sec.
          recorder.setMaxFileSize(100000000); // Set max file size 100M

          int profileKey = -1;

          // Takes the first profile available in this order, so CIF is used whenever the device
          // has it; if none is available, the screen closes without a result.
          if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF))
            profileKey = CamcorderProfile.QUALITY_CIF;
          else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF))
            profileKey = CamcorderProfile.QUALITY_QCIF;
          else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P))
            profileKey = CamcorderProfile.QUALITY_480P;
          else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW))
            profileKey = CamcorderProfile.QUALITY_LOW;
          else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P))
            profileKey = CamcorderProfile.QUALITY_720P;
          else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
            profileKey = CamcorderProfile.QUALITY_1080P;
          else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH))
            profileKey = CamcorderProfile.QUALITY_HIGH;
          else {
            finish();
            return;
          }

          CamcorderProfile profile = CamcorderProfile.get(profileKey);

          recorder.setProfile(profile);

          // A null output file throws here and ends as responseError.
          String path = createOutputFile(true).toString();

          recorder.setOutputFile(path);
          recorder.setPreviewDisplay(preview.getHolder().getSurface());

          // prepare must follow all configuration and come before start.
          recorder.prepare();
          recorder.start();

          ((ImageView) findViewById(R.id.imageTakeVideo)).setImageResource(R.drawable.stop);

        } else if (captureMode == 1) {
          // start image capture.
          state = 2;
          // State 2 blocks every button until pictureCallback sets -2.
          camera.takePicture(null, null, pictureCallback);

        }

      } else if (state == 1) {
        // stop video capture.
        state = -1;
        timer.cancel();

        // stop() throws if almost nothing was recorded; that ends in the catch as responseError,
        // with the recorder released and the camera locked all the same. A released recorder
        // cannot be reused.
        try {
          recorder.stop();
        } finally {
          recorder.release();
          camera.lock();
        }

        ((ImageView) findViewById(R.id.imageTakeVideo)).setImageResource(R.drawable.ok);

        if (flashOn) {
          Camera.Parameters parameters = camera.getParameters();
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
          camera.setParameters(parameters);
        }
      }
    } catch (Exception ex) {
      Intent intent = new Intent();
      setResult(ResponseType.responseError.ordinal(), intent);
      finish();
    }

  }

  public void onClickVideo(View view) {
    if (captureMode == 0 || state != 0)
      return;

    TextView videoText = (TextView) findViewById(R.id.videoText);
    TextView pictureText = (TextView) findViewById(R.id.pictureText);

    videoText.setBackgroundColor(getResources().getColor(R.color.white));
    videoText.setTextColor(getResources().getColor(R.color.black));
    pictureText.setBackgroundColor(getResources().getColor(R.color.black));
    pictureText.setTextColor(getResources().getColor(R.color.white));

    ((ImageView) findViewById(R.id.imageTakeVideo)).setImageResource(R.drawable.take_video2);

    captureMode = 0;
  }

  private void startTimer() {

    timer = new Timer();
    // The task is created here but scheduled only when recording starts, after startTime is set.
    timerTask = new TimerTask() {
      @Override
      public void run() {
        RecorderActivity.this.runOnUiThread(new Runnable() {
          public void run() {
            String duration;

            Calendar currentTime = Calendar.getInstance();

            // Elapsed whole seconds are shown as minutes:seconds without zero padding, so 75000 ms
            // becomes "1:15" and 65000 ms becomes "1:5".
            long time = currentTime.getTimeInMillis() - startTime.getTimeInMillis();
            time /= 1000;

            long minute = time / 60;
            long second = time % 60;

            duration = String.valueOf(minute) + ":" + String.valueOf(second);

            ((TextView) findViewById(R.id.textViewCounter)).setText(duration);
          }
        });
      }
    };
  }

}
