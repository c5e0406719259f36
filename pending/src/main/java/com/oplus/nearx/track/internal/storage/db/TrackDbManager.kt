/*
 * Owns the event database for one appId. It opens a TapDatabase at version 4 with eight track and
 * balance entity classes as soon as the instance is built, then creates the track and balance DAOs
 * lazily on first use. Both the database name and the DAO kind depend on the isMainProcess flag,
 * which is read from AppContextHolder.e() once at construction, so they stay consistent for the
 * life of the instance. In the Impl branch both DAOs share this one database, and the track DAO
 * also receives its file.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.TapDatabase
import com.heytap.nearx.cloudconfig.util.LogUtils
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoLite
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.JumpTarget
import com.oplus.nearx.track.internal.utils.ProcessUtil
import db.index.DowngradeHandler
import trackdao.TrackEventDao
import trackdao.TrackEventDaoImpl
import trackdao.TrackEventDaoLite
import dbsupport.VerifyCallback
import java.io.File

class TrackDbManager(private val appId: Long) {

    companion object {
        private const val TAG = "TrackDbManager"

        private val entityClasses =
            arrayOf(
                TrackEventAllNet::class.java,
                TrackEventWifi::class.java,
                TrackEventRealTime::class.java,
                TrackEventHashWifi::class.java,
                TrackEventHashAllNet::class.java,
                BalanceCompleteness::class.java,
                BalanceRealtimeCompleteness::class.java,
                BalanceHashCompleteness::class.java
            )
    }

    /**
     * Read once from AppContextHolder.e(), not from ProcessUtil; later changes to e() do not
     * affect this instance.
     */
    private val isMainProcess = AppContextHolder.e()

    private val dbNameLazy: Lazy<String> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        LogUtils.c(TAG, "dbName: ${ProcessUtil.isMainProcess()}, $isMainProcess")
        // Example: appId 7 gives track_sqlite_7 in the main process or when the flag is false.
        // Otherwise the current process name goes before the id.
        if (ProcessUtil.isMainProcess() || !isMainProcess) {
            "track_sqlite_${appId}"
        } else {
            "track_sqlite_${ProcessUtil.currentProcessName}_${appId}"
        }
    }

    private fun resolveDbName(): String {
        return dbNameLazy.value
    }
    /**
     * Property initializers run in declaration order, and this one reads dbNameLazy. Moving it
     * above that field would hit an uninitialized lazy.
     */
    private val database = TapDatabase(
        AppContextHolder.c(),
        com.heytap.baselib.database.a_2(
            resolveDbName(),
            4,
            entityClasses,
            DowngradeCallback()
        )
    ).also {
        JumpTarget.b().b(TAG, "tapDatabase create in threadId=${Thread.currentThread().id}")
    }

    /**
     * Runs on every instance right after the database is built, before any DAO exists.
     */
    init {
        database.k().a(false)
    }

    /**
     * Resolved from the same name as the database so the path matches the opened store. Only
     * TrackEventDaoImpl receives it.
     */
    private val databaseFile: File = AppContextHolder.c().getDatabasePath(resolveDbName())

    fun getDatabase(): TapDatabase {
        return database
    }

    /**
     * Built on the first getTrackDataDao2 call. The Lite branch uses only the context, but the
     * constructor has already opened the database either way.
     */
    private val trackDataDaoLazy: Lazy<TrackEventDao> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        JumpTarget.b().b(TAG, "appId=${appId},  trackDataDao isMainProcess=${ProcessUtil.isMainProcess()}")
        if (isMainProcess)
            TrackEventDaoImpl(appId, getDatabase(), databaseFile)
        else
            TrackEventDaoLite(appId, AppContextHolder.c())
    }

    private fun resolveTrackDataDao(): TrackEventDao {
        return trackDataDaoLazy.value
    }

    /**
     * Follows the same rule as the track DAO, so both DAOs are always the same kind for a given
     * instance.
     */
    private val balanceDataDaoLazy: Lazy<BalanceEventDao> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        JumpTarget.b().b(TAG, "appId=${appId}, balanceDataDao isMainProcess=${ProcessUtil.isMainProcess()}")
        if (isMainProcess)
            BalanceEventDaoImpl(appId, getDatabase())
        else
            BalanceEventDaoLite(appId, AppContextHolder.c())
    }

    private fun resolveBalanceDataDao(): BalanceEventDao {
        return balanceDataDaoLazy.value
    }

    fun getTrackDataDao2(): TrackEventDao {
        return resolveTrackDataDao()
    }

    fun getBalanceDataDao2(): BalanceEventDao {
        return resolveBalanceDataDao()
    }

    /**
     * Only records the version change, and no schema steps run here.
     */
    inner class DowngradeCallback : DowngradeHandler() {
        override fun onDowngrade(db: VerifyCallback?, oldVersion: Int, newVersion: Int) {
            JumpTarget.b().b(
                TAG,
                "downgrade database from version $oldVersion to $newVersion"
            )
        }
    }

}
