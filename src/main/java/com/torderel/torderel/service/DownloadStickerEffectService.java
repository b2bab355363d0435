package com.torderel.torderel.service;

/**
 * Downloads the sticker effect package left under stickereffecturl and stickereffectmd5 into
 * <externalCacheDir>/aiya/sticker/.
 */
public class DownloadStickerEffectService extends DownloadEffectService {

    public DownloadStickerEffectService() {
        // The system creates it through this public no-argument constructor.
        super("stickereffect", "sticker");
    }
}
