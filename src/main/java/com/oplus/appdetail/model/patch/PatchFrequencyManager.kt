/*
 * Keeps a per-day set of the package names that went through patch install, stored as JSON under
 * one preference key. Whichever of addPackage or getReplacedPackages runs first loads the record
 * into pkgRecordBean, and later calls reuse that copy from memory. checkDate compares the record's
 * date with today. When they differ, it moves the record to today and clears pkgSetRaw.
 */
package com.oplus.appdetail.model.patch

import app.common.util.AppLog
import app.detail.util.PreferenceHelper2
import com.google.gson.Gson
import com.nearme.common.util.AppUtil
import com.oplus.appdetail.model.patch.repository.DatePkgSet
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * 补丁差量安装过后的应用频率控制，按日期记录合包安装过的包名
 */
object PatchFrequencyManager {

    private const val TAG = "PatchFrequencyManager"

    private const val PREF_KEY_PATCH_PKG_RECORD = "patch_pkg_record"

    /**
     * Uses the yyyy-MM-dd pattern with the default locale, and checkDate compares the results as
     * strings, so only the calendar day counts.
     */
    private val sDateFormat by lazy(LazyThreadSafetyMode.NONE) {
        SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.getDefault()
        )
    }

    /**
     * In-memory copy of the preference record; it stays unset until the first add or read loads
     * it.
     */
    private lateinit var pkgRecordBean: DatePkgSet

    private fun getDateFormat(): SimpleDateFormat {
        return sDateFormat
    }

    /**
     * 把包名加入记录，新加入的包名才保存一次
     */
    fun addPackage(pkg: String?) {
        if (pkg.isNullOrEmpty()) return
        // The date is checked here only when the record is first loaded; once pkgRecordBean is
        // set, later calls add to it directly.
        if (!::pkgRecordBean.isInitialized) {
            //保存差量包安装信息的实例还没有初始化，先尝试从SharePreferences获取最新记录
            val record = PreferenceHelper2.getString(
                AppUtil.getAppContext(),
                PREF_KEY_PATCH_PKG_RECORD,
                ""
            )
            // An empty preference value starts a new, empty set dated today.
            if (record.isNullOrEmpty()) {
                val cur = getDateFormat().format(Date(System.currentTimeMillis()))
                //SharePreferences是空的，以当前日期新建一个实例
                pkgRecordBean = DatePkgSet(cur)
            } else {
                val bean = Gson().fromJson(record, DatePkgSet::class.java)
                pkgRecordBean = bean

                //如果上一条记录的日期不是今天的，更新日期并清空包名列表
                checkDate(pkgRecordBean)
            }
        }

        //包名是新加入的才把实例保存一次
        if (pkgRecordBean.pkgSet.add(pkg)) {
            // The record is written back only when add returns true, so adding a name already
            // recorded does not write to preferences again.
            PreferenceHelper2.putString(
                AppUtil.getAppContext(),
                PREF_KEY_PATCH_PKG_RECORD,
                Gson().toJson(pkgRecordBean)
            )
        }

        AppLog.debug(TAG, "after add pkg: $pkgRecordBean")
    }

    /**
     * 获取当天记录的包名信息
     */
    fun getReplacedPackages(): String {
        if (!::pkgRecordBean.isInitialized) {
            val pref = PreferenceHelper2.getString(
                AppUtil.getAppContext(),
                PREF_KEY_PATCH_PKG_RECORD,
                ""
            )
            // With no stored record, an empty string is returned and pkgRecordBean stays
            // uninitialized.
            if (pref.isNullOrEmpty()) return ""

            pkgRecordBean = Gson().fromJson(pref, DatePkgSet::class.java)
        }

        // By the time this check fails, checkDate has already reset the bean in memory; removing
        // the key means a later load finds no stored record.
        if (!checkDate(pkgRecordBean)) {
            //从SharePreference里拿到的不是当天安装过的，日期肯定就对不上了
            PreferenceHelper2.remove(AppUtil.getAppContext(), PREF_KEY_PATCH_PKG_RECORD)
        }
        AppLog.debug(TAG, "getReplacedPackages: $pkgRecordBean")
        return pkgRecordBean.joinPkgs()
    }

    /**
     * 判断日期是否被更新
     * @return true:未被更新  false:被更新了
     */
    private fun checkDate(bean: DatePkgSet): Boolean {
        //获取当前日期
        val cur = getDateFormat().format(Date(System.currentTimeMillis()))
        AppLog.debug(TAG, "checkDate cur = $cur, rec = ${bean.date}")
        // For example, a record stored on an earlier day does not match, so the bean takes today's
        // date, pkgSetRaw is cleared and false is returned.
        if (cur != bean.date) {
            bean.date = cur
            bean.pkgSetRaw?.clear()
            return false
        }
        return true
    }
}
