/*
 * Sends a POST to the client config path asking for experiment settings. The request carries the
 * experiment names and the current permission version, and the reply is parsed as ConfigResult.
 */
package com.oplus.appdetail.model.experiment;

import com.heytap.cdo.security.domain.expgray.ConfigReqDto;
import com.heytap.cdo.security.domain.expgray.ConfigResult;
import com.nearme.network.internal.NetRequestBody;
import com.nearme.network.proto.ProtoBody;
import com.nearme.network.request.PostRequest;

import app.appeal.EnvConfig;

import app.detail.util.PermissionHelper;

public class ExperimentConfigRequest extends PostRequest {
    private static final String CONFIG_PATH = "/security/client/config";

    @Override
    public NetRequestBody getRequestBody() {
        ConfigReqDto reqDto = new ConfigReqDto();
        // Both values are read when the body is built, so they reflect state at send time.
        reqDto.setExpFunctionNames(ExperimentManager.getExperimentNameList());
        reqDto.setPermissionVersion(PermissionHelper.getPermissionVersion());
        return new ProtoBody(reqDto);
    }

    @Override
    public Class<?> getResultDtoClass() {
        return ConfigResult.class;
    }

    @Override
    public String getUrl() {
        return EnvConfig.getApiHost() + CONFIG_PATH;
    }
}
