/*
 * Sends one HTTP DNS request at a time and returns its outcome through a callback. queryDns starts
 * a transaction only when no query is running; calls made meanwhile are dropped, and their
 * callbacks never fire. The transaction posts a protobuf request built from app and network
 * details plus a host history list. It reads the DNS result and a key header, reports a statistics
 * event, then triggers the success or failure listener. The listener passes the response, or null
 * on failure, to the caller's callback and clears the busy flag.
 */
package app.httpdns;

import android.text.TextUtils;

import com.nearme.network.cache.CacheStrategy;
import com.nearme.network.httpdns.entity.HttpDnsResponse;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.proto.ProtoBody;
import com.nearme.network.proto.ProtoRequst;
import com.nearme.network.util.LogUtility;
import com.nearme.network.util.NetAppUtil;
import com.nearme.network.util.StatUtil;
import com.nearme.transaction.BaseTransaction;
import com.nearme.transaction.TransactionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.monitor.NetMonitor;
import app.network.monitor.NetStateTracker;
import app.network2.NetworkResult;
import env.RemoteConfigCallback;
import gslb.DnsInfo;
import gslb.DnsRequest;
import gslb.DnsResult;
import gslb.HostIp;
import network.LegacyResultCallback;

class HttpDnsQuerier {

    public static int MODE_NORMAL = 1;
    public static int MODE_STRICT = 2;
    public static int MODE_NONE = 0;

    interface ResponseCallback {
        void onResult(HttpDnsResponse httpDnsResponse);
    }

    /**
     * Synchronized on the class, so checking the busy flag and setting it in startQuery cannot
     * interleave between two callers.
     */
    public static synchronized void queryDns(int source, List<HostIp> hostHistoryList, HttpDnsQuerier.ResponseCallback callback) {
        if (!HttpDnsQuerier.HttpDnsTransaction.isQuerying()) {
            HttpDnsQuerier.HttpDnsTransaction.startQuery(source, hostHistoryList, callback);
        }
    }

    private static class HttpDnsTransaction extends HttpTransaction<HttpDnsResponse> {
        /**
         * Set by startQuery and cleared only by the listener's success or failure path; it is
         * shared by every transaction.
         */
        private static boolean querying = false;
        /**
         * Kept in a field, so the listener object stays referenced for as long as the transaction
         * itself is.
         */
        LegacyResultCallback<HttpDnsResponse> transactionListener;
        HttpDnsRequest request;
        HttpDnsQuerier.ResponseCallback callback;

        public static void startQuery(int source, List<HostIp> hostHistoryList, HttpDnsQuerier.ResponseCallback callback) {
            LogUtility.warn("httpdns", "HttpDnsQuerier::query");
            // Marked busy before the transaction is scheduled, so a queryDns call arriving
            // meanwhile is rejected.
            querying = true;
            if (hostHistoryList != null) {
                for (HostIp hostIp : hostHistoryList) {
                    LogUtility.warn("httpdns", "HttpDnsQuerier::query history: " + hostIp);
                }
            }
            HttpDnsTransaction httpDnsTransaction = new HttpDnsTransaction(source, hostHistoryList, callback);
            // The request then runs on the IO scheduler and not on the caller's thread.
            TransactionManager.getInstance().startTransaction(httpDnsTransaction, TransactionManager.getSchedulers().io());
        }


        private HttpDnsTransaction(int source, List<HostIp> hostHistoryList, HttpDnsQuerier.ResponseCallback callback) {
            super(0, BaseTransaction.Priority.HIGH);
            // Both paths call the caller's callback before clearing the busy flag, so a query
            // started from inside the callback is still rejected.
            transactionListener = new LegacyResultCallback<HttpDnsResponse>() {
                @Override
                public void onSuccess(int reqType, int tag, int associatedTag, HttpDnsResponse bean) {
                    /**
                     * 通过callback把访问网络获取的结果返回给我这个调用面呢
                     */
                    if (HttpDnsTransaction.this.callback != null) {
                        HttpDnsTransaction.this.callback.onResult(bean);
                    }
                    querying = false;
                }

                @Override
                public void onFailure(int reqType, int tag, int errorCode, Object associatedTag) {
                    if (HttpDnsTransaction.this.callback != null) {
                        String msg = (String) associatedTag;
                        // Failure reaches the caller as a null response; the error code and
                        // message are not passed on.
                        HttpDnsTransaction.this.callback.onResult(null);
                    }
                    querying = false;
                }
            };
            this.callback = callback;
            setWeakListener(transactionListener);
            int ints = NetStateTracker.getInstance().getNetworkTypeCode();
            String netName = NetStateTracker.getInstance().getNetworkDetail();
            request = new HttpDnsQuerier.HttpDnsTransaction.HttpDnsRequest(NetAppUtil.getNetConfig().getBaseUrl(), NetAppUtil.getAppIdentifier(), NetAppUtil.getAppChannel(), source, ints, netName, hostHistoryList);
            // Each request carries this header.
            request.addHeader("CDO-GSLB", "1");
        }

        private static boolean isQuerying() {
            return querying;
        }

