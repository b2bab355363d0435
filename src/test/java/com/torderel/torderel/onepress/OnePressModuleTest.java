/*
 * Tests OnePressModule against packages installed on Robolectric's package manager.
 * getInstalledList gives the package names of non-system apps, and getInstalledPkgList gives
 * {appName, packageName} maps for the same apps. startApplication opens a package's launcher
 * activity, and exitApp finishes the host activity.
 */
package com.torderel.torderel.onepress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.torderel.torderel.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class OnePressModuleTest extends HostTest {

    /**
     * nonLocalizedLabel lets the label load without resources. The flags decide whether the app
     * counts as a system app.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserAppsButNotSystemApps() {
        install("com.example.chat", "Chat", 0);
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        OnePressModule onePress = module(OnePressModule.class);
        // The results go into an array because lambdas cannot assign locals. The assertions rely
        // on both callbacks having run before the calls return.
        JavaOnlyArray[] lists = new JavaOnlyArray[2];
        onePress.getInstalledList(args -> lists[0] = (JavaOnlyArray) args[0]);
        onePress.getInstalledPkgList(args -> lists[1] = (JavaOnlyArray) args[0]);

        assertTrue(lists[0].contains("com.example.chat"));
        assertFalse(lists[0].contains("com.example.settings"));
        // The map's keys match PkgData's fields.
        assertTrue(lists[1].contains(JavaOnlyMap.of("appName", "Chat", "packageName", "com.example.chat")));
        // Both lists cover the same set of apps.
        assertEquals(lists[0].size(), lists[1].size());
    }

    @Test
    public void startsAnAppsLaunchIntentAndExits() {
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter gives the package an activity that a launch intent can resolve
        // to.
        packageManager.addIntentFilterForActivity(main, launcher);

        OnePressModule onePress = module(OnePressModule.class);
        // A package with no launcher activity starts nothing and does not throw. Otherwise its
        // intent would be the one returned just below.
        onePress.startApplication("com.example.none");
        onePress.startApplication("com.example.chat");
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        onePress.exitApp();
        // exitApp finishes the host activity.
        assertTrue(activity.isFinishing());
    }
}
