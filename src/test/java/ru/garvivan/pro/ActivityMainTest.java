/*
 * Robolectric tests of ActivityMain start-up. The first checks that once the service binds, the
 * cleaner section fills the container. It then checks that each menu button swaps in its own
 * section and sets the view mode that onBackPressed relies on. The second test makes the run check
 * fail and expects the activation screen instead.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void startShowsCleanerAndMenuShowsEachSection() {
		ActivityMain main = Host.start().get();
		assertSame(Host.service, main.getMainService());
		ViewGroup container = (ViewGroup) main.findViewById(R.id.AM_container);
		System.out.println(Host.screen(main.getWindow().getDecorView()));
		assertEquals(1, main.getViewMode());
		// Exactly one child after each click shows that sections replace each other rather than
		// stack.
		assertEquals(1, container.getChildCount());
		assertNotNull(container.findViewById(R.id.VSS_options_btn_startscan));

		// Pairs of button id and the view mode it must leave set; the cleaner comes last, so the
		// loop ends back at mode 1.
		int[][] menu = {{R.id.AM_btn_top, 4}, {R.id.AM_btn_misc, 5}, {R.id.AM_btn_fsscaner, 6}, {R.id.AM_btn_apps, 7},
				{R.id.AM_recycleinfo_btn, 2}, {R.id.AM_backupsinfo_btn, 3}, {R.id.AM_btn_cleaner, 1}};
		for(int[] item : menu) {
			main.findViewById(item[0]).performClick();
			Host.idle();
			assertEquals(item[1], main.getViewMode());
			assertEquals(1, container.getChildCount());
		}
	}

	@Test
	public void outsideTheTrialTheStartOpensActivation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = File.createTempFile("installed", ".apk");
		apk.deleteOnExit();
		// 15 * 86400000 ms is fifteen days, so the app's source file appears installed that long
		// ago.
		apk.setLastModified(System.currentTimeMillis() - 15 * 86400000L);
		app.getApplicationInfo().sourceDir = apk.getPath();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityActivation.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Finishing before bindService leaves no service reference behind.
		assertNull(main.getMainService());
	}
}
