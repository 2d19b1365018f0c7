package com.quanovio.plugin.model.baseEnum;

/**
 * 接口平台脚本可调用的方法, code 为 "对象.方法", 对象名即实现 Methods 的 bean 名
 */
public enum BaseMethods {

    Ability_invoke("Ability.invoke");

    private final String code;

    BaseMethods(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** 方法所属对象, 即处理该方法的 Methods bean 名 */
    public String getObject() {
        return code.substring(0, code.indexOf('.'));
    }

    public static BaseMethods getByCode(String code) {
        for (BaseMethods method : values()) {
            if (method.code.equals(code)) {
                return method;
            }
        }
        return null;
    }
}
