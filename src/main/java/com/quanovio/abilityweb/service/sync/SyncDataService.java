package com.quanovio.abilityweb.service.sync;

import com.quanovio.abilitycommon.model.bo.SyncDataBO;

import java.io.IOException;
import java.util.List;

/**
 * 同步数据服务
 */
public interface SyncDataService {

    /**
     * 全量更新
     * @param localVersionList {@link SyncDataBO} List
     * @throws Exception
     */
    void syncAll(final List<SyncDataBO> localVersionList) throws Exception;

    /**
     * 增量更新
     * @param localVersionList {@link SyncDataBO} List
     * @throws Exception
     */
    void syncIncrement(final List<SyncDataBO> localVersionList) throws Exception;

    /**
     * 修改同步状态
     * @param syncDataBOList {@link SyncDataBO} List
     * @param status 同步状态
     * @throws Exception
     */
    void modifyStatus(final List<SyncDataBO> syncDataBOList, final int status) throws Exception;

    /**
     * 同步数据到内存数据库H2
     */
    void syncData2H2(final String jsonStr, final int type) throws IOException;
}
