/*
 * Tests AndroidToolsModule. getConstants must mirror each BuildConfig field by name, except
 * FLAVOR, which is replaced by a channel string because BuildConfig.FLAVOR is empty.
 * startLiveService and stopLiveService go through the current activity to start and stop
 * LiveForegroundService, which runs in the foreground until it is destroyed.
 */
package com.torderel.torderel.onepress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.torderel.torderel.BuildConfig;
import com.torderel.torderel.HostTest;
import com.torderel.torderel.service.LiveForegroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.util.Map;

public class AndroidToolsModuleTest extends HostTest {

    @Test
    public void constantsAreBuildConfigWithTheDefaultChannelAsFlavor() throws Exception {
        Map<String, Object> constants = module(AndroidToolsModule.class).getConstants();
        // Reflection covers every declared field, so a field added to BuildConfig must also appear
        // among the constants for this test to pass.
        for (Field field : BuildConfig.class.getDeclaredFields()) {
            if (!field.getName().equals("FLAVOR")) {
                assertEquals(field.getName(), field.get(null), constants.get(field.getName()));
            }
        }
        assertEquals("guanwang", constants.get("FLAVOR"));
    }

    @Test
    public void liveServiceRunsInTheForegroundUntilStopped() {
        AndroidToolsModule tools = module(AndroidToolsModule.class);
        tools.startLiveService();
        // The start is recorded on the activity's shadow, which shows the module starts the
        // service through the current activity.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(LiveForegroundService.class.getName(), started.getComponent().getClassName());

        // Robolectric does not run a started service by itself, so the controller delivers
        // onCreate and one onStartCommand.
        ServiceController<LiveForegroundService> controller =
                Robolectric.buildService(LiveForegroundService.class, started).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        // setOngoing(true) in the service shows up as FLAG_ONGOING_EVENT.
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().hasCategory(Intent.CATEGORY_LAUNCHER));

        tools.stopLiveService();
        assertEquals(started.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        // destroy runs onDestroy, whose stopForeground(true) the next assertion observes.
        controller.destroy();
        assertTrue(service.isForegroundStopped());
        context.setCurrentActivity(null);
        // With no current activity this call must return without throwing. That is the only check
        // made here.
        tools.startLiveService();
    }
}
