/*
 * Checks a caller package, a target package and a version code against a fixed set of rules, and
 * reports the type of the first matching rule. Each rule has a caller part and an app part
 * separated by "@". The last "#" field of each part is a comma-separated list of regular
 * expressions, and the app part may carry an inclusive version range written as _code_min_max.
 * findRootAppType skips rules that extractType reports as "silent" and tests the rest with
 * matchesRule. Rules are iterated from a HashSet, so when several match, which type comes back
 * does not follow insertion order.
 */
package app.detail.support;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class RootAppDetector {
    private static final Set<String> rootAppRules = new HashSet();

    static {
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.mycheering.launcher");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.tylauncher.home");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.klauncher.oplauncher");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.gucdxj.saomiao");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.dwe.stur");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.ex.szse");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.oyhbw.ew");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.android.permem");
        rootAppRules.add("#appcaller#apppackage#^.*$@#app#apppackage#com.vv.player");
        rootAppRules.add("#appcaller#apppackage#^.*$@#type1#app#apppackage#com.qihoo.permmgr");
        rootAppRules.add("#appcaller#apppackage#^.*$@#type1#app#apppackage#com.kingroot.kinguser");
        rootAppRules.add("#appcaller#apppackage#^.*$@#type1#app#apppackage#com.zhiqupk.root");
        rootAppRules.add("#appcaller#apppackage#^.*$@#type1#app#apppackage#com.baidu.easyroot");
        rootAppRules.add("#appcaller#apppackage#^.*$@#type1#app#apppackage#com.shuame.rootgenius");
        rootAppRules.add("#appcaller#apppackage#^.*$@#type1#app#apppackage#com.baidu.superroot");
    }

    /**
     * Takes the first "#" field containing "_code_" and parses the two numbers after it as an
     * inclusive range. For "x_code_100_200", verCode 150 gives true and 250 gives false. A rule
     * with no "_code_" has no limit, and a parse failure, such as a missing max, also counts as in
     * range.
     */
    public static boolean isVersionInRange(String p, int verCode) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(p) && p.contains("_code_")) {
            try {
                for (String str : p.split("#")) {
                    //获取code值并判断
                    if (str.contains("_code_")) {
                        String[] split = str.split("_code_")[1].split("_");
                        int min = Integer.parseInt(split[0]);
                        int max = Integer.parseInt(split[1]);
                        isContain = verCode >= min && verCode <= max;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;//捕获异常时默认版本号符合条件
            }
        } else {
            isContain = true;//无code规则限制
        }
        return isContain;
    }

    /**
     * Reads field index 1 of the app part, because the part starts with "#" and index 0 is empty:
     * "#type1#app#..." gives "type1", while "#app#..." gives "silent". With the rules above, only
     * the six type1 rules can ever be returned.
     */
    public static String extractType(String rule) {
        if (!TextUtils.isEmpty(rule)) {
            String[] parts = rule.split("@");
            if (parts.length >= 2
                    && !TextUtils.isEmpty(parts[0])
                    && !TextUtils.isEmpty(parts[1])
                    && parts[1].contains("#")) {
                String[] appParts = parts[1].split("#");
                if (appParts[1].contains("type")) {
                    return appParts[1];
                }
            }
        }
        return "silent";
    }

    /**
     * Needs exactly one "@". Any other shape, an empty side, a side without "#" or an exception
     * gives false. The caller pattern is the last field of the left part, and the app pattern is
     * the last field of the right part with any _code_ suffix removed. In the shipped rules the
     * caller pattern "^.*$" accepts any caller.
     */
    private static boolean matchesRule(String p, String pkg, String targetPkg, int verCode) {
        String[] parts = p.split("@");
        String callerPkg;
        String appPkg;
        try {
            if (parts.length == 2) {
                if (!TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                    if (parts[0].contains("#")) {
                        callerPkg = parts[0].split("#")[parts[0].split("#").length - 1];
                        if (parts[1].contains("#")) {
                            String[] appParts = parts[1].split("#");
                            String lastPart = appParts[appParts.length - 1];
                            appPkg = lastPart.contains("_code_") ? lastPart.split("_code_")[0] : lastPart;
                            return matchesAnyPattern(callerPkg, pkg) && matchesAnyPattern(appPkg, targetPkg) && isVersionInRange(parts[1], verCode);
                        }
                    }
                    return false;
                }
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Patterns are tried in list order and each must match the whole input. For "a.*,(?!b).*",
     * "abc" returns true at the first pattern, "xyz" returns true through the lookahead one, and
     * "bcd" returns false. A single pattern containing "?!" is treated like an ordinary one. A
     * pattern that fails to compile is printed and skipped.
     */
    public static boolean matchesAnyPattern(String patterns, String input) {
        boolean isMatch = false;
        for (String pattern : patterns.split(",")) {
            try {
                if (!pattern.contains("?!") || patterns.split(",").length <= 1) {
                    if (Pattern.compile(pattern).matcher(input).matches()) {
                        return true;
                    }
                } else {
                    // a negative-lookahead pattern among several must match; otherwise the whole check fails
                    if (!Pattern.compile(pattern).matcher(input).matches()) {
                        return false;
                    }
                    isMatch = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMatch;
    }

    /**
     * Returns an empty string when no typed rule matches.
     */
    public static String findRootAppType(String callerPkg, String appPkg, int verCode) {
        for (String rule : rootAppRules) {
            String type = extractType(rule);
            if (!"silent".equals(type) && matchesRule(rule, callerPkg, appPkg, verCode)) {
                return type;
            }
        }
        return "";
    }
}
