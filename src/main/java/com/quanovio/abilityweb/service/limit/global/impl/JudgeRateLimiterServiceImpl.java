/*
 * Decides whether a request in a MsgContext falls under the global Redis-backed limit and, if it
 * does, turns the limiter's numeric code into an AbilityException or lets the context through.
 * judgeRate first returns early when there is no consumer app, when consumer and provider share an
 * app code, or when the ability's global-limit flag is not on. It then loads the subscription and
 * ability limit rows through the two mappers and replaces missing values with -1. It returns early
 * again if none of the six limits is positive. Otherwise it calls RedisRateLimiter.isAllowed and
 * maps the returned code in a switch.
 */
package com.quanovio.abilityweb.service.limit.global.impl;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.constant.LimitConstant;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilityweb.mapper.RateLimiterAbilityMapper;
import com.quanovio.abilityweb.mapper.RateLimiterSubscribeMapper;
import com.quanovio.abilityweb.model.po.RateLimiterAbilityPO;
import com.quanovio.abilityweb.model.po.RateLimiterSubscribePO;
import com.quanovio.abilityweb.service.limit.global.JudgeRateLimiterService;
import com.quanovio.abilityweb.service.limit.global.RedisRateLimiter;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

@Service
public class JudgeRateLimiterServiceImpl implements JudgeRateLimiterService {

    @Resource
    private RedisRateLimiter redisRateLimiter;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Resource
    private RateLimiterSubscribeMapper rateLimiterSubscribeMapper;

    @Resource
    private RateLimiterAbilityMapper rateLimiterAbilityMapper;

