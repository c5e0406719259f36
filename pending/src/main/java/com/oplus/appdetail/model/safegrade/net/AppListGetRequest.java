package com.oplus.appdetail.model.safegrade.net;

import android.os.Build;

import androidx.annotation.NonNull;

import clientconfig.ClientConfig;

import callback.NetworkCallback;

import com.heytap.cdo.security.domain.AuthAppDto;
import com.heytap.cdo.security.domain.AuthAppDtoList;
import com.nearme.network.cache.CacheStrategy;
import com.oplus.appdetail.common.loader.network.NetworkLoader;
import com.oplus.appdetail.common.loader.network.NetworkRequest;
import com.oplus.appdetail.common.loader.network.NetworkResponse;
import com.oplus.appdetail.common.utils.ChannelUtils;
import com.oplus.appdetail.model.safegrade.viewModel.AuthAppListViewModel;

import java.util.ArrayList;
import java.util.List;

import log.LogUtil;

import hostconfig.HostConfig;

/**
 * Fetches the authorized app list and hands it to the view model. Success, failure and error all
 * deliver a list, so the observer always receives a value.
 */
public class AppListGetRequest {

    private NetworkLoader<AuthAppDtoList> loader = new NetworkLoader<AuthAppDtoList>() {
        @Override
        public Class<AuthAppDtoList> getResultClass() {
            return AuthAppDtoList.class;
        }

        @Override
        public boolean isEmpty(AuthAppDtoList authAppDtoList) {
            // A response counts as empty when either the body or its inner list is null.
            return null == authAppDtoList || null == authAppDtoList.getAuthAppDtoList();
        }
    };

    private NetworkRequest buildRequest() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .setHost(HostConfig.getHost())
                .setPath("/security/auth/list")
                .addParam("ch", String.valueOf(ChannelUtils.getChannel()))
                .addParam("mobile", Build.MODEL)
                .addParam("os", String.valueOf(ClientConfig.OsInfo.version))
                .addParam("androidos", Build.VERSION.RELEASE)
                .addParam("android", String.valueOf(Build.VERSION.SDK_INT))
                .setCacheStrategy(CacheStrategy.FORCE_NETWORK);
        LogUtil.log("AppListGetRequest", "createAppListRequest: Host " + HostConfig.getHost());
        return builder.build();
    }

    private void loadAppList(final AuthAppListViewModel viewModel) {
        requestAppList(viewModel);
    }

    private void requestAppList(final AuthAppListViewModel viewModel) {
        NetworkRequest request = buildRequest();
        loader.load(request,
                new NetworkCallback<NetworkRequest, NetworkResponse<AuthAppDtoList>>() {
                    @Override
                    public void onFailure(@NonNull NetworkRequest request, @NonNull NetworkResponse<AuthAppDtoList> response) {
                        super.onFailure(request, response);
                        deliverResult(viewModel, null);
                    }

                    @Override
                    public void onError(@NonNull NetworkRequest request, @NonNull NetworkResponse<AuthAppDtoList> response) {
                        super.onError(request, response);
                        deliverResult(viewModel, null);
                    }

                    @Override
                    public void onSuccess(@NonNull NetworkRequest request, @NonNull NetworkResponse<AuthAppDtoList> response) {
                        super.onSuccess(request, response);
                        deliverResult(viewModel, response.getData());
                    }
                }, null);
    }

    private void deliverResult(final AuthAppListViewModel viewModel, AuthAppDtoList dtoList) {
        final List<AuthAppDto> dtos;
        // A null body or null inner list becomes a new empty list, so setAppList never receives
        // null.
        if (dtoList == null || dtoList.getAuthAppDtoList() == null) {
            dtos = new ArrayList<>();
        } else {
            dtos = dtoList.getAuthAppDtoList();
        }
        viewModel.setAppList(dtos);
    }

    public void fetchAppList(final AuthAppListViewModel viewModel) {
        // Loading is handed to the background executor, so fetchAppList returns before any request
        // is made.
        executor.BackgroundExecutor.execute(() -> loadAppList(viewModel));
    }
}
