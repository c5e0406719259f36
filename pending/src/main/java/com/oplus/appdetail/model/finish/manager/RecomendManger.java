/*
 * Gets recommendation cards for an installed package and delivers them to a PkgInstallViewModel.
 * The preload path runs on a background executor. It requests the server and stores the response
 * as bytes in byteCache, keyed by the net cache id, and preloads app icons. On an empty or failed
 * response it stores an empty dto instead. The load path later looks up the same id. On a miss it
 * requests the server directly and passes the result, or null, to the view model without caching
 * it. A preload only helps if it finishes before the matching load reads the cache.
 */
package com.oplus.appdetail.model.finish.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.heytap.cdo.card.domain.dto.AppListCardDto;
import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.nearme.common.util.AppUtil;
import com.nearme.common.util.MD5Util;
import com.nearme.common.util.OpenIdHelper;
import com.nearme.network.e_2;
import com.nearme.network.util.LogUtility;
import com.oplus.appdetail.R;
import com.oplus.appdetail.common.loader.network.NetworkLoader;
import com.oplus.appdetail.common.loader.network.NetworkRequest;
import com.oplus.appdetail.common.loader.network.NetworkResponse;
import com.oplus.appdetail.common.utils.ChannelUtils;
import com.oplus.appdetail.model.finish.ApkInfoData;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel;

import java.util.List;

import logger.LogUtil;

import hostconfig.HostConfig;

import netcallback.NetworkCallback;

import feature.FeatureSwitch;

import clientinfo.ClientConfig;

public class RecomendManger {
    /**
     * Eager singleton, created when the class loads. The constructor is private.
     */
    private static RecomendManger instance = new RecomendManger();
    /**
     * The isEmpty override counts a null dto, a null card list or a zero-size card list as empty.
     */
    private final NetworkLoader<ViewLayerWrapDto> recommendLoader;
    /**
     * Holds the response as bytes, keyed by net cache id. Only cacheData writes it; only
     * loadFromCache reads it.
     */
    private final DataCache<byte[]> byteCache;

    private void cacheData(@NonNull ViewLayerWrapDto dto, String cacheId, String pkg) {

        LogUtil.d("RecomendManger", "cacheData cacheId = " + cacheId + ", pkg = " + pkg);
        // The dto is turned into bytes through e_2.j(), the same object that loadFromCache uses to
        // parse the bytes back.
        byte[] buffer = e_2.j().b(dto);
        byteCache.put(cacheId, buffer);
        // 将图片预加载start
        if (TextUtils.isEmpty(pkg)) {
            // The empty and error callbacks pass a null pkg, so their placeholder dto is cached
            // but no icons are preloaded.
            return;
        }
        List<CardDto> cards = dto.getCards();
        for (CardDto dto1 : cards) {
            // Only app-list cards carry app resources whose icons are worth preloading.
            if (!(dto1 instanceof AppListCardDto)) {
                continue;
            }
            AppListCardDto appListCardDto = (AppListCardDto) dto1;
            List<ResourceDto> appList = appListCardDto.getApps();
            preloadIcons(appList);
        }
        // 将图片预加载end
    }

