/*
 * String-level helpers for URL query parameters. replaceOrAddParam and updateUrlParam parse with
 * java.net.URI, edit the raw query as text and rebuild the address with buildUri. setUrlParam
 * wraps replaceOrAddParam with a fallback to the input, and removeUrlParams does the regex removal
 * for updateUrlParam. getUrlParam and parseUrl read parameters without URI parsing.
 */
package core.util;

import app.util.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    public static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");

    /**
     * Result of parseUrl; both fields stay null for null or blank input, and params stays null
     * when there is no '?'.
     */
    public static class ParsedUrl {
        public String path;
        public Map<String, String> params;
    }

    public static String updateUrlParam(String url, String key) {
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                String query = uri.getRawQuery();
                if (query != null && query.contains(key + "=")) {
                    // Query "a=1&mc=1" with key mc becomes "a=1"; a query holding only mc=1
                    // becomes empty, and buildUri still appends a bare '?'.
                    query = removeUrlParams(query, key);
                }
                // The raw components are reassembled as they are, so encoded values stay
                // encoded.
                String updated = buildUri(uri, query);
                LogManager.logWarning("DlCore-", "updateUrlParam result : " + updated);
                return updated;
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return url;
            }
        }
        return url;
    }

    public static String getUrlParam(String url, String key) {
        // The key is inserted as regex text, and the value must be letters and digits; the added
        // '&' lets the last parameter match, so "x?id=42" yields "42".
        Matcher matcher = Pattern.compile("(\\?|&){1}#{0,1}" + key + "=[a-zA-Z0-9]*(&{1})").matcher(url + "&");
        return matcher.find() ? matcher.group(0).split("=")[1].replace("&", "") : "";
    }

    public static String setUrlParam(String url, String key, String value) {
        String replaceOrAddParam = replaceOrAddParam(url, key, value);
        if (!StringUtils.isEmpty(replaceOrAddParam)) {
            return replaceOrAddParam;
        }
        return url;
    }

    public static ParsedUrl parseUrl(String url) {
        ParsedUrl parsedUrl = new ParsedUrl();
        if (url == null) {
            return parsedUrl;
        }
        String trim = url.trim();
        if (trim.equals("")) {
            return parsedUrl;
        }
        // Only text between the first and second '?' is read as the query, and a '#' fragment is
        // not split off: "a/b?x=1&y" gives path "a/b" with x=1 and y="".
        String[] split = trim.split("\\?");
        parsedUrl.path = split[0];
        if (split.length == 1) {
            return parsedUrl;
        }
        String[] pairs = split[1].split("&");
        parsedUrl.params = new HashMap();
        for (String pair : pairs) {
            String[] keyValue = pair.split("=", 2);
            // a parameter without a value maps to an empty string
            parsedUrl.params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return parsedUrl;
    }

    public static String removeUrlParams(String query, String... keys) {
        for (String key : keys) {
            // (?i) matches the key case-insensitively, and the '&' before each removed pair goes
            // with it.
            query = query.replaceAll("&?(?i)" + key + "=[^&]*", "");
        }
        if (query.indexOf("?&") != -1) {
            query = query.replace("?&", "?");
        }
        if (query.endsWith("&")) {
            query = query.substring(0, query.length() - 1);
        }
        if (query.endsWith("?")) {
            query = query.substring(0, query.length() - 1);
        }
        // "mc=1&a=2" minus mc leaves "&a=2", cut here to "a=2".
        return query.startsWith("&") ? query.substring(1) : query;
    }

    public static String replaceOrAddParam(String url, String key, String value) {
        if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(key) && !StringUtils.isEmpty(url)) {
            String param = key + "=" + value;
            try {
                URI uri = new URI(url);
                String query = uri.getRawQuery();
                // This URI constructor percent-encodes characters not allowed in a query, so value
                // "x y" becomes "x%20y".
                param = new URI(null, null, null, param, null).getRawQuery();
                if (query != null) {
                    // An existing pair is overwritten in place; otherwise the pair is appended,
                    // and with no query it becomes the whole query.
                    if (query.contains(key + "=")) {
                        param = query.replaceAll("(" + key + "=[^&]*)", param);
                    } else {
                        param = query + "&" + param;
                    }
                }
                return buildUri(uri, param);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Empty key, value or URL also give null, which setUrlParam replaces with the original
        // URL.
        return null;
    }

    private static String buildUri(URI uri, String rawQuery) {
        StringBuilder sb = new StringBuilder();
        if (uri.getScheme() != null) sb.append(uri.getScheme()).append(':');
        if (uri.getRawAuthority() != null) sb.append("//").append(uri.getRawAuthority());
        if (uri.getRawPath() != null) sb.append(uri.getRawPath());
        if (rawQuery != null) sb.append('?').append(rawQuery);
        if (uri.getRawFragment() != null) sb.append('#').append(uri.getRawFragment());
        return sb.toString();
    }
}
