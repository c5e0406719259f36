/*
 * Reads device facts through static caches: the OS version number, the ROM version string and a
 * cache directory. Each is worked out on first use and reused after that. The OS version comes
 * from the platform API or a reflective call, with a fallback that maps the ROM version prefix.
 * The cache directory tries external storage, then internal files, then a fixed path under
 * /data/data.
 */
package com.nearme.network.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.nearme.common.util.EraseBrandUtil;
import com.oplus.os.OplusBuild;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceUtil {
    
    /**
     * -1 means not yet computed. Any value of 0 or more, including 0 for unknown, is returned from
     * then on.
     */
    private static int oplusOsVersion = -1;
    
    /**
     * Set by the first getCacheDir call; later calls return this path whatever isExternal they
     * pass.
     */
    private static String cacheDirPath;
    
    /**
     * Empty means not read yet, so getRomVersion retries for as long as it stays empty.
     */
    private static String romVersion = "";
    
    /**
     * @Description: 获取 OS 版本号（结果会缓存），取不到时按 ROM 版本推断
     */
    public static int getOplusOsVersion() {
        if (oplusOsVersion >= 0) {
            return oplusOsVersion;
        }
        int version = 0;
        try {
            // API level 30 and above call OplusBuild directly. Older levels call a static method
            // on ColorBuild by reflection, with a name built from EraseBrandUtil.getOsName(""). A
            // null reflective result throws when unboxed and is caught, leaving 0.
            if (Build.VERSION.SDK_INT >= 30) {
                version = OplusBuild.getOplusOSVERSION();
            } else {
                String methodName = "get" + EraseBrandUtil.getOsName("") + "VERSION";
                Class buildClass = ReflectHelp.loadClass("com.color.os.ColorBuild");
                if (buildClass != null) {
                    version = ((Integer) ReflectHelp.invokeStaticMethod(buildClass, methodName, (Class[]) null, (Object[]) null)).intValue();
                }
            }
        } catch (Throwable e) {
            // fall back to the ROM version below
        }
        // Falls back to ROM prefixes: "V1.4" gives 3, "V2.0" gives 4 and "V2.1" gives 5, so
        // "V2.1.3" yields 5. Any other ROM leaves 0, and that 0 is still cached.
        if (version == 0) {
            try {
                String rom = getRomVersion();
                if (rom.startsWith("V1.4")) {
                    version = 3;
                } else if (rom.startsWith("V2.0")) {
                    version = 4;
                } else if (rom.startsWith("V2.1")) {
                    version = 5;
                }
            } catch (Throwable e) {
                // keep 0 when the ROM version is unavailable
            }
        }
        oplusOsVersion = version;
        return version;
    }
    
    @Deprecated
    public static int getLegacyOsVersion() {
        return getOplusOsVersion();
    }
    
    public static File getCacheDir(Context context, boolean isExternal) {
        File file;
        if (cacheDirPath != null) {
            file = new File(cacheDirPath);
            return file;
        }
    
        File cacheDir = null;
    
        if (isExternal) {
        
            String state = "";
        
            try {
                state = Environment.getExternalStorageState();
            } catch (NullPointerException e) {
            }
        
            // Only the "mounted" state allows external storage; when the state call throws, the
            // state stays empty and internal storage is used.
            if ("mounted".equals(state)) {
            
                cacheDir = getExternalCacheDir(context);
            }
        }
    
        // Also reached when isExternal is false or the external directory could not be created.
        if (cacheDir == null) {
        
            file = context.getFilesDir();
        
            if (file != null) {
            
                cacheDir = new File(file, "cache");
            }
        }
    
        if (cacheDir == null) {
        
            String filesPath = "/data/data/" + context.getPackageName() + "/files/cache";
        
            cacheDir = new File(filesPath);
        }
    
        cacheDirPath = cacheDir.getAbsolutePath();
    
        return cacheDir;
    }
    
    /**
     * Builds <external storage>/Android/data/<package>/files/cache and creates it with a .nomedia
     * file on first use. Returns null only when mkdirs fails; a failed .nomedia creation is
     * ignored.
     */
    private static File getExternalCacheDir(Context context) {
    
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
    
        File appFilesDir = new File(new File(dataDir, context.getPackageName()), "files");
    
        File cacheDir = new File(appFilesDir, "cache");
    
        if (!cacheDir.exists()) {
        
            boolean mkdirs = cacheDir.mkdirs();
        
            if (!mkdirs) {
            
                return null;
            }
        
            try {
                File noMediaDir = new File(cacheDir, ".nomedia");
            
                noMediaDir.createNewFile();
            } catch (IOException e) {
            
            }
        }
    
        return cacheDir;
    }
    
    public static String getRomVersion() {
    
        if (TextUtils.isEmpty(romVersion)) {
            try {
                Class cls = Class.forName("android.os.SystemProperties");
                Method getMethod = cls.getMethod("get", new Class[]{String.class, String.class});
                // Calls SystemProperties.get(key, "0") by reflection, with the key built from
                // EraseBrandUtil.BRAND_O2. An unset property therefore caches "0", while a failure
                // leaves the value empty so the next call retries.
                romVersion = (String) getMethod.invoke(cls, new Object[]{"ro.build.version." + EraseBrandUtil.BRAND_O2 + "rom", "0"});
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    
        return romVersion;
    }
    
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
