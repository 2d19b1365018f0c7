-- 本地库(H2, MySQL 模式)：管理台配置的本地副本，启动时及每次同步消息时由 SyncDataServiceImpl.syncData2H2 写入。
-- 表名即同步报文 data 中的键，列为对应 PO 字段的下划线形式。
-- 不设主键/唯一约束：增量同步与 pub/sub 同步会对部分表不先删除就重复插入，约束会让整批同步失败。

CREATE TABLE IF NOT EXISTS ability (
    ability_id            BIGINT,
    hirer_id              BIGINT,
    ability_name          VARCHAR(255),
    ability_ename         VARCHAR(255),
    ability_version       VARCHAR(64),
    ability_type          INT,
    input_protocal        VARCHAR(32),
    output_protocal       VARCHAR(32),
    output_trans_protocal VARCHAR(32),
    output_client         VARCHAR(64),
    app_code_source       INT,
    app_code_path         VARCHAR(255),
    attend_status         INT,
    is_message_check      INT
);

CREATE TABLE IF NOT EXISTS ability_to_vega (
    ability_to_vega_id BIGINT,
    ability_id         BIGINT,
    forward_status     INT,
    router_address     VARCHAR(512),
    to_vega_path       VARCHAR(512),
    region_codes       VARCHAR(2048)
);

