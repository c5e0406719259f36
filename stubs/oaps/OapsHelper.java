// Stand-in for the maker's OAPS SDK (cross-app deep links into the market, "oaps://mk/<path>"):
// builds the link from the builder's fields and starts whatever activity handles it; the callback
// gets code 1 when it was started, -1 when nothing handles it, -2 when starting failed.
package oaps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import callback.OapsCallback;

import java.util.HashMap;
import java.util.Map;

public class OapsHelper {

    public static Builder builder() {
        return new Builder();
    }

    public static boolean isValidTarget(Context context, String url) {
        return url != null && !url.isEmpty() && resolves(context, Uri.parse(url));
    }

    public static boolean canJump(Context context, String host, String path) {
        return resolves(context, new Uri.Builder().scheme("oaps").authority(host).path(path).build());
    }

    public static boolean canJumpWithPkg(Context context, String host, String path, String pkgName) {
        return resolves(context, new Uri.Builder().scheme("oaps").authority(host).path(path)
                .appendQueryParameter("pkg", pkgName).build());
    }

    private static boolean resolves(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static class Builder {
        public Context context;
        public String url;
        public OapsCallback callback;
        public String module;
        public String host;
        public String path;
        public String pkgName;
        public long adId;
        public String adContent;
        public String pageId;
        public Map<String, String> params;
        private boolean silent;

        public void setSilent() {
            silent = true;
        }

        public Request build() {
            Uri uri;
            Map<String, String> all = new HashMap<>();
            if (url != null && !url.isEmpty()) {
                uri = Uri.parse(url);
            } else {
                Uri.Builder b = new Uri.Builder().scheme(module == null ? "oaps" : module).authority(host).path(path);
                if (pkgName != null) all.put("pkg", pkgName);
                if (adId > 0) all.put("adId", String.valueOf(adId));
                if (adContent != null) all.put("adContent", adContent);
                if (pageId != null) all.put("pageId", pageId);
                if (silent) all.put("goback", "1");
                if (params != null) all.putAll(params);
                for (Map.Entry<String, String> e : all.entrySet()) {
                    b.appendQueryParameter(e.getKey(), e.getValue());
                }
                uri = b.build();
            }
            return new Request(context, uri, callback, all);
        }
    }

    public static class Request {
        public final Map<String, String> params;
        private final Context context;
        private final Uri uri;
        private final OapsCallback callback;

        Request(Context context, Uri uri, OapsCallback callback, Map<String, String> params) {
            this.context = context;
            this.uri = uri;
            this.callback = callback;
            this.params = params;
        }

        public void send() {
            int code;
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                code = -1;
            } else {
                try {
                    context.startActivity(intent);
                    code = 1;
                } catch (RuntimeException e) {
                    code = -2;
                }
            }
            if (callback != null) {
                callback.onResponse(new OapsCallback.OapsResponse(code));
            }
        }
    }
}
