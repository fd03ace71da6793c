package com.nl.launcher.theme.store;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.TextView;
import com.launcher.nl.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ThemeTabActivity a = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        GridView g = (GridView) a.findViewById(R.id.grid_view);
        assertNotNull(g);
        assertEquals(1, g.getAdapter().getCount());
    }
}
