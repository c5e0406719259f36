/*
 * Lets Glide decode stream sources into CustomImage. It reads the stream into a buffer and passes
 * that to ByteBufferCustomImageDecoder with the same target size and options. Scaling and the
 * recorded byte size therefore follow the buffer decoder's rules.
 */
package customimage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the stream into memory and decodes it like {@link ByteBufferCustomImageDecoder}.
 */
public class StreamCustomImageDecoder implements ResourceDecoder<InputStream, CustomImage> {
    /**
     * Built here with the same context and Glide, and used for every decode.
     */
    private final ByteBufferCustomImageDecoder byteBufferDecoder;

    public StreamCustomImageDecoder(Context context, Glide glide) {
        this.byteBufferDecoder = new ByteBufferCustomImageDecoder(context, glide);
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        // Accepts every stream. A stream that is not an image fails later in decode, with an
        // IOException from the platform decoder.
        return true;
    }

    @Nullable
    @Override
    public Resource<CustomImage> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        // The whole stream is read into memory first, so the buffer's remaining count is the full
        // byte size.
        ByteBuffer buffer = ByteBufferUtil.fromStream(source);
        return byteBufferDecoder.decode(buffer, width, height, options);
    }
}
