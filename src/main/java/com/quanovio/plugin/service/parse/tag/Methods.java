package com.quanovio.plugin.service.parse.tag;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;

import java.util.Iterator;

/**
 * 方法标签的处理者, bean 名为方法所属对象名(如 "Ability")
 */
public interface Methods {

    /**
     * 执行方法标签
     *
     * @param faceMsgContext 脚本上下文
     * @param iterator       方法标签的子标签(org.dom4j.Element)
     * @param inPath         方法标签的 inPath 属性
     * @param method         方法
     * @return 是否执行成功
     */
    <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException;
}
