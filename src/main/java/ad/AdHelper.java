/*
 * Turns ad data from resource DTOs, installer-info ext maps and guide content into AdModel
 * objects, then reports their exposures and clicks. Each report first passes the model to
 * AdManager. It then rewrites the ad's tracking URLs through AdMonitor macro replacement, using a
 * MonitorEvent that carries the position, and passes the rewritten URLs back to AdManager. The
 * AdModel-based reports also send a stats event through CdoStatManager. Separately, market
 * deep-link Uris are built by appending ad id, content, trace id, channel and entry-module query
 * parameters to an action string. All methods are static and no state is kept between calls.
 */
package ad;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.heytap.cdo.card.domain.dto.installer.InstallerInfoDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdClickInfoDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdDownloadInfoDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdExposeInfoDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdInfoDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdInfoEventDto;
import com.heytap.cdo.common.domain.dto.ad.TransAdOpenInfoDto;
import com.heytap.cdo.common.domain.dto.constants.TransAdInfoConstants;
import com.heytap.cdo.security.domain.pellenix.GuideContent;
import com.nearme.common.util.AppUtil;
import com.opos.cmn.biz.monitor.MonitorEvent;
import com.opos.monitor.own.api.AdMonitor;

import app.common.util.AppLog;

import app.stat.CdoStatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdHelper {
    
    /**
     * Returns a new list holding each URL after AdMonitor macro replacement for the given event,
     * in the original order. A null or empty input gives an empty list, never null, so callers can
     * pass the result straight to AdManager.
     */
    private static List<String> replaceMacros(List<String> oldUrls, MonitorEvent event){
        List<String> newUrls = new ArrayList<>();
        if( oldUrls != null && !oldUrls.isEmpty() ){
            for(String url : oldUrls){
                String replaceUrl = AdMonitor.getInstance().macroReplaceUrl(AppUtil.getAppContext(), url, event);
                newUrls.add(replaceUrl);
            }
        }
        return newUrls;
    }
    public static void appendModParam(String actionParam, String enterMod, StringBuilder outBuf) {
        if (TextUtils.isEmpty(actionParam) || TextUtils.isEmpty(enterMod)) {
            return;
        }
        // A buffer ending in '?' starts a fresh query, so the first pair must not carry a leading
        // '&'.
        boolean atEndOfParam = (outBuf.charAt(outBuf.length() - 1) == '?');
        // The existing-parameter check looks at the original actionParam, not at outBuf, so pairs
        // appended earlier to outBuf do not suppress this one.
        if (actionParam.contains("market://detail")) {
            if (!actionParam.contains("&m=") && !actionParam.contains("?m=")) {
                if (atEndOfParam) {
                    outBuf.append("m=").append(enterMod);
                } else {
                    outBuf.append("&m=").append(enterMod);
                }
            }
        } else {
            if (!actionParam.contains("&enterMod=") && !actionParam.contains("?enterMod=")) {
                if (atEndOfParam) {
                    outBuf.append("enterMod=").append(enterMod);
                } else {
                    outBuf.append("&enterMod=").append(enterMod);
                }
            }
        }
    }

    /**
     * Reports a click on a resource. The AdModel goes to AdManager first, then its click URLs are
     * macro-replaced for the given position and click type and sent as well.
     */
    public static void reportResourceClick(ResourceDto resourceDto, int position, MonitorEvent.ClickPositionType clickType) {
        AdModel adModel = fromResource(resourceDto);
        AppLog.debug("AdHelper", "click by resourceDto: " + adModel.toString());
        AdManager.getInstance().reportClick(adModel);
        MonitorEvent event = buildClickEvent(position, clickType);
        AdManager.getInstance().reportClickUrls(replaceMacros(adModel.getClickUrls(), event));
    }
    /**
     * Reports an exposure before the click, so every click through this path also produces a full
     * exposure report and its own stats event. The click event is fixed at position 1 with a
     * button click type. The replaced click URLs are recorded in the stats map under click_ad_url.
     */
    public static void reportAdClick(AdModel adModel) {
        reportAdExposure(adModel);
        AppLog.info("AdHelper", "click by adModel: " + adModel);
        AdManager.getInstance().reportClick(adModel);
        MonitorEvent event = buildClickEvent(1, MonitorEvent.ClickPositionType.CLICK_BUTTON);
        List<String> clickUrls = replaceMacros(adModel.getClickUrls(), event);
        AdManager.getInstance().reportClickUrls(clickUrls);
        Map<String , String> map = new HashMap<>();
        // The list is stored in its toString form, for example "[u1, u2]", or "[]" when there are
        // no click URLs.
        map.put("click_ad_url", ""+ clickUrls);
        map.put("biz_type", "test_ad_click");
        reportEvent(adModel,map);
    }
    /**
     * Builds an AdModel from the cancel_install_guide_* entries of the installer ext map. A null
     * DTO or a null ext gives a model from an untouched builder. The ad id is used only when it is
     * stored as a Number, otherwise 0. String.valueOf turns a missing key into the text "null",
     * and the URL lists are parsed from JSON array text.
     */
    public static AdModel fromInstallerInfo(InstallerInfoDto installerInfoDto, String pkg){
        AdModel.Builder builder = new AdModel.Builder();
        AdModel adModel = null;
        if(installerInfoDto != null){
            Map<String, Object> ext = installerInfoDto.getExt();
            if(ext != null){
                Object adId = ext.get("cancel_install_guide_adId");
                List<String> exposeBeginList = parseUrlList(String.valueOf(ext.get("cancel_install_guide_exposeBeginUrls")));
                List<String> clickUrlList = parseUrlList(String.valueOf(ext.get("cancel_install_guide_clickUrls")));

                builder.setAdId(adId instanceof Number ? ((Number)adId).intValue() : 0)
                        .setAdPosId(String.valueOf(ext.get("cancel_install_guide_adPos")))
                        .setAdContent(String.valueOf(ext.get("cancel_install_guide_adContent")))
                        .setAdTraceId(String.valueOf(ext.get("cancel_install_guide_adTraceId")))
                        .setAdChannel(String.valueOf(ext.get("cancel_install_guide_adChannelId")))
                        .setPkgName(pkg)
                        .setExposeBeginUrls(exposeBeginList)
                        .setClickUrls(clickUrlList);

            }
        }
        adModel = builder.build();
        return adModel;
    }

    /**
     * Maps a resource DTO and its trans-ad events onto an AdModel. Expose events give expose-begin
     * URLs, click events give click URLs, download events give expose-end URLs and open events
     * give click-end URLs. Event types are matched by equality with the TransAdInfoConstants
     * values, and each DTO is cast to the matching subclass; other types are ignored. A null
     * resource gives a model from an untouched builder.
     */
    private static AdModel fromResource(ResourceDto resourceDto) {
        AdModel.Builder builder = new AdModel.Builder();
        if (resourceDto != null) {
            builder.setAppId(resourceDto.getAppId())
                    .setAdId(resourceDto.getAdId())
                    .setAdPosId(resourceDto.getAdPos())
                    .setAdContent(resourceDto.getAdContent());
            TransAdInfoDto transAdInfoDto = resourceDto.getDistributeAdInfoDto();
            if (transAdInfoDto != null) {
                List<TransAdInfoEventDto> eventDtoList = transAdInfoDto.getTransAdInfoEventDtos();
                if (eventDtoList != null && !eventDtoList.isEmpty()) {
                    for (TransAdInfoEventDto dto : eventDtoList) {
                        if (dto.getType().equals(TransAdInfoConstants.TRANS_ADINFO_EXPOSE)) {
                            TransAdExposeInfoDto exposeInfoDto = (TransAdExposeInfoDto) dto;
                            builder.setExposeBeginUrls(exposeInfoDto.getExposeBeginUrls());
                        } else if (dto.getType().equals(TransAdInfoConstants.TRANS_ADINFO_CLICK)) {
                            TransAdClickInfoDto clickInfoDto = (TransAdClickInfoDto) dto;
                            builder.setClickUrls(clickInfoDto.getClickUrls());
                        } else if (dto.getType().equals(TransAdInfoConstants.TRANS_ADINFO_DOWNLOAD)) {
                            TransAdDownloadInfoDto downloadInfoDto = (TransAdDownloadInfoDto) dto;
                            builder.setExposeEndUrls(downloadInfoDto.getDownLoadUrls());
                        } else if (dto.getType().equals(TransAdInfoConstants.TRANS_ADINFO_OPEN)) {
                            TransAdOpenInfoDto openInfoDto = (TransAdOpenInfoDto) dto;
                            builder.setClickEndUrls(openInfoDto.getOpenUrls());
                        }
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Copies the guide content's ad fields and URL lists straight onto an AdModel. A null argument
     * gives a model from an untouched builder.
     */
    public static AdModel fromGuideContent(GuideContent guideContent) {
        AdModel.Builder builder = new AdModel.Builder();
        if (guideContent != null) {
            builder.setAppId(guideContent.getAppId())
                    .setAdId(guideContent.getAdId())
                    .setAdPosId(guideContent.getAdPos())
                    .setAdContent(guideContent.getAdContent())
                    .setAdTraceId(guideContent.getAdTraceId())
                    .setAdChannel(guideContent.getAdChannelId())
                    .setPkgName(guideContent.getPkgName())
                    .setExposeBeginUrls(guideContent.getExposeBeginUrls())
                    .setClickUrls(guideContent.getClickUrls());
        }
        return builder.build();
    }

    /**
     * Builds one AdModel per resource, in list order, with the same base fields as fromResource.
     * Only expose and click URLs are taken from the events; download and open events are not
     * mapped here. A null or empty list gives an empty list.
     */
    private static List<AdModel> fromResourceList(List<ResourceDto> resourceList) {
        List<AdModel> adModelList = new ArrayList<>();
        if (resourceList != null && !resourceList.isEmpty()) {
            for (ResourceDto resourceDto : resourceList) {
                AdModel.Builder builder = new AdModel.Builder();
                builder.setAppId(resourceDto.getAppId())
                        .setAdId(resourceDto.getAdId())
                        .setAdPosId(resourceDto.getAdPos())
                        .setAdContent(resourceDto.getAdContent());
                TransAdInfoDto transAdInfoDto = resourceDto.getDistributeAdInfoDto();
                if (transAdInfoDto != null) {
                    List<TransAdInfoEventDto> eventDtoList = transAdInfoDto.getTransAdInfoEventDtos();
                    if (eventDtoList != null && !eventDtoList.isEmpty()) {
                        for (TransAdInfoEventDto dto : eventDtoList) {
                            if (dto.getType().equals(TransAdInfoConstants.TRANS_ADINFO_EXPOSE)) {
                                TransAdExposeInfoDto exposeInfoDto = (TransAdExposeInfoDto) dto;
                                builder.setExposeBeginUrls(exposeInfoDto.getExposeBeginUrls());
                            } else if (dto.getType().equals(TransAdInfoConstants.TRANS_ADINFO_CLICK)) {
                                TransAdClickInfoDto clickInfoDto = (TransAdClickInfoDto) dto;
                                builder.setClickUrls(clickInfoDto.getClickUrls());
                            }
                        }
                    }
                }
                adModelList.add(builder.build());
            }
        }
        return adModelList;
    }
    /**
     * Builds the click MonitorEvent used for macro replacement from the position, the click
     * position type and the APP_SHOP click result type.
     */
    private static MonitorEvent buildClickEvent(int position, MonitorEvent.ClickPositionType positionType){
        MonitorEvent event = new MonitorEvent.b_2().b(position)
                .c(positionType)
                .d(MonitorEvent.ClickResultType.APP_SHOP).a();
        return event;
    }
    /**
     * Builds the exposure MonitorEvent, which carries only the position.
     */
    private static MonitorEvent buildExposeEvent(int position){
        MonitorEvent event = new MonitorEvent.b_2().b(position).a();
        return event;
    }

    /**
     * Reports each resource as exposed. Each model goes to AdManager, then its expose-begin URLs
     * are macro-replaced using a 1-based position taken from the model's index in the list, so the
     * first resource reports position 1. No stats event is sent on this path.
     */
    public static void reportResourceExposure(List<ResourceDto> resourceDtoList){
        List<AdModel> adModelList = fromResourceList(resourceDtoList);
        AppLog.debug("AdHelper", "expose by resourceDtoList: " + adModelList);
        if(!adModelList.isEmpty()){
            for(AdModel adModel : adModelList){
                AdManager.getInstance().reportExpose(adModel);
                MonitorEvent event = buildExposeEvent(adModelList.indexOf(adModel) + 1 );//position 1...
                AdManager.getInstance().reportExposeUrls(replaceMacros(adModel.getExposeBeginUrls(), event));
            }
        }
    }

    /**
     * Reports one ad exposure at position 1. AdManager receives the model and then the
     * macro-replaced expose-begin URLs, and those URLs are also recorded under show_ad_url in a
     * stats event.
     */
    public static void reportAdExposure(AdModel adModel) {
        AppLog.debug("AdHelper", "expose by adModel: " + adModel.toString());
        AdManager.getInstance().reportExpose(adModel);
        MonitorEvent event = buildExposeEvent(1);
        List<String> exposeUrls = replaceMacros(adModel.getExposeBeginUrls(), event);
        AdManager.getInstance().reportExposeUrls(exposeUrls);
        Map<String , String> map = new HashMap<>();
        map.put("biz_type", "test_ad_exposure");
        map.put("show_ad_url", ""+ exposeUrls);
        reportEvent(adModel,map);
    }

    public static Uri getMarketUri(String actionParam, AdModel adModel, String enterMod) {
        StringBuilder outBuf = new StringBuilder(actionParam);
        // A '?' is added only when actionParam has none, so the appended pairs land in a query
        // string.
        if (!actionParam.endsWith("?") && !actionParam.contains("?")) {
            outBuf.append('?');
        }
        // Ad id and content are added together, and only when the id is positive and the content
        // is non-empty.
        if (adModel.getAdId() > 0 &&
                !TextUtils.isEmpty(adModel.getAdContent())) {
            outBuf.append("&adid=")
                    .append(adModel.getAdId())
                    .append("&adcontent=")
                    .append(adModel.getAdContent());
        }
        String traceId = adModel.getAdTraceId();
        String channel = adModel.getAdChannel();
        AppLog.debug("AdHelper", "getMarketUri traceId=" + traceId + ",channel=" + channel);
        // Trace id and channel are skipped when actionParam already mentions them, so an existing
        // value is not added a second time.
        if (!TextUtils.isEmpty(traceId) && !actionParam.contains("traceId")) {
            outBuf.append("&").append("traceId=")
                .append(traceId);
        }
        if (!TextUtils.isEmpty(channel) && !actionParam.contains("ref")) {
            // The channel is sent with a com.ad. prefix, added only once: "ch" becomes
            // "com.ad.ch", while "com.ad.ch" stays as it is.
            if (!channel.startsWith("com.ad.")) {
                channel = "com.ad." + channel;
            }
            outBuf.append("&").append("ref=").append(channel);
        }
        // The entry-module pair goes last, and whether it is added depends on the original
        // actionParam.
        appendModParam(actionParam, enterMod, outBuf);
        AppLog.debug("AdHelper", "getMarketUri originalActionParam = " + actionParam);
        AppLog.debug("AdHelper", "getMarketUri buildNewActionParam = " + outBuf);
        return Uri.parse(outBuf.toString());
    }

    /**
     * Works like getMarketUri but adds only the '?' and the entry-module parameter, with no ad
     * fields.
     */
    public static Uri getSelfUpdateMarketUri2(String actionParam, String enterMod) {
        StringBuilder outBuf = new StringBuilder(actionParam);
        if (!actionParam.endsWith("?") && !actionParam.contains("?")) {
            outBuf.append('?');
        }
        appendModParam(actionParam, enterMod, outBuf);
        AppLog.debug("AdHelper", "getSelfUpdateMarketUri() originalActionParam = " + actionParam);
        AppLog.debug("AdHelper", "getSelfUpdateMarketUri() buildNewActionParam = " + outBuf);
        return Uri.parse(outBuf.toString());
    }

    /**
     * Parses a JSON array of strings with Gson. The text "null" is rejected because String.valueOf
     * turns a missing map entry into it. That text, a null input or any parse failure returns null
     * rather than an empty list.
     */
    private static List<String> parseUrlList(String urlListStr) {
        List<String> urlList = null;
        if (urlListStr != null && !"null".equals(urlListStr)) {
            try {
                Gson gson = new Gson();
                urlList = gson.fromJson(urlListStr, new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {}
        }
        return urlList;
    }
    /**
     * Sends a simple stats event through CdoStatManager, adding the ad's fields to the caller's
     * map. A null map is replaced by a new one. Each field is stored through string concatenation,
     * so null fields appear as "null", and a null model leaves the map unchanged.
     */
    private static void reportEvent(AdModel adModel, Map<String,String> map) {

        if(map == null){
            map = new HashMap<>();
        }
        if(adModel != null){
            map.put("ext_p_k",""+adModel.getPkgName());
            map.put("ad_id",""+adModel.getAdId());
            map.put("pos_id",""+adModel.getAdPosId());
            map.put("ad_content",""+adModel.getAdContent());
            map.put("ad_trace_id",""+adModel.getAdTraceId());
            map.put("ad_channel",""+adModel.getAdChannel());
            map.put("app_id",""+adModel.getAppId());

        }
        CdoStatManager.performSimpleEvent("10005", "1023", map);
    }
}
