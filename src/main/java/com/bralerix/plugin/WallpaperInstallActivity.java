/*
 * Shows the wallpaper install screen by inflating its layout resource; the activity holds no state
 * or logic of its own.
 */
package com.bralerix.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.ikeyboard.theme.flashy.neon.sports.car.R;

public class WallpaperInstallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_install);
    }
}
