/*
 * Provides one shared common-data DAO per process, built lazily in three steps: context, then
 * database, then DAO. The first getCommonDao2 call starts this chain. Only the DAO chosen when
 * AppContextHolder.e() is true reads the database lazy, so the other branch never opens a
 * TapDatabase.
 */
package com.oplus.nearx.track.internal.storage.db

import android.content.Context
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoLite
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.JumpTarget
import com.oplus.nearx.track.internal.utils.ProcessUtil
import db.index.DowngradeHandler
import dbsupport.VerifyCallback

object TrackCommonDbManager {

    /**
     * With PUBLICATION, several threads may run the initializer at once, but the first stored
     * value is the one every later read returns.
     */
    private val contextLazy: Lazy<Context> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        AppContextHolder.c()
    }

    private fun resolveContext(): Context {
        return contextLazy.value
    }

    private const val baseTableName = "track_sqlite_common"
    /**
     * Other processes get a separate name when e() is true. Example: if currentProcessName is p,
     * the name becomes track_sqlite_common_p.
     */
    private val tableName = if (ProcessUtil.isMainProcess() || !AppContextHolder.e()) {
        baseTableName
    } else {
        "${baseTableName}_${ProcessUtil.currentProcessName}"
    }

    /**
     * A race can build more than one TapDatabase and only one is kept. The thread id in the
     * message shows which thread built each one.
     */
    private val databaseLazy: Lazy<TapDatabase> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        val database = TapDatabase(
            resolveContext(),
            com.heytap.baselib.database.a_2(
                tableName,
                1,
                arrayOf(AppConfig::class.java, AppIds::class.java),
                DowngradeCallback()
            )
        )
        JumpTarget.b().b("TrackCommonDbManager", "tapDatabase create in threadId=${Thread.currentThread().id}")
        return@lazy database
    }

    private fun resolveCommonDatabase(): TapDatabase {
        return databaseLazy.value
    }

    /**
     * When e() is false, the Lite DAO is built from the context alone.
     */
    private val daoLazy: Lazy<TrackCommonDao> = lazy(LazyThreadSafetyMode.PUBLICATION) {
        if (AppContextHolder.e()) {
            TrackCommonDaoImpl(resolveCommonDatabase())
        } else {
            TrackCommonDaoLite(resolveContext())
        }
    }

    private fun resolveCommonDao(): TrackCommonDao {
        return daoLazy.value
    }

    fun getCommonDao2(): TrackCommonDao {
        return resolveCommonDao()
    }

    /**
     * Only records the version change, and no schema steps run here.
     */
    class DowngradeCallback : DowngradeHandler() {
        override fun onDowngrade(db: VerifyCallback?, oldVersion: Int, newVersion: Int) {
            JumpTarget.b().b(
                "TrackCommonDbManager",
                "downgrade database from version $oldVersion to $newVersion"
            )
        }
    }
}
