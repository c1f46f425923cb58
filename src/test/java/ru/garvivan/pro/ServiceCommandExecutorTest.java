/*
 * Builds ServiceCommandExecutor under Robolectric, starts it with a STOP_BACKGROUND_SCAN intent,
 * and checks two things: that the service rebroadcasts the same action and that it then stops
 * itself.
 */
package ru.garvivan.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceCommandExecutorTest {

	@Test
	public void stopBackgroundScanIsBroadcastAndServiceStops() {
		ServiceController<ServiceCommandExecutor> controller = Robolectric.buildService(ServiceCommandExecutor.class,
				new Intent("STOP_BACKGROUND_SCAN")).create().startCommand(0, 1);
		ServiceCommandExecutor service = controller.get();
		// Only the last broadcast is checked, so earlier broadcasts sent during create() do not
		// matter; an empty list would make get(-1) throw.
		List<Intent> sent = Shadows.shadowOf(service.getApplication()).getBroadcastIntents();
		assertEquals("STOP_BACKGROUND_SCAN", sent.get(sent.size() - 1).getAction());
		assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
	}
}
