/*
 * Shows the about screen with the navigation drawer, or sends the launch to PSplash when shared
 * state is not yet loaded. A drawer choice made here is not handled locally. It is stored in
 * MyApp.state.pendingMenu and the activity finishes, leaving the activity that started it to act
 * on the choice.
 */
package com.elrorex.hispantv.PageAbout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config;
import com.elrorex.hispantv.a.MenuNode;
import com.elrorex.hispantv.b.Tracker;

public class PAbout extends DrawerActivity {

    @Override
    public void onMenuItemSelected(MenuNode menu) {
        MyApp.state.pendingMenu = menu;
        Intent i = new Intent();
        // The result code is the enum ordinal. PMain's requestChild branch ignores the code and
        // only checks whether pendingMenu is set.
        setResult(Config.ResponseType.respponseNewMenu.ordinal(), i);
        finish();
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before state is loaded, the launch extras are forwarded to PSplash. A content view and
        // super.onCreate still run so the activity finishes from a created state.
        if (!MyApp.state.loaded) {
            Intent i = new Intent(this, PSplash.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (getIntent() != null && getIntent().getExtras() != null)
                i.putExtras(getIntent().getExtras());
            startActivity(i);

            setContentView(R.layout.layout_pmain);
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        setupDrawer();

        // Tracked only on a full load, never on the splash redirect.
        MyApp.services.tracker.track(Tracker.pageAboutEvent);
	}
}
