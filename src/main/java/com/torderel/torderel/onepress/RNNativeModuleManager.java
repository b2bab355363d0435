/*
 * A React Native bridge module for a live-room screen. It plays gift effects in AnimationActivity
 * and resolves a promise when that activity returns, hands effect downloads to services through
 * SharedPreferences, toggles keep-screen-on, runs two independent repeating heartbeat events,
 * reads the device ID, lists gifts from the effects.json asset and opens a Netty room connection.
 * The effect promise is shared by playPresentEffects, settleEffect and the activity listener. The
 * heartbeat handlers are shared by their start and stop methods.
 */
package com.torderel.torderel.onepress;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import androidx.core.content.PermissionChecker;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.torderel.torderel.AnimationActivity;
import com.torderel.torderel.nettyclient.NettyClientBootstrap;
import com.torderel.torderel.service.DownloadEffectService;
import com.torderel.torderel.service.DownloadStickerEffectService;
import com.torderel.torderel.util.SharedPrefUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RNNativeModuleManager extends ReactContextBaseJavaModule {


    /**
     * Kept so the constructor can register the activity listener on the context.
     */
    ReactApplicationContext reactContext;

    /**
     * The promise for the one effect currently playing; null means no effect is pending.
     */
    Promise effectPromise;

    public RNNativeModuleManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registering here routes every activity result to this module, so the result for request
        // code 100 can settle effectPromise.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    /*
     * 活动返回的监听
     */
    ActivityEventListener mActivityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Timber.tag("onActivityResult").d(requestCode + "");
            // 100 is the request code that playPresentEffects starts with and closePresentEffects
            // finishes; results for other codes are ignored.
            if (requestCode == 100){
                // playFinished is true only when the activity returns RESULT_OK; backing out
                // resolves it false.
                settleEffect(resultCode == Activity.RESULT_OK);
            }
        }

        @Override
        public void onNewIntent(Intent intent) {
        }
    };

    @Override
    public String getName() {
        return "RNNativeModuleManager";
    }

    /** Resolves the pending effect promise, if any, once. */
    private void settleEffect(boolean playFinished) {
        if (effectPromise != null){
            WritableMap map = Arguments.createMap();
            map.putBoolean("playFinished", playFinished);
            effectPromise.resolve(map);
            // Clearing the field makes each promise resolve at most once, even if a later result
            // or call arrives.
            effectPromise = null;
        }
    }


    /**
     * 播放礼物
     */
    @ReactMethod
    public void playPresentEffects(ReadableMap readableMap, Promise promise) {
        // Only one pending effect promise is kept; a second call resolves the earlier one as not
        // finished before replacing it.
        settleEffect(false);
        effectPromise = promise;
        // The integer effectId is passed as a string extra; for example 42 becomes "42".
        Intent intent = new Intent(getCurrentActivity(), AnimationActivity.class);
        Bundle mbundle = new Bundle();
        mbundle.putString("effectId",readableMap.getInt("effectId")+"");
        intent.putExtras(mbundle);
        // The outcome comes back through mActivityEventListener under request code 100.
        getCurrentActivity().startActivityForResult(intent, 100);
        // Passing 0 for both animations turns off the activity transition.
        getCurrentActivity().overridePendingTransition(0, 0);
    }

    @ReactMethod
    public void closePresentEffects(ReadableMap readableMap) {
        // Ends the effect activity that playPresentEffects started with request code 100.
        getCurrentActivity().finishActivity(100);
    }

    /**
     * 下载特效
     */
    @ReactMethod
    public void downloadEffect(ReadableMap readableMap) {
        if (getCurrentActivity() != null) {

            // The url and md5 are stored under effecturl and effectmd5 rather than put on the
            // intent as extras, so they must be written before the service starts.
            String url =  readableMap.getString("url");
            String md5 =  readableMap.getString("md5");
            SharedPrefUtil.setString(getCurrentActivity(), "effecturl", url);
            SharedPrefUtil.setString(getCurrentActivity(), "effectmd5", md5);
            Intent requestCodeIntent = new Intent(getCurrentActivity(),
                    DownloadEffectService.class);
            // Any exception from startService is swallowed, so the JavaScript call gets no sign of
            // failure.
            try {
                getCurrentActivity().startService(requestCodeIntent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 下载贴纸特效
     */
    @ReactMethod
    public void downloadStickerEffect(ReadableMap readableMap) {
        if (getCurrentActivity() != null) {
            String url =  readableMap.getString("url");
            String md5 =  readableMap.getString("md5");
            // The sticker keys are separate from the effect keys, so the two kinds of download
            // don't overwrite each other's url and md5.
            SharedPrefUtil.setString(getCurrentActivity(), "stickereffecturl", url);
            SharedPrefUtil.setString(getCurrentActivity(), "stickereffectmd5", md5);
            Intent requestCodeIntent = new Intent(getCurrentActivity(),
                    DownloadStickerEffectService.class);
            try {
                getCurrentActivity().startService(requestCodeIntent);
            } catch (Exception e) {

            }
        }
    }

    @ReactMethod
    public void keepScreenOn() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Window flags are changed on the UI thread because bridge methods don't run there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    @ReactMethod
    public void keepScreenOff() {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    @ReactMethod
    public void getAgoraLogFile(Promise promise) {
        String appId = "com.laiqianshou.laiqianshou";
        // The path is built under the external storage root. The map gets "path" only when the
        // file exists.
        String logfile = Environment.getExternalStorageDirectory() + File.separator + appId + "/agorasdk.log";
        File file = new File(logfile);
        WritableMap map = Arguments.createMap();
        if (file.exists()) {
            map.putString("path", logfile);
            promise.resolve(map);
        } else {
            // A missing file still resolves, with an empty map, so the promise is never rejected.
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void loadPresents(ReadableMap map, Promise promise) {
        // If the asset can't be read, getJson returns an empty string, new JSONArray then throws
        // JSONException, and the promise is rejected with code "0".
        String jsonData = getJson("effects.json");
        WritableArray array = Arguments.createArray();
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                WritableMap data = Arguments.createMap();
                int category_id = temp.getInt("category_id");
                String icon = temp.getString("icon");
                int id = temp.getInt("id");
                String name = temp.getString("name");
                String icon_path = "file://" + getCurrentActivity().getExternalCacheDir() + "/aiya/effect/" + icon;
                data.putInt("category_id", category_id);
                data.putString("icon", icon);
                data.putInt("id", id);
                data.putString("name", name);
                data.putString("icon_path", icon_path);
                array.pushMap(data);
            }
            promise.resolve(array);
        } catch (JSONException e) {
            e.printStackTrace();
            promise.reject("0", "读取异常");
        }
    }


    @ReactMethod
    public void setCashReportId(String uid) {
        CrashReport.setUserId(uid);
    }

    /**
     * Non-null while the room heartbeat is running; stopLiveHeartBeat sets it back to null.
     */
    private Handler liveHeartBeatHandler;

    /**
     * 开始直播间心跳
     */
    @ReactMethod
    public void startLiveHeartBeat(int delayTime) {
        // Removing pending posts before scheduling keeps only one timer chain, even if start is
        // called again while running.
        if (liveHeartBeatHandler != null) {
            liveHeartBeatHandler.removeCallbacksAndMessages(null);
        } else {
            // new Handler() binds to the calling thread's Looper, so the thread that first calls
            // this must have one.
            liveHeartBeatHandler = new Handler();
        }
        // Each tick emits roomHeartBeat and then calls start again, which clears and reposts; with
        // delayTime 5000 an event fires about every 5 s until stopped.
        liveHeartBeatHandler.postDelayed(() -> {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("roomHeartBeat", Arguments.createMap());
            // After stopLiveHeartBeat the field is null, so a tick already running does not
            // schedule another.
            if (liveHeartBeatHandler != null) {
                startLiveHeartBeat(delayTime);
            }
        }, delayTime);
    }

    /**
     * 结束直播间心跳
     */
    @ReactMethod
    public void stopLiveHeartBeat() {
        if (liveHeartBeatHandler != null) {
            liveHeartBeatHandler.removeCallbacksAndMessages(null);
            liveHeartBeatHandler = null;
        }
    }
    /**
     * Runs the same way as liveHeartBeatHandler but emits "heartBeat", and starts and stops
     * independently of it.
     */
    private Handler heartBeatHandler;

    /**
     * 开始心跳
     */
    @ReactMethod
    public void startHeartBeat(int delayTime) {
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        } else {
            heartBeatHandler = new Handler();
        }
        // Same repeat pattern: emit, then restart unless stopHeartBeat has nulled the handler.
        heartBeatHandler.postDelayed(() -> {
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("heartBeat", Arguments.createMap());
            if (heartBeatHandler != null) {
                startHeartBeat(delayTime);
            }
        }, delayTime);
    }

    /**
     * 结束心跳
     */
    @ReactMethod
    public void stopHeartBeat() {
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
            heartBeatHandler = null;
        }
    }


    /**
     * 获取广告ID
     */
    @ReactMethod
    public void getAdvertisingId(Promise promise) {
        TelephonyManager telephonyManager = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the promise resolves with an empty map instead of being
        // rejected.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            promise.resolve(Arguments.createMap());
            return;
        }
        String imei;
        try {
            // On Android 10 and later, apps without privileged access get a SecurityException here
            // even if they hold the permission.
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // From Android 10 on only privileged apps get the device ID; as without the
            // permission, the map is empty.
            promise.resolve(Arguments.createMap());
            return;
        }
        WritableMap param = Arguments.createMap();
        // The value sent under advertisingId is whatever getDeviceId returned.
        param.putString("advertisingId", imei);
        promise.resolve(param);
    }

    private int checkSelfPermission(String permission) {
        return PermissionChecker.checkSelfPermission(getReactApplicationContext(), permission);
    }


    /**
     * Reads an asset file and joins its lines with no separators. On IOException it returns
     * whatever was read before the error, which may be an empty string.
     */
    public String getJson(String fileName) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = getCurrentActivity().getAssets();
            //通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Dropping line breaks does not change the meaning of JSON text.
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @ReactMethod
    public void startNetty(ReadableMap map) {
        // When isReconnect is false, any existing connection is told to exit its room before a new
        // one is made; a reconnect skips this.
        if (!map.getBoolean("isReconnect")) {
            if (NettyClientBootstrap.getInstance() != null) {
                NettyClientBootstrap.getInstance().exitRoom();
            }
        }
        try {
            int port = map.getInt("port");
            String host = map.getString("host");
            String roomId = map.getString("roomId");
            String userId = map.getString("userId");
            // A new bootstrap is built on every call, and the login message is written to its
            // socketChannel right after construction.
            NettyClientBootstrap nettyClientBootstrap = new NettyClientBootstrap(port, host, roomId , userId);
            // The login message carries type LOGIN, fixed credentials, the roomId and the userId,
            // sent as one JSON string.
            com.alibaba.fastjson.JSONObject authJson = new com.alibaba.fastjson.JSONObject();
            //登录认证信息
            authJson.put("type", "LOGIN");
            authJson.put("userName", "YOUR_NETTY_USER");
            authJson.put("password", "YOUR_NETTY_PASSWORD");
            authJson.put("roomId",  roomId);
            authJson.put("userId", userId);
            //进入房间消息
            nettyClientBootstrap.socketChannel.writeAndFlush(authJson.toJSONString());
        } catch (Exception e) {
            // Any failure, from missing map keys to the write, is only printed, and JavaScript
            // gets no result.
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void closeNetty() {
        // Acts on whatever instance getInstance returns and does nothing when there is none.
        if (NettyClientBootstrap.getInstance() != null) {
            NettyClientBootstrap.getInstance().exitRoom();
        }
    }
}