    private NetworkRequest createRecommendRequest(String pkg, String appName){

        // The open id, package and timestamp together feed the generated "id" header.
        String oauthOpenId = OpenIdHelper.getOpenId();
        // This one timestamp string goes into the id, the signature and the "t" header, so all
        // three agree.
        String time = String.valueOf(System.currentTimeMillis());
        String id = identity.IdGenerator.INSTANCE.generate(oauthOpenId, pkg, time);
        // sign = md5(key + secret + time + path + pkg + length of all of these)
        StringBuffer builder = new StringBuffer();
        builder.append("YOUR_APP_KEY");
        builder.append("YOUR_APP_SECRET");
        builder.append(time);
        builder.append(RECOMMEND_PATH);
        builder.append(pkg);
        // The length of the text built so far is appended before hashing. For example, a
        // 57-character concatenation is hashed with "57" on its end.
        String sign = MD5Util.md5Hex(builder.append(builder.length()).toString());

        // The package and app name go as parameters. The app key, signature, timestamp, channel,
        // id and device and OS details go as headers.
        NetworkRequest.Builder builder2 = new NetworkRequest.Builder()
                .setHost(HostConfig.getHost())
                .setPath(RECOMMEND_PATH)
                .addParam("pkg", pkg)
                .addParam("appName", appName)
                .addHeader("oak", "YOUR_APP_KEY")
                .addHeader("sign", sign)
                .addHeader("t",  time)
                .addHeader("ch", String.valueOf(ChannelUtils.getChannel()))
                .addHeader("id", id)
                .addHeader("encryptmode", "AES/GCM/NoPadding")
                .addHeader("mobile", Build.MODEL)
                .addHeader("os", String.valueOf(ClientConfig.OsInfo.version))
                .addHeader("androidos", Build.VERSION.RELEASE)
                .addHeader("android", String.valueOf(Build.VERSION.SDK_INT))
                .addHeader("ouid_limit_status", OpenIdHelper.getOUIDLimitStatus() + "")
                .addHeader("security_guard", FeatureSwitch.INSTANCE.getSecurityGuard() + "")
                .addHeader("auto_delete_apk", String.valueOf(settings.ApkSettings.getInstance().getAutoDeleteApk()));
        LogUtil.d("RecomendManger", "createNetworkLoaderRequest: Host " + HostConfig.getHost());
        return builder2.build();
    }

    public static RecomendManger getInstance() {
        return instance;
    }

    private RecomendManger() {
        this.recommendLoader = new NetworkLoader<ViewLayerWrapDto>() {
            @Override
            public Class<ViewLayerWrapDto> getDataClass() {
                return ViewLayerWrapDto.class;
            }

            @Override
            public boolean isEmpty(ViewLayerWrapDto dto) {
                return dto == null || dto.getCards() == null || dto.getCards().size() == 0;
            }
        };
        byteCache = DataCache.create();
    }

    /**
     * Wraps fetchRecommendFromServer and adds nothing.
     */
    private void requestRecommend(ExtJumpParam param) {
        fetchRecommendFromServer(param);
    }

    /**
     * Returns true once it has passed something to the view model, either parsed data or null.
     * False means the caller should ask the server. That happens when the id is empty, no bytes
     * are cached, the bytes are empty, or there is no parser.
     */
    private boolean loadFromCache(String networkCacheId, String packageName, PkgInstallViewModel viewModel) {
        if (TextUtils.isEmpty(networkCacheId)) {
            return false;
        }
        byte[] buffer = byteCache.get(networkCacheId);
        if (buffer==null || buffer.length==0) {
            return false;
        }
        e_2.f_2 parser = e_2.j();
        if (parser == null) {
            return false;
        }
        ViewLayerWrapDto dto = parser.a(buffer, ViewLayerWrapDto.class, new ViewLayerWrapDto());
        // A dto with a non-null card list is dispatched even if the list is empty. Otherwise the
        // view model gets null.
        if (dto.getCards() != null) {
            dispatchToModel(dto, packageName, viewModel);
        }else {
            viewModel.setRecommendData(null);
        }
        return true;
    }

    /**
     * Runs on the background executor. On a cache miss the server result goes straight to the view
     * model and is not written to byteCache.
     */
    private void loadFromCacheOrServer(ApkInfoData apkInfo, PkgInstallViewModel viewModel) {
        String netCacheId = apkInfo.getNetCacheId();
        String pkg = apkInfo.getPkg();
        if (loadFromCache(netCacheId, pkg, viewModel)) {
            LogUtil.d("RecomendManger", "loadFromPreCache");
            // 命中预拉取缓存
        } else {
            LogUtil.d("RecomendManger", "preCache noExist, request server data");
            // 预缓存未命中
            NetworkRequest request = createRecommendRequest(apkInfo.getPkg(), apkInfo.getAppName());
            recommendLoader.load(request, new NetworkCallback<NetworkRequest, NetworkResponse<ViewLayerWrapDto>>() {

                @Override
                public void onSuccess(@NonNull NetworkRequest req, @NonNull NetworkResponse<ViewLayerWrapDto> response) {
                    super.onSuccess(req, response);
                    netcheck.ResponseChecker.checkStatus(response, response.getData());
                    netcheck.ResponseChecker.checkContent(response, response.getData());
                    // The data is dispatched only after both response checks have run.
                    dispatchToModel(response.getData(), apkInfo.getPkg(), viewModel);
                }

                @Override
                public void onEmpty(@NonNull NetworkRequest req, @NonNull NetworkResponse<ViewLayerWrapDto> response) {
                    super.onEmpty(req, response);
                    viewModel.setRecommendData(null);
                }

                @Override
                public void onError(@NonNull NetworkRequest req, @NonNull NetworkResponse<ViewLayerWrapDto> response) {
                    super.onError(req, response);
                    viewModel.setRecommendData(null);
                }
            },null);
        }
    }