        public RemoteConfigCallback getCacheManager() {
            return HttpDnsManager.getInstance().getRemoteConfig();
        }

        /**
         * Builds statistics parameters, runs the request, reports an event, then fires the
         * listener; the return value is always null, so results reach the caller only through
         * notifySuccess or notifyFailed.
         */
        @Override
        protected HttpDnsResponse fetchResponse() {
            Map<String, String> innerAppendParams = new HashMap<>();
            innerAppendParams.put("clientip", NetMonitor.clientIp);
            innerAppendParams.put("dsrc", "" + request.getSource());
            innerAppendParams.put("dnetDtail", "" + request.getSource());
            innerAppendParams.put("dnetType", "" + request.getNetType());
            HttpDnsResponse response = null;
            boolean sucess = true;
            DnsResult result = null;
            Exception error = null;
            try {
                // The request goes through the remote-config object returned by getCacheManager.
                NetworkResult networkResult = this.getCacheManager().execute(request);
                result = (DnsResult) networkResult.getData();
                String ssid = (String) networkResult.getHeaders().get("TAP-GSLB-KEY");
                // When the server sends no key header, the current network name is used as the
                // key.
                if (TextUtils.isEmpty(ssid)) {
                    ssid = NetStateTracker.getInstance().getNetworkName();
                }
                response = new HttpDnsResponse();
                response.setDnsResult(result);
                response.setGslbKey(ssid);
                // A missing result is a failure; the response object is still built but not
                // delivered.
                if (result == null) {
                    innerAppendParams.put("success", "0");
                    sucess = false;
                }
            } catch (Exception e) {
                // An exception here leaves response null and marks the query failed.
                error = e;
                sucess = false;
            }
            // 整理统计信息失败时仍按成功回调
            if (error == null && result != null) {
                try {
                    innerAppendParams.put("success", "1");
                    innerAppendParams.put("code", "" + result.getCode());
                    List<DnsInfo> dnsInfos = result.getDnsInfoList();
                    if (dnsInfos != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < dnsInfos.size(); i++) {
                            DnsInfo dnsInfo = dnsInfos.get(i);
                            if (TextUtils.isEmpty(dnsInfo.getHost())) {
                                continue;
                            }
                            sb.append(dnsInfo.getHost());
                            if (dnsInfo.getIps() != null && !dnsInfo.getIps().isEmpty()) {
                                sb.append(":" + dnsInfo.getIps().get(0));
                            }
                            if (i != dnsInfos.size() - 1) {
                                sb.append("#");
                            }
                        }
                        innerAppendParams.put("dnsResult", sb.toString());
                    }
                } catch (Exception e) {
                    error = e;
                }
            }
            // The event is reported once here when all went well; otherwise the error branch below
            // reports it with success 0 and the error message.
            if (error == null) {
                try {
                    StatUtil.reportEvent("2014", "1342", System.currentTimeMillis(), innerAppendParams);
                } catch (Exception e) {
                    error = e;
                }
            }
            if (error != null) {
                innerAppendParams.put("success", "0");
                innerAppendParams.put("remark", error.getMessage());
                LogUtility.warn("httpdns", "HttpDnsTransaction, Fail, exception: " + error);
                error.printStackTrace();
                StatUtil.reportEvent("2014", "1342", System.currentTimeMillis(), innerAppendParams);
            }

            // Only a failure of the request itself clears sucess; errors while building or
            // reporting statistics still end in notifySuccess.
            if (sucess) {
                notifySuccess(response, 0);
            } else {
                notifyFailed(0, "");
            }
            return null;
        }

        /**
         * Holds a protobuf DnsRequest as its body and asks for a DnsResult back; the cache
         * strategy forces every call onto the network.
         */
        private static class HttpDnsRequest extends ProtoRequst<DnsResult> {
            private String clientVersion;
            private int source;
            private int netType;
            private String ssid;
            private List<HostIp> hosts;

            public HttpDnsRequest(String uriHttp, String clientversion, String clientapp, int source, int netType, String ssid, List<HostIp> hosts) {
                super(uriHttp);
                setCacheStragegy(CacheStrategy.FORCE_NETWORK);
                setMethod(1);
                DnsRequest dnsRequest = new DnsRequest();
                dnsRequest.setAppIdentifier(clientversion);
                dnsRequest.setAppChannel(clientapp);
                dnsRequest.setSource(source);
                dnsRequest.setNetType(netType);
                dnsRequest.setSsid(ssid);
                dnsRequest.setHosts(hosts);
                setRequestBody(new ProtoBody(dnsRequest));
                setClazz(DnsResult.class);
                this.clientVersion = clientversion;
                this.source = source;
                this.netType = netType;
                this.ssid = ssid;
                this.hosts = hosts;
            }

            /**
             * 反序列化。
             */
            @Override
            public DnsResult parseNetworkResponse(NetworkResponse response) {
                // Adds nothing to the parent's parsing.
                DnsResult result = super.parseNetworkResponse(response);
                return result;
            }

            public int getNetType() {
                return netType;
            }

            public int getSource() {
                return source;
            }
        }
    }
}