CREATE TABLE IF NOT EXISTS ability_ext_column (
    ability_id    BIGINT,
    ability_one   VARCHAR(512),
    ability_two   VARCHAR(512),
    ability_three VARCHAR(512),
    ability_four  VARCHAR(512),
    ability_five  VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS ability_ext (
    ability_id       BIGINT,
    req_jar_filename VARCHAR(255),
    rsp_jar_filename VARCHAR(255),
    req_jar_content  LONGTEXT,
    rsp_jar_content  LONGTEXT,
    req_class_name   VARCHAR(512),
    rsp_class_name   VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS ability_ws_ext (
    ability_id   BIGINT,
    target_soap  LONGTEXT,
    target_url   VARCHAR(1024),
    ability_wsdl LONGTEXT
);

CREATE TABLE IF NOT EXISTS ability_param (
    ability_id        BIGINT,
    req_jsonschema    LONGTEXT,
    rsp_jsonschema    LONGTEXT,
    req_xsd           LONGTEXT,
    resp_xsd          LONGTEXT,
    rsp_json_template LONGTEXT,
    rsp_xml_template  LONGTEXT,
    rsp_ws_template   LONGTEXT
);

CREATE TABLE IF NOT EXISTS ability_logic (
    ability_id   BIGINT,
    logic_script LONGTEXT
);

CREATE TABLE IF NOT EXISTS sub_ability (
    ability_id        BIGINT,
    parent_ability_id BIGINT
);

CREATE TABLE IF NOT EXISTS ability_ext_custom (
    ability_id BIGINT,
    region_id  BIGINT,
    retry_time INT,
    overtime   INT
);

CREATE TABLE IF NOT EXISTS ability_provide_dubbo_custom (
    ability_id       BIGINT,
    interface_name   VARCHAR(512),
    method_name      VARCHAR(255),
    group_name       VARCHAR(255),
    version          VARCHAR(64),
    registry_address VARCHAR(512),
    timeout          INT
);

CREATE TABLE IF NOT EXISTS ability_provide_dubbo_custom_input (
    ability_id BIGINT,
    param_sort INT,
    param_name VARCHAR(255),
    param_type VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS ability_provide_http_custom (
    ability_id BIGINT,
    region_id  BIGINT,
    epr_path   VARCHAR(1024),
    mq_id      BIGINT
);

CREATE TABLE IF NOT EXISTS ability_provide_hsf_custom (
    ability_id     BIGINT,
    interface_name VARCHAR(512),
    method_name    VARCHAR(255),
    group_name     VARCHAR(255),
    version        VARCHAR(64),
    timeout        INT
);

CREATE TABLE IF NOT EXISTS ability_provide_hsf_custom_input (
    ability_id BIGINT,
    param_sort INT,
    param_name VARCHAR(255),
    param_type VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS rate_limiter_ability (
    ability_id             BIGINT,
    global_limit           VARCHAR(16),
    single_limit           VARCHAR(16),
    rate                   INT,
    capacity               INT,
    daily_capacity         INT,
    single_max_rate        INT,
    single_max_count       INT,
    single_daily_max_count INT
);

CREATE TABLE IF NOT EXISTS app_subscribe_deploy (
    ability_id BIGINT,
    app_id     BIGINT
);

CREATE TABLE IF NOT EXISTS ability_provide_deploy (
    ability_id    BIGINT,
    region_id     BIGINT,
    app_id        BIGINT,
    deploy_status INT
);

CREATE TABLE IF NOT EXISTS ability_plugin (
    ability_plugin_id BIGINT,
    ability_id        BIGINT,
    plugin_id         BIGINT,
    deal_judge_rsp    BOOLEAN
);

CREATE TABLE IF NOT EXISTS rate_limiter_subscribe (
    app_id                 BIGINT,
    ability_id             BIGINT,
    rate                   INT,
    capacity               INT,
    daily_capacity         INT,
    single_max_rate        INT,
    single_max_count       INT,
    single_daily_max_count INT
);

CREATE TABLE IF NOT EXISTS app (
    app_id        BIGINT,
    hirer_id      BIGINT,
    app_name      VARCHAR(255),
    app_code      VARCHAR(128),
    attend_status INT,
    is_provider   INT
);

CREATE TABLE IF NOT EXISTS app_ext_column (
    app_id    BIGINT,
    app_one   VARCHAR(512),
    app_two   VARCHAR(512),
    app_three VARCHAR(512),
    app_four  VARCHAR(512),
    app_five  VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS app_secret (
    app_id         BIGINT,
    cluster_id     BIGINT,
    app_code       VARCHAR(128),
    app_secret     VARCHAR(512),
    public_secrets LONGTEXT,
    private_key    LONGTEXT,
    public_key     LONGTEXT
);

CREATE TABLE IF NOT EXISTS region (
    region_id             BIGINT,
    region_name           VARCHAR(255),
    region_code           VARCHAR(128),
    app_id                BIGINT,
    region_type           INT,
    haddr_policy          INT,
    protocol              VARCHAR(32),
    call_protocol         INT,
    call_authenticate     INT,
    trust_all_certificate INT,
    is_calling_agent      INT,
    attend_status         INT
);

CREATE TABLE IF NOT EXISTS region_addr (
    region_addr_id BIGINT,
    region_id      BIGINT,
    addr_type      INT,
    capacity       INT,
    ip             VARCHAR(255),
    port           VARCHAR(16),
    attend_status  INT
);

CREATE TABLE IF NOT EXISTS region_certificate (
    region_certificate_id  BIGINT,
    region_id              BIGINT,
    certificate            LONGTEXT,
    cer_keypass            VARCHAR(255),
    trust_keystore         LONGTEXT,
    trust_keystore_keypass VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS plugin (
    plugin_id    BIGINT,
    hirer_id     BIGINT,
    plugin_type  VARCHAR(128),
    plugin_name  VARCHAR(255),
    region_code  VARCHAR(128),
    plugin_ename VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS rsp_code (
    rsp_code_id BIGINT,
    rsp_name    VARCHAR(128),
    rsp_code    VARCHAR(64),
    rsp_desc    VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS system_code_type (
    type_id   BIGINT AUTO_INCREMENT,
    type_code VARCHAR(128),
    type_name VARCHAR(255),
    flag      VARCHAR(8)
);

CREATE TABLE IF NOT EXISTS system_code_value (
    code_id   BIGINT AUTO_INCREMENT,
    type_code VARCHAR(128),
    dic_code  VARCHAR(128),
    dic_value VARCHAR(1024),
    sort      INT,
    flag      VARCHAR(8)
);

CREATE TABLE IF NOT EXISTS defined_exception (
    defined_exception_id BIGINT,
    input_protocal       VARCHAR(32),
    output_protocal      VARCHAR(32),
    exception_logic      LONGTEXT,
    remark               VARCHAR(512)
);

CREATE TABLE IF NOT EXISTS system_ext_column (
    col_code  VARCHAR(128),
    col_label VARCHAR(255),
    col_value VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS ability_trans (
    ability_id      BIGINT,
    req_trans_type  INT,
    rsp_trans_type  INT,
    front_logic     LONGTEXT,
    back_logic      LONGTEXT,
    front_xml_logic LONGTEXT,
    back_xml_logic  LONGTEXT,
    front_template  LONGTEXT,
    back_template   LONGTEXT
);

CREATE TABLE IF NOT EXISTS plugin_route (
    plugin_route_id BIGINT,
    plugin_id       BIGINT,
    route_path      VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS plugin_route_column (
    plugin_route_column_id BIGINT,
    ability_plugin_id      BIGINT,
    column_name            VARCHAR(255),
    column_value           VARCHAR(1024),
    column_position        VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS plugin_route_ext (
    plugin_route_ext_id BIGINT,
    ability_plugin_id   BIGINT,
    ext_key             VARCHAR(255),
    ext_value           LONGTEXT
);

CREATE TABLE IF NOT EXISTS ability_plugin_ext_ip (
    ability_plugin_ext_ip_id BIGINT,
    plugin_id                BIGINT,
    ability_plugin_id        BIGINT,
    ip                       VARCHAR(255),
    ip_type                  INT
);

CREATE TABLE IF NOT EXISTS plugin_priority (
    plugin_priority_id BIGINT,
    ability_plugin_id  BIGINT,
    priority           INT
);

CREATE TABLE IF NOT EXISTS ability_plugin_jwt (
    ability_plugin_jwt_id BIGINT,
    ability_plugin_id     BIGINT,
    jwt_secret            VARCHAR(1024),
    jwt_expire            INT
);
