/*
 * Provides a lazily initialized logging facade, exposed as one router-provided singleton under two
 * interfaces. A caller must inject a LogServiceInitializer before the first log or upload call.
 * That call then builds the Logger and its simple log once, under a lock with a double-checked
 * flag. Without an initializer, debuggable builds throw and other builds only warn, the message is
 * dropped and initialization is tried again on the next call. reportUpload does not trigger
 * initialization, and setHttpDelegate only takes effect if called before it.
 */
package com.nearme.log;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.cdo.component.annotation.RouterProvider;
import com.heytap.cdo.component.annotation.RouterService;
import com.nearme.common.util.AppUtil;
import com.nearme.common.util.OpenIdHelper;
import com.nearme.common.util.Singleton;
import com.oplus.log.ISimpleLog;
import com.oplus.log.Logger;
import com.oplus.log.Settings;
import com.oplus.log.uploader.IHttpDelegate;
import com.oplus.log.uploader.UploadManager;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

@RouterService(interfaces = {JumpTargetBase.class, LogService.class})
public class LogService implements JumpTargetBase {

    @Nullable
    private Logger mLogger;

    @Nullable
    private ISimpleLog mSimpleLog;

    // volatile, so the unlocked fast-path check in awaitInitLocked sees the flag written inside
    // the lock.
    private volatile boolean mHasInit = false;

    @NonNull
    private final Object mInitLock = new Object();

    @Nullable
    private JumpTargetBase.LogServiceInitializer mInitializer;

    // The Singleton helper calls create once and returns that same LogService from every
    // getInstance.
    private static final Singleton<LogService, Void> mInstance = new Singleton<LogService, Void>() {
        @Override
        protected LogService create(Void aVoid) {
            return new LogService();
        }
    };

    // The flag is checked once before the lock and again after it, so only one thread runs
    // initDelay. With no initializer the flag stays false, so every later call comes back here.
    private void awaitInitLocked() {
        if (mHasInit) {
            return;
        }
        synchronized (mInitLock) {
            if (mHasInit) {
                return;
            }
            if (mInitializer != null) {
                initDelay(mInitializer);
                mHasInit = true;
            } else {
                // Without an app context, debuggable is assumed, so the missing initializer throws
                // rather than only warning.
                boolean isDebugMode = true;
                Context ctx = AppUtil.getAppContext();
                if (ctx != null) {
                    isDebugMode = AppUtil.isDebuggable(ctx);
                }
                if (isDebugMode) {
                    throw new LogServiceException("Must inject ILogServiceInitializer before using " +
                            "LogService!!!");
                } else {
                    Log.w("market_log",
                            "Must inject ILogServiceInitializer before using LogService!!!");
                }
            }
        }
    }

    // The router obtains the service through this method, so it shares the singleton instance.
    @RouterProvider
    public static LogService getInstance() {
        return mInstance.getInstance(null);
    }

    private LogService() {

    }

    private void initDelay(@NonNull final LogServiceInitializer initializer) {
        // Debuggable apps log from VERBOSE and others from INFO, and the same level is used for
        // both the file and the console.
        int level = (AppUtil.isDebuggable(initializer.getContext()))
                ? Log.VERBOSE : Log.INFO;
        // A delegate set earlier through setHttpDelegate is kept, and the default LogHttpDelegate
        // is created only when none was set.
        if (mLogHttpDelegate == null) {
            mLogHttpDelegate = new LogHttpDelegate();
        }
        // The log directory serves as both the mmap cache and the log file path. The IMEI provider
        // returns an empty string, and the open ids are fetched from OpenIdHelper each time the
        // logger asks. create uses AppUtil's context, not the initializer's.
        mLogger = Logger.newBuilder().setProcessName(initializer.getProcessName()).mmapCacheDir(initializer.getLogDir())
                .logFilePath(initializer.getLogDir()).fileLogLevel(level).consoleLogLevel(level)
                .withHttpDelegate(mLogHttpDelegate).setImeiProvider(new Settings.IImeiProvider() {
                    @Override
                    public String getImei() {
                        return "";
                    }
                })
                .setOpenIdProvider(new Settings.IOpenIdProvider() {
                    @Override
                    public String getDuid() {
                        return OpenIdHelper.getDUID();
                    }

                    @Override
                    public String getGuid() {
                        return OpenIdHelper.getGUID();
                    }

                    @Override
                    public String getOuid() {
                        return OpenIdHelper.getOUID();
                    }
                })
                .create(AppUtil.getAppContext());

        // If create returns null, mSimpleLog stays null and every logging method becomes a no-op.
        if (mLogger != null) {
            mSimpleLog = mLogger.getSimpleLog();
        }
    }

