/*
 * Protostuff DTO that pairs a package name with its type code. The @Tag numbers are the wire field
 * numbers and must not change.
 */
package com.heytap.game.open.domain.pkgtype;

import io.protostuff.Tag;

/**
 * Type of one package; type 8 marks a game.
 */
public class PkgTypeInfoDto {
    @Tag(1)
    private String pkgName;

    /**
     * Boxed, so a type that was never set reads as null rather than 0.
     */
    @Tag(2)
    private Integer type;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
