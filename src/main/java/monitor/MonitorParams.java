/*
 * Holds a fixed list of 29 placeholder tokens; every one except __CONTENT__ is wrapped in dollar
 * signs.
 */
package monitor;

public class MonitorParams {

    public static final String[] paramKeys = new String[]{"$os$", "$ov$", "$m$", "$lan$", "$c$", "$rg$", "$w$", "$h$", "$pkg$", "$av$", "$ua$", "$rf$", "$ct$", "$nt$", "$ca$", "$progress$", "$dx$", "$dy$", "$ux$", "$uy$", "$cp$", "$cr$", "$ci$", "$t$", "$bd$", "$jr$", "$as$", "__CONTENT__", "$ckid$"};

    public MonitorParams() {
    }
}
