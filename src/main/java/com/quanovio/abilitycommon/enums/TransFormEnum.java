/*
 * Maps a message transformation type code to the bean name of the service that performs the
 * transformation.
 */
package com.quanovio.abilitycommon.enums;

/**
 * 报文转换方式，code 对应 ability_trans.req_trans_type / rsp_trans_type，serviceName 为转换服务的bean名
 */
public enum TransFormEnum {
    NONE(0, "transFormNone"),
    LOGIC(1, "transFormLogic"),
    DATA(2, "transFormData"),
    XML_LOGIC(3, "transFormXmlLogic");

    private final Integer code;
    private final String serviceName;

    TransFormEnum(final Integer code, final String serviceName) {
        this.code = code;
        this.serviceName = serviceName;
    }

    /**
     * 按转换类型取bean名，为空或未知时不转换
     */
    public static String getServiceName(Integer code) {
        for (TransFormEnum transForm : values()) {
            // A null code matches no constant, so null and any unmapped code, such as 9, both
            // return transFormNone.
            if (transForm.code.equals(code)) {
                return transForm.serviceName;
            }
        }
        return NONE.serviceName;
    }
}
