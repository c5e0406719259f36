package app.router.config;

import logging.LogUtil;

/**
 * The router's logger under the name CdoRouter uses; the state lives in logging.LogUtil, which the
 * router's printers (e.g. AppDetailLogger) read.
 */
public class RouterLogger extends LogUtil {
}
