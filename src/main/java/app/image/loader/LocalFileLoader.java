/*
 * Glide model loader for plain file paths under the external storage root. handles checks the path
 * prefix, and buildLoadData turns the path into a file Uri that StreamLocalUriFetcher reads
 * through the app's ContentResolver.
 */
package app.image.loader;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nearme.common.util.AppUtil;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.InputStream;

public class LocalFileLoader implements ModelLoader<String, InputStream> {

    /**
     * Captured once when the class loads; a later change of the storage root is not seen.
     */
    private static final String externalRoot = android.os.Environment.getExternalStorageDirectory().toString();

    private static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    @Nullable
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull String uriString, int width, int height, @NonNull Options options) {
        // The path string itself is the cache key, independent of size and options.
        return new LoadData<>(new ObjectKey(uriString),
                new StreamLocalUriFetcher(AppUtil.getAppContext().getContentResolver(), toFileUri(uriString)));
    }

    @Override
    public boolean handles(@NonNull String url) {
        // This is a plain string prefix test: with root R, R/pics/a.jpg matches, while relative
        // paths and content or http URIs do not.
        return !TextUtils.isEmpty(url) && url.startsWith(externalRoot);
    }

    public static class LocalFileLoaderFactory implements ModelLoaderFactory<String, InputStream> {


        @NonNull
        @Override
        public ModelLoader<String,InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new LocalFileLoader();
        }

        @Override
        public void teardown() {
            // nothing held
        }

    }
}
