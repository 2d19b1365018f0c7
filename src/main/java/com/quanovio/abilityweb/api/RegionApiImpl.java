/*
 * Looks up a region by its code for the shared region API, building a probe object with only the
 * code set and returning the single record the mapper yields for it.
 */
package com.quanovio.abilityweb.api;

import com.quanovio.abilitycommon.api.RegionApi;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilityweb.mapper.RegionMapper;
import com.quanovio.abilityweb.model.po.RegionPO;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RegionApiImpl implements RegionApi {

    @Resource
    private RegionMapper regionMapper;


    public RegionBO queryByRegionCode(String regionCode){

        RegionPO regionPO = new RegionPO();
        regionPO.setRegionCode(regionCode);

        // The probe's other fields stay unset.
        return regionMapper.queryLimitOne(regionPO);
    }
}
