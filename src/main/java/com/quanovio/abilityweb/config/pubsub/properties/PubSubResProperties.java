package com.quanovio.abilityweb.config.pubsub.properties;

import java.io.Serializable;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * @description: PubSub资源 定义
 * atp:
 *   channel:
 *     admin2web:
 *     web2admin:
 *     mqPid:
 *     timeout:
 */
@ConfigurationProperties(prefix = "atp.channel")
@Configuration
public class PubSubResProperties implements Serializable {

    private static final long serialVersionUID = 1L;

    private String admin2web;

    private String web2admin;

    private String mqPid;

    private Integer timeout;

    public String getAdmin2web() {
        return admin2web;
    }

    public String getWeb2admin() {
        return web2admin;
    }

    public String getMqPid() {
        return mqPid;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setAdmin2web(final String admin2web) {
        this.admin2web = admin2web;
    }

    public void setWeb2admin(final String web2admin) {
        this.web2admin = web2admin;
    }

    public void setMqPid(final String mqPid) {
        this.mqPid = mqPid;
    }

    public void setTimeout(final Integer timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PubSubResProperties)) {
            return false;
        } else {
            PubSubResProperties other = (PubSubResProperties) o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$admin2web = this.getAdmin2web();
                Object other$admin2web = other.getAdmin2web();
                if (this$admin2web == null) {
                    if (other$admin2web != null) {
                        return false;
                    }
                } else if (!this$admin2web.equals(other$admin2web)) {
                    return false;
                }

                Object this$web2admin = this.getWeb2admin();
                Object other$web2admin = other.getWeb2admin();
                if (this$web2admin == null) {
                    if (other$web2admin != null) {
                        return false;
                    }
                } else if (!this$web2admin.equals(other$web2admin)) {
                    return false;
                }

                Object this$mqPid = this.getMqPid();
                Object other$mqPid = other.getMqPid();
                if (this$mqPid == null) {
                    if (other$mqPid != null) {
                        return false;
                    }
                } else if (!this$mqPid.equals(other$mqPid)) {
                    return false;
                }

                Object this$timeout = this.getTimeout();
                Object other$timeout = other.getTimeout();
                if (this$timeout == null) {
                    if (other$timeout != null) {
                        return false;
                    }
                } else if (!this$timeout.equals(other$timeout)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PubSubResProperties;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        byte result = 1;
        Object $admin2web = this.getAdmin2web();
        int result1 = result * 59 + ($admin2web == null ? 43 : $admin2web.hashCode());
        Object $web2admin = this.getWeb2admin();
        result1 = result1 * 59 + ($web2admin == null ? 43 : $web2admin.hashCode());
        Object $mqPid = this.getMqPid();
        result1 = result1 * 59 + ($mqPid == null ? 43 : $mqPid.hashCode());
        Object $timeout = this.getTimeout();
        result1 = result1 * 59 + ($timeout == null ? 43 : $timeout.hashCode());
        return result1;
    }

    @Override
    public String toString() {
        return "PubSubResProperties(admin2web=" + this.getAdmin2web() + ", web2admin=" + this.getWeb2admin() + ", mqPid=" + this.getMqPid() + ", timeout=" + this.getTimeout() + ")";
    }
}
