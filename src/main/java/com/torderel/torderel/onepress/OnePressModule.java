/*
 * A React Native module that lists the apps a user has installed and returns them to JavaScript
 * through a callback; it can also launch an app by package name or finish the current activity.
 * Both list methods run scanLocalInstallAppList once on an RxJava io thread, turn its PkgData
 * entries into a bridge array and invoke the callback exactly once, with an empty array if the
 * work fails. The scan needs a current activity to reach the package manager.
 */
package com.torderel.torderel.onepress;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torderel.torderel.data.PkgData;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OnePressModule extends ReactContextBaseJavaModule {

    /**
     * Holds only the subscription from the latest list call; an earlier one is replaced without
     * being disposed.
     */
    Disposable mDisposable;

    public OnePressModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OnePressModule";
    }

    @ReactMethod
    public void getInstalledList(final Callback callback) {
        // Observable.just("") emits a single dummy item, so the scan runs once on the io scheduler
        // and the callback is invoked from that thread.
        mDisposable = Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String o) throws Exception {
                        List<PkgData> list = scanLocalInstallAppList();
                        WritableArray array = Arguments.createArray();
                        for (PkgData pkgData : list) {
                            // Only package names are sent, in the order the scan found them.
                            array.pushString(pkgData.packageName);
                        }
                        callback.invoke(array);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any error JavaScript gets an empty array, the same shape as a device
                        // with no matching apps.
                        WritableArray list = Arguments.createArray();
                        callback.invoke(list);
                    }
                });
    }

    @ReactMethod
    public void getInstalledPkgList(final Callback callback) {
        mDisposable = Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String o) throws Exception {
                        List<PkgData> list = scanLocalInstallAppList();
                        WritableArray array = Arguments.createArray();
                        for (PkgData pkgData : list) {
                            // Each entry becomes a map with appName and packageName, unlike
                            // getInstalledList which sends bare strings.
                            WritableMap map = Arguments.createMap();
                            map.putString("appName", pkgData.appName);
                            map.putString("packageName", pkgData.packageName);
                            array.pushMap(map);
                        }
                        callback.invoke(array);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        WritableArray list = Arguments.createArray();
                        callback.invoke(list);
                    }
                });
    }

    @ReactMethod
    public void exitApp() {
        getCurrentActivity().finish();
    }

    /**
     * Collects user-installed apps that have an icon. Any exception, including one from having no
     * current activity, is swallowed, and the entries gathered so far are returned, which may be
     * an empty list.
     */
    public List<PkgData> scanLocalInstallAppList() {
        List<PkgData> myPkgData = new ArrayList<>();
        try {
            PackageManager pm = getCurrentActivity().getPackageManager();
            //获取手机内所有应用
            List<PackageInfo> paklist = pm.getInstalledPackages(0);
            for (int i = 0; i < paklist.size(); i++) {
                // FLAG_SYSTEM is bit 0x1 of flags, so a package whose flags are 0x1 gives a
                // nonzero AND and is skipped, while flags 0x0 keeps it.
                PackageInfo pak = paklist.get(i);
                //判断是否为非系统预装的应用程序
                if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    //添加自己已经安装的应用程序
                    Drawable icon = pak.applicationInfo.loadIcon(getCurrentActivity().getPackageManager());
                    // A package whose icon loads as null is left out entirely.
                    if (icon == null) {
                        continue;
                    }
                    // 应用名称
                    String appName = pak.applicationInfo.loadLabel(getCurrentActivity().getPackageManager()).toString();
                    // 包名
                    String packageName = pak.packageName;
                    myPkgData.add(new PkgData(appName, packageName));
                }
            }
        } catch (Exception e) {

        }
        return myPkgData;
    }

    @ReactMethod
    public void startApplication(String packageName) {
        Intent intent = getCurrentActivity().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // The launch intent is null for a package with no launcher activity; nothing is started.
        if (intent != null) {
            getCurrentActivity().startActivity(intent);
        }
    }


}
