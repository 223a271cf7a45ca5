/*
 * Shows a splash layout and, on each start, runs a background load that records an app-open event
 * and loads the shared app state. On success it opens PMain with any extras the splash was
 * launched with, then finishes itself. On any exception it instead shows a network error dialog
 * that cannot be cancelled, and its retry button runs the same load again.
 */
package com.elrorex.hispantv.PageSplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageMain.PMain;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.b.Tracker;

import java.util.Calendar;

public class PSplash extends DrawerActivity {

  Bundle extras;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_splash);
    
    // Kept so the launch extras can be forwarded to PMain once loading succeeds; it is null when
    // the launching intent carried none.
    extras = getIntent().getExtras();
  }

  private Calendar startTime;

  @Override
  protected void onStart() {
    super.onStart();

    startTime = Calendar.getInstance();

    // This runs on every onStart, so coming back to the splash repeats the load; the thread pool
    // executor lets it run alongside other AsyncTasks instead of queuing behind them on the
    // default serial executor.
    LoadTask loadTask = new LoadTask();
    loadTask.activity = this;
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
  }

  private void showNetworkError() {
    AlertDialog popup = new AlertDialog.Builder(this).create();
    popup.setTitle(getString(R.string._net_error));
    popup.setMessage(getString(R.string._check_network));
    // Both ways of dismissing are disabled, so retry is the only way out of the dialog.
    popup.setCancelable(false);
    popup.setCanceledOnTouchOutside(false);
    popup.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string._retry), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        LoadTask loadTask = new LoadTask();
        loadTask.activity = currentActivity.get();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
      }
    });

    popup.show();
  }

  @Override
  public void onMenuItemSelected(MenuNode menuNode) {
  }

  private class LoadTask extends AsyncTask<String, Void, String> {
    public Activity activity;
    
    @Override
    protected String doInBackground(String... params) {
      return loadApp(params);
    }

    @Override
    protected void onPostExecute(String result) {
      onLoaded(result);
    }

    /**
     * Any exception from tracking or state loading becomes a null result, which onLoaded treats as
     * a network error; "ok" only serves as a non-null marker.
     */
    protected String loadApp(String... params) {
      String result = null;

      try {
        MyApp.services.tracker.track(Tracker.appOpenEvent);
        MyApp.state.load(activity);
        
        result = "ok";
        

      } catch (Exception e) {
        result = null;
      }

      return result;
    }

    protected void onLoaded(String result) {
      if (result == null)
        showNetworkError();
      else {
        Intent intent = new Intent(activity, PMain.class);
        if (extras != null)
          intent.putExtras(extras);
        
        // The switch to PMain has no transition, and finishing takes the splash off the back stack
        // so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.finish();
      }
    }
  }
  
  

}
