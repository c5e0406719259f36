/*
 * Stand-in for the platform security app's APK scan service (action
 * "coloros.intent.safecenter.CHECK_APK_VIRUS", a system app's Service spoken to over a Messenger).
 * Request what=3 with {path, installSrc}; reply what=5 to msg.replyTo with the "V1" result:
 * hasVirus (+ parallel lists virusLevels / virusNames / virusDescribes) and hasAD.
 * The scan is real but its rules are simple and its own: the APK (a zip) is read entry by entry;
 * an entry holding the EICAR anti-virus test signature is a virus (level 3), an entry of a known ad
 * SDK (by path, or its path in a dex's strings) is advertising. An unreadable file is reported
 * clean. The host side (tests, StartApp) registers it for the app's bind like the installer service.
 */
package com.coloros.safecenter.virusscan;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkVirusScanService extends Service {
    public static final String ACTION = "coloros.intent.safecenter.CHECK_APK_VIRUS";
    public static final int MSG_SCAN = 3;
    public static final int MSG_RESULT = 5;
    private static final String TAG = "ApkVirusScanService";

    /** the EICAR anti-virus test file's signature */
    static final String EICAR = "EICAR-STANDARD-ANTIVIRUS-TEST-FILE";
    /** class paths of advertising SDKs */
    static final String[] AD_SDKS = {
            "com/google/android/gms/ads/", "com/bytedance/sdk/openadsdk/", "com/qq/e/ads/",
            "com/facebook/ads/", "com/unity3d/ads/", "com/applovin/"
    };

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_SCAN || msg.replyTo == null) {
                return;
            }
            Bundle data = msg.getData();
            String path = data == null ? null : data.getString("path");
            Bundle result = scan(path);
            Log.i(TAG, "scan " + path + " from " + (data == null ? null : data.getString("installSrc")) + ": " + result);
            Message reply = Message.obtain(null, MSG_RESULT);
            reply.setData(result);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                Log.w(TAG, "reply failed: " + e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** Scans the APK at path on the rules above. */
    public static Bundle scan(String path) {
        ArrayList<Integer> levels = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> describes = new ArrayList<>();
        boolean ads = false;
        if (path != null) {
            try (ZipFile zip = new ZipFile(path)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    String name = entry.getName();
                    if (hasAdPath(name)) {
                        ads = true;
                    }
                    String text = new String(read(zip, entry), StandardCharsets.ISO_8859_1);
                    if (text.contains(EICAR) && !names.contains("Android.Test.Eicar")) {
                        levels.add(3);
                        names.add("Android.Test.Eicar");
                        describes.add("Carries the EICAR anti-virus test signature (" + name + ")");
                    }
                    if (name.endsWith(".dex") && hasAdPath(text)) {
                        ads = true;
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + path + ": " + e);
            }
        }
        Bundle result = new Bundle();
        result.putBoolean("hasVirus", !names.isEmpty());
        result.putBoolean("hasAD", ads);
        result.putIntegerArrayList("virusLevels", levels);
        result.putStringArrayList("virusNames", names);
        result.putStringArrayList("virusDescribes", describes);
        return result;
    }

    private static boolean hasAdPath(String text) {
        for (String sdk : AD_SDKS) {
            if (text.contains(sdk) || text.contains("L" + sdk)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            long total = 0;
            while ((n = in.read(buf)) > 0 && total < 16L * 1024 * 1024) {
                out.write(buf, 0, n);
                total += n;
            }
            return out.toByteArray();
        }
    }
}
