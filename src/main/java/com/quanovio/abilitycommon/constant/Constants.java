/*
 * Shared constants: a local working directory built from the user's home directory, platform
 * separators, and integer or string codes that are matched against region, deployment and ability
 * settings.
 */
package com.quanovio.abilitycommon.constant;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 公共常量
 */
public class Constants {

    /** 路径分隔符 */
    public static final String SEPA = File.separator;

    /** 本地工作目录（能力jar包存放在 SYSTEM_PATH/svcservice/{ename}_{version} 下），末尾不带分隔符 */
    public static final String SYSTEM_PATH = System.getProperty("user.home") + SEPA + "ability-web";

    /** 换行符 */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    /** 分区调用协议 region.call_protocol */
    public static class Http {
        /**
         * These are boxed Integers, so compare them with equals; calling equals on the constant
         * also returns false, without throwing, for a null field value.
         */
        public static final Integer HTTP_INT = 0;
        public static final Integer HTTPS_INT = 1;
    }

    /** 分区证书认证方式 region.call_authenticate：0 单向认证，其它为双向认证 */
    public static class HttpAuthenticate {
        public static final Integer SINGLE = 0;
    }

    /** 是否信任所有证书 region.trust_all_certificate：1 信任 */
    public static class TrustManager {
        public static final Integer TRUSTALL = 1;
    }

    /** 节点拥塞级别（0 为未计算拥塞） */
    public static class Priority {
        /**
         * Levels rise as congestion rises; the value 0, meaning not computed, has no constant
         * here.
         */
        public static final Integer PRIORITY_LOW = 1;
        public static final Integer PRIORITY_MEDIUM = 2;
        public static final Integer PRIORITY_HIGH = 3;
    }

    /** 能力部署状态 ability_provide_deploy.deploy_status */
    public static class deployStatus {
        public static final Integer DEPLOY_SUCC = 1;
    }

    /** 是否标志（如 ability.is_message_check）：0 否 */
    public static class AbilityBooleanType {
        public static final Integer NO = 0;
    }

    /** 与请求协议报文格式一致、无需转换的输出协议 */
    public static class OutTypeList {
        /**
         * Arrays.asList returns fixed-size lists, so add or remove throws
         * UnsupportedOperationException. The contains check is case-sensitive, so "JSON" is not
         * found in jsonList.
         */
        public static final List<String> jsonList = Arrays.asList("json", "dubbo", "hsf");
        public static final List<String> xmlList = Arrays.asList("xml");
        public static final List<String> wsList = Arrays.asList("ws");
        public static final List<String> formDataList = Arrays.asList("formData");
    }
}
