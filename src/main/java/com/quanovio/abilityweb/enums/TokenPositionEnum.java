/*
 * Maps a token position label, body or header, to a constant that also carries a numeric value.
 */
package com.quanovio.abilityweb.enums;

import java.util.Locale;

public enum TokenPositionEnum {
    BODY(0,"body"),
    HEADER(1,"header");

    private Integer value;
    private String label;


    /**
     * Labels are compared trimmed and lowercased, so " Header " gives HEADER; an unmatched label
     * falls back to BODY, and a null label throws NullPointerException.
     */
    public static TokenPositionEnum getEumByCode(String label) {
        TokenPositionEnum[] typeList = TokenPositionEnum.values();
        for (TokenPositionEnum type : typeList) {
            if (type.getLabel().trim().toLowerCase(Locale.ROOT).equals(label.trim().toLowerCase(Locale.ROOT))) {
                return type;
            }
        }
        return TokenPositionEnum.BODY;
    }

    public Integer getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    TokenPositionEnum(){}
    TokenPositionEnum(final Integer value, final String label) {
        this.value = value;
        this.label = label;
    }


}
