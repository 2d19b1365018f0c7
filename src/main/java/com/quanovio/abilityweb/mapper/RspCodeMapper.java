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
     * 按非空字段条件查询（条件为空时查全部）
     */
    List<RspCodePO> queryByCond(RspCodePO condition);
}
