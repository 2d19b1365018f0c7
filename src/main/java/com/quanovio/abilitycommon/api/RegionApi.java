/*
 * Looks up one region's settings by its region code.
 */
package com.quanovio.abilitycommon.api;

import com.quanovio.abilitycommon.model.bo.RegionBO;

/**
 * 分区查询
 */
public interface RegionApi {

    RegionBO queryByRegionCode(String regionCode);
}