    /**
     * The package name is accepted but not used; only the dto reaches the view model.
     */
    private void dispatchToModel(@NonNull ViewLayerWrapDto dto, String packageName, PkgInstallViewModel viewWrapper) {
        viewWrapper.setRecommendData(dto);
    }


    private void preloadIcons(List<ResourceDto> appList) {
        Context context = AppUtil.getAppContext();
        // The dimension is in pixels and is cut to an int. Every icon is preloaded at this one
        // size, with 12f.
        int adaptiveSize = (int) context.getResources().getDimension(R.dimen.installer_recommend_default_size);
        LogUtility.a("RecomendManger", "preLoadImage: size=" + adaptiveSize);
        for (ResourceDto appDto : appList) {
            imageloader.ImagePreloader.preload(appDto.getIconUrl(), adaptiveSize, 12f);
        }
    }

    /**
     * Used both as the request path and inside the signed text, so the two always match.
     */
    private static final String RECOMMEND_PATH = "/security/card/store/installer/result";
    /**
     * Fills the cache and never touches a view model. Every outcome is cached under the param's
     * net cache id. The empty and error cases store a new empty dto.
     */
    private void fetchRecommendFromServer(ExtJumpParam param) {
        NetworkRequest request = createRecommendRequest(param.getPkg(), param.getAppName());

        recommendLoader.load(request, new NetworkCallback<NetworkRequest, NetworkResponse<ViewLayerWrapDto>>() {
            @Override
            public void onDataReceived(@NonNull NetworkRequest req, @NonNull NetworkResponse<ViewLayerWrapDto> response) {
                netcheck.ResponseChecker.checkStatus(response, response.getData());
                netcheck.ResponseChecker.checkContent(response, response.getData());
                cacheData(response.getData(), param.getNetCacheId(), param.getPkg());
            }

            @Override
            public void onEmpty(@NonNull NetworkRequest req, @NonNull NetworkResponse<ViewLayerWrapDto> response) {
                cacheData(new ViewLayerWrapDto(), param.getNetCacheId(), null);
            }

            @Override
            public void onError(@NonNull NetworkRequest req, @NonNull NetworkResponse<ViewLayerWrapDto> response) {
                cacheData(new ViewLayerWrapDto(), param.getNetCacheId(), null);
            }
        }, null);
    }


    public void loadInstallFinishRecommend(ApkInfoData apkInfo, PkgInstallViewModel viewModel) {
        // A null apkInfo is answered at once on the caller's thread. Otherwise the lookup runs on
        // the background executor.
        if (apkInfo == null) {
            viewModel.setRecommendData(null);
            return;
        }
        executor.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadFromCacheOrServer(apkInfo, viewModel);
            }
        });
    }


    public void preLoadInstallFinishRecommend(ExtJumpParam param) {
        // The net cache id is the cache key, so a preload without one could never be found by a
        // later load.
        if (param != null && !TextUtils.isEmpty(param.getNetCacheId())) {
            executor.BackgroundExecutor.execute(() -> {
                requestRecommend(param);
            });
        } else {
            LogUtil.d("RecomendManger", "preLoadInstallFinishRecommend failed, installId empty");
        }
    }


}
