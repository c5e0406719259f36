/*
 * Fetches a dynamic host configuration for a given url: fetchDynamicHost sends an empty
 * DynamicHostRequest through a CloudInnerService built by ApiServiceFactory and returns the data
 * inside the CoreResponse, or null when no response, no successful response or no body is
 * obtained.
 */
package cloud.rendalia;

import com.platform.account.net.netrequest.bean.DynamicHostRequest;
import com.platform.account.net.netrequest.bean.DynamicHostResponse;
import com.platform.account.net.netrequest.service.CloudInnerService;
import com.platform.account.net.netrequest.uc.CoreResponse;

import java.io.IOException;

import network.ApiServiceFactory;
import logging.LogUtil;
import retrofit2.r_2;

public class CloudRepository {


    public static DynamicHostResponse fetchDynamicHost(String url) {
        r_2<CoreResponse<DynamicHostResponse>> response = null;
        DynamicHostRequest requestBody = new DynamicHostRequest();
        try {
            // Only IOException is caught here; response then stays null and the check below
            // returns null.
            response = ApiServiceFactory.create(url, CloudInnerService.class).getDynamicHostConfig(requestBody).c();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response == null) {
            LogUtil.info("CloudRepository", "getDynamicHostConfig, response is null");
            return null;
        }
        LogUtil.info("CloudRepository", "getDynamicHostConfig, response = " + response);
        // When this check fails, nothing more is logged and the method falls through to return
        // null.
        if (response.f()) {
            CoreResponse<DynamicHostResponse> coreResponse = response.a();
            if (coreResponse == null) {
                LogUtil.info("CloudRepository", "getDynamicHostConfig, responseBody is null");
                return null;
            }
            // The logged value comes from response.h(), not from coreResponse.
            LogUtil.info("CloudRepository", "getDynamicHostConfig, responseBody = " + response.h());
            return coreResponse.getData();
        }
        return null;
    }

}
