package com.quanovio.stub.echo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 回显能力的请求报文类（JAXB），打进 echo-ability.jar，作为 ability_ext 的请求/响应 jar。
 * 重新生成 stubs/admin-data.json 中的 base64（在项目根目录执行）：
 *   javac --release 8 -cp "$(cat cp.txt)" -d /tmp/echo-jar stubs/ability-jar/com/quanovio/stub/echo/*.java
 *   jar --create --file /tmp/echo-ability.jar -C /tmp/echo-jar .
 *   base64 -w0 /tmp/echo-ability.jar   # 填入 ability_ext 的 reqJarContent / rspJarContent
 */
@XmlRootElement(name = "request")
@XmlAccessorType(XmlAccessType.FIELD)
public class EchoRequest {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
