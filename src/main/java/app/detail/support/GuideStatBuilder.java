/*
 * Flattens a GuideResult into a map of string statistics. Fields from its GuideConfig and
 * GuideContent go in first, then the content's own stat map, then the result's stat map, and
 * finally three keys that every non-null call writes. All of it goes into one static map that is
 * shared across calls and returned directly. Keys from earlier results therefore stay until
 * clearStatCache runs, and a caller holding the returned map sees every later write.
 */
package app.detail.support;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.heytap.cdo.security.domain.pellenix.GuideConfig;
import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.heytap.cdo.security.domain.pellenix.GuideResult;

import java.util.HashMap;
import java.util.Map;

import app.detail.util.StatUtil;

public class GuideStatBuilder {
    private static Map<String, String> statCache = new HashMap();

    @NonNull
    public static Map<String, String> buildStatMap(GuideResult data) {
        // A null result returns the cache unchanged, still holding whatever earlier calls wrote.
        if (data == null) {
            return statCache;
        }
        GuideConfig guideConfig = data.getGuideConfig();
        String hitStr = "0";
        if (guideConfig != null) {
            StatUtil.putStat(statCache, "not_guide_white_id", String.valueOf(guideConfig.getGuideWhiteRuleId()));
            StatUtil.putStat(statCache, "guide_page_type", String.valueOf(guideConfig.getGuidePageType()));
            StatUtil.putStat(statCache, "is_new_guide", guideConfig.isNewGuideSwitch() ? "1" : "0");
            StatUtil.putStat(statCache, "is_verify", guideConfig.isVerifySwitch() ? "1" : "0");
            StatUtil.putStat(statCache, "not_guide_reason", String.valueOf(guideConfig.getNoGuideReason()));
            StatUtil.putStat(statCache, "not_verify_white_id", String.valueOf(guideConfig.getVerifyWhiteRuleId()));
            StatUtil.putStat(statCache, "not_verify_reason", String.valueOf(guideConfig.getNoVerifyReason()));
            StatUtil.putStat(statCache, "server_experiment_id", guideConfig.getExperimentId());
            StatUtil.putStat(statCache, "install_btn_ctrl", guideConfig.getEffectiveScenario());
            boolean isApproveApp = data.getGuideConfig().isApproveApp();
            // True when getApproveInstall is anything other than "1", null included. The put below
            // inverts it, so "1" yields is_approve_install_exceed "1" and every other value yields
            // "0".
            boolean isApproveInstall = !TextUtils.equals(data.getGuideConfig().getApproveInstall(), "1");
            StatUtil.putStat(statCache, "is_approve_app", isApproveApp ? "1" : "0");
            StatUtil.putStat(statCache, "is_approve_install_exceed", isApproveInstall ? "0" : "1");
        }
        GuideContent guideContent = data.getGuideContent();
        if (guideContent != null) {
            StatUtil.putStat(statCache, "res_app_id", String.valueOf(guideContent.getAppId()));
            StatUtil.putStat(statCache, "res_app_name", String.valueOf(guideContent.getAppName()));
            StatUtil.putStat(statCache, "res_app_size", String.valueOf(guideContent.getSize()));
            StatUtil.putStat(statCache, "res_ver_id", String.valueOf(guideContent.getVerId()));
            StatUtil.putStat(statCache, "res_p_k", guideContent.getPkgName());
            StatUtil.putStat(statCache, "res_ver_code", String.valueOf(guideContent.getVerCode()));
            StatUtil.putStat(statCache, "res_ver_name", String.valueOf(guideContent.getVerName()));
            StatUtil.putStat(statCache, "show_bottom_tip_switch", String.valueOf(guideContent.getShowWord()));
            StatUtil.putStat(statCache, "s_high_risk_ctrl", guideContent.getHighRiskControl());
            StatUtil.putStat(statCache, "s_medium_risk_ctrl", guideContent.getMediumRiskControl());
            Map<String, String> guideContentStatMap = guideContent.getStat();
            if (guideContentStatMap != null) {
                // Applied after the typed fields, so a key in the content's stat map overrides a
                // value written above.
                statCache.putAll(guideContentStatMap);
            }
        }

        Map<String, String> guideResultStatMap = data.getStat();
        if (guideResultStatMap != null) {
            // Applied after the content map, so result-level stats win over content-level ones on
            // the same key.
            statCache.putAll(guideResultStatMap);
        }
        String welfareTag = data.getWelfareLabel();
        String welfareExpId = data.getWelfareExpId();

        // Missing welfare values are written as empty strings rather than skipped.
        String welfareLabel = welfareTag == null ? "" : welfareTag;
        String expId = welfareExpId == null ? "" : welfareExpId;
        // Only a patch value of exactly "1" gives "1"; anything else, null included, gives hitStr,
        // "0".
        String isObit = TextUtils.equals(data.getPatchObit(), "1") ? "1" : hitStr;
        statCache.put("is_hit_replace", isObit);
        statCache.put("market_guide_label", welfareLabel);
        statCache.put("server_exp_ids", expId);
        return statCache;
    }

    public static void clearStatCache(){
        statCache.clear();
    }
}
