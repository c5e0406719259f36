/*
 * Holds the one charset the line reader accepts, US-ASCII, in which a newline is the single byte
 * '\n'.
 */
package app.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Constants of the line reader: the one charset it reads (a newline must be the single byte '\n').
 */
public class GuideUtil {

    public static final Charset SUPPORTED_CHARSET = StandardCharsets.US_ASCII;
}
