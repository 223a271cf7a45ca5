/*
 * Base activity that measures the display when it is created, sets up the app services, and drives
 * a left navigation drawer filled by LeftMenuAdapter. Subclasses set a layout with the drawer and
 * menu list, call setupDrawer, and implement onMenuItemSelected to handle leaf entries. The
 * View-taking click methods toggle the drawer or open the live video page.
 */
package com.elrorex.hispantv.Base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrorex.hispantv.LeftMenuAdapter;
import com.elrorex.hispantv.PageLive.PLive;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.b.Tracker;

import java.lang.ref.WeakReference;

public abstract class DrawerActivity extends Activity {
    public DrawerLayout drawerLayout;
    private LeftMenuAdapter menuAdapter;
    public int screenHeight;
    public int screenWidth;
    public int shortestSide;
    public double screenDiagonal;
    public WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private TextView titleView;

    /**
     * Call this only after the subclass has set a content view that holds drawer_layout and
     * listViewMenu. The refresh call fills the list from the shared root menu straight away.
     */
    protected void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuAdapter = new LeftMenuAdapter(this);

        ListView menuListView = (ListView)findViewById(R.id.listViewMenu);
        menuListView.setAdapter(menuAdapter);
        menuAdapter.refresh();
    }

    /**
     * LeftMenuAdapter calls this when the user taps an entry that has no children.
     */
    abstract public void onMenuItemSelected(MenuNode menuNode);

    protected void setTitle(String text)
    {
        titleView = (TextView) findViewById(R.id.textViewTitle);
        titleView.setText(text);
    }

    public void closeMenuIfOpen() {
        // Reuses menuClick's toggle, which closes the drawer in this branch. drawerLayout must
        // already be set by setupDrawer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            menuClick(null);
        }
    }

    public void liveClick(View view)
    {
        // Logs a tracking event, then opens PLive. It passes the shared live URL under the
        // "VideoAddress" extra.
        MyApp.services.tracker.track(Tracker.pageLiveEvent);

        Intent videoAct = new Intent(this, PLive.class);
        videoAct.putExtra("VideoAddress", MyApp.state.liveUrl);
        videoAct.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(videoAct);
    }

    public void menuClick(View view)
    {
        // Lets the handler run safely before setupDrawer has assigned the drawer.
        if (drawerLayout == null) {
            return;
        }
        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        shortestSide = Math.min(dm.widthPixels, dm.heightPixels);

        // Pixels divided by dots per inch gives inches on each axis. For example, 1080x1920 at 480
        // dpi gives 2.25 and 4 inches, so the diagonal is sqrt(5.0625 + 16), about 4.59 inches.
        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
        screenDiagonal = Math.sqrt(x+y);

        // A weak reference keeps this field from holding the activity alive.
        currentActivity = new WeakReference<Activity>(this);
        super.onCreate(savedInstanceState);

        // If service setup fails, finish() ends the activity, and return only exits this method.
        if (!MyApp.services.init(this)) {
            finish();
            return;
        }
    }
}
