/*
 * Configures Glide for the app as its annotated module. applyOptions runs while Glide is being
 * built and sets the disk cache, memory sizing, the disk and source thread pools, default request
 * options and a custom memory cache. registerComponents then puts custom string loaders and
 * decoders ahead of the built-in ones and swaps the image header parsers. isManifestParsingEnabled
 * returns false, so Glide does not read modules from the manifest.
 */
package com.nearme.imageloader.base;

import android.content.Context;

import androidx.annotation.NonNull;

import bitmapmodel.BitmapImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import customimage.ByteBufferCustomImageDecoder;
import customimage.CustomImage;
import customimage.StreamCustomImageDecoder;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;

import imagecache.DiskCacheFactory;
import imagecache.SizedMemoryCache;

import imagecore.DefaultImageOptions;
import imagecore.HeaderParsers;

import imagedecoder.BitmapImageDecoder;

import imagelog.ImageLog;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

import app.image.loader.HttpStreamLoader;
import app.image.loader.LocalFileLoader;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.request.target.ViewTarget;
import com.oplus.appdetail.R;

@GlideModule
public class GlideConfig extends AppGlideModule {

    /**
     * Upper bound on the source executor's threads, however many cores the device reports.
     */
    private static int MAXIMUM_AUTOMATIC_THREAD_COUNT = 8;
    private static final String DEFAULT_SOURCE_EXECUTOR_NAME = "source";
    /**
     * 200 * 1024 * 1024 = 209,715,200 bytes. This is computed in int arithmetic, and it fits below
     * the int limit before being widened to long.
     */
    private static final long DISK_CACHE_MAX_SIZE = 200 * 1024 * 1024;
    private static final int DISK_CACHE_EXECUTOR_THREADS_COUNT = 2;
    private static final String DISK_CACHE_EXECUTOR_NAME = "disk-cache-ctm";
    /**
     * The normal and low-memory multipliers are fractions of the app's memory budget, given to
     * MemorySizeCalculator below.
     */
    private static final float MEMORY_CACHE_PERCENT_LOW = 0.12F;
    private static final float MEMORY_CACHE_PERCENT_NORMAL = 0.25F;
    /**
     * The memory cache and bitmap pool are sized as these many screen-sized bitmaps, before the
     * multipliers cap them.
     */
    private static final int MEMORY_CACHE_SCREENS = 6;
    private static final int BITMAP_POOL_SCREENS = 4;
    private static final String TAG = "GlideConfig";

    /**
     * Caches the computed count, with 0 meaning not yet computed. If two threads race here, both
     * store the same value.
     */
    private static volatile int bestThreadCount;

    private static int calculateBestThreadCount() {
        if (bestThreadCount == 0) {
            // We override bestThreadCount, but will still never exceed the maximum number of threads.
            int result = Math.min(MAXIMUM_AUTOMATIC_THREAD_COUNT, Runtime.getRuntime().availableProcessors());
            bestThreadCount = result;
        }
        return bestThreadCount;
    }

    /**
     * Walks the registry's parser list and removes only the first ExifInterfaceImageHeaderParser
     * it finds, through the iterator so that the list is edited while it is being iterated.
     */
    private void removeExifInterfaceImageHeaderParser(Registry registry) {
        List<ImageHeaderParser> parsers = registry.getImageHeaderParsers();
        for (Iterator<ImageHeaderParser> iterator = parsers.iterator(); iterator.hasNext();) {
            ImageHeaderParser parser = iterator.next();
            if (parser instanceof ExifInterfaceImageHeaderParser) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Glide requires the view-target tag id to be fixed before any request creates a view
        // target, so it is set first.
        ViewTarget.setTagId(R.id.glide_custom_view_target_tag);
        builder.setDiskCache(new DiskCacheFactory(context, DISK_CACHE_MAX_SIZE));
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMaxSizeMultiplier(MEMORY_CACHE_PERCENT_NORMAL)
                .setLowMemoryMaxSizeMultiplier(MEMORY_CACHE_PERCENT_LOW)
                .setBitmapPoolScreens(BITMAP_POOL_SCREENS)
                .setMemoryCacheScreens(MEMORY_CACHE_SCREENS)
                .build();
        // The same calculator is kept so its memory cache size can be used for the custom memory
        // cache further down.
        builder.setMemorySizeCalculator(calculator);

        // Disk cache work runs on two named threads, and source loading runs on the capped
        // per-core count.
        builder.setDiskCacheExecutor(GlideExecutor.newDiskCacheExecutor(DISK_CACHE_EXECUTOR_THREADS_COUNT,
                DISK_CACHE_EXECUTOR_NAME, GlideExecutor.UncaughtThrowableStrategy.DEFAULT));
        builder.setSourceExecutor(GlideExecutor.newSourceExecutor(calculateBestThreadCount(),
                DEFAULT_SOURCE_EXECUTOR_NAME, GlideExecutor.UncaughtThrowableStrategy.DEFAULT));

        builder.setDefaultRequestOptions(new DefaultImageOptions());
        int memoryCacheSize = calculator.getMemoryCacheSize();
        // Replaces Glide's default memory cache with SizedMemoryCache, using the size the
        // calculator computed and the display metrics.
        builder.setMemoryCache(new SizedMemoryCache(memoryCacheSize, context.getResources().getDisplayMetrics()));
        ImageLog.log(TAG, "applyOptions");
    }

    @Override
    public boolean isManifestParsingEnabled() {
        ImageLog.log(TAG, "isManifestParsingEnabled");
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {

        // prepend puts each loader ahead of those already registered. Because LocalFileLoader is
        // prepended second, it is tried before HttpStreamLoader for String models.
        registry.prepend(String.class, InputStream.class, new HttpStreamLoader.HttpStreamLoaderFactory());
        registry.prepend(String.class, InputStream.class, new LocalFileLoader.LocalFileLoaderFactory());
        List<ImageHeaderParser> parsers = registry.getImageHeaderParsers();
        // The Downsampler receives the parser list as it stands before the Exif parser is removed
        // further down.
        Downsampler downsampler = new Downsampler(parsers, context.getResources().getDisplayMetrics(),
                glide.getBitmapPool(), glide.getArrayPool());
        // append puts this BitmapImage decoder after any existing InputStream decoders for that
        // resource type. It wraps a standard stream bitmap decoder built on the Downsampler above.
        registry.append(InputStream.class, BitmapImage.class,
                new BitmapImageDecoder(context, new StreamBitmapDecoder(downsampler, glide.getArrayPool())));
        // The CustomImage decoders are prepended for both InputStream and ByteBuffer sources, so
        // they take precedence for that resource class.
        registry.prepend(InputStream.class, CustomImage.class, new StreamCustomImageDecoder(context, glide));
        registry.prepend(ByteBuffer.class, CustomImage.class, new ByteBufferCustomImageDecoder(context, glide));
        // The Exif parser is removed only after all components are registered, and then the
        // remaining parsers are passed to HeaderParsers.
        removeExifInterfaceImageHeaderParser(registry);
        HeaderParsers.register(registry.getImageHeaderParsers());
        ImageLog.log(TAG, "registerComponents");
    }
}
