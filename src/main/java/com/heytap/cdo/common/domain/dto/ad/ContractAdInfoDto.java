package com.heytap.cdo.common.domain.dto.ad;

/**
 * Contract ad data of a banner or module.
 */
public class ContractAdInfoDto {
}
