/*
 * Protostuff request body holding the package names to look up, under wire tag 1; the list is null
 * until it is set.
 */
package com.heytap.game.open.domain.pkgtype;

import io.protostuff.Tag;

import java.util.List;

/**
 * Request of the game host's package-type query: the package names asked about.
 */
public class PkgTypeInfoReq {
    @Tag(1)
    private List<String> pkgNameList;

    public List<String> getPkgNameList() {
        return pkgNameList;
    }

    public void setPkgNameList(List<String> pkgNameList) {
        this.pkgNameList = pkgNameList;
    }
}
