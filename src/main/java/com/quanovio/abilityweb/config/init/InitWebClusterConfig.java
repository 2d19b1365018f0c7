/*
 * Gives this web node a cluster name once its dependencies are injected. The name joins a
 * heartbeat prefix, cluster id, node IP, port, the application name in angle brackets and a random
 * UUID. The result is stored on WebClusterConfig.
 */
package com.quanovio.abilityweb.config.init;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.atp.base.service.IdGenerator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/*初始化集群信息 */
@Configuration
public class InitWebClusterConfig {

    @Autowired
    private WebClusterConfig webClusterConfig;

    @Autowired
    NodeInfoConfig nodeInfoConfig;

    @Value("${spring.application.name}")
    String containerName;

    //默认false，为false时去掉名称中的花括号
    @Value("${redis.hashTags:false}")
    private Boolean hashTags;

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Autowired
    private IdGenerator idGenerator;

    @Bean
    @PostConstruct
    public void initWebClusterConfigBean() {
        // The trailing UUID keeps names distinct when two instances share cluster, IP, port and
        // application name.
        String name = constantBaseVersion.getWEB_NODES_HEARTBEAT() + nodeInfoConfig.getClusterId() + "-" + nodeInfoConfig.getNodeIp() + "-" + nodeInfoConfig.getPort() + "-" + "<" + containerName + ">" + "-" + idGenerator.randomUUID();
        // Only an explicit false strips braces, so "{a}-b" becomes "a-b"; a null hashTags leaves
        // the name unchanged.
        if(Boolean.FALSE.equals(hashTags)){
            name = name.replace("{", "");
            name = name.replace("}", "");
        }

        webClusterConfig.setName(name);
    }
}
