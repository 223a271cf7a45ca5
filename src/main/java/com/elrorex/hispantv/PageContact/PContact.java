/*
 * Shows the contact page with the navigation drawer and leaves it as soon as a drawer menu is
 * picked or back is pressed. If the shared app state has not loaded yet, it starts the splash page
 * instead and closes itself without building its layout.
 */
package com.elrorex.hispantv.PageContact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrorex.hispantv.Base.DrawerActivity;
import com.elrorex.hispantv.Base.MyApp;
import com.elrorex.hispantv.PageSplash.PSplash;
import com.elrorex.hispantv.R;
import com.elrorex.hispantv.a.Config;
import com.elrorex.hispantv.a.MenuNode;

/**
 * Contact page with the drawer. A menu chosen there is left in pendingMenu for PMain, as in PAbout.
 */
public class PContact extends DrawerActivity {

    @Override
    public void onMenuItemSelected(MenuNode menu) {
        // The chosen menu goes into shared state, not into the result intent. A caller that gets
        // this result code must therefore read MyApp.state.pendingMenu.
        MyApp.state.pendingMenu = menu;
        setResult(Config.ResponseType.respponseNewMenu.ordinal(), new Intent());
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
        // An unloaded state means the menus this page's drawer needs are not there yet, so the app
        // is restarted from the splash.
        if (!MyApp.state.loaded) {
            Intent i = new Intent(this, PSplash.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

            // super.onCreate still runs before finish, because an Activity must call through to it
            // even when it closes at once.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact);
        setupDrawer();
    }
}
