/*
 * Static helpers that turn guide-page, scan, risk, permission and identity-verification state into
 * analytics events. Each method either merges fields into the common stat map that CdoStatManager
 * keeps per tag (updateCommonStatMapByTag) or fires an event through performSimpleEvent. Most
 * firing methods build their payload from a copy of that common map, often with the per-page map
 * from PageStatReporter added. A field stored under a tag shows up only in events fired for that
 * tag after the store. The join and max helpers flatten risk lists into single string values for
 * these payloads.
 */
package app.stat;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.heytap.cdo.security.domain.pellenix.GuideResult;
import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.model.guide.repository.ExtJumpParam;
import com.oplus.appdetail.model.guide.repository.riskScan.ScanResult;
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState;
import com.oplus.appdetail.model.guide.repository.riskScan.ScanStateIdle;
import com.oplus.appdetail.model.guide.repository.riskScan.risk.BaseRisk;
import com.oplus.appdetail.model.guide.ui.fragments.GuideFragmentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.AdModel;
import gzip.GzipSupport;
import torvalix.ExtJumpHelper;
import app.stat.page.PageStatManager;
import app.stat.page.PageStatReporter;
import permission.info.AppPermissionWrapper;
import app.safeguard.SafeguardSwitchManager;
import app.detail.util.AppPermissionUtil;
import util.MapUtils;

/**
 * GuideStatReporter (安全引导页埋点上报)
 *
 * 提供安全引导页相关的埋点上报功能。
 * 负责扫描结果、风险识别、权限统计、用户操作、验证流程等场景下的统计上报。
 */
public class GuideStatReporter {

