/*
 * Stand-in for the game-service SDK's APK channel reader
 * (com.assist.game.gameservice.utils.apkchannel.ApkChannelReader), which reads the channel id a game
 * APK carries. This one reads it for real from the APK file: the zip archive comment, or else a
 * META-INF entry whose name starts with "channel" (its name after "channel_", or its text).
 */
package com.assist.game.gameservice.utils.apkchannel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ApkChannelReader {

    private ApkChannelReader() {
    }

    /** The channel of the APK at apkPath, or "" when it carries none. Throws when unreadable. */
    public static String getChannel(String apkPath) throws IOException {
        try (ZipFile zip = new ZipFile(apkPath)) {
            String comment = zip.getComment();
            if (comment != null && !comment.trim().isEmpty()) {
                return comment.trim();
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith("META-INF/channel")) {
                    continue;
                }
                String tail = name.substring("META-INF/channel".length());
                if (tail.startsWith("_") && tail.length() > 1) {
                    return tail.substring(1);
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            }
        }
        return "";
    }
}
