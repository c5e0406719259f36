/*
 * Makes sure Glide's default header parser is in a parser list, adding it at the end only when no
 * instance is already there.
 */
package imagecore;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.util.List;

/**
 * The image header parsers of the loader: Glide's own parser (type, orientation) must be in the
 * list after the Exif-interface parser is taken out.
 */
public class HeaderParsers {
    public static void register(List<ImageHeaderParser> parsers) {
        if (parsers == null) {
            return;
        }
        // Subclasses of DefaultImageHeaderParser count as present. The list is changed in place,
        // so it must be mutable.
        for (ImageHeaderParser parser : parsers) {
            if (parser instanceof DefaultImageHeaderParser) {
                return;
            }
        }
        parsers.add(new DefaultImageHeaderParser());
    }
}
