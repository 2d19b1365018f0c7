package com.quanovio.abilityweb.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import com.quanovio.abilityweb.model.po.RspCodePO;

/**
 * 响应码(rsp_code)表数据库访问层
 */
public interface RspCodeMapper {

    /**
     * 批量插入
     */
    int insertRecords(@Param("records") List<RspCodePO> records);

    /**
     * 查询全部响应码（调用方传 null）
     */
    List<RspCodePO> queryByCond(RspCodePO condition);
}