    /**
     * 判断是否分布式限流 全局控制
     * 判断服务是供方流控还是服务消费方 流控
     *
     * @param msgContext 消息上下文
     */
    @Override
    public Mono<MsgContext> judgeRate(final MsgContext msgContext) {
        EsbAbility esbAbility = msgContext.getEsbAbility();
        //服务提供方应用
        AppBO providerApp = esbAbility.getProviderApp();
        //服务消费方应用
        AppBO consumerApp = msgContext.getSelfDefHeader().getApp();
        //消费方是源头 源头无限流 return
        if (consumerApp == null) {
            return Mono.just(msgContext);
        }
        //消费方和提供方是同一个应用 流量只在集群内 无限流 return
        if (providerApp.getAppCode().equals(consumerApp.getAppCode())) {
            return Mono.just(msgContext);
        }
        //根据能力判断是否需要开启全局限流
        if (!LimitConstant.GLOBAL_LIMIT_ON.equalsIgnoreCase(esbAbility.getGlobalLimit())) {
            return Mono.just(msgContext);
        }

        //业务系统和服务能力的订阅关系
        RateLimiterSubscribePO rateLimiterSubscribePO;
        // Both lookups throw an AbilityException when the mapper finds no row. An ability with
        // global limiting on therefore needs both a subscription limit row for this app and an
        // ability limit row, or the request fails before Redis is reached.
        rateLimiterSubscribePO = qryRateLimiterSubscribe(esbAbility.getAbilityId(), consumerApp);
        //能力限制
        RateLimiterAbilityPO rateLimiterAbilityPO = qryRateLimiterAbility(esbAbility.getAbilityId());
        //订阅速率
        Integer subscribeRate = -1;
        Integer subscribeDailyCapacity = -1;
        Integer subscribeCapacity = -1;
        //不存在限制的情况，不需要管
        if (!Objects.isNull(rateLimiterSubscribePO)) {
            subscribeRate = rateLimiterSubscribePO.getRate();
            if (subscribeRate == null) {
                subscribeRate = -1;
            }
            subscribeCapacity = rateLimiterSubscribePO.getCapacity();
            if (subscribeCapacity == null) {
                subscribeCapacity = -1;
            }
            subscribeDailyCapacity = rateLimiterSubscribePO.getDailyCapacity();
            if (subscribeDailyCapacity == null) {
                subscribeDailyCapacity = -1;
            }
        }

        //能力限制的情况
        Integer abilityRate = -1;
        Integer abilityDailyCapacity = -1;
        Integer abilityCapacity = -1;
        if (!Objects.isNull(rateLimiterAbilityPO)) {
            abilityRate = rateLimiterAbilityPO.getRate();
            if (abilityRate == null) {
                abilityRate = -1;
            }
            abilityCapacity = rateLimiterAbilityPO.getCapacity();
            if (abilityCapacity == null) {
                abilityCapacity = -1;
            }
            abilityDailyCapacity = rateLimiterAbilityPO.getDailyCapacity();
            if (abilityDailyCapacity == null) {
                abilityDailyCapacity = -1;
            }
        }
        // Redis is consulted only if at least one of the six values is positive. For example, a
        // subscription rate of 0, a null capacity and a daily capacity of 0, with all ability
        // values at -1, return the context unchanged.
        if (subscribeRate <= 0 && subscribeCapacity <= 0 && subscribeDailyCapacity <= 0) {
            if (abilityRate <= 0 && abilityCapacity <= 0 && abilityDailyCapacity <= 0) {
                return Mono.just(msgContext);
            }
        }
        // The Integer values widen to double here, so a capacity of 100 reaches the script as the
        // string 100.0.
        Mono<Integer> limiterCode = this.redisRateLimiter.isAllowed(this.nodeInfoConfig, esbAbility, consumerApp, abilityCapacity, abilityDailyCapacity, abilityRate, subscribeCapacity, subscribeDailyCapacity, subscribeRate);
// 10001 能力累计值过多
// 10002 能力每天累计值超出了
// 10003 能力调用速率 超出了
// 10004 订阅累计值过多
// 10005 订阅每天累计值 超出了
// 10006 订阅调用速率 超出了
        return limiterCode.flatMap(code->{
            // Each known code becomes an AbilityException thrown inside flatMap, which Reactor
            // delivers as an error signal on the returned Mono.
            switch (code){
                case -1:throw new AbilityException(CodeMsg.E_ESB_SAF_ERROR_DETERMINING);
                case 10001:throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_ABILITY_SEND_COUNT);
                case 10002:throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_ABILITY_DAILY_SEND_COUNT);
                case 10003:throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_ABILITY_SEND_RATE);
                case 10004:throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SEND_COUNT);
                case 10005:throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_DAILY_SEND_COUNT);
                case 10006:throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SEND_RATE);
                // Any other code, including the script's allow result, passes the context through
                // unchanged.
                default:return Mono.just(msgContext);
            }
        });
    }

    /**
     * 查询服务能力存在的限流
     */
    private RateLimiterAbilityPO qryRateLimiterAbility(final long abilityId) {

        // Only abilityId is set on this PO before it is passed to queryLimitOne as the query
        // argument.
        RateLimiterAbilityPO rateLimiterAbilityPO = new RateLimiterAbilityPO();
        rateLimiterAbilityPO.setAbilityId(abilityId);
        RateLimiterAbilityPO abilityLimit = this.rateLimiterAbilityMapper.queryLimitOne(rateLimiterAbilityPO);
        if (Objects.isNull(abilityLimit)) {
            throw new AbilityException(CodeMsg.E_ABILITY_RATE_LIMITER_NOT_EXIST);
        }
        return abilityLimit;
    }

    /**
     * 查询订阅关系是否存在限流
     */
    private RateLimiterSubscribePO qryRateLimiterSubscribe(final long abilityId, final AppBO appBO) {
        // A null app yields no subscription row, and no query is made.
        if (appBO == null) {
            return null;
        }

        RateLimiterSubscribePO rateLimiterSubscribePO = new RateLimiterSubscribePO();
        rateLimiterSubscribePO.setAbilityId(abilityId);
        // The subscription row is matched by both the ability id and the consuming app's id.
        rateLimiterSubscribePO.setAppId(appBO.getAppId());
        RateLimiterSubscribePO subscribeLimit = this.rateLimiterSubscribeMapper.queryLimitOne(rateLimiterSubscribePO);
        if (Objects.isNull(subscribeLimit)) {
            throw new AbilityException(CodeMsg.E_SUBSCRIBE_RATE_LIMITER_NOT_EXIST);
        }

        return subscribeLimit;
    }
}
