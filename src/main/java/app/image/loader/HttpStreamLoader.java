/*
 * Glide model loader that routes string URLs beginning with http, in any letter case, to
 * NetworkStreamFetcher; because the constructor is private, the nested factory is the only way to
 * create it.
 */
package app.image.loader;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;
import java.util.Locale;

public class HttpStreamLoader implements ModelLoader<String, InputStream> {

    @Nullable
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull String uriString, int width, int height, @NonNull Options options) {
        // The raw URL string is the cache key, so identical strings share cached results whatever
        // the size or options.
        return new LoadData<InputStream>(new ObjectKey(uriString),
                new NetworkStreamFetcher(uriString));
    }

    @Override
    public boolean handles(@NonNull String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http");
    }

    private HttpStreamLoader() {
    }


    public static class HttpStreamLoaderFactory implements ModelLoaderFactory<String, InputStream> {


        @NonNull
        @Override
        public ModelLoader<String,InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new HttpStreamLoader();
        }

        @Override
        public void teardown() {
            // nothing held
        }
    }
}
