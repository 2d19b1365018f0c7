/*
 * Holds the channel settings that Spring binds from the atp.channel prefix through the setters,
 * and exposes them through the getters. Equality, hashing and toString cover all four fields, and
 * each one treats a null field as a value of its own. equals goes through canEqual, so a subclass
 * that overrides canEqual can decline to compare equal with a base instance.
 */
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

    /**
     * PubSubMqProvider passes this through ChannelNaming.get to form the first argument of each
     * ProxyMessage it sends.
     */
    private String web2admin;

    private String mqPid;

    /**
     * Boxed, so an absent key stays null rather than 0, and equals and hashCode handle that null.
     */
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
            // The argument's canEqual is called with this, so a subclass that narrows canEqual
            // makes the comparison fail in both directions, which keeps equals symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object thisAdmin2web = this.getAdmin2web();
                Object otherAdmin2web = other.getAdmin2web();
                // Two null fields count as equal, but a null field never equals a non-null one;
                // the same pattern repeats for each field, and the first mismatch returns false.
                if (thisAdmin2web == null) {
                    if (otherAdmin2web != null) {
                        return false;
                    }
                } else if (!thisAdmin2web.equals(otherAdmin2web)) {
                    return false;
                }

                Object thisWeb2admin = this.getWeb2admin();
                Object otherWeb2admin = other.getWeb2admin();
                if (thisWeb2admin == null) {
                    if (otherWeb2admin != null) {
                        return false;
                    }
                } else if (!thisWeb2admin.equals(otherWeb2admin)) {
                    return false;
                }

                Object thisMqPid = this.getMqPid();
                Object otherMqPid = other.getMqPid();
                if (thisMqPid == null) {
                    if (otherMqPid != null) {
                        return false;
                    }
                } else if (!thisMqPid.equals(otherMqPid)) {
                    return false;
                }

                Object thisTimeout = this.getTimeout();
                Object otherTimeout = other.getTimeout();
                if (thisTimeout == null) {
                    if (otherTimeout != null) {
                        return false;
                    }
                } else if (!thisTimeout.equals(otherTimeout)) {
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
        // Each field folds in as result * 59 plus its hash, or 43 when null; with all four null
        // this gives 102, 6061, 357642 and finally 21100921. Larger hashes overflow int and wrap
        // silently.
        int PRIME = 59;
        int result = 1;
        Object admin2web = this.getAdmin2web();
        result = result * PRIME + (admin2web == null ? 43 : admin2web.hashCode());
        Object web2admin = this.getWeb2admin();
        result = result * PRIME + (web2admin == null ? 43 : web2admin.hashCode());
        Object mqPid = this.getMqPid();
        result = result * PRIME + (mqPid == null ? 43 : mqPid.hashCode());
        Object timeout = this.getTimeout();
        result = result * PRIME + (timeout == null ? 43 : timeout.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text "null".
        return "PubSubResProperties(admin2web=" + this.getAdmin2web() + ", web2admin=" + this.getWeb2admin() + ", mqPid=" + this.getMqPid() + ", timeout=" + this.getTimeout() + ")";
    }
}
