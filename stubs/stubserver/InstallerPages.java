// Stand-in for the maker's servers, the install result pages' part (see StubServer): the cards of
// the install-finished and install-cancelled pages, the game host's package-type query and the
// approve-install count report. Answers are computed from the request and the data files.
package stubserver;

import com.heytap.cdo.card.domain.dto.AppListCardDto;
import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto;
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto;
import com.heytap.cdo.card.domain.dto.installer.InstallerInfoDto;
import com.heytap.cdo.card.domain.dto.installer.ResultPageInfo;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.heytap.cdo.common.domain.dto.pay.ResultDto;
import com.heytap.cdo.security.domain.AuthPkgInstallDto;
import com.heytap.game.open.domain.pkgtype.PkgTypeInfoDto;
import com.heytap.game.open.domain.pkgtype.PkgTypeInfoReq;
import com.heytap.game.open.domain.pkgtype.PkgTypeInfoRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class InstallerPages {
    private InstallerPages() {
    }

    /**
     * A result page (GET /security/card/store/installer/result?pkg=&appName=, GET
     * /security/app-recommend/cancel/install?pkg=): the cards of the data file in order, app lists
     * leaving out the package the page is about, the clean-up card (40085) naming it; "ext.*" keys
     * become the page's installer ext map. A package listed in "empty.pkgs" gets a page without cards.
     */
    static ViewLayerWrapDto resultPage(Properties p, String pkg, String appName) {
        ViewLayerWrapDto page = new ViewLayerWrapDto();
        page.setPageKey(Integer.parseInt(p.getProperty("pageKey", "0").trim()));
        Map<String, String> pageStat = new HashMap<>();
        pageStat.put("result_pkg", pkg);
        page.setStat(pageStat);
        List<CardDto> cards = new ArrayList<>();
        boolean empty = listed(p.getProperty("empty.pkgs", ""), pkg);
        for (int i = 1; !empty && p.getProperty("card." + i + ".code") != null; i++) {
            String prefix = "card." + i + ".";
            int code = Integer.parseInt(p.getProperty(prefix + "code").trim());
            CardDto card;
            if (code == 40085) {
                LinkedTitleCardDto linked = new LinkedTitleCardDto();
                linked.setTitle(p.getProperty(prefix + "title", ""));
                linked.setSubTitle(String.format(p.getProperty(prefix + "subTitle", ""),
                        appName.isEmpty() ? pkg : appName));
                linked.setActionParam(p.getProperty(prefix + "actionParam", ""));
                card = linked;
            } else {
                AppListCardDto list = new AppListCardDto();
                list.setTitle(p.getProperty(prefix + "title", ""));
                List<ResourceDto> apps = new ArrayList<>();
                for (String app : p.getProperty(prefix + "apps", "").split(",")) {
                    String[] f = app.trim().split(":");
                    if (f.length < 2 || f[0].equals(pkg)) {
                        continue;
                    }
                    ResourceDto res = new ResourceDto();
                    res.setPkgName(f[0]);
                    res.setAppName(f[1]);
                    res.setAppId(Math.abs((long) f[0].hashCode()));
                    apps.add(res);
                }
                if (apps.isEmpty()) {
                    continue;
                }
                list.setApps(apps);
                card = list;
            }
            card.setCode(code);
            card.setKey(i);
            Map<String, String> stat = new HashMap<>();
            String status = p.getProperty(prefix + "status", "");
            if (!status.isEmpty()) {
                stat.put("status", status);
            }
            card.setStat(stat);
            cards.add(card);
        }
        page.setCards(cards);

        Map<String, Object> ext = new HashMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("ext.")) {
                ext.put(key.substring(4), p.getProperty(key).trim());
            }
        }
        if (!ext.isEmpty()) {
            ResultPageInfo info = new ResultPageInfo();
            info.setExt(ext);
            InstallerInfoDto installer = new InstallerInfoDto();
            installer.setResultPageInfo(info);
            page.setInstallerInfoDto(installer);
        }
        return page;
    }

    /**
     * POST /open/v1/pkg/getPkgTypeInfo (game host): one entry per package asked about, type 8
     * (game) for the packages listed in "games" or whose name holds one of "game.words", else the
     * "default.type".
     */
    static PkgTypeInfoRes pkgTypes(Properties p, PkgTypeInfoReq req) {
        PkgTypeInfoRes res = new PkgTypeInfoRes();
        List<PkgTypeInfoDto> dtos = new ArrayList<>();
        if (req.getPkgNameList() != null) {
            for (String pkg : req.getPkgNameList()) {
                PkgTypeInfoDto dto = new PkgTypeInfoDto();
                dto.setPkgName(pkg);
                boolean game = listed(p.getProperty("games", ""), pkg);
                for (String word : p.getProperty("game.words", "").split(",")) {
                    String w = word.trim().toLowerCase(Locale.ROOT);
                    if (!w.isEmpty() && pkg != null && pkg.toLowerCase(Locale.ROOT).contains(w)) {
                        game = true;
                    }
                }
                dto.setType(game ? 8 : Integer.parseInt(p.getProperty("default.type", "1").trim()));
                dtos.add(dto);
            }
        }
        res.setPkgTypeInfoDtos(dtos);
        return res;
    }

    /**
     * POST /security/approve/install: the per-package install counts reported by the app are
     * accepted ("200") when every count is positive; an empty or bad report gets "400".
     */
    static ResultDto approveInstall(AuthPkgInstallDto req) {
        ResultDto result = new ResultDto();
        Map<String, Integer> counts = req.getPkgInstallMap();
        boolean ok = counts != null && !counts.isEmpty();
        int total = 0;
        if (ok) {
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                if (e.getKey() == null || e.getKey().isEmpty() || e.getValue() == null || e.getValue() <= 0) {
                    ok = false;
                    break;
                }
                total += e.getValue();
            }
        }
        result.setCode(ok ? "200" : "400");
        result.setMessage(ok ? "recorded " + total + " installs of " + counts.size() + " packages"
                : "no install counts");
        return result;
    }

    private static boolean listed(String list, String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (String item : list.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
