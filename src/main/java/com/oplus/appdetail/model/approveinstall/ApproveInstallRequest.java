/*
 * Sends a POST with per-package install counts to the approve-install path on the configured API
 * host. The counts are wrapped in a protobuf body, and the reply is parsed as a ResultDto.
 */
package com.oplus.appdetail.model.approveinstall;

import com.heytap.cdo.common.domain.dto.pay.ResultDto;
import com.heytap.cdo.security.domain.AuthPkgInstallDto;
import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.proto.ProtoBody;
import com.nearme.network.request.PostRequest;

import app.common.util.AppLog;

import app.appeal.EnvConfig;

import java.util.Map;

public class ApproveInstallRequest extends PostRequest {

    private final static String APPROVE_INSTALL_TIME_PATH = "/security/approve/install";

    /**
     * The body is built from this map when getRequestBody runs, not in the constructor.
     */
    private final Map<String, Integer> installTimes;

    /**
     * @param installTimes the counts this request reports, taken when the upload starts
     */
    public ApproveInstallRequest(Map<String, Integer> installTimes) {
        this.installTimes = installTimes;
    }

    @Override
    public NetRequestBody getRequestBody() {

        AuthPkgInstallDto authPkgInstallDto = new AuthPkgInstallDto();
        authPkgInstallDto.setPkgInstallMap(installTimes);

        // Logs the whole DTO at debug level under the ApproveInstallManager tag.
        AppLog.debug("ApproveInstallManager", "getRequestBody AuthPkgInstallDto=" + authPkgInstallDto);

        return new ProtoBody(authPkgInstallDto);
    }

    @Override
    public Class<?> getResultDtoClass() {
        return ResultDto.class;
    }

    @Override
    public String getUrl() {
        // The host is read on each call, so the endpoint follows the environment EnvConfig reports
        // at send time.
        return EnvConfig.getApiHost() + APPROVE_INSTALL_TIME_PATH;
    }

}
