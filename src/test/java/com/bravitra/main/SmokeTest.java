package com.bravitra.main;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void starts() {
        ActivityFavorite a = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        System.out.println("TITLE " + a.getTitle() + " count=" + ((ListView) a.findViewById(android.R.id.list)).getCount() + " vc=" + a.getCurrentVersionCode());
    }
}
