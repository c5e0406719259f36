package com.oplus.appdetail.model.approveinstall;

import com.heytap.cdo.common.domain.dto.pay.ResultDto;
import com.heytap.cdo.security.domain.AuthPkgInstallDto;
import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.proto.ProtoBody;
import com.nearme.network.request.PostRequest;

import app.common.util.AppLog;

import app.appeal.EnvConfig;

/**
 * POST that reports the per-package install times held by ApproveInstallManager. The reply is
 * parsed as ResultDto.
 */
public class ApproveInstallRequest extends PostRequest {

    private final static String APPROVE_INSTALL_TIME_PATH = "/security/approve/install";

    @Override
    public NetRequestBody getRequestBody() {

        AuthPkgInstallDto authPkgInstallDto = new AuthPkgInstallDto();
        // The body is built when getRequestBody is called, so it carries the install times from
        // that moment.
        authPkgInstallDto.setPkgInstallMap(ApproveInstallManager.getInstallTimes());

        AppLog.debug("ApproveInstallManager", "getRequestBody AuthPkgInstallDto=" + authPkgInstallDto);

        return new ProtoBody(authPkgInstallDto);
    }

    @Override
    public Class<?> getResultDtoClass() {
        return ResultDto.class;
    }

    @Override
    public String getUrl() {
        return EnvConfig.getApiHost() + APPROVE_INSTALL_TIME_PATH;
    }

}
