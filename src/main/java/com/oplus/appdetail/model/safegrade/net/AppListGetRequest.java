/*
 * Fetches the list of authorized apps from the security API and hands it to AuthAppListViewModel.
 * fetchAppList moves the work onto a background executor, and requestAppList builds a
 * force-network request carrying device and OS parameters. The loader reports back through a
 * MainThreadListener. Success, failure and finish all funnel into deliverResult, which replaces a
 * missing list with an empty one, so the view model always receives a non-null list.
 */
package com.oplus.appdetail.model.safegrade.net;

import android.os.Build;

import androidx.annotation.NonNull;

import app.biometric.OplusOsVersion;

import app.listener.MainThreadListener;

import com.heytap.cdo.security.domain.AuthAppDto;
import com.heytap.cdo.security.domain.AuthAppDtoList;
import com.nearme.network.cache.CacheStrategy;
import com.oplus.appdetail.common.loader.network.NetworkLoader;
import com.oplus.appdetail.common.loader.network.NetworkRequest2;
import com.oplus.appdetail.common.loader.network.NetworkResponse2;
import app.detail.util.BrandVersion;
import com.oplus.appdetail.model.safegrade.viewModel.AuthAppListViewModel;

import java.util.ArrayList;
import java.util.List;

import app.common.util.AppLog;

import app.appeal.EnvConfig;

public class AppListGetRequest {

    /**
     * matches reports true for a null response or one whose inner list is null.
     */
    private NetworkLoader<AuthAppDtoList> loader = new NetworkLoader<AuthAppDtoList>() {
        @Override
        public Class<AuthAppDtoList> getResultClass() {
            return AuthAppDtoList.class;
        }

        @Override
        public boolean matches(AuthAppDtoList authAppDtoList) {
            return null == authAppDtoList || null == authAppDtoList.getAuthAppDtoList();
        }
    };

    private NetworkRequest2 buildRequest() {
        // Query parameters describe the device: brand version, model, OS version code, Android
        // release and SDK level. FORCE_NETWORK skips the cache so each call reaches the server.
        NetworkRequest2.Builder builder = new NetworkRequest2.Builder()
                .setHost(EnvConfig.getApiHost())
                .setPath("/security/auth/list")
                .addParam("ch", String.valueOf(BrandVersion.getBrandVersion()))
                .addParam("mobile", Build.MODEL)
                .addParam("os", String.valueOf(OplusOsVersion.VersionHolder.versionCode))
                .addParam("androidos", Build.VERSION.RELEASE)
                .addParam("android", String.valueOf(Build.VERSION.SDK_INT))
                .setCacheStrategy(CacheStrategy.FORCE_NETWORK);
        AppLog.info("AppListGetRequest", "createAppListRequest: Host " + EnvConfig.getApiHost());
        return builder.build();
    }

    private void loadAppList(final AuthAppListViewModel viewModel) {
        requestAppList(viewModel);
    }

    private void requestAppList(final AuthAppListViewModel viewModel) {
        NetworkRequest2 request = buildRequest();
        loader.load(request,
                new MainThreadListener<NetworkRequest2, NetworkResponse2<AuthAppDtoList>>() {
                    @Override
                    public void onFailure(@NonNull NetworkRequest2 request, @NonNull NetworkResponse2<AuthAppDtoList> response) {
                        super.onFailure(request, response);
                        deliverResult(viewModel, null);
                    }

                    @Override
                    public void onFinish(@NonNull NetworkRequest2 request, @NonNull NetworkResponse2<AuthAppDtoList> response) {
                        super.onFinish(request, response);
                        deliverResult(viewModel, null);
                    }

                    @Override
                    public void onSuccess(@NonNull NetworkRequest2 request, @NonNull NetworkResponse2<AuthAppDtoList> response) {
                        super.onSuccess(request, response);
                        deliverResult(viewModel, response.getData());
                    }
                }, null);
    }

    private void deliverResult(final AuthAppListViewModel viewModel, AuthAppDtoList dtoList) {
        final List<AuthAppDto> dtos;
        // For example, a response with a null inner list becomes a fresh empty ArrayList, while a
        // non-null server list is passed through as is.
        if (dtoList == null || dtoList.getAuthAppDtoList() == null) {
            dtos = new ArrayList<>();
        } else {
            dtos = dtoList.getAuthAppDtoList();
        }
        viewModel.setAppList(dtos);
    }

    /**
     * Returns at once; the result arrives later through viewModel.setAppList.
     */
    public void fetchAppList(final AuthAppListViewModel viewModel) {
        executor.BackgroundExecutor.execute(() -> loadAppList(viewModel));
    }
}
