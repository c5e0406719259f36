/*
 * Defines a memory-only Glide option whose value is static_webp when a request does not set it.
 */
package webp;

import com.bumptech.glide.load.Option;

/**
 * Glide request options for webp images.
 */
public final class WebpOptions {
    /** Which decoder handles the webp: "dynamic_webp" asks for the animated decoder. */
    public static final Option<String> DECODER = Option.memory("webp.WebpOptions.DECODER", "static_webp");

    private WebpOptions() {
    }
}
