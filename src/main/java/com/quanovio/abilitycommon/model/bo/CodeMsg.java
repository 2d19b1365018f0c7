/*
 * Pairs a response code with its description for callers. The static constants are built-in
 * defaults grouped by failure area, and the no-argument constructor overwrites those same objects
 * in place. Because the constants are shared, mutable objects, per-call detail belongs in a
 * fillArgs copy rather than a setter. toString returns only the description, so logs show the text
 * without the code.
 */
package com.quanovio.abilitycommon.model.bo;

import com.quanovio.abilitycommon.exception.ErrorInfo;
import com.quanovio.abilitycommon.exception.RspCode;

import lombok.Data;

import java.io.Serializable;
import java.lang.reflect.Field;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 返回码和描述。常量为内置默认值，rsp_code 表中 rspName 与常量名相同的行会覆盖它（见 new CodeMsg()）。
 * 描述中的 %s 由 fillArgs 填充，调用方一般传入以":"开头的补充信息。
 */
@Data
@XmlRootElement
public class CodeMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /* 通用 */
    public static final CodeMsg ESB_ERROR = new CodeMsg("9999", "系统异常%s");
    /**
     * AbilityException's message-only constructors also use this code, so a table override of this
     * row changes their code too.
     */
    public static final CodeMsg E_ESB_ERR = new CodeMsg("9998", "能力平台内部异常");
    public static final CodeMsg ESB_REQUEST_ERROR = new CodeMsg("9997", "请求方式错误，仅支持POST请求");
    public static final CodeMsg ARG_ERROR = new CodeMsg("9996", "参数错误");

    /* 请求路由 */
    public static final CodeMsg E_REQ_SVC_MARK_ERROR = new CodeMsg("1001", "请求的能力不存在%s");
    /**
     * A constant containing %s needs one fillArgs argument. For example,
     * E_SVC_SIGN_OUT.fillArgs(":v2") keeps code 1002 and appends :v2 to the text, while fillArgs()
     * with no argument throws MissingFormatArgumentException.
     */
    public static final CodeMsg E_SVC_SIGN_OUT = new CodeMsg("1002", "能力已下线%s");
    /**
     * Here the text already has a comma before %s, so pass the bare detail without a leading ':'.
     */
    public static final CodeMsg E_CONTENT_TYPE_NOT_FOUND = new CodeMsg("1003", "不支持的报文协议类型，%s");
    public static final CodeMsg E_ESB_EXP_SC = new CodeMsg("1004", "子能力未部署%s");

    /* 报文校验 */
    public static final CodeMsg E_REQ_VALID_REQ_ERROR = new CodeMsg("2001", "请求报文校验失败%s");
    public static final CodeMsg E_REQ_VALID_RSP_ERROR = new CodeMsg("2002", "响应报文校验失败%s");
    public static final CodeMsg E_REQ_HEAD_VALID = new CodeMsg("2003", "请求头中缺少调用方应用编码appCode");
    public static final CodeMsg E_REQ_BODY_VALID = new CodeMsg("2004", "请求报文中获取调用方应用编码appCode失败");

    /* 调用方、提供方 */
    public static final CodeMsg E_OPARTY_NOT_EXIST = new CodeMsg("3001", "调用方应用不存在或未订阅该能力");
    public static final CodeMsg E_PARTY_NOT_SIGN_NORMAL = new CodeMsg("3002", "调用方应用状态不可用");
    public static final CodeMsg E_SVC_NO_HREGION_DEPLOYED = new CodeMsg("3003", "能力未部署到提供方分区");
    public static final CodeMsg E_HPARTY_NOT_SIGN_IN = new CodeMsg("3004", "提供方应用状态不可用");
    public static final CodeMsg E_HREGION_NO_USED = new CodeMsg("3005", "能力无可用的提供方分区");
    public static final CodeMsg E_HREGION_SIGN_OUT = new CodeMsg("3006", "提供方分区已停用");
    public static final CodeMsg E_HREGION_ADDR_NO_USED = new CodeMsg("3007", "提供方分区无可用地址");

    /* 落地调用（E_HP_SVC_ERR 的 %s 前不能有":"，ErrorReturnComponent 按":"切分取HTTP状态码） */
    public static final CodeMsg E_HP_SVC_ERR = new CodeMsg("4001", "落地服务调用失败%s");
    public static final CodeMsg E_BUILD_PROXY_PARAM_ERROR = new CodeMsg("4002", "构建代理请求参数失败%s");

    /* 报文转换、脚本 */
    public static final CodeMsg E_TRANS_FRONT_ERROR = new CodeMsg("5001", "请求报文模板转换失败");
    public static final CodeMsg E_TRANS_BACK_ERROR = new CodeMsg("5002", "响应报文模板转换失败");
    public static final CodeMsg E_INVOKE_NO_LOGIC = new CodeMsg("5003", "能力未配置逻辑脚本");
    public static final CodeMsg E_INVOKE_NO_SUPPORT = new CodeMsg("5004", "逻辑脚本返回类型不支持，仅支持字符串");
    public static final CodeMsg E_INVOKE_COMLOGIC_ERROR = new CodeMsg("5005", "逻辑脚本执行异常%s");

    /* 插件 */
    public static final CodeMsg E_PLUGIN_NOT_IMPORT = new CodeMsg("6001", "插件加载或执行失败%s");
    public static final CodeMsg E_PLUGIN_ERROR = new CodeMsg("6002", "插件异常%s");
    /**
     * The %s is inside brackets, so pass the bare region code; for example, fillArgs("R01")
     * renders [R01].
     */
    public static final CodeMsg REGION_MULTI_PLUGIN = new CodeMsg("6003", "能力在分区[%s]绑定的插件不唯一");
    public static final CodeMsg REDIS_TOKEN_ERROR = new CodeMsg("6004", "token拼接失败，请重新获取token");

    /* 防重放、限流 */
    public static final CodeMsg RELAUNCH_ATTACK = new CodeMsg("7001", "重复请求，请%s秒后再试");
    public static final CodeMsg E_ESB_SAF_ERROR_DETERMINING = new CodeMsg("7002", "限流判断异常");
    public static final CodeMsg E_ABILITY_RATE_LIMITER_NOT_EXIST = new CodeMsg("7003", "能力限流配置不存在");
    public static final CodeMsg E_SUBSCRIBE_RATE_LIMITER_NOT_EXIST = new CodeMsg("7004", "订阅限流配置不存在");

    /* 全局限流：订阅 */
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SEND_COUNT = new CodeMsg("7101", "订阅调用累计次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_DAILY_SEND_COUNT = new CodeMsg("7102", "订阅当日调用次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SEND_RATE = new CodeMsg("7103", "订阅调用速率超出限制");
    /* 全局限流：能力 */
    public static final CodeMsg E_ESB_SAF_OVERFLOW_ABILITY_SEND_COUNT = new CodeMsg("7111", "能力调用累计次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_ABILITY_DAILY_SEND_COUNT = new CodeMsg("7112", "能力当日调用次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_ABILITY_SEND_RATE = new CodeMsg("7113", "能力调用速率超出限制");
    /* 单实例限流：能力 */
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_SEND_COUNT = new CodeMsg("7201", "单实例能力调用累计次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_DAILY_SEND_COUNT = new CodeMsg("7202", "单实例能力当日调用次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_SEND_RATE = new CodeMsg("7203", "单实例能力调用速率超出限制");
    /* 单实例限流：能力+调用方应用 */
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_APP_SEND_COUNT = new CodeMsg("7211", "单实例订阅调用累计次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_APP_DAILY_SEND_COUNT = new CodeMsg("7212", "单实例订阅当日调用次数超出限制");
    public static final CodeMsg E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_APP_SEND_RATE = new CodeMsg("7213", "单实例订阅调用速率超出限制");

    /**
     * The no-argument constructor rewrites constants through the Lombok setters on these fields,
     * and any change to a constant's values affects every user of that constant.
     */
    private String rspCode;

    private String rspDesc;

    /**
     * 加载 ErrorInfo.RESULT_MASSAGE_MAP 后调用：按常量名用 rsp_code 表的值刷新常量
     */
    public CodeMsg() {
        // Acts only on CodeMsg-typed fields whose names match a table row; the type check also
        // skips the instance fields and serialVersionUID. The new object keeps a null code and
        // text, and JAXB instantiation through this constructor reruns the refresh.
        for (Field field : CodeMsg.class.getDeclaredFields()) {
            RspCode row = ErrorInfo.RESULT_MASSAGE_MAP.get(field.getName());
            if (row == null || field.getType() != CodeMsg.class) {
                continue;
            }
            try {
                // Every CodeMsg-typed field is static, so get(null) returns the shared constant.
                CodeMsg constant = (CodeMsg) field.get(null);
                // The table text replaces the default in full, so a row without %s makes later
                // fillArgs detail disappear from the text.
                constant.setRspCode(row.getRspCode());
                constant.setRspDesc(row.getRspDesc());
            } catch (IllegalAccessException e) {
                // Wrapped as an unchecked exception so that the constructor declares no checked
                // exception.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Only sets the two values; unlike the no-argument constructor, it touches no static state.
     */
    public CodeMsg(String rspCode, String rspDesc) {
        this.rspCode = rspCode;
        this.rspDesc = rspDesc;
    }

    /**
     * 用参数格式化描述，返回新对象，不修改常量
     */
    public CodeMsg fillArgs(Object... args) {
        // Uses the constant's current code and text, so table overrides carry through. For
        // example, E_REQ_SVC_MARK_ERROR.fillArgs(":orderQuery") gives code 1001 with :orderQuery
        // after the fixed text.
        return new CodeMsg(rspCode, String.format(rspDesc, args));
    }

    @Override
    public String toString() {
        return rspDesc;
    }
}
