/*
 * Launches DSActivity once and checks startup as a whole: the application is AppStart, a
 * UnityPlayer is the first child of the content view, the last permission request asks only for
 * writing external storage, and the window is full screen.
 */
package com.galdavik.dungeonstriker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * These are the three flags a full-screen window must carry. The decor flags are ANDed with
	 * this mask so that other bits do not matter; DSActivityTest reuses it.
	 */
	static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	@Test
	public void appStartsWithTheGameFullScreen() {
		DSActivity activity = Robolectric.buildActivity(DSActivity.class).setup().get();

		assertTrue(RuntimeEnvironment.getApplication() instanceof AppStart);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(FULL_SCREEN, activity.getWindow().getDecorView().getSystemUiVisibility() & FULL_SCREEN);
	}
}
