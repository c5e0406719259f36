/*
 * Adapts Glide's stream bitmap decoder so that it yields BitmapImage resources. handles passes
 * straight through. decode wraps the decoded bitmap and the requested width and height in a
 * Resource. That Resource takes its size and its recycling from the bitmap resource, so Glide's
 * pooling still governs the bitmap.
 */
package imagedecoder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import java.io.IOException;
import java.io.InputStream;

import bitmapmodel.BitmapImage;

/**
 * Decodes streams into {@link BitmapImage}s through Glide's (down-sampling) bitmap decoder.
 */
public class BitmapImageDecoder implements ResourceDecoder<InputStream, BitmapImage> {
    private final StreamBitmapDecoder bitmapDecoder;

    public BitmapImageDecoder(Context context, StreamBitmapDecoder bitmapDecoder) {
        this.bitmapDecoder = bitmapDecoder;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        return bitmapDecoder.handles(source, options);
    }

    @Nullable
    @Override
    public Resource<BitmapImage> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        final Resource<Bitmap> bitmapResource = bitmapDecoder.decode(source, width, height, options);
        // A null bitmap resource means this stream was not decoded; null is passed on so Glide can
        // try another decoder.
        if (bitmapResource == null) {
            return null;
        }
        // Stores the requested width and height, which can differ from the decoded bitmap's own
        // size after down-sampling.
        final BitmapImage image = new BitmapImage(bitmapResource.get(), width, height);
        return new Resource<BitmapImage>() {
            @NonNull
            @Override
            public Class<BitmapImage> getResourceClass() {
                return BitmapImage.class;
            }

            @NonNull
            @Override
            public BitmapImage get() {
                return image;
            }

            @Override
            public int getSize() {
                return bitmapResource.getSize();
            }

            @Override
            public void recycle() {
                // Recycling returns the bitmap to Glide's pool, so the BitmapImage must not be
                // used after Glide recycles this resource.
                bitmapResource.recycle();
            }
        };
    }
}
