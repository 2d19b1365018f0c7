/*
 * Sends a Kafka push request over HTTP. Both entry points first rewrite the context's request body
 * in place. The reactive send then forwards the context to the nomalWebClient bean, and the
 * blocking sendMsCxt forwards it to the nomalHttpClient bean. The rewrite resolves the target
 * through CallInterfaceHandler with the custom HTTP mapper. It then wraps the original body and
 * the message id in a KafkaSendReqBo, whose JSON replaces the request bytes.
 */
package com.quanovio.abilityweb.service.client.push.kafka.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.mapper.AbilityProvideHttpCustomMapper;
import com.quanovio.abilityweb.service.client.CallInterfaceHandler;
import com.quanovio.abilityweb.service.client.http.HttpClientProtocolRouteService;
import com.quanovio.abilityweb.service.client.push.PushClientProtocolRouteService;
import com.quanovio.abilityweb.service.client.push.model.bo.KafkaSendReqBo;
import com.quanovio.abilityweb.service.client.webclient.WebClientProtocolRouteService;

import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service("KafkaPushClient")
public class KafkaPushClientProtocolRouteServiceImpl implements PushClientProtocolRouteService {
    private static final Logger log = LoggerFactory.getLogger(KafkaPushClientProtocolRouteServiceImpl.class);

    @Qualifier(value = "nomalWebClient")
    @Autowired
    private WebClientProtocolRouteService webClientProtocolRouteService;

    @Qualifier(value = "nomalHttpClient")
    @Autowired
    private HttpClientProtocolRouteService httpClientProtocolRouteService;

    @Resource
    private AbilityProvideHttpCustomMapper abilityProvideHttpCustomMapper;

    @Override
    public Mono<MsgContext> send(MsgContext msgContext) throws AbilityException {
        // The body is rewritten before forwarding, so the downstream sender transmits the wrapped
        // JSON rather than the raw bytes.
        encapsulation(msgContext);
        return webClientProtocolRouteService.send(msgContext);
    }

    @Override
    public MsgContext sendMsCxt(MsgContext msgContext) throws AbilityException {
        encapsulation(msgContext);
        return httpClientProtocolRouteService.sendMsCxt(msgContext);
    }

    /**
     * Mutates msgContext, so running it twice on one context would wrap the already wrapped JSON a
     * second time.
     */
    private void encapsulation(MsgContext msgContext) {
        CallInterfaceHandler.getUrl(msgContext, abilityProvideHttpCustomMapper);
        String jsonStr = new String(msgContext.getTlogReqHeader().getReqData(), Consts.UTF_8);
        // When body encryption is flagged, the raw bytes are Base64-encoded instead of decoded as
        // UTF-8, so non-text bytes survive inside a JSON string; e.g. bytes {0x01, 0x02} become
        // "AQI=".
        if (msgContext.getSecurityInfo().isEncryptBody()) {
            jsonStr = new String(Base64.encodeBase64(msgContext.getTlogReqHeader().getReqData()));
        }
        KafkaSendReqBo kafkaSendReqBo = new KafkaSendReqBo();
        kafkaSendReqBo.setMqId(msgContext.getMqId());
        kafkaSendReqBo.setData(jsonStr);
        // The new body looks like {"mqId":7,"data":"..."}, where data is the original text or its
        // Base64 form.
        msgContext.getTlogReqHeader().setReqData(GsonUtil.toJson(kafkaSendReqBo).getBytes(StandardCharsets.UTF_8));
    }
}
