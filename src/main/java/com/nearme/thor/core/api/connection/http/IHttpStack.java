/*
 * Defines the contract for an HTTP layer. fetch returns an HttpResponse or throws IOException.
 * NetworkType names a transport with a short string label. StackAddress pairs a domain with an IP
 * for display through toString.
 */
package com.nearme.thor.core.api.connection.http;

import java.io.IOException;
import java.util.Map;

public interface IHttpStack {
    /**
     * getName returns the label, such as "subWifi"; NETWORK_DEFAULT is what HttpResponse.Builder
     * uses when no type is set.
     */
    enum NetworkType {
        NETWORK_DEFAULT("default"),
        NETWORK_WIFI("wifi"),
        NETWORK_CELLULAR("cellular"),
        NETWORK_SUB_WIFI("subWifi"),
        NETWORK_SUB_CELL("subCell");

        private final String name;

        NetworkType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    HttpResponse fetch(String url, Map<String, String> extraParam, boolean isBreak, NetworkType networkType,
                                                    Map<String, Object> staticHost) throws IOException;

    class StackAddress {
        private final String domain;
        private final String ip;

        public StackAddress(String domain, String ip) {
            this.domain = domain;
            this.ip = ip;
        }


        /**
         * Produces text like StackAddress{domain='a', ip='b'}; a null field prints as null inside
         * the quotes.
         */
        @Override
        public String toString() {
            return "StackAddress{" +
                    "domain='" + domain + '\'' +
                    ", ip='" + ip + '\'' +
                    '}';
        }
    }
}
