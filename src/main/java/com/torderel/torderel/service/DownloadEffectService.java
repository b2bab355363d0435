/*
 * Each start command reads a URL and an MD5 from SharedPrefUtil under keyPrefix + "url" and
 * keyPrefix + "md5". On the IO scheduler it streams the file to <externalCacheDir>/<folder>.zip
 * while hashing it, and unpacks it into aiya/<folder> only if the hash matches. The service stops
 * itself for that start whether the work succeeds or fails, and errors go to Timber.
 */
package com.torderel.torderel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torderel.torderel.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Downloads the effect package whose URL and MD5 RNNativeModuleManager left under effecturl and
 * effectmd5, and unpacks it into <externalCacheDir>/aiya/effect/ when its MD5 matches.
 */
public class DownloadEffectService extends Service {

    /**
     * Forms the preference keys. For example, "effect" gives "effecturl" and "effectmd5".
     */
    private final String keyPrefix;
    private final String folder;

    public DownloadEffectService() {
        this("effect", "effect");
    }

    /**
     * Package-private so that subclasses can choose their keys and folder, as
     * DownloadStickerEffectService does with ("stickereffect", "sticker").
     */
    DownloadEffectService(String keyPrefix, String folder) {
        this.keyPrefix = keyPrefix;
        this.folder = folder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The values are read when the command arrives. If no URL is stored, it is null, new URL
        // throws, and the error is only logged.
        String url = SharedPrefUtil.getString(this, keyPrefix + "url");
        String md5 = SharedPrefUtil.getString(this, keyPrefix + "md5");
        // stopSelf(startId) stops the service only if no later start has arrived, so a newer
        // download that is still pending keeps it alive.
        Completable.fromAction(() -> download(url, md5))
                .subscribeOn(Schedulers.io())
                .doFinally(() -> stopSelf(startId))
                .subscribe(() -> { }, Timber::e);
        return START_NOT_STICKY;
    }

    private void download(String url, String md5) throws Exception {
        File zip = new File(getExternalCacheDir(), folder + ".zip");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // DigestInputStream updates the digest as Files.copy reads, so the file is saved and
        // hashed in a single pass.
        try (InputStream in = new DigestInputStream(new URL(url).openStream(), digest)) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Signum 1 keeps the value positive, and %032x pads it with leading zeros. For example, a
        // digest starting with byte 0x0a prints as "0a…" and not "a…".
        String actual = String.format("%032x", new BigInteger(1, digest.digest()));
        // The comparison ignores case. A null md5 never matches, so the zip is rejected.
        if (!actual.equalsIgnoreCase(md5)) {
            // On a mismatch nothing is unpacked. The exception ends the action and is logged by
            // the subscribe error handler.
            zip.delete();
            throw new SecurityException("MD5 of " + url + " is " + actual + ", not " + md5);
        }
        File target = new File(getExternalCacheDir(), "aiya/" + folder);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Entry names are resolved under the target. For example, "7/1.png" becomes
                // aiya/effect/7/1.png.
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A zip may have no directory entries, like the test's single "7/1.png", so
                    // the parent folders are created here.
                    file.getParentFile().mkdirs();
                    // Reading from the ZipInputStream stops at the end of the current entry, so
                    // each file gets only its own bytes.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        zip.delete();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
