/*
 * Glide data fetcher that downloads one URL through the INetRequestEngine service and hands the
 * response body to Glide as a stream. loadData runs the request synchronously on the calling
 * thread and keeps the response and stream in fields. cleanup closes both afterwards, so cleanup
 * must follow loadData on the same instance.
 */
package app.image.loader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.nearme.network.INetRequestEngine;
import com.nearme.network.cache.CacheStrategy;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.BaseRequest;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.internal.Request;

import router.ServiceRouter;

import com.bumptech.glide.load.data.DataFetcher;

import util.ImageLogger;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.util.ContentLengthInputStream;

public class NetworkStreamFetcher implements DataFetcher<InputStream> {

    /**
     * Body stream of the last response; cleanup closes it.
     */
    private InputStream stream;

    private static String TAG = "StreamFetcher";
    private final String url;
    /**
     * Kept so cleanup can close the response after the stream.
     */
    private NetworkResponse mResponse;

    NetworkStreamFetcher(String url) {
        this.url = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        ImageLogger.debug(TAG, "loadData---starts, url=" + url);
        INetRequestEngine engine = null;

        engine = ServiceRouter.getService(INetRequestEngine.class);

        // parseNetworkResponse returns null because the body is consumed below as a raw stream,
        // not parsed.
        Request request = new BaseRequest(url) {
            @Override
            public Object parseNetworkResponse(NetworkResponse response) {
                // do nothing.
                return null;
            }
        };
        // Forces a network fetch, bypassing the request layer's cache.
        request.setCacheStragegy(CacheStrategy.FORCE_NETWORK);
        // Tags the request with the uiimageloader marker under the network monitor's key.
        request.addExtra("TAG_NET_MONITOR", "uiimageloader");
        try {
            mResponse = engine.execute(request);
            ImageLogger.debug(TAG, "loadData---ends, url=" + url + ", mResponse=" + mResponse);
            if (mResponse != null) {
                stream = mResponse.getInputStrem();
                String length = null;
                // For example, Content-Length 2048 with neither Content-Encoding nor
                // Transfer-Encoding yields a stream wrapped to 2048 bytes; a gzip or chunked
                // response goes through unwrapped.
                if (mResponse.headers != null && !TextUtils.isEmpty(length = mResponse.headers.get(
                        "Content-Length")) && TextUtils.isEmpty(
                        mResponse.headers.get("Content-Encoding"))
                        && TextUtils.isEmpty(mResponse.headers.get("Transfer-Encoding"))) { //NOSONAR
                    // A non-numeric header throws NumberFormatException, which the catch below
                    // reports to Glide through onLoadFailed.
                    int contentLength = Integer.parseInt(length);
                    // only a plain, unencoded body is bounded by the announced length
                    callback.onDataReady(ContentLengthInputStream.obtain(stream, contentLength));
                } else {
                    callback.onDataReady(stream);
                }
            }
        } catch (BaseDALException e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
            ImageLogger.error(TAG, "loadData, url=" + url, e);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            callback.onLoadFailed(e);
            ImageLogger.error(TAG, "loadData, url=" + url, e);
        }
    }

    @Override
    public void cleanup() {
        // The stream is closed before the response; a close failure is printed and does not stop
        // the response from being closed.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mResponse != null) {
            mResponse.close();
        }
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came from the network.
        return DataSource.REMOTE;
    }

}
