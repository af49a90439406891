/*
 * Launches the app as the tests do and prints a text picture of its first screen: the action-bar
 * title, the tab titles with "*" before the selected one, each row of the current page and, when
 * the mini bar shows, the playing song. It asserts nothing, so it reports the screen without
 * failing.
 */
package com.mirafen.twoopac;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command's launcher, out of the test run: starts the app and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {
    @Test
    public void start() {
        launch();
        String screen = "== " + activity.getSupportActionBar().getTitle() + " ==\n";
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Listed in tab order; the loop indexes this array by tab position, so it assumes at most
        // three tabs.
        int[] titles = {R.string.title_discovery, R.string.title_library, R.string.title_playlist};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen += (tabs.getTabAt(i).isSelected() ? " *" : "  ") + activity.getString(titles[i]);
        }
        ListView rows = page(pager().getCurrentItem());
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row prints through its item's toString, e.g. "Name (size)" for a PlaylistModel.
            screen += "\n  " + rows.getItemAtPosition(i);
        }
        if (activity.findViewById(R.id.layout_music).isShown()) {
            screen += "\nPlaying: " + ((TextView) activity.findViewById(R.id.tv_song)).getText();
        }
        System.out.println(screen);
    }
}
