package com.heytap.cdo.card.domain.dto.rank;

/**
 * The rank material of one platform or package.
 */
public class RankMaterIalDetails {
}
