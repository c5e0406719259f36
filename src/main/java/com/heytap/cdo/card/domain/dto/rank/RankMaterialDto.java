/*
 * Holds a protostuff-tagged map of RankMaterIalDetails keyed by string and looks up one entry with
 * a fallback key.
 */
package com.heytap.cdo.card.domain.dto.rank;

import io.protostuff.Tag;

import java.util.Map;

public class RankMaterialDto {

    @Tag(1)
    Map<String, RankMaterIalDetails> map;

    public Map<String, RankMaterIalDetails> getMap() {
        return map;
    }

    // looks up the first key, falling back to the second
    public RankMaterIalDetails getRankMaterial(String platCode, String pkgName) {
        // setMap must run first; with map still null, this get throws NullPointerException.
        RankMaterIalDetails rankMaterIalDetails = map.get(platCode);
        return rankMaterIalDetails == null ? map.get(pkgName) : rankMaterIalDetails;
    }

    public void setMap(Map<String, RankMaterIalDetails> map) {
        this.map = map;
    }

}
