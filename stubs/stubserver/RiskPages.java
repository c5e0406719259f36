/*
 * Stand-in server part for the maker's risk-dialog service (see StubServer):
 *   POST /security/risk  RiskReqDto -> RiskFineResultDto (protostuff): the dialog to show before the
 *        install goes on, computed from the request with risk-dialog.properties: an app name holding a
 *        "verify" word gets the app-name check (app_name_verify); an app the store holds
 *        (appOnline "1" and a store.<pkg> entry) gets the store recommendation (app_reco_template,
 *        with the store's copy: name, version.<pkg>, size.<pkg>, icon); else the entry for the request's risk level
 *        (level.<riskLevel>, with a risk label of the request appended to the text); else no dialog.
 *   GET  /security/search/app?appName=  -> ResourceDto: the store app whose name holds the query
 *        (store.<pkg> = name), else an empty dto.
 */
package stubserver;

import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.heytap.cdo.security.domain.open.RiskFineResultDto;
import com.heytap.cdo.security.domain.open.RiskOperateDialogDto;
import com.heytap.cdo.security.domain.open.RiskReqDto;

import java.util.Locale;
import java.util.Properties;

final class RiskPages {
    private RiskPages() {
    }

    static RiskFineResultDto risk(Properties data, RiskReqDto req) {
        RiskFineResultDto result = new RiskFineResultDto();
        String appName = req.getRealAppName() == null ? "" : req.getRealAppName();
        String pkg = req.getPkg() == null ? "" : req.getPkg();
        RiskOperateDialogDto dialog = null;
        if (holdsWord(appName, data.getProperty("verify.words", ""))) {
            dialog = dialog(data, "verify", 900);
        } else if ("1".equals(req.getAppOnline()) && data.getProperty("store." + pkg) != null) {
            dialog = dialog(data, "reco", 800);
            com.heytap.cdo.security.domain.watch.ResourceDto app = new com.heytap.cdo.security.domain.watch.ResourceDto();
            app.setAppName(data.getProperty("store." + pkg).trim());
            app.setVerName(data.getProperty("version." + pkg, "1.0"));
            app.setSizeDesc(data.getProperty("size." + pkg, ""));
            app.setIconUrl("https://api.vendor.example/icon/" + pkg + ".png");
            result.setResourceDto(app);
        } else if (data.getProperty("level." + req.getRiskLevel()) != null) {
            dialog = dialog(data, "level." + req.getRiskLevel(), 100 + req.getRiskLevel());
            if (req.getRiskLabel() != null && !req.getRiskLabel().isEmpty() && dialog.getDialogDesc() != null) {
                dialog.setDialogDesc(dialog.getDialogDesc() + " (" + String.join(", ", req.getRiskLabel()) + ")");
            }
        }
        result.setHitRiskConfig(dialog == null ? "0" : "1");
        result.setRiskOperateDialogDto(dialog);
        return result;
    }

    static ResourceDto searchApp(Properties data, String appName) {
        String query = appName == null ? "" : appName.trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("store.") && data.getProperty(key).toLowerCase(Locale.ROOT).contains(query)) {
                    return storeApp(key.substring("store.".length()), data.getProperty(key));
                }
            }
        }
        return new ResourceDto();
    }

    /** entry = template : title : description */
    private static RiskOperateDialogDto dialog(Properties data, String key, long id) {
        String[] f = data.getProperty(key).split(":", 3);
        RiskOperateDialogDto dto = new RiskOperateDialogDto();
        dto.setDialogId(id);
        dto.setDialogCode(f[0].trim());
        dto.setDialogTitle(f.length > 1 ? f[1].trim() : "");
        dto.setDialogDesc(f.length > 2 ? f[2].trim() : "");
        return dto;
    }

    private static ResourceDto storeApp(String pkg, String name) {
        ResourceDto dto = new ResourceDto();
        dto.setPkgName(pkg);
        dto.setAppName(name.trim());
        dto.setIconUrl("https://api.vendor.example/icon/" + pkg + ".png");
        return dto;
    }

    private static boolean holdsWord(String text, String words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : words.split(",")) {
            if (!w.trim().isEmpty() && lower.contains(w.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
