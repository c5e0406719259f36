/*
 * Decides for each trackId whether the new client UI style applies. The new style applies when the
 * "clientUiStyle" experiment style has the parameter "1". The first answer for a trackId is
 * cached, so later lookups return it even if the experiment config changes. The static isNewStyle
 * finds the registered instance through the service router and answers false if that fails.
 */
package com.oplus.appdetail.model.experiment;

import android.text.TextUtils;

import com.heytap.cdo.component.annotation.RouterService;
import com.heytap.cdo.security.domain.expgray.ExpStyleDto;

import java.util.HashMap;
import java.util.Map;

import router.ServiceRouter;

/**
 * 实验UI版本样式提供者
 * 按trackId缓存结果，同一个trackId得到的样式始终是一致的
 */
@RouterService(interfaces = ExperimentStyleSource.class, key = "clientUiStyle")
public class ClientUiStyleProvider implements ExperimentStyleSource {

    private static final String UI_NEW_STYLE = "1";

    /**
     * Entries are only added, never removed, for the life of this instance.
     */
    private final Map<String, Boolean> trackIdMap = new HashMap<>();

    @Override
    public String getName() {
        return "clientUiStyle";
    }

    private boolean getStyleParam() {
        ExpStyleDto style = ExperimentManager.getExpStyle(getName());
        // A missing style counts as the old style.
        return style != null && TextUtils.equals(style.getExpStyleParam(), UI_NEW_STYLE);
    }

    public static boolean isNewStyle(String trackId) {
        ExperimentStyleSource source = ServiceRouter.getServiceByKey(
                ExperimentStyleSource.class, "clientUiStyle");
        // A null or different implementation from the router gives false.
        if (source instanceof ClientUiStyleProvider) {
            return ((ClientUiStyleProvider) source).isNewUiStyle(trackId);
        }
        return false;
    }

    public boolean isNewUiStyle(String trackId) {
        // Empty trackIds always get the old style and are never cached.
        if (TextUtils.isEmpty(trackId)) {
            return false;
        }
        if (trackIdMap.containsKey(trackId)) {
            Boolean value = trackIdMap.get(trackId);
            // Guards against a null value in the map before unboxing.
            return value != null && value;
        }

        boolean newUiStyle = getStyleParam();
        trackIdMap.put(trackId, newUiStyle);
        return newUiStyle;
    }

}
