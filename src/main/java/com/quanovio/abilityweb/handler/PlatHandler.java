/*
 * Builds a version report from two classpath text files and the ability.version property, and
 * returns it wrapped in a response object with code 0 and a success message.
 */
package com.quanovio.abilityweb.handler;

import com.quanovio.abilityweb.util.GetFileContentUtil;
import com.quanovio.plugin.base.bo.RspMapInfoBO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

/**
 * 返回版本信息
 */
@Component
public class PlatHandler {

    @Value("${ability.version}")
    private String version;

    @Value("classpath:info/version.txt")
    private Resource projectVersion;

    @Value("classpath:info/time.txt")
    private Resource packageTime;

    public Mono<ServerResponse> doAbility(ServerRequest serverRequest) {
        //返回给客户端的json
        Map<String, Object> info = new HashMap<>();
        info.put("time", GetFileContentUtil.getFileContent(packageTime));
        // The file content and the property are joined with a dot; file content "2.1" and property
        // "3" give "2.1.3".
        info.put("version", GetFileContentUtil.getFileContent(projectVersion)+"."+version);

        RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
        rspMapInfoBO.setData(info);
        rspMapInfoBO.setCode("0");
        rspMapInfoBO.setMessage("成功");

        return ServerResponse.ok().bodyValue(rspMapInfoBO);
    }
}