    @Nullable
    private IHttpDelegate mLogHttpDelegate;

    // initDelay reads this field only once, so a delegate set after initialization is not used by
    // the existing Logger.
    public void setHttpDelegate(@NonNull IHttpDelegate delegate) {
        mLogHttpDelegate = delegate;
    }

    @Override
    public void d(String tag, String log) {
        // Every logging method follows the same pattern: make sure initialization has run, then
        // forward the message only if the simple log exists.
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.d(tag, log);
        }
    }

    public void d(String tag, String log, boolean withConsole) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.d(tag, log, withConsole);
        }
    }

    public void e(String tag, String log) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.e(tag, log);
        }
    }

    @Override
    public void e(String tag, String log, boolean withConsole) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.e(tag, log, withConsole);
        }
    }

    @Override
    public void i(String tag, String log) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.i(tag, log);
        }
    }

    public void i(String tag, String log, boolean withConsole) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.i(tag, log, withConsole);
        }
    }

    public void v(String tag, String log) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.v(tag, log);
        }
    }

    public void v(String tag, String log, boolean withConsole) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.v(tag, log, withConsole);
        }
    }

    @Override
    public void w(String tag, String log) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.w(tag, log);
        }
    }

    @Override
    public void w(String tag, String log, boolean withConsole) {
        awaitInitLocked();
        if (mSimpleLog != null) {
            mSimpleLog.w(tag, log, withConsole);
        }
    }

    public void upload(String filePath, String serial, UserTraceConfigDto traceDto,
                       UploadManager.UploaderListener listener) {
        awaitInitLocked();
        if (mLogger == null) {
            return;
        }
        // The listener is stored on the shared Logger, so the last one set is the one that
        // receives callbacks.
        mLogger.setUploaderListener(listener);
        if (traceDto != null) {
            // Upload is forced only when getForce() returns exactly 1. The trace id is passed as a
            // decimal string together with the time window.
            boolean force = traceDto.getForce() == 1;
            mLogger.upload(filePath, String.valueOf(traceDto.getTraceId()), traceDto.getBeginTime(),
                    traceDto.getEndTime(), force, "");
        } else {
            // A null config is reported as a warning through this same service rather than thrown.
            w("LogUploader", "UserTraceConfigDto is null");
        }
    }

    public void checkUpload(final String traceCode, final UploadManager.UploadCheckerListener listener) {
        awaitInitLocked();
        if (mLogger == null) {
            return;
        }
        // The second argument is always an empty string here.
        mLogger.checkUpload(traceCode, "", listener);
    }

    public void reportUpload(String realTraceCode, String traceCode, long beginTime,
            long endTime, boolean success, String statusCode, String extra, String privateKey,
            String uploadType, UploadManager.ReportUploaderListener listener) {
        // Unlike the other methods, this one skips awaitInitLocked, so if no earlier call
        // initialized the Logger, the report is silently skipped.
        if (mLogger == null) {
            return;
        }
        mLogger.setReporterListener(listener);
        mLogger.reportUpload(realTraceCode, traceCode, beginTime, endTime, success, statusCode, extra,
                privateKey, uploadType);
    }

    public void setLogServiceInitializer(@NonNull LogServiceInitializer initializer) {
        // The initializer is read only on the first initialization; once mHasInit is true,
        // replacing it has no effect.
        mInitializer = initializer;
    }
}
