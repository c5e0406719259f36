/*
 * Appends size and quality suffixes to image URLs, producing a webp name when the flag is set and
 * keeping the original extension otherwise.
 */
package app.imageloader;

import java.util.regex.Pattern;

import app.urlhelper.BaseUrlHelper;

public class ImageUrls extends BaseUrlHelper {

    private static Pattern sizeQualityPattern = null;
    private static Pattern sizePattern = null;

    static {
        try {
            sizeQualityPattern = Pattern.compile(".w[0-9]*-h[0-9]*-q[0-9]*.webp");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        try {
            sizePattern = Pattern.compile(".w[0-9]*-h[0-9]");
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public static String appendQuality(String image_url, int quality) {
        StringBuffer url = new StringBuffer(image_url);
        // Appended as is, so "a.png" with quality 80 becomes "a.png.-q80.webp".
        url.append(".-q").append(quality).append(".webp");
        return url.toString();
    }

    public static String appendSizeAndQuality(String imageUrl, int width, int height, int quality, boolean isSupportTt) {
        StringBuffer url = new StringBuffer(imageUrl);
        if (isSupportTt) {
            // With width 100, height 50 and quality 80, "a.png" becomes "a.png.w100-h50-q80.webp".
            url.append(".w").append(width).append("-h").append(height).append("-q").append(quality).append(".webp");
        } else {
            // Otherwise the last extension is repeated, giving "a.png.w100-h50.png"; a URL with no
            // dot is returned unchanged.
            int index = imageUrl.lastIndexOf(".");
            if (index > -1) {
                url.append(".w").append(width).append("-h").append(height).append(imageUrl.substring(index));
            }
        }
        return url.toString();
    }

}
