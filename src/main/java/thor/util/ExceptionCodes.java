/*
 * Maps exception classes to string error codes whose leading digit gives the group, and finds the
 * code for a failure by walking its cause chain. Lookup uses each throwable's exact runtime class,
 * so a subclass of a mapped type gets no code unless it is listed itself. When nothing matches,
 * the class the walk ended on is logged once through Logger2 and FallbackSource. The caller then
 * gets null, or an empty string if the throwable was null.
 */
package thor.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.nearme.network.exception.CertificateValidityException;
import com.nearme.network.exception.NetIOException;
import com.nearme.network.exception.ProxyCertificateException;
import com.nearme.network.exception.RedirectException;
import com.nearme.network.exception.RootCertificateNotExistException;
import com.nearme.network.internal.NetWorkError;
import com.nearme.thor.app.condition.impl.GamingCondition;
import com.nearme.thor.app.condition.impl.NetworkCondition;
import com.nearme.thor.app.condition.impl.ScreenOffCondition;
import com.nearme.thor.app.exception.PatchException;
import com.nearme.thor.core.api.exception.ChunkedEncodingException;
import com.nearme.thor.core.api.exception.ClientTimeWrongException;
import com.nearme.thor.core.api.exception.ContentLengthChangeException;
import com.nearme.thor.core.api.exception.ContentLengthException;
import com.nearme.thor.core.api.exception.ContentRangeNotSupportException;
import com.nearme.thor.core.api.exception.DiskErrorException;
import com.nearme.thor.core.api.exception.DownloadCheckFailedException;
import com.nearme.thor.core.api.exception.FileNotExistException;
import com.nearme.thor.core.api.exception.InputStreamCloseException;
import com.nearme.thor.core.api.exception.NoNetWorkException;
import com.nearme.thor.core.api.exception.NoStoragePermissionException;
import com.nearme.thor.core.api.exception.ResourceGoneException;
import com.nearme.thor.core.api.exception.ResponseCodeException;
import com.nearme.thor.core.api.exception.SDInsufficientException;
import com.nearme.thor.core.api.exception.SDReadOnlyException;
import com.nearme.thor.core.api.exception.SDUnMountException;
import com.nearme.thor.core.api.exception.ServerRejectException;
import com.nearme.thor.core.api.exception.UrlErrorException;
import com.nearme.thor.core.api.exception.WifiNeedLoginException;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

public class ExceptionCodes {

    /**
     * Keys are exact Class objects. The map is public and mutable, so other code can add or
     * replace codes after the static block runs.
     */
    public static ArrayMap<Class, String> errorCodes = new ArrayMap<>();

    static {
        // Codes 1001-1008 cover certificate and SSL failures. Because lookup is exact,
        // SSLHandshakeException gets 1005 and not the 1004 of its superclass SSLException.
        errorCodes.put(CertificateValidityException.class, "1001");
        errorCodes.put(ProxyCertificateException.class, "1002");
        errorCodes.put(RootCertificateNotExistException.class, "1003");
        errorCodes.put(SSLException.class, "1004");
        errorCodes.put(SSLHandshakeException.class, "1005");
        errorCodes.put(SSLProtocolException.class, "1006");
        errorCodes.put(SSLPeerUnverifiedException.class, "1007");
        errorCodes.put(SSLKeyException.class, "1008");

        // 11xx codes cover network availability and connection-level failures, including
        // unresolved hosts and the network condition's state exception.
        errorCodes.put(NetIOException.class, "1101");
        errorCodes.put(NetWorkError.class, "1102");
        errorCodes.put(RedirectException.class, "1103");
        errorCodes.put(NoNetWorkException.class, "1104");
        errorCodes.put(WifiNeedLoginException.class, "1105");
        errorCodes.put(UnknownHostException.class, "1106");
        errorCodes.put(NetworkCondition.NetStateException.class, "1107");

        // 12xx codes cover sockets, timeouts and protocols. ConnectException extends
        // SocketException yet keeps its own code, 1203, because lookup is exact.
        errorCodes.put(SocketTimeoutException.class, "1201");
        errorCodes.put(SocketException.class, "1202");
        errorCodes.put(ConnectException.class, "1203");
        errorCodes.put(TimeoutException.class, "1204");
        errorCodes.put(ProtocolException.class, "1206");
        errorCodes.put(UrlErrorException.class, "1207");

        // 磁盘 2开头
        errorCodes.put(SDInsufficientException.class, "2001");
        errorCodes.put(SDReadOnlyException.class, "2002");
        errorCodes.put(SDUnMountException.class, "2003");
        errorCodes.put(DiskErrorException.class, "2004");
        errorCodes.put(NoStoragePermissionException.class, "2005");

        // 文件 3开头
        errorCodes.put(DownloadCheckFailedException.class, "3001");
        errorCodes.put(FileNotExistException.class, "3002");
        errorCodes.put(FileNotFoundException.class, "3003");
        errorCodes.put(PatchException.class, "3004");
        // Any IllegalArgumentException reached in a cause chain reports 3005, whatever raised it.
        errorCodes.put(IllegalArgumentException.class, "3005");
        errorCodes.put(ContentLengthChangeException.class, "3006");

        //Service&网络协议基本错误   4开头
        errorCodes.put(ResourceGoneException.class, "4001");
        errorCodes.put(ResponseCodeException.class, "4002");
        errorCodes.put(ClientTimeWrongException.class, "4003");
        errorCodes.put(ServerRejectException.class, "4004");
        //Http 5开头
        errorCodes.put(InputStreamCloseException.class, "5001");
        errorCodes.put(ChunkedEncodingException.class, "5002");
        errorCodes.put(ContentLengthException.class, "5003");
        errorCodes.put(ContentRangeNotSupportException.class, "5004");

        // 6xxx codes are for the exceptions nested in GamingCondition and ScreenOffCondition.
        errorCodes.put(GamingCondition.GamingException.class, "6001");
        errorCodes.put(ScreenOffCondition.ScreenOffException.class, "6002");
    }

    // 记录已上报过的未映射错误类型, 避免重复上报
    private static List<Class> reportedClasses = new ArrayList<>();

    /**
     * The loop checks at most 11 links: curDepth is tested at 0 through 10 against maxDepth.
     * Example: a RuntimeException wrapping a SocketTimeoutException gives 1201 at the second link.
     * A chain of two unmapped exceptions logs the inner one's class and returns null.
     */
    public static String getErrorCode(Throwable e) {
        // Stays empty only when e is null. Once the loop runs, ArrayMap.get returns null for a
        // missing class, so an unmapped failure yields null rather than an empty string.
        String code = "";
        int maxDepth = 10;
        int curDepth = 0;
        Throwable cur = e;
        while (cur != null && curDepth <= maxDepth) {
            curDepth++;
            code = errorCodes.get(cur.getClass());
            if (!TextUtils.isEmpty(code)) {
                break;
            }
            // e is reused to remember the last link that was looked up, so cur can fall back to it
            // once getCause returns null.
            e = cur;
            cur = cur.getCause();
        }
        // If the depth limit stopped the loop instead, cur is the link after the eleventh one
        // checked, and that link is the one logged below.
        if (cur == null) {
            // 异常链已走完时, 使用最后一个异常
            cur = e;
        }
        if (TextUtils.isEmpty(code) && cur != null) {
            // 此类型未映射, 且未上报过
            if (!reportedClasses.contains(cur.getClass())) {
                reportedClasses.add(cur.getClass());
                Logger2.logWarn("DlCore-download_retry", FallbackSource.describe(cur));
            }
        }
        return code;
    }
}
