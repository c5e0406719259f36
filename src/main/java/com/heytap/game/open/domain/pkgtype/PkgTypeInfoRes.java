/*
 * Protostuff reply wrapping one PkgTypeInfoDto per package under wire tag 1; the list is null
 * until it is set.
 */
package com.heytap.game.open.domain.pkgtype;

import io.protostuff.Tag;

import java.util.List;

/**
 * Reply of the game host's package-type query: one entry per package asked about.
 */
public class PkgTypeInfoRes {
    @Tag(1)
    private List<PkgTypeInfoDto> pkgTypeInfoDtos;

    public List<PkgTypeInfoDto> getPkgTypeInfoDtos() {
        return pkgTypeInfoDtos;
    }

    public void setPkgTypeInfoDtos(List<PkgTypeInfoDto> pkgTypeInfoDtos) {
        this.pkgTypeInfoDtos = pkgTypeInfoDtos;
    }
}
