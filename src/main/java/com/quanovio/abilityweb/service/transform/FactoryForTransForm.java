/*
 * Selects a TransFormService bean for an integer code by mapping the code through TransFormEnum to
 * a bean name; a null code or an unmatched name yields the transFormNone bean.
 */
package com.quanovio.abilityweb.service.transform;

import com.quanovio.abilitycommon.enums.TransFormEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FactoryForTransForm {

    /**
     * Spring fills this map with every TransFormService bean, keyed by bean name.
     */
    @Autowired
    Map<String, TransFormService> strategys = new ConcurrentHashMap<>(3);

    @Resource(name = "transFormNone")
    private TransFormService transFormService;

    public TransFormService getStrategy(Integer code) {
        if (code==null) return transFormService;
        TransFormService strategy = strategys.get(TransFormEnum.getServiceName(code));
        if (strategy == null) {
            return transFormService;
        }
        return strategy;
    }
}
