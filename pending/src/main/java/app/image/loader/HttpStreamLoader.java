package app.image.loader;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import e0.Options;

import j0.ModelLoader;
import j0.ModelLoaderFactory;
import j0.MultiModelLoaderFactory;

import w0.ObjectKey;

import java.io.InputStream;
import java.util.Locale;

public class HttpStreamLoader implements ModelLoader<String, InputStream> {

    @Nullable
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull String uriString, int width, int height, @NonNull Options options) {
        // The URL string itself is the cache key.
        return new LoadData<InputStream>(new ObjectKey(uriString),
                new NetworkStreamFetcher(uriString));
    }

    @Override
    public boolean handles(@NonNull String url) {
        // Locale.US keeps the lower-casing stable under locales such as Turkish. Any string
        // starting with "http" matches, including "https".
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
    }
}
