/*
 * Immutable router options, filled through the Builder. build copies the builder's current values,
 * so changing the builder afterwards leaves configs already built unchanged. Every flag defaults
 * to false, and the logger and listener default to null.
 */
package app.router.config;

import logging.LogUtil;

/**
 * Options of CdoRouter.init. enabled: hand out a do-nothing proxy for an interface nobody
 * implements (release builds) instead of null.
 */
public class ConfigBuilder {

    public final boolean enabled;
    public final boolean enableLog;
    public final boolean enableDebug;
    public final LogUtil.Printer logger;
    public final ProxyListener listener;

    private ConfigBuilder(Builder builder) {
        // The builder's release flag becomes enabled, loggable becomes enableLog and debuggable
        // becomes enableDebug.
        this.enabled = builder.release;
        this.enableLog = builder.loggable;
        this.enableDebug = builder.debuggable;
        this.logger = builder.logger;
        this.listener = builder.listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean debuggable;
        private boolean loggable;
        private boolean release;
        private LogUtil.Printer logger;
        private ProxyListener listener;

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLogger(LogUtil.Printer logger) {
            this.logger = logger;
            return this;
        }

        public Builder setRelease(boolean release) {
            this.release = release;
            return this;
        }

        public Builder setProxyListener(ProxyListener listener) {
            this.listener = listener;
            return this;
        }

        public ConfigBuilder build() {
            return new ConfigBuilder(this);
        }
    }
}
