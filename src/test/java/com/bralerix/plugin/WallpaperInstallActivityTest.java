/*
 * Checks the install screen's views after a full activity setup, and two behaviours of
 * WallpaperInstallView. The description is shown only for non-empty text. Passing null for the
 * install or preview listener keeps the listener already set instead of replacing it.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.view.RippleTextView;
import com.bralerix.plugin.view.WallpaperInstallView;
import com.ikeyboard.theme.flashy.neon.sports.car.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperInstallActivityTest {
    private WallpaperInstallActivity activity;
    private WallpaperInstallView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WallpaperInstallActivity.class).setup().get();
        // The custom view is reached as the parent of the scroll view, so the layout must keep
        // scrollView as its direct child.
        view = (WallpaperInstallView) activity.findViewById(R.id.scrollView).getParent();
    }

    @Test
    public void startsWithItsViews() {
        TextView install = activity.findViewById(R.id.install);
        assertTrue(install instanceof RippleTextView);
        assertEquals("Install", install.getText().toString());
        assertNotNull(activity.findViewById(R.id.iv_bg_blur));
        assertNotNull(activity.findViewById(R.id.keyboard_screenshot));
        // The description starts hidden before any text has been set.
        assertEquals(View.GONE, activity.findViewById(R.id.description).getVisibility());
    }

    @Test
    public void descriptionShowsTextButNotEmptyText() {
        TextView description = activity.findViewById(R.id.description);
        // Empty text keeps the description hidden; non-empty text afterwards must both show it and
        // set its content.
        view.setInstallDescription("");
        assertEquals(View.GONE, description.getVisibility());
        view.setInstallDescription("Set the neon wallpaper");
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Set the neon wallpaper", description.getText().toString());
    }

    @Test
    public void listenersReachClicksAndNullKeepsThePrevious() {
        List<Integer> clicked = new ArrayList<>();
        // Records each clicked view's id, so both the target and the order of clicks can be
        // checked.
        View.OnClickListener listener = v -> clicked.add(v.getId());
        view.setOnInstallListener(listener);
        // The null call that follows each set must leave the earlier listener in place, or the
        // clicks below would go unrecorded.
        view.setOnInstallListener(null);
        view.setOnPreviewInstallListener(listener);
        view.setOnPreviewInstallListener(null);
        activity.findViewById(R.id.install).performClick();
        activity.findViewById(R.id.rlPreview).performClick();
        // Exactly one entry per click, in click order, shows that each listener was kept and fired
        // once.
        assertEquals(List.of(R.id.install, R.id.rlPreview), clicked);
    }
}
