/*
 * Tests RNNativeModuleManager through the host. It covers gift effects played with request code
 * 100 and AnimationActivity, MD5-checked downloads through the two services, the presents list,
 * the keep-screen-on flag, heartbeat timers, data gated by permission or by a file existing, the
 * crash-report user, and room connections through NettyClientBootstrap to a local RoomServer.
 */
package com.torderel.torderel.onepress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.tencent.bugly.crashreport.CrashReport;
import com.torderel.torderel.AnimationActivity;
import com.torderel.torderel.HostTest;
import com.torderel.torderel.nettyclient.NettyClientBootstrap;
import com.torderel.torderel.service.DownloadEffectService;
import com.torderel.torderel.service.DownloadStickerEffectService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roomserver.RoomServer;

public class RNNativeModuleManagerTest extends HostTest {

    private RNNativeModuleManager manager() {
        return module(RNNativeModuleManager.class);
    }

    /**
     * Moves the main looper's clock forward and runs delayed tasks that fall due. Both
     * AnimationActivity's finish and the heartbeats depend on it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * AnimationActivity reads effects from this folder, and DownloadEffectService unpacks into it.
     */
    private File effects() {
        return new File(activity.getExternalCacheDir(), "aiya/effect");
    }

    @Test
    public void playsAGiftEffectAndResolvesWhenItReturnsOk() throws Exception {
        File frames = new File(effects(), "7");
        frames.mkdirs();
        // Writes two 4×4 PNG frames, out of name order. AnimationActivity sorts them, so 1.png
        // plays first.
        for (String name : new String[] {"2.png", "1.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(frames, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The numeric id must reach AnimationActivity as the string "7", or it would find no
        // frames and the two-frame assertion would fail.
        Outcome played = call(manager()::playPresentEffects, "effectId", 7);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        ActivityController<AnimationActivity> effect = Robolectric.buildActivity(AnimationActivity.class, started.intent).setup();
        ImageView view = (ImageView) shadowOf(effect.get()).getContentView();
        assertEquals(2, ((AnimationDrawable) view.getDrawable()).getNumberOfFrames());
        // 1000 ms is longer than 2 × 80 = 160 ms, so the delayed finish with RESULT_OK has run.
        idle(1000);
        assertTrue(effect.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(effect.get()).getResultCode());

        // The context passes the result to the module. RESULT_OK for request 100 resolves with
        // playFinished true.
        context.onActivityResult(activity, 100, Activity.RESULT_OK, null);
        assertEquals(JavaOnlyMap.of("playFinished", true), played.value);
        Outcome replaced = call(manager()::playPresentEffects, "effectId", 7);
        Outcome backedOut = call(manager()::playPresentEffects, "effectId", 7);
        // Starting another play while one is pending resolves the earlier one with false.
        assertEquals(JavaOnlyMap.of("playFinished", false), replaced.value);
        context.onActivityResult(activity, 100, Activity.RESULT_CANCELED, null);
        // A cancelled effect also resolves with false.
        assertEquals(JavaOnlyMap.of("playFinished", false), backedOut.value);

        manager().closePresentEffects(null);
        // closePresentEffects asks the activity to finish request 100, which HostActivity records.
        assertEquals(100, activity.finishedRequestCode);
    }

    @Test
    public void anEffectThatIsNotDownloadedFinishesWithoutAResult() {
        Intent intent = new Intent(activity, AnimationActivity.class).putExtra("effectId", "99");
        AnimationActivity effect = Robolectric.buildActivity(AnimationActivity.class, intent).setup().get();
        assertTrue(effect.isFinishing());
        // The result was never set, so it stays at the activity default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(effect).getResultCode());
    }

    /**
     * Checks which service was last started, then runs one start command on it. Because HostTest
     * makes IO work run at once, the download has finished by the time this returns.
     */
    private void runStartedService(Class<? extends android.app.Service> type) {
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    @Test
    public void downloadsUnpackOnlyWhenTheMd5Matches() throws Exception {
        // The zip's only entry is "7/1.png", with no directory entry.
        File zip = new File(activity.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("7/1.png"));
            out.write(new byte[] {1, 2, 3});
        }
        // Formats the hex digest the same way the service does.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))));
        // A file: URL, which new URL(...).openStream reads like any other URL.
        String url = zip.toURI().toString();

        // With this digest nothing is unpacked, as the next assertions show. With the digest
        // computed from the zip's bytes the entry appears.
        manager().downloadEffect(JavaOnlyMap.of("url", url, "md5", "00000000000000000000000000000000"));
        runStartedService(DownloadEffectService.class);
        assertFalse(new File(effects(), "7/1.png").exists());
        manager().downloadEffect(JavaOnlyMap.of("url", url, "md5", md5));
        runStartedService(DownloadEffectService.class);
        assertTrue(new File(effects(), "7/1.png").exists());
        manager().downloadStickerEffect(JavaOnlyMap.of("url", url, "md5", md5));
        runStartedService(DownloadStickerEffectService.class);
        // The sticker variant unpacks the same zip under aiya/sticker.
        assertTrue(new File(activity.getExternalCacheDir(), "aiya/sticker/7/1.png").exists());
    }

    @Test
    public void listsThePresentsWithTheirIconPaths() {
        JavaOnlyArray presents = (JavaOnlyArray) call(manager()::loadPresents).value;
        JavaOnlyMap first = (JavaOnlyMap) presents.get(0);
        assertEquals(3, presents.size());
        assertEquals(JavaOnlyMap.of("category_id", 1, "icon", "rose.png", "id", 1, "name", "玫瑰",
                "icon_path", "file://" + effects() + "/rose.png"), first);
    }

    @Test
    public void keepsTheScreenOnThenOff() {
        manager().keepScreenOn();
        // keepScreenOn sets FLAG_KEEP_SCREEN_ON on the activity window, and keepScreenOff clears
        // it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        manager().keepScreenOff();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void heartbeatsEmitOncePerDelayUntilStopped() {
        manager().startHeartBeat(1000);
        manager().startHeartBeat(1000);
        manager().startLiveHeartBeat(500);
        idle(2000);
        // The repeated start keeps a single timer, and the first beat comes after one delay rather
        // than at once. Over 2000 ms this gives 2 heartBeat events (not 4 or 3) and 2000 / 500 = 4
        // roomHeartBeat events.
        assertEquals(2, Collections.frequency(eventNames, "heartBeat"));
        assertEquals(4, Collections.frequency(eventNames, "roomHeartBeat"));
        manager().stopHeartBeat();
        manager().stopLiveHeartBeat();
        idle(5000);
        // After both timers stop, another 5000 ms adds nothing, so the total stays at 2 + 4 = 6.
        assertEquals(6, eventNames.size());
    }

    @Test
    public void givesTheDeviceIdOnlyWithPhoneStatePermission() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("358240051111110");
        // Without READ_PHONE_STATE the call resolves with an empty map instead of rejecting.
        assertEquals(JavaOnlyMap.of(), call((map, promise) -> manager().getAdvertisingId(promise)).value);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(JavaOnlyMap.of("advertisingId", "358240051111110"),
                call((map, promise) -> manager().getAdvertisingId(promise)).value);
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // When the telephony manager refuses to read even though the permission is granted, the
        // result is again an empty map.
        assertEquals(JavaOnlyMap.of(), call((map, promise) -> manager().getAdvertisingId(promise)).value);
    }

    @Test
    public void givesTheLogFilePathOnlyWhenItExists() throws Exception {
        // Resolves with an empty map until the log file exists, and with its path afterwards.
        assertEquals(JavaOnlyMap.of(), call((map, promise) -> manager().getAgoraLogFile(promise)).value);
        File log = new File(Environment.getExternalStorageDirectory(), "com.laiqianshou.laiqianshou/agorasdk.log");
        log.getParentFile().mkdirs();
        log.createNewFile();
        assertEquals(JavaOnlyMap.of("path", log.getPath()), call((map, promise) -> manager().getAgoraLogFile(promise)).value);
    }

    @Test
    public void setsTheCrashReportUser() {
        manager().setCashReportId("u42");
        // setCashReportId sets the crash reporter's user id.
        assertEquals("u42", CrashReport.getUserId());
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), then asserts the condition once more so that
     * a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void entersAndLeavesRoomsOnTheRoomServer() throws Exception {
        // Port 0 makes the server bind to a free port, which getPort reports.
        RoomServer server = new RoomServer("127.0.0.1", 0);
        try {
            JavaOnlyMap login = JavaOnlyMap.of("port", server.getPort(), "host", "127.0.0.1", "roomId", "r1",
                    "userId", "u1", "isReconnect", false);
            manager().startNetty(login);
            // The server sees the join on its own threads, so the test polls instead of checking
            // once.
            await(() -> server.getUsers("r1").contains("u1"));
            login.put("roomId", "r2");
            manager().startNetty(login);
            // The same map with roomId "r2" moves the user. r1 becomes empty and r2 holds only u1,
            // so the earlier connection was left.
            await(() -> server.getUsers("r1").isEmpty() && server.getUsers("r2").equals(Set.of("u1")));
            manager().closeNetty();
            await(() -> server.getUsers("r2").isEmpty());
            // exitRoom clears the current instance.
            assertNull(NettyClientBootstrap.getInstance());
        } finally {
            // The server is closed even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void aRoomServerThatIsNotThereLeavesNoConnection() throws Exception {
        RoomServer server = new RoomServer("127.0.0.1", 0);
        // Closing right after binding leaves a known port with nothing listening on it.
        server.close();
        manager().startNetty(JavaOnlyMap.of("port", server.getPort(), "host", "127.0.0.1", "roomId", "r1",
                "userId", "u1", "isReconnect", false));
        // The NettyClientBootstrap constructor throws before it sets the instance, so a failed
        // connect leaves none behind.
        assertNull(NettyClientBootstrap.getInstance());
    }
}
