/*
 * Request parameters for a folder query: a business type, a list of package names and a
 * string-to-string map of extras, tagged 1 to 3 for protostuff.
 */
package com.heytap.cdo.card.domain.dto.folder;

import io.protostuff.Tag;

import java.util.List;
import java.util.Map;

public class FolderParam {
    @Tag(1)
    private int bizType;

    @Tag(2)
    private List<String> pkgs;

    @Tag(3)
    private Map<String, String> ext;

    /**
     * The field is a primitive int but the accessors use Integer: the getter autoboxes, and
     * passing null to setBizType throws NullPointerException on unboxing.
     */
    public Integer getBizType() {
        return bizType;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public List<String> getPkgs() {
        return pkgs;
    }

    public void setBizType(Integer bizType) {
        this.bizType = bizType;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setPkgs(List<String> pkgs) {
        this.pkgs = pkgs;
    }

    /**
     * Shows bizType as 0 when it was never set.
     */
    public String toString() {
        return "FolderParam{bizType=" + this.bizType + ", pkgs=" + this.pkgs + ", ext=" + this.ext + '}';
    }
}
