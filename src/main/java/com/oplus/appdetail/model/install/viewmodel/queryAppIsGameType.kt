/*
 * Asks QueryAppTypeRepo about the package and returns its Boolean answer unchanged.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.oplus.appdetail.model.install.repository.QueryAppTypeRepo

/**
 * 查询app是否是游戏类型
 */
internal suspend fun queryAppIsGameType(pkgName: String): Boolean {
    return QueryAppTypeRepo.request(pkgName)

}
