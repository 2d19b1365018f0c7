/*
 * Builds the HTTP or HTTPS address used to call an ability provider for a region. The scheme comes
 * from the region's call protocol, and the host and optional port come from the region address.
 * The path comes from the header's "eprPath" entry or, failing that, from the stored custom
 * address config for the ability and region; an optional "addr-expand" suffix goes last. The
 * lookup branch also copies the config's MQ id into the context, so the call changes its input.
 */
package com.quanovio.abilityweb.service.client;

import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilityweb.mapper.AbilityProvideHttpCustomMapper;
import com.quanovio.abilityweb.model.po.AbilityProvideHttpCustomPO;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class CallInterfaceHandler {


    /**
     * 生成Http调用地址
     * @param msgContext
     */
    public static String getUrl(MsgContext msgContext, AbilityProvideHttpCustomMapper abilityProvideHttpCustomMapper){
        SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        EsbAbility esbAbility = msgContext.getEsbAbility();
        RegionBO regionBO = selfDefHeader.getRegionBO();
        Map<String, String> selfDefMap = selfDefHeader.getSelfDefMap();
        RegionAddrBO regionAddrBO = selfDefHeader.getRegionAddrBO();
        StringBuilder regionAddrUrl = new StringBuilder();
        // Only the HTTPS constant selects "https"; any other protocol value, including null, falls
        // back to "http".
        if (Constants.Http.HTTPS_INT.equals(regionBO.getCallProtocol())) {
            regionAddrUrl.append("https");
        } else {
            regionAddrUrl.append("http");
        }
        regionAddrUrl.append(":").append("//").append(regionAddrBO.getIp());
        if (StringUtils.isNotEmpty(regionAddrBO.getPort())) {
            regionAddrUrl.append(":").append(regionAddrBO.getPort());
        }
        // The path stays null when the header map is null or lacks the key, which sends control to
        // the config lookup below.
        String  eprPath = null;
        if (!Objects.isNull(selfDefMap) && selfDefMap.containsKey("eprPath")) {
            eprPath = selfDefMap.get("eprPath");
            if (StringUtils.isNotEmpty(eprPath)) {
                regionAddrUrl.append(com.quanovio.abilitycommon.util.StringUtils.dealPath(msgContext.getUrlParams(),eprPath));
            }
        }
        // An absent or empty header path both lead here; the config is found by ability id and
        // region id and its path is resolved against the URL params like the header path.
        if (StringUtils.isEmpty(eprPath)) {
            // 查询能力自定义地址配置
            AbilityProvideHttpCustomPO abilityProvideHttpCustomPo = new AbilityProvideHttpCustomPO();
            abilityProvideHttpCustomPo.setAbilityId(esbAbility.getAbilityId());
            abilityProvideHttpCustomPo.setRegionId(regionBO.getRegionId());
            abilityProvideHttpCustomPo = abilityProvideHttpCustomMapper.queryLimitOne(abilityProvideHttpCustomPo);
            // The MQ id is written to the context only on this branch, not when the header
            // supplied the path.
            msgContext.setMqId(abilityProvideHttpCustomPo.getMqId());
            eprPath = abilityProvideHttpCustomPo.getEprPath();
            eprPath = com.quanovio.abilitycommon.util.StringUtils.dealPath(msgContext.getUrlParams(),eprPath);
            regionAddrUrl.append(eprPath);
        }

        if (!Objects.isNull(selfDefMap) && !StringUtils.isEmpty(selfDefMap.get("addr-expand"))) {
            // 可拼接
            regionAddrUrl.append(selfDefHeader.getSelfDefMap().get("addr-expand"));
            // Removing the entry after use means a second call on the same context will not append
            // the suffix again.
            selfDefHeader.getSelfDefMap().remove("addr-expand");
        }
        return regionAddrUrl.toString();
    }


}
