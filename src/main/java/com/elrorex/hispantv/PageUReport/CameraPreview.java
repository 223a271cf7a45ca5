/*
 * Surface view that shows a camera's live preview: once its surface exists, it attaches the given
 * camera to it and starts the preview. The camera is supplied by the caller and is never stopped
 * or released here.
 */
package com.elrorex.hispantv.PageUReport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

  private SurfaceHolder holder;
  private Camera camera;

  public CameraPreview(Context context, Camera camera) {
    super(context);

    this.camera = camera;

    // install a SurfaceHolder.Callback so we get notified when the
    // underlying surface is created and destroyed.
    holder = getHolder();
    holder.addCallback(this);
    // Push buffers were needed for camera preview on old Android versions; newer versions ignore
    // this setting.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Errors from attaching or starting the preview are swallowed, which leaves a blank view
    // instead of a crash.
    try {
      camera.setPreviewDisplay(holder);
      camera.startPreview();
    } catch (Exception e) {
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
  }
}
