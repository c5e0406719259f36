/*
 * Thin suspend wrapper around the app-type repository's game query.
 */
package com.oplus.appdetail.model.install.viewmodel

import com.oplus.appdetail.model.install.repository.QueryAppTypeRepo

/**
 * Facts about apps as the maker's store knows them.
 */
object NearMeAppManager {

    /**
     * Whether the store classes the package as a game (game host's package-type query). With
     * useCache the answer fetched beforehand by QueryAppTypeRepo.preRequest is taken when there
     * is one.
     */
    suspend fun isGameApp(pkgName: String?, useCache: Boolean): Boolean {
        // Suspends until the repository answers. A null pkgName is passed on as it is.
        return QueryAppTypeRepo.request(pkgName, useCache)
    }
}
