/*
 * Covers playback in PLive and the user report flow. RecorderActivity captures a photo or video
 * and ends with a result code, PMain then starts MediaSendActivity, which uploads the file with a
 * caption. setUp registers a back camera at 0 and a front camera at 1, so switching cameras has a
 * target. finish hands the recorder's result to main, because Robolectric does not deliver it, and
 * follow then picks up what main started in reply.
 */
package com.elrorex.hispantv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageLive.PLive;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.PageUReport.MediaSendActivity;
import com.elrorex.hispantv.PageUReport.RecorderActivity;
import com.elrorex.hispantv.a.Config;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.stubs.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class VideoAndReportTest extends AppTest
{
	private PMain main;

	@Before
	public void setUp() throws Exception
	{
		main = AppStart.launch();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// A default CameraInfo faces back, so camera 0 is the back camera and camera 1 the front
		// one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
	}

	@Test
	public void liveAndRowVideosPlayAndFollowTheOrientation() throws Exception
	{
		main.findViewById(R.id.buttonLive).performClick();
		PLive live = AppStart.follow(main, PLive.class);
		VideoView video = (VideoView) live.findViewById(R.id.videoView1);
		assertEquals(server.base() + "/video/live.mp4", shadowOf(video).getVideoPath());
		assertEquals(View.VISIBLE, live.findViewById(R.id.progressBar1).getVisibility());
		// Firing the prepared listener marks the video ready, which hides the progress bar.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, live.findViewById(R.id.progressBar1).getVisibility());

		// Landscape must pin the video to the parent's top and portrait must centre it vertically.
		// The six seconds of idle let any delayed layout change run.
		RuntimeEnvironment.setQualifiers("+land");
		live.onConfigurationChanged(live.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		int[] rules = ((RelativeLayout.LayoutParams) video.getLayoutParams()).getRules();
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.CENTER_VERTICAL] == 0);
		RuntimeEnvironment.setQualifiers("+port");
		live.onConfigurationChanged(live.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		rules = ((RelativeLayout.LayoutParams) video.getLayoutParams()).getRules();
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] == 0 && rules[RelativeLayout.CENTER_VERTICAL] != 0);
		live.onBackPressed();
		assertTrue(live.isFinishing());

		AppStart.waitFor(() -> AppStart.pageList(main, 0).getChildCount() > 0);
		// The row's play image starts PLive on item 101's low-bitrate file.
		AppStart.pageList(main, 0).getChildAt(0).findViewById(R.id.imageView2).performClick();
		PLive clip = AppStart.follow(main, PLive.class);
		assertEquals(server.base() + "/video/101_low_500.mp4",
				shadowOf((VideoView) clip.findViewById(R.id.videoView1)).getVideoPath());
	}

	private RecorderActivity openRecorder() throws Exception
	{
		MenuNode more = MyApp.state.rootMenu.children.lastElement();
		for (MenuNode entry : more.children)
			if ("ureport".equals(entry.category))
				main.onMenuItemSelected(entry);
		return AppStart.follow(main, RecorderActivity.class);
	}

	/** Hands the recorder's result to PMain, as the system does when it closes. */
	private void finish(RecorderActivity recorder)
	{
		assertTrue(recorder.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, RecorderActivity.class), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
	}

	private void waitForToast(int text) throws Exception
	{
		AppStart.waitFor(() -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPhotoIsTakenPreviewedAndUploaded() throws Exception
	{
		RecorderActivity recorder = openRecorder();
		// pictureText switches to photo mode, and one flash tap turns the flash on, shown by the
		// flash_on drawable.
		recorder.findViewById(R.id.pictureText).performClick();
		recorder.findViewById(R.id.imageFlash).performClick();
		assertEquals(R.drawable.flash_on, shadowOf(((ImageView) recorder.findViewById(R.id.imageFlash)).getDrawable()).getCreatedFromResId());
		recorder.findViewById(R.id.imageTakeVideo).performClick();
		// the camera's picture, which Robolectric's camera leaves empty
		byte[] picture = new byte[4096];
		// A non-zero first byte keeps the picture distinct from an all-zero file, so the byte
		// comparison of the upload means something.
		picture[0] = 42;
		try (FileOutputStream out = new FileOutputStream(RecorderActivity.outputFile))
		{
			out.write(picture);
		}
		// The second capture tap accepts the photo and sets responseOkImage.
		recorder.findViewById(R.id.imageTakeVideo).performClick();
		assertEquals(Config.ResponseType.responseOkImage.ordinal(), shadowOf(recorder).getResultCode());
		finish(recorder);

		MediaSendActivity send = AppStart.follow(main, MediaSendActivity.class);
		assertEquals(View.VISIBLE, send.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, send.findViewById(R.id.videoView1).getVisibility());
		((EditText) send.findViewById(R.id.editText1)).setText("Desde la plaza");
		send.findViewById(R.id.buttonSend).performClick();
		waitForToast(R.string._send_done);
		// The upload is named Upload.jpg, carries the same bytes, and sends the caption as a form
		// field.
		assertEquals("Upload.jpg", server.uploads.get(0).name);
		assertArrayEquals(picture, server.uploads.get(0).bytes);
		assertEquals("Desde la plaza", server.uploads.get(0).fields.get("caption"));

		// an answer without "success" is not sent
		MyApp.state.ureportUrl = server.base() + "/news/1";
		// Pointing the report address at a news list gives a reply without success, so the
		// not-sent toast shows and the upload count stays at 1.
		send.onClickSend(null);
		waitForToast(R.string._not_send);
		assertEquals(1, server.uploads.size());
	}

	@Test
	public void aVideoIsRecordedAndPreviewedButTooSmallToSend() throws Exception
	{
		// Registers a 352 by 288 CIF profile for camera 0 so the recorder has a profile to record
		// video with.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_CIF,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_CIF, 2, 2, 1000000, 30, 352, 288, 3, 64000, 44100, 1));
		RecorderActivity recorder = openRecorder();
		recorder.findViewById(R.id.imageTakeVideo).performClick();
		// The counter reads 0:0 once recording has started.
		AppStart.waitFor(() -> "0:0".equals(AppStart.text(recorder.getWindow().getDecorView(), R.id.textViewCounter)));
		// flash and mode don't change while recording
		recorder.findViewById(R.id.imageFlash).performClick();
		recorder.findViewById(R.id.pictureText).performClick();
		// The capture button shows the stop drawable while recording.
		assertEquals(R.drawable.stop, shadowOf(((ImageView) recorder.findViewById(R.id.imageTakeVideo)).getDrawable()).getCreatedFromResId());
		// The first tap stops recording, and the second accepts the video and sets
		// responseOkVideo.
		recorder.findViewById(R.id.imageTakeVideo).performClick();
		recorder.findViewById(R.id.imageTakeVideo).performClick();
		assertEquals(Config.ResponseType.responseOkVideo.ordinal(), shadowOf(recorder).getResultCode());
		assertTrue(RecorderActivity.outputFile.getName().endsWith(".mp4"));
		finish(recorder);

		MediaSendActivity send = AppStart.follow(main, MediaSendActivity.class);
		VideoView preview = (VideoView) send.findViewById(R.id.videoView1);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(RecorderActivity.outputFile.getPath(), shadowOf(preview).getVideoPath());
		// The recorded file is too small to send, and the 3.5 s sleep gives any background upload
		// time to appear before the check.
		send.onClickSend(null);
		Thread.sleep(3500);
		assertTrue(server.uploads.isEmpty());

		// leaving the screen while recording ends the video, which OK then hands on
		ActivityController<RecorderActivity> paused = Robolectric.buildActivity(RecorderActivity.class).setup();
		paused.get().findViewById(R.id.imageTakeVideo).performClick();
		// After resume, one tap accepts the video ended by the pause, unlike the stop-then-accept
		// pair above.
		paused.pause().resume();
		paused.get().findViewById(R.id.imageTakeVideo).performClick();
		assertEquals(Config.ResponseType.responseOkVideo.ordinal(), shadowOf(paused.get()).getResultCode());
	}

	@Test
	public void switchingCameraReopensTheRecorderAndAFailedCaptureIsAnError() throws Exception
	{
		RecorderActivity recorder = openRecorder();
		// Switching cameras ends the recorder with responseRetry, and main answers by starting the
		// recorder again.
		recorder.findViewById(R.id.rotate).performClick();
		assertEquals(Config.ResponseType.responseRetry.ordinal(), shadowOf(recorder).getResultCode());
		finish(recorder);

		RecorderActivity again = AppStart.follow(main, RecorderActivity.class);
		// the capture folder can't be made: a file stands in its place
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HispanTVUpload");
		folder.getParentFile().mkdirs();
		folder.delete();
		// A plain file at the folder's path makes creating the capture folder fail.
		folder.createNewFile();
		again.findViewById(R.id.pictureText).performClick();
		again.findViewById(R.id.imageTakeVideo).performClick();
		// The failed capture returns responseError, and main starts nothing after it.
		assertEquals(Config.ResponseType.responseError.ordinal(), shadowOf(again).getResultCode());
		finish(again);
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}
}
