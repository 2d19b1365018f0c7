package com.quanovio.abilityweb.service.sync;

/**
 * <p>
 *     初始化同步数据服务
 * </p>
 */
public interface InitDataService {

    /**
     * <p>
     *     同步所有数据
     * </p>
     * @return 是否同步成功
     * @throws Exception
     */
    Boolean initData() throws Exception;
}
