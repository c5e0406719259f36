/*
 * Catalogue of known FileType constants, grouped by nested classes for signature, package and
 * forecast files. It also holds lists built from those groups and a lookup from file extension to
 * type. Static initializers run in textual order, so each list field must be declared above the
 * block that fills it. getFileTypeByName maps a name's final extension through extensionMap and
 * falls back to unknownType.
 */
package app.download.file;

import android.text.TextUtils;

import thor.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileTypes {

    /**
     * After class init this holds five entries: the v4 signature and the four forecast types. It
     * seeds extendedTypes.
     */
    private static List<FileType> allTypes = new ArrayList<>();


    public static class SignatureTypes {
        public static final FileType v4Signature = new FileType("application/vnd.android.signature", "v4");
    }

    public static class PackageTypes {

        /**
         * All package types share one MIME type and differ only by subtype, so equality between
         * them rests on the subtype string.
         */
        public static final FileType base = new FileType("application/vnd.android.package-archive", "base");
        public static final FileType feature = new FileType("application/vnd.android.package-archive", "feature");
        public static final FileType wukong = new FileType("application/vnd.android.package-archive", "wukong");
        public static final FileType dm = new FileType("application/vnd.android.package-archive", "dm");
        public static final FileType vdex = new FileType("application/vnd.android.package-archive", "vdex");
        public static final FileType profile = new FileType("application/vnd.android.package-archive", "profile");
        public static final FileType vdexProfile = new FileType("application/vnd.android.package-archive", "vdex-profile");
        public static final FileType compress = new FileType("application/vnd.android.package-archive", "compress");
        public static final FileType patch = new FileType("application/vnd.android.package-archive", "patch");
        public static final FileType incNugget = new FileType("application/vnd.android.package-archive", "inc_nugget");
        public static final FileType incRemain = new FileType("application/vnd.android.package-archive", "inc_remain");
        public static final FileType incForecast = new FileType("application/vnd.android.package-archive", "inc_forecast");

    }

    public static class ForecastTypes {
        public static final FileType forecast = new FileType("application/octet-stream", "forecast");
        public static final FileType forecastNuggetHead = new FileType("application/octet-stream", "forecast_nugget_head");
        public static final FileType forecastRemainHead = new FileType("application/octet-stream", "forecast_remain_head");
        public static final FileType forecastHead = new FileType("application/octet-stream", "forecast_head");

    }


    /**
     * Holds the four forecast types in declaration order.
     */
    public static List<FileType> forecastTypes = new ArrayList<>();
    private static List<FileType> extendedTypes = new ArrayList<>();
    /**
     * After class init this holds v4Signature followed by the seven incremental types, eight
     * entries in all.
     */
    public static final List<FileType> knownTypes = new ArrayList();
    /**
     * Seven entries, mixing the forecast types with the inc_nugget, inc_remain and inc_forecast
     * package types.
     */
    public static final List<FileType> incrementalTypes = new ArrayList<>();

    static {
        allTypes.add(SignatureTypes.v4Signature);
        allTypes.add(ForecastTypes.forecast);
        allTypes.add(ForecastTypes.forecastNuggetHead);
        allTypes.add(ForecastTypes.forecastRemainHead);
        allTypes.add(ForecastTypes.forecastHead);

        forecastTypes.add(ForecastTypes.forecast);
        forecastTypes.add(ForecastTypes.forecastNuggetHead);
        forecastTypes.add(ForecastTypes.forecastRemainHead);
        forecastTypes.add(ForecastTypes.forecastHead);

        // Copies allTypes as it stands at this point and then adds incRemain, giving six entries.
        extendedTypes.addAll(allTypes);
        extendedTypes.add(PackageTypes.incRemain);


        incrementalTypes.add(ForecastTypes.forecast);
        incrementalTypes.add(ForecastTypes.forecastNuggetHead);
        incrementalTypes.add(ForecastTypes.forecastRemainHead);
        incrementalTypes.add(PackageTypes.incNugget);
        incrementalTypes.add(PackageTypes.incRemain);
        incrementalTypes.add(ForecastTypes.forecastHead);
        incrementalTypes.add(PackageTypes.incForecast);

        knownTypes.add(SignatureTypes.v4Signature);
        // This must run after incrementalTypes is filled above. Otherwise knownTypes would receive
        // only the signature type.
        knownTypes.addAll(incrementalTypes);
    }

    /**
     * Keys include the leading dot and are matched case-sensitively, so .APK finds nothing.
     */
    private static HashMap<String, FileType> extensionMap = new HashMap<>();
    /**
     * Shared fallback returned both by getFileTypeByName and by FileType.parse.
     */
    public static final FileType unknownType = new FileType("unknown", "unknown");

    static {
        extensionMap.put(".apk", PackageTypes.base);
        extensionMap.put(".patch", PackageTypes.patch);
        extensionMap.put(".cp", PackageTypes.compress);
    }

    /**
     * For app.apk the last dot gives .apk and so PackageTypes.base, and a.tar.cp gives .cp and so
     * compress. A name with no dot makes substring(-1) throw, which is caught and yields
     * unknownType. A name whose only dot comes first, like .apk, fails the index > 0 check and
     * also yields unknownType.
     */
    public static FileType getFileTypeByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return unknownType;
        }
        try {
            // throws for names without a dot
            fileName.substring(fileName.lastIndexOf("."));
            if (fileName.lastIndexOf(".") > 0) {
                FileType fileType = extensionMap.get(fileName.substring(fileName.lastIndexOf(".")));
                // Logs at warn level on every lookup that reaches the map, including hits.
                Logger2.logWarn("FileTypes", "getFileTypeByFileName:" + fileName + "#" + fileType);
                if (fileType != null) {
                    return fileType;
                }
            }

        } catch (Throwable e) {
            Logger2.logWarn("FileTypes", "getFileTypeByFileName failed:" + e.getMessage());
        }
        return unknownType;
    }

}
