/*
 * Lists the request kinds add, mod and del.
 */
package com.quanovio.abilityweb.enums;

public enum ContainRequestType {
    add,
    mod,
    del;

    private String type;
}