    /**
     * 上报扫描延迟信息
     * @param pageId 页面统计标识
     * @param expId 实验ID
     * @param duration 服务端下发的扫描延迟时间
     * @param adResult 引导结果
     */
    public static void reportScanDelay(String pageId, String expId, long duration, GuideResult adResult) {
        // With no tag there is no common map to enrich, so nothing is stored and no event fires.
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        // Starts from the ad and page fields of the guide result, so the stored common map gains
        // them as well as the delay fields.
        Map<String, String> dupMap = buildAdStatParams(adResult);
        dupMap.put("scan_delay_experiment_id", expId);
        dupMap.put("scan_delay_time_form_server", String.valueOf(duration));
        dupMap.put("page_scan_state", "2");
        // The update has to come first: the event below copies the common map after the merge, so
        // it carries the delay fields just stored.
        CdoStatManager.updateCommonStatMapByTag(pageId, dupMap);
        CdoStatManager.performSimpleEvent("10002", "213", new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId)));
    }

    /**
     * 上报扫描失败
     * @param pageId 页面统计标识
     * @param reason 失败原因
     * @param msg 失败信息
     */
    public static void reportScanFailure(String pageId, String reason, @Nullable String msg) {
        // Copies the common map so that the reason and msg added here stay in this event and do
        // not reach later events under the same tag.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        MapUtils.safePut(dupMap, "reason", reason);
        MapUtils.safePut(dupMap, "msg", msg);
        CdoStatManager.performSimpleEvent("10002", "205", dupMap);
    }

    /**
     * 上报身份验证结果
     * @param openId 页面统计参数标识
     * @param pageId 页面统计标识
     * @param result 验证结果码
     * @param showType 弹窗显示类型
     * @param from 来源类型
     */
    public static void reportIdentityVerifyResult(String openId, String pageId, int result, String showType, String from) {
        // The verification fields are put first, so any key that also exists in the common or page
        // map is overwritten by those maps' values.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("verify_pwd_result", String.valueOf(result));
        dupMap.put("key_identity_verify_dialog_show_type", showType);
        dupMap.put("key_identity_verify_from", from);
        dupMap.put("", "authentication");
        // Merge order is common map, then page map, so on a shared key the page stat map wins.
        dupMap.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10005", "1005", dupMap);
    }

    /**
     * 上报按钮点击
     * @param name 按钮类型
     * @param map 扩展参数
     */
    public static void reportButtonClick(String name, Map<String, String> map) {
        // A null map is replaced by a fresh one; a non-null map is written into directly, so the
        // caller's map gains btn_type.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("btn_type", name);
        CdoStatManager.performSimpleEvent("10005", "1052", map);
    }

    /**
     * 上报页面事件
     * @param map 扩展参数
     */
    public static void reportPageEvent(Map<String, String> map) {
        // A null map becomes an empty payload rather than being passed on.
        CdoStatManager.performSimpleEvent("10006", "1042", map != null ? map : new HashMap<>());
    }

    /**
     * 上报复选框选中状态
     * @param pageId 页面统计参数标识
     * @param param 扩展参数
     * @param total 复选框数量
     * @param isChecked 是否选中
     */
    public static void reportCheckBoxClick(String pageId, ExtJumpParam param, int total, boolean isChecked) {
        // Only the count and the check state are set here; reportCommonEvent adds the common and
        // page fields.
        Map<String, String> map = new HashMap<>();
        map.put("check_box_count", String.valueOf(total));
        // Checked gives "1" and unchecked gives "0"; reportScanResultClick encodes unchecked as
        // "2" instead.
        if (isChecked) {
            map.put("check_box_state", "1");
        } else {
            map.put("check_box_state", "0");
        }
        // The ext-jump tag goes in as reportCommonEvent's pageId (the common-map tag), and the
        // pageId argument goes in as its openId (the page-stat key).
        reportCommonEvent("1030", ExtJumpHelper.extractExtJumpTag(param), pageId, map);
    }

    /**
     * 上报感知风险卡片
     * @param openId 页面统计参数标识
     * @param pageId 页面统计标识
     */
    public static void reportAwareRiskCard(String openId, String pageId) {
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("card_name", "aware_risk");
        dupMap.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10006", "1043", dupMap);
    }

    /**
     * 上报引导卡片广告曝光
     * @param pageId 页面统计标识
     * @param adResult 引导内容
     */
    public static void reportGuideAdExpose(String pageId, @Nullable GuideContent adResult) {
        // An ad counts as strong only when the content exists and its ad id is positive; for
        // example, an ad id of 0 gives is_strong_ad "0".
        boolean isStrongAd = adResult != null && adResult.getAdId() > 0;
        // Without content there are no URLs, so the monitor flag below is false.
        List<String> adMonitor = adResult != null ? adResult.getExposeBeginUrls() : null;
        // The flag is set only when at least one expose-begin URL is present; a null or empty list
        // both give "0".
        boolean isAdMonitor = adMonitor != null && !adMonitor.isEmpty();
        reportAdMonitorLink(pageId, isStrongAd, isAdMonitor);
    }

    /**
     * 上报广告监控链接信息
     * @param pageId 页面统计标识
     * @param adResult 广告数据
     */
    public static void reportGuideAdExposeInfo(String pageId, @Nullable AdModel adResult) {
        // Same flag derivation as reportGuideAdExpose, applied to the ad model instead of the
        // guide content.
        boolean isStrongAd = adResult != null && adResult.getAdId() > 0;
        List<String> adMonitor = adResult != null ? adResult.getExposeBeginUrls() : null;
        boolean isAdMonitor = adMonitor != null && !adMonitor.isEmpty();
        reportAdMonitorLink(pageId, isStrongAd, isAdMonitor);
    }

    /**
     * 上报广告监控链接
     * @param pageId 页面统计标识
     * @param isStrongAd 是否强广告
     * @param isAdMonitor 是否有广告监控链接
     */
    private static void reportAdMonitorLink(String pageId, boolean isStrongAd, boolean isAdMonitor) {
        // Shared sink for both ad-expose methods; it copies the tag's common map so that the two
        // flags do not stick to it.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.put("is_strong_ad", isStrongAd ? "1" : "0");
        // Equivalent to isAdMonitor ? "1" : "0".
        dupMap.put("is_ad_monitor_link", !isAdMonitor ? "0" : "1");
        CdoStatManager.performSimpleEvent("10006", "1045", dupMap);
    }

    /**
     * 上报风险项点击
     * @param riskId 风险ID
     * @param channelPkg 渠道包名
     * @param sha256Hash 附加值
     */
    public static void reportRiskItemClick(String riskId, String channelPkg, String sha256Hash) {
        // No common or page fields are merged, so this event holds only the three values given.
        Map<String, String> map = new HashMap<>();
        map.put("risk_id", riskId);
        map.put("channel_pkg", channelPkg);
        map.put("", sha256Hash);
        CdoStatManager.performSimpleEvent("10005", "1046", map);
    }

    /**
     * 上报开始扫描
     * @param data 页面对象
     * @param param 扩展参数
     */
    public static void reportScanStart(Object data, ExtJumpParam param) {
        // The count is always "1" for a scan start.
        Map<String, String> map = new HashMap<>();
        map.put("count", String.valueOf(1));
        // The page id for the reportCommonEvent openId slot is looked up from the page object
        // through PageStatManager.
        reportCommonEvent("1003", ExtJumpHelper.extractExtJumpTag(param), PageStatManager.getInstance().getPageId(data), map);
    }


    /**
     * 上报无需扫描引导曝光
     * @param data 页面对象
     * @param adResult 引导结果
     * @param param 扩展参数
     * @param pageExposureCount 页面曝光次数
     * @param noScanReason 无需扫描原因
     */
    public static void reportNoScanGuideExposure(Object data, GuideResult adResult, ExtJumpParam param, int pageExposureCount, String noScanReason) {
        // These fields are stored into the common map under the ext-jump tag, so later events for
        // that tag carry the exposure count and the no-scan reason.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("page_exposure_count", String.valueOf(pageExposureCount));
        dupMap.put("no_scan_guide_reason", noScanReason);
        // The tag is derived again from param on the next line; both calls must give the same tag
        // so the page is registered under the map just updated.
        CdoStatManager.updateCommonStatMapByTag(ExtJumpHelper.extractExtJumpTag(param), dupMap);
        // The page is registered with buildPageParams, which carries only page_id and
        // bottom_button_color and no ad fields, unlike reportPageExposure.
        PageStatManager.getInstance().addPage(data, ExtJumpHelper.extractExtJumpTag(param), null, new HashMap<>(), buildPageParams(adResult));
        // After registration the page is marked visible and then responded, in that order, using
        // the same page object as the key.
        PageStatManager.getInstance().onPageVisible(data);
        PageStatManager.getInstance().onPageResponse(data, null);
    }

    /**
     * 上报扫描结果点击
     * @param data 页面统计参数标识
     * @param param 扩展参数
     * @param clickType 计数
     * @param isChecked 是否选中
     * @param contentName 内容名称
     */
    public static void reportScanResultClick(String data, ExtJumpParam param, int clickType, boolean isChecked, String contentName) {
        // content_name is added only when the o_2.a call on contentName returns false.
        Map<String, String> dupMap = new HashMap<>();
        if (!com.platform.account.net.utils.o_2.a(contentName)) {
            dupMap.put("content_name", contentName);
        }
        // The clickType argument is written as the count field.
        dupMap.put("count", String.valueOf(clickType));
        dupMap.put("scan_state", "1");

        // Checked gives "1", otherwise "2".
        if (isChecked) {
            dupMap.put("check_box_state", "1");
        } else {
            dupMap.put("check_box_state", "2");
        }

        // data is used directly as reportCommonEvent's openId, with no PageStatManager lookup as
        // in reportScanStart.
        reportCommonEvent("1003", ExtJumpHelper.extractExtJumpTag(param), data, dupMap);
    }

    /**
     * 上报扫描状态变化
     * @param pageId 页面对象
     * @param param 扩展参数
     * @param scanState 扫描状态
     */
    public static void reportScanStateChange(String pageId, ExtJumpParam param, String scanState) {
        // Derives check_box_state from the scan state string, for example scanState "1" gives "0"
        // and any other value, null included, gives "2".
        Map<String, String> dupMap = new HashMap<>();
        if ("1".equals(scanState)) {
            dupMap.put("check_box_state", "0");
        } else {
            dupMap.put("check_box_state", "2");
        }
        dupMap.put("scan_state", scanState);

        // The pageId string goes through PageStatManager.getPageId to get the key used for the
        // page stat map.
        reportCommonEvent("1024", ExtJumpHelper.extractExtJumpTag(param), PageStatManager.getInstance().getPageId(pageId), dupMap);
    }

    /**
     * 上报扫描引导页面曝光
     * @param data 页面对象
     * @param adResult 引导结果
     * @param param 扩展参数
     * @param pageExposureCount 页面曝光次数
     */
    public static void reportPageExposure(Object data, GuideResult adResult, ExtJumpParam param, int pageExposureCount) {
        // The exposure count is stored in the common map under the ext-jump tag before the page is
        // registered.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("page_exposure_count", String.valueOf(pageExposureCount));
        CdoStatManager.updateCommonStatMapByTag(ExtJumpHelper.extractExtJumpTag(param), dupMap);
        // Unlike reportNoScanGuideExposure, the page is registered with buildAdStatParams, so
        // pos_id and the other ad fields travel with it.
        PageStatManager.getInstance().addPage(data, ExtJumpHelper.extractExtJumpTag(param), null, new HashMap<>(), buildAdStatParams(adResult));
        PageStatManager.getInstance().onPageVisible(data);
        PageStatManager.getInstance().onPageResponse(data, null);
    }

    /**
     * 上报哈希命中
     * @param value 是否命中
     */
    public static void reportHashHit(String value) {
        // The value is passed through unchanged, with no common or page fields.
        Map<String, String> map = new HashMap<>();
        map.put("is_hit_hash", value);
        CdoStatManager.performSimpleEvent("10002", "232", map);
    }

    /**
     * 更新应用详情内容页统计参数
     * @param param 扩展参数
     */
    public static void reportAppDetailPage(ExtJumpParam param) {
        // A null param stores nothing.
        if (param != null) {
            Map<String, String> dupMap = new HashMap<>();
            SafeguardSwitchManager switchManager = SafeguardSwitchManager.INSTANCE;
            // The switch status matters only when a package URI is present.
            int config = switchManager.loadSwitchStatus();
            // An empty package URI gives "2"; otherwise status 3 gives "3" and any other status
            // gives "1".
            dupMap.put("app_detail_content_page", TextUtils.isEmpty(param.getPackageUri()) ? "2" : (config == 3 ? "3" : "1"));

            // install_id is stored only when present, so an empty id leaves any earlier value
            // under this tag in place.
            String time = param.getInstallId();
            if (!TextUtils.isEmpty(time)) {
                dupMap.put("install_id", time);
            }
            // The fields are stored under the tag derived from param, the same tag the exposure
            // methods use.
            String tag = ExtJumpHelper.extractExtJumpTag(param);
            CdoStatManager.updateCommonStatMapByTag(tag, dupMap);
        }
    }

    /**
     * 上报扫描结果
     * @param pageId 页面统计标识
     * @param scanState 扫描状态
     * @param state 扫描结果
     * @param isScan 是否上报扫描结果
     */
    public static void reportScanResult(String pageId, String scanState, ScanState state, boolean isScan) {
        // The returned map is written to directly rather than copied into a new HashMap, as most
        // other methods here do.
        Map<String, String> dupMap = CdoStatManager.getCommonStatMapByTag(pageId);
        // scan_state is written even when no event fires below.
        dupMap.put("scan_state", scanState);
        // The event fires only when isScan is set and the state is a ScanResult or a
        // ScanStateIdle.
        if (isScan && isSpecialRiskResult(state)) {
            List<BaseRisk> list = new ArrayList<>();
            // For ScanStateIdle the list stays empty, so scan_apk_result and risk_id both become
            // "".
            if (state instanceof ScanResult) {
                list = ((ScanResult) state).getRisks();
            }
            // Risk names and ids are joined in list order with "#", so the two fields line up
            // position by position.
            dupMap.put("scan_apk_result", joinRiskNames(list));
            dupMap.put("risk_id", joinRiskIds(list));
            // This uses the same event code as reportScanApkResult, with a payload built here from
            // the risk list.
            CdoStatManager.performSimpleEvent("10002", "209", dupMap);
        }
    }

    /**
     * 更新等待时间统计参数
     * @param pageId 页面统计标识
     * @param expireTime 服务端下发的扫描延迟时间
     * @param startTime 用户实际等待时间
     * @param showType 实验ID
     */
    public static void reportWaitingTime(String pageId, long expireTime, long startTime, String showType) {
        // The values are only stored under the tag; no event fires here.
        Map<String, String> dupMap = new HashMap<>();
        // startTime goes to user_real_waiting_time, expireTime to scan_delay_time_form_server and
        // showType to scan_delay_experiment_id.
        dupMap.put("user_real_waiting_time", String.valueOf(startTime));
        dupMap.put("scan_delay_time_form_server", String.valueOf(expireTime));
        dupMap.put("scan_delay_experiment_id", showType);
        CdoStatManager.updateCommonStatMapByTag(pageId, dupMap);
    }

    /**
     * 更新引导页面类型统计参数
     * @param type 引导类型
     * @param pageId 页面统计标识
     */
    public static void reportGuidePageType(GuideFragmentType type, String pageId) {
        // Nothing is stored when the tag is empty or the type is null.
        if (!TextUtils.isEmpty(pageId) && type != null) {
            Map<String, String> dupMap = new HashMap<>();
            dupMap.put("page_id", "1000");
            // Only NoScanningGuide gives "2"; every other fragment type gives "1", overwriting any
            // value stored earlier under this key.
            dupMap.put("app_detail_content_page", type == GuideFragmentType.NoScanningGuide ? "2" : "1");
            CdoStatManager.updateCommonStatMapByTag(pageId, dupMap);
        }
    }

    /**
     * 更新页面扫描状态统计参数
     * @param pageId 页面统计标识
     * @param scanState 扫描状态
     */
    public static void reportPageScanState(String pageId, String scanState) {
        // A null state is skipped, but an empty string is stored.
        if (!TextUtils.isEmpty(pageId) && scanState != null) {
            Map<String, String> dupMap = new HashMap<>();
            dupMap.put("page_scan_state", scanState);
            CdoStatManager.updateCommonStatMapByTag(pageId, dupMap);
        }
    }

    /**
     * 更新简化模式统计参数
     * @param pageId 页面统计标识
     * @param isSimpleMode 是否为简化模式
     * @param isSimple 是否简化
     */
    public static void reportSimpleMode(String pageId, boolean isSimpleMode, boolean isSimple) {
        // Both flags are stored as "1"/"0" strings; no event fires here.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("is_simple_mode", isSimpleMode ? "1" : "0");
        dupMap.put("simple_mode", !isSimple ? "0" : "1");
        CdoStatManager.updateCommonStatMapByTag(pageId, dupMap);
    }

    /**
     * 上报点击类型
     * @param name 点击类型
     * @param map 扩展参数
     */
    public static void reportClickType(String name, Map<String, String> map) {
        // A null map is replaced; otherwise the caller's map gains click_type.
        if (map == null) {
            map = new HashMap<>();
        }
        // An existing click_type in the given map is overwritten.
        map.put("click_type", name);
        CdoStatManager.performSimpleEvent("10005", "1053", map);
    }

    /**
     * 上报卡片
     * @param name 卡片名称
     * @param statLevelKey 内容名称
     * @param map 扩展参数
     */
    public static void reportCardClick(String name, String statLevelKey, Map<String, String> map) {
        // A non-null caller map is written into directly and sent as the payload.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("card_name", name);
        // content_name is added only when the o_2.a call on statLevelKey returns false.
        if (!com.platform.account.net.utils.o_2.a(statLevelKey)) {
            map.put("content_name", statLevelKey);
        }
        // This uses the same event code as reportAwareRiskCard, but with no common or page fields
        // merged in.
        CdoStatManager.performSimpleEvent("10006", "1043", map);
    }

    /**
     * 上报扫描摘要
     * @param pageId 页面统计标识
     * @param openId 页面统计参数标识
     */
    public static void reportScanSummary(String pageId, String openId) {
        // The copy keeps the page fields added here out of the stored common map.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10002", "207", dupMap);
    }

    /**
     * 上报通用事件
     * @param eventId 事件ID
     * @param pageId 页面统计标识
     * @param openId 页面统计参数标识
     * @param pageParams 页面参数
     */
    public static void reportCommonEvent(String eventId, String pageId, String openId, Map<String, String> pageParams) {
        // A null event id drops the report, while an empty id is still sent.
        if (eventId == null) {
            return;
        }
        // A non-null map is changed in place, so the caller's map ends up holding the merged
        // fields.
        if (pageParams == null) {
            pageParams = new HashMap<>();
        }
        // Caller fields come first and are overwritten by common-map keys, which are then
        // overwritten by page-map keys.
        pageParams.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        pageParams.putAll(PageStatReporter.getPageStatMap(openId));
        // Every event sent through here uses category "10005".
        CdoStatManager.performSimpleEvent("10005", eventId, pageParams);
    }

    /**
     * 带公共统计参数上报扫描事件
     * @param pageId 页面统计标识
     * @param map 扩展参数
     */
    public static void reportCommonScanEvent(String pageId, Map<String, String> map) {
        // A non-null map is changed in place; common-map values overwrite caller keys of the same
        // name.
        if (map == null) {
            map = new HashMap<>();
        }
        // Only the common map is merged here; page stat fields are not added.
        map.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        CdoStatManager.performSimpleEvent("10002", "201", map);
    }

    /**
     * 上报身份验证触发
     * @param openId 页面统计参数标识（未使用）
     * @param pageId 页面统计标识
     * @param showType 弹窗显示类型
     * @param from 来源类型
     */
    public static void reportIdentityVerifyTrigger(String openId, String pageId, String showType, String from) {
        // The openId argument is not read; only the common map is merged.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("key_identity_verify_dialog_show_type", showType);
        dupMap.put("key_identity_verify_from", from);
        dupMap.put("", "authentication");
        // Common-map values overwrite any same-named field set above.
        dupMap.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        CdoStatManager.performSimpleEvent("10002", "211", dupMap);
    }

    /**
     * 上报身份验证曝光
     * @param openId 页面统计参数标识
     * @param pageId 页面统计标识
     * @param showType 弹窗显示类型
     * @param from 来源类型
     */
    public static void reportIdentityVerifyExposure(String openId, String pageId, String showType, String from) {
        // This uses the same field set as reportIdentityVerifyTrigger, plus the page stat map,
        // under category "10006".
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("key_identity_verify_dialog_show_type", showType);
        dupMap.put("key_identity_verify_from", from);
        dupMap.put("", "authentication");
        dupMap.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10006", "1003", dupMap);
    }

    /**
     * 带公共统计参数上报事件
     * @param pageId 页面统计标识
     */
    public static void reportCommonStatEvent(String pageId) {
        // The event is a plain copy of the tag's common map with nothing added.
        CdoStatManager.performSimpleEvent("10002", "210", new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId)));
    }

    /**
     * 上报操作失败
     * @param reason 失败原因
     * @param pageId 页面统计标识
     * @param openId 页面统计参数标识
     * @param msg 失败信息
     */
    public static void reportActionFailure(String reason, String pageId, String openId, String msg) {
        // The common map is copied, then the page map is merged, then reason and msg are added
        // last, so those two take precedence over both maps.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        // MapUtils.safePut is used for both values, as in reportScanFailure.
        MapUtils.safePut(dupMap, "reason", reason);
        MapUtils.safePut(dupMap, "msg", msg);
        CdoStatManager.performSimpleEvent("10005", "5000", dupMap);
    }

    /**
     * 上报风险项列表
     * @param riskList 风险项列表
     * @return 以 # 拼接的风险统计标识
     */
    public static String joinRiskNames(List<BaseRisk> riskList) {
        // Null and empty lists both give "".
        if (riskList == null || riskList.isEmpty()) {
            return "";
        }
        // Each getStatLevelKey value is followed by "#", for example keys "a" and "b" build
        // "a#b#".
        StringBuilder builder = new StringBuilder();
        for (BaseRisk risk : riskList) {
            builder.append(risk.getStatLevelKey());
            builder.append("#");
        }
        // This drops the trailing "#", so "a#b#" becomes "a#b"; the max guard keeps the length at
        // zero or more.
        builder.setLength(Math.max(builder.length() - 1, 0));
        return builder.toString();
    }

    /**
     * 上报风险项列表
     * @param riskList 风险项列表
     * @return 以 # 拼接的风险项ID
     */
    public static String joinRiskIds(List<BaseRisk> riskList) {
        // Null and empty lists both give "".
        if (riskList == null || riskList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (BaseRisk risk : riskList) {
            builder.append(risk.getRiskId());
            builder.append("#");
        }
        // The trailing "#" is cut, for example ids 3 and 9 give "3#9".
        builder.setLength(Math.max(builder.length() - 1, 0));
        return builder.toString();
    }

    /**
     * 上报风险项列表
     * @param riskList 风险项列表
     * @return 以 # 拼接的风险项名称
     */
    public static String joinRiskLabels(List<BaseRisk> riskList) {
        // Null and empty lists both give "".
        if (riskList == null || riskList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (BaseRisk risk : riskList) {
            builder.append(risk.getRiskName());
            builder.append("#");
        }
        // The trailing "#" is cut, leaving names joined by "#".
        builder.setLength(Math.max(builder.length() - 1, 0));
        return builder.toString();
    }

    /**
     * 计算最大风险等级
     * @param riskList 风险项列表
     * @return 最大风险等级，列表为空时返回 "10"
     */
    public static String maxRiskLevel(List<BaseRisk> riskList) {
        // An empty or null list reports "10" rather than a level taken from any risk.
        if (riskList == null || riskList.isEmpty()) {
            return "10";
        }
        // Starting at MIN_VALUE means any real level replaces it.
        int riskLevel = Integer.MIN_VALUE;
        for (BaseRisk risk : riskList) {
            int level = risk.getRiskLevel();
            if (level > riskLevel) {
                riskLevel = level;
            }
        }
        // This is the highest level seen, for example levels 3, 7 and 5 give "7".
        return String.valueOf(riskLevel);
    }

    /**
     * 判断是否特殊扫描状态
     * @param state 扫描状态
     * @return 是否特殊扫描状态
     */
    private static boolean isSpecialRiskResult(ScanState state) {
        // This is true only for ScanResult or ScanStateIdle; any other state, or null, is false.
        return state instanceof ScanResult || state instanceof ScanStateIdle;
    }

    /**
     * 上报身份验证错误
     * @param openId 页面统计参数标识
     * @param pageId 页面统计标识
     * @param errorCode 验证结果码
     * @param showType 弹窗显示类型
     * @param from 来源类型
     * @param sdkErrorCode SDK错误码
     * @param sdkErrorMsg SDK错误信息
     */
    public static void reportIdentityVerifyError(String openId, String pageId, int errorCode, String showType, String from, String sdkErrorCode, String sdkErrorMsg) {
        // This uses the same event code as reportIdentityVerifyResult, with the SDK error code and
        // message added.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("sdk_error_code", sdkErrorCode);
        dupMap.put("sdk_error_msg", sdkErrorMsg);
        dupMap.put("verify_pwd_result", String.valueOf(errorCode));
        dupMap.put("key_identity_verify_dialog_show_type", showType);
        dupMap.put("key_identity_verify_from", from);
        dupMap.put("", "authentication");
        // Common and then page fields are merged after the local ones and overwrite them on a
        // shared key.
        dupMap.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10005", "1005", dupMap);
    }

    /**
     * 上报未成年人验证结果
     * @param openId 页面统计参数标识
     * @param pageId 页面统计标识
     * @param result 验证结果码
     * @param showType 弹窗显示类型
     * @param from 来源类型
     */
    public static void reportMinorsVerifyResult(String openId, String pageId, int result, int showType, String from) {
        // This uses the same event code and layout as reportIdentityVerifyResult, differing in the
        // marker value and the numeric showType.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("verify_pwd_result", String.valueOf(result));
        // The int show type is stored as its decimal string.
        dupMap.put("key_identity_verify_dialog_show_type", String.valueOf(showType));
        dupMap.put("key_identity_verify_from", from);
        dupMap.put("", "minors");
        dupMap.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10005", "1005", dupMap);
    }

    /**
     * 上报扫描网络错误
     * @param pageId 页面统计标识
     * @param errorCode 网络错误码
     * @param msg 错误信息
     */
    public static void reportScanNetError(String pageId, int errorCode, String msg) {
        // This uses the same event code as reportScanFailure, with reason fixed to "net_error" and
        // the numeric error code added.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        // Plain put is used here rather than safePut, so msg is stored as given.
        dupMap.put("reason", "net_error");
        dupMap.put("msg", msg);
        dupMap.put("net_error_code", String.valueOf(errorCode));
        CdoStatManager.performSimpleEvent("10002", "205", dupMap);
    }

    /**
     * 上报重新登录结果
     * @param openId 页面统计参数标识
     * @param pageId 页面统计标识
     * @param result 重新登录结果
     */
    public static void reportReloginResult(String openId, String pageId, String result) {
        // The page map is merged after the result, so a page-map key named key_relogin_result
        // would overwrite it.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.put("key_relogin_result", result);
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        CdoStatManager.performSimpleEvent("10002", "212", dupMap);
    }

    /**
     * 带公共统计参数上报扫描详情事件
     * @param pageId 页面统计标识
     * @param map 扩展参数
     */
    public static void reportCommonScanDetailEvent(String pageId, Map<String, String> map) {
        // A non-null map is changed in place; common-map values overwrite caller keys of the same
        // name.
        if (map == null) {
            map = new HashMap<>();
        }
        map.putAll(CdoStatManager.getCommonStatMapByTag(pageId));
        CdoStatManager.performSimpleEvent("10002", "206", map);
    }

    /**
     * 上报扫描APK结果（其余参数取空值）
     * @param pageId 页面统计标识
     * @param scanApkResult 扫描结果
     * @param extraInfo 附加值
     * @param sha256 SHA256校验值
     * @param riskApiVersion 风险接口版本
     * @param showRiskLevel 展示的风险等级
     */
    public static void reportScanApkResultSimple(String pageId, String scanApkResult, String extraInfo, String sha256, int riskApiVersion, String showRiskLevel) {
        // riskId, notFiledSplitter and showRiskLabel are passed as "", so risk_id is stored as ""
        // and notFiledSplitter is sent as "0".
        reportScanApkResult(pageId, scanApkResult, "", extraInfo, "", sha256, riskApiVersion, "", showRiskLevel);
    }

    /**
     * 上报扫描APK结果
     * @param pageId 页面统计标识
     * @param scanApkResult 扫描结果
     * @param riskId 风险ID
     * @param extraInfo 附加值
     * @param notFiledSplitter 分隔信息
     * @param sha256 SHA256校验值
     * @param riskApiVersion 风险接口版本
     * @param showRiskLabel 展示的风险标签
     * @param showRiskLevel 展示的风险等级
     */
    public static void reportScanApkResult(String pageId, String scanApkResult, String riskId, String extraInfo, String notFiledSplitter, String sha256, int riskApiVersion, String showRiskLabel, String showRiskLevel) {
        // Both the tag and the result must be non-empty; otherwise nothing is stored and no event
        // fires.
        if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(scanApkResult)) {
            Map<String, String> dupMap = new HashMap<>();
            dupMap.put("scan_apk_result", scanApkResult);
            // The permission counts are the sizes of the lists AppPermissionUtil returns.
            dupMap.put("normal_permission_num", String.valueOf(AppPermissionUtil.getNormalPermissions().size()));
            dupMap.put("sensitive_permission_num", String.valueOf(AppPermissionUtil.getSensitivePermissions().size()));
            // Only a null riskId leaves an earlier risk_id in the common map; "" replaces it.
            if (riskId != null) {
                dupMap.put("risk_id", riskId);
            }
            dupMap.put("", extraInfo);
            dupMap.put("sha256", sha256);
            // Concatenating with "" turns the int into its decimal string, for example 2 becomes
            // "2".
            dupMap.put("risk_api_version", "" + riskApiVersion);
            dupMap.put("show_risk_label", showRiskLabel);
            dupMap.put("show_risk_level", showRiskLevel);
            dupMap.put("page_scan_state", "3");
            // The fields are stored first, so the event map copied on the next line already
            // includes them along with page_scan_state "3".
            CdoStatManager.updateCommonStatMapByTag(pageId, dupMap);
            // 事件参数基于更新后的公共统计参数，另附权限与压缩支持信息
            Map<String, String> eventMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
            // These three fields are added only to this event's copy and are not stored in the
            // common map.
            eventMap.put("sensitive_permission_name", getSensitivePermissionNames());
            eventMap.put("support_gzip", GzipSupport.isSupported() ? "1" : "0");
            // An empty splitter is sent as "0"; any other value is sent unchanged.
            eventMap.put("notFiledSplitter", TextUtils.isEmpty(notFiledSplitter) ? "0" : notFiledSplitter);
            // This uses the same event code as reportScanResult.
            CdoStatManager.performSimpleEvent("10002", "209", eventMap);
        }
    }

    /**
     * 获取敏感权限名称
     * @return 以 _ 拼接的敏感权限名称
     */
    public static String getSensitivePermissionNames() {
        // The sensitive permission list is turned into an array to build wrappers against the
        // application context.
        String[] sensitivePermissions = AppPermissionUtil.getSensitivePermissions().toArray(new String[0]);
        ArrayList<AppPermissionWrapper> permList = AppPermissionWrapper.buildPermissionList(AppUtil.getAppContext(), sensitivePermissions);
        // Only a null wrapper list returns early; an empty list reaches the trim below and also
        // gives "".
        if (permList == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (AppPermissionWrapper appPermissionWrapper : permList) {
            builder.append(appPermissionWrapper.getGroup());
            builder.append("_");
        }
        // This removes the trailing "_", for example groups "A" and "B" give "A_B".
        builder.setLength(Math.max(builder.length() - 1, 0));
        return builder.toString();
    }

    /**
     * 获取认证方式
     * @param result 认证方式
     * @param isSupport 生物识别时的区分标志
     * @return 认证方式编码
     */
    public static String getVerifyModeCode(String result, boolean isSupport) {
        // Unknown modes return "".
        String channel = "";
        // A switch on a String throws NullPointerException when result is null.
        switch (result) {
            case "verify_mode_lock_pattern":
                channel = "1";
                break;
            case "verify_mode_password":
                channel = "2";
                break;
            case "verify_mode_biometric":
                // For biometric mode the flag picks the code: true gives "4", false gives "3".
                channel = isSupport ? "4" : "3";
                break;
            case "verify_mode_picture":
                channel = "5";
                break;
        }
        // Modes that match no case leave channel as "".
        return channel;
    }

    /**
     * 构建页面参数
     * @param result 引导结果
     * @return 页面参数
     */
    private static Map<String, String> buildPageParams(GuideResult result) {
        // Builds only page_id and bottom_button_color, the page registration params used by
        // reportNoScanGuideExposure.
        String pageId;
        String buttonColor;
        if (result != null) {
            GuideContent guideContent = result.getGuideContent();
            // page_id is set only for a positive id, so 0 or a missing content gives "".
            pageId = (guideContent != null && guideContent.getPageId() > 0) ? String.valueOf(result.getGuideContent().getPageId()) : "";
            if (result.getGuideConfig() != null) {
                String config = result.getGuideConfig().getButtonColor();
                buttonColor = (!TextUtils.isEmpty(config) && config.equals("1")) ? "" : "";
            } else {
                buttonColor = "";
            }
        } else {
            pageId = "";
            buttonColor = "";
        }
        // Both keys are always present in the returned map, even when the result is null.
        Map<String, String> dupMap = new HashMap<>();
        dupMap.put("page_id", pageId);
        dupMap.put("bottom_button_color", buttonColor);
        return dupMap;
    }

    /**
     * 构建广告统计参数
     * @param adResult 引导结果
     * @return 广告统计参数
     */
    private static Map<String, String> buildAdStatParams(GuideResult adResult) {
        // Builds the page params plus the ad fields from the guide content, for reportScanDelay
        // and reportPageExposure.
        String pageId;
        String buttonColor;
        Map<String, String> dupMap = new HashMap<>();
        // A null result still returns page_id and bottom_button_color, both "".
        if (adResult != null) {
            GuideContent itemBean = adResult.getGuideContent();
            if (itemBean != null) {
                dupMap.put("", "" + itemBean.getDspSrc());
                dupMap.put("", "" + itemBean.getAdId());
                // pos_id is added only when guide content exists.
                dupMap.put("pos_id", itemBean.getAdPos());
                // A non-positive page id becomes "", for example 0 gives "".
                pageId = itemBean.getPageId() > 0 ? String.valueOf(itemBean.getPageId()) : "";
            } else {
                pageId = "";
            }
            if (adResult.getGuideConfig() != null) {
                String config = adResult.getGuideConfig().getButtonColor();
                buttonColor = (!TextUtils.isEmpty(config) && config.equals("1")) ? "" : "";
            } else {
                buttonColor = "";
            }
        } else {
            pageId = "";
            buttonColor = "";
        }
        // These two keys are always put, whichever branch ran.
        dupMap.put("page_id", pageId);
        dupMap.put("bottom_button_color", buttonColor);
        return dupMap;
    }

    /**
     * 安防页面退出统计: the response's request id and ad fields join the common stat map of this
     * install, so the page-exit events carry them.
     */
    public static void reportScanCancel(String pageId, Map<String, String> map) {
        // A null or empty map is ignored, so nothing is stored and no event fires.
        if (map == null || map.isEmpty()) {
            return;
        }
        // The given fields are stored under the tag without firing an event.
        CdoStatManager.updateCommonStatMapByTag(pageId, map);
    }

    /**
     * A guide action that failed: eventId is the action's event, reason why it failed.
     */
    public static void reportFailure(String eventId, String pageId, String openId, String reason) {
        // This uses the same event code as reportActionFailure, but here the failed event id goes
        // in fail_event and there is no msg.
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        dupMap.putAll(PageStatReporter.getPageStatMap(openId));
        // fail_event and reason are added after both maps, so they override same-named keys from
        // them.
        MapUtils.safePut(dupMap, "fail_event", eventId);
        MapUtils.safePut(dupMap, "reason", reason);
        CdoStatManager.performSimpleEvent("10005", "5000", dupMap);
    }

    /**
     * The guide was left towards the install (continue).
     */
    public static void reportGuideClose(String pageId) {
        // This fires with only a copy of the common map, using the same event code as
        // reportIdentityVerifyExposure but under category "10005".
        Map<String, String> dupMap = new HashMap<>(CdoStatManager.getCommonStatMapByTag(pageId));
        CdoStatManager.performSimpleEvent("10005", "1003", dupMap);
    }
}
