// Stand-in for Walle's WalleChannelReader: reads the install channel that a packaging step wrote into
// the APK Signing Block (ID 0x71777777, JSON with "channel") of the installed APK.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {

    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final long SIGNING_BLOCK_MAGIC_LOW = 0x20676953204b5041L; // "APK Sig "
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context, String defaultChannel) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            ByteBuffer buffer = apk.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, apk.length())
                    .order(ByteOrder.LITTLE_ENDIAN);
            int end = buffer.limit() - 22;
            while (buffer.getInt(end) != END_OF_CENTRAL_DIRECTORY) {
                end--;
            }
            int centralDirectory = buffer.getInt(end + 16);
            if (buffer.getLong(centralDirectory - 16) != SIGNING_BLOCK_MAGIC_LOW) {
                return defaultChannel;
            }
            // The block is its size, ID-value pairs each led by their length, its size again, the magic.
            int pair = (int) (centralDirectory - 8 - buffer.getLong(centralDirectory - 24)) + 8;
            while (pair < centralDirectory - 24) {
                int length = (int) buffer.getLong(pair);
                if (buffer.getInt(pair + 8) == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[length - 4];
                    buffer.position(pair + 12);
                    buffer.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).getString("channel");
                }
                pair += 8 + length;
            }
        } catch (Exception e) {
            // No readable APK or no channel in it.
        }
        return defaultChannel;
    }
}
