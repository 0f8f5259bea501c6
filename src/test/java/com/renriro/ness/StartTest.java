/*
 * Checks a first start with no stored registration: the loading screen hands over to the register
 * form, both services run, the register key stays 0, and the confirm button and version text are
 * shown.
 */
package com.renriro.ness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renriro.ness.service.NotifyService;
import com.renriro.ness.service.TcpAcceptData;
import com.renriro.ness.utils.FileUtils;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void unregisteredPanelStartsOnTheRegisterForm() {
		device.launch(EhomeLoadingActivity.class);
		device.run(300);

		assertTrue(device.top() instanceof RegisterActivity);
		assertNotNull(device.service(TcpAcceptData.class));
		assertNotNull(device.service(NotifyService.class));
		assertEquals("0", FileUtils.getIniKey("register"));
		assertEquals(View.VISIBLE, device.view("iv_register_confirm").getVisibility());
		assertEquals("NESS_1.0.0", ((android.widget.TextView) device.view("version_info")).getText().toString());
	}
}
