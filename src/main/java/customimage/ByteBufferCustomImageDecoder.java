/*
 * Glide decoder that turns a byte buffer into a CustomImage through ImageDecoder. It shrinks large
 * images to the target box and keeps their aspect ratio.
 */
package customimage;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes image bytes with the platform image decoder (API 28+) into a {@link CustomImage},
 * scaled down to fit the requested size.
 */
public class ByteBufferCustomImageDecoder implements ResourceDecoder<ByteBuffer, CustomImage> {
    private final Context context;
    private final Glide glide;

    public ByteBufferCustomImageDecoder(Context context, Glide glide) {
        this.context = context;
        this.glide = glide;
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        // Only empty buffers are refused; whether the bytes form an image shows up in decode.
        return source.remaining() > 0;
    }

    @Nullable
    @Override
    public Resource<CustomImage> decode(@NonNull ByteBuffer source, final int width, final int height, @NonNull Options options) throws IOException {
        // Counted at entry, before the decoder reads the buffer. It becomes the image's cache
        // size.
        int byteSize = source.remaining();
        Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(source), (decoder, info, src) -> {
            int w = info.getSize().getWidth();
            int h = info.getSize().getHeight();
            // Only shrinks. A non-positive target, such as Glide's SIZE_ORIGINAL, or an image
            // already inside the box keeps its size. For 1000x500 into 200x200 the scale is
            // min(0.2, 0.4) = 0.2, giving 200x100.
            if (width > 0 && height > 0 && (w > width || h > height)) {
                float scale = Math.min(width / (float) w, height / (float) h);
                // Each side is kept at 1 or more. Otherwise a 1000x2 image scaled by 0.2 would
                // round its height of 0.4 down to 0.
                decoder.setTargetSize(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
            }
        });
        return new CustomImageResource(new CustomImage(drawable, byteSize));
    }
}
