package com.quanovio.plugin.api;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

/**
 * 脚本数据处理: 执行前把报文放入脚本变量, 执行后把变量写回报文。bean 名由脚本的 service 属性指定
 */
public interface DataProcessingService {

    <M> FaceMsgContext<M> doInitService(FaceMsgContext<M> faceMsgContext) throws InterfaceException;

    <M> FaceMsgContext<M> doAssignmentService(FaceMsgContext<M> faceMsgContext) throws InterfaceException;
}
