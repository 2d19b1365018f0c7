/*
 * Second-level sync categories, each tied to a first-level category by that category's integer
 * code. A lookup method returns every child of a given parent.
 */
package com.quanovio.abilitycommon.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据同步第二层级，parentCode 为所属第一层级（FisrtLevelEnum）的code
 */
public enum SecondLevelEnum {
    ABILITY_BASIC("abilityBasic", FisrtLevelEnum.ABILITY.getCode()),
    APP("app", FisrtLevelEnum.APP.getCode()),
    APP_REGION("appRegion", FisrtLevelEnum.APP.getCode()),
    APP_REGION_ADDR("appRegionAddr", FisrtLevelEnum.APP.getCode()),
    PLUGIN_PLUGIN_EXT("pluginExt", FisrtLevelEnum.PLUGIN.getCode()),
    SYSTEM_CODE_BASIC("systemBasic", FisrtLevelEnum.SYSTEM_CODE.getCode());

    private final String name;
    private final Integer parentCode;

    SecondLevelEnum(final String name, final Integer parentCode) {
        this.name = name;
        this.parentCode = parentCode;
    }

    public String getName() {
        return name;
    }

    /**
     * 取第一层级下的所有第二层级
     */
    public static List<SecondLevelEnum> getSecondLevelByParentCode(Integer parentCode) {
        // Builds a new list on each call, in declaration order. A null or unknown code gives an
        // empty list, not null.
        List<SecondLevelEnum> list = new ArrayList<>();
        for (SecondLevelEnum secondLevel : values()) {
            // For FisrtLevelEnum.APP, which has code 2, this collects APP, APP_REGION and
            // APP_REGION_ADDR.
            if (secondLevel.parentCode.equals(parentCode)) {
                list.add(secondLevel);
            }
        }
        return list;
    }
}
