/*
 * Builds a separate MyBatis stack for the plugin database. It creates a DataSource bound to
 * plugin.datasource properties, and a session factory over that DataSource that loads XML mappers
 * from mapper/plugin. It also creates a transaction manager on the same DataSource and a session
 * template wrapping the factory. The Qualifier names tie each method to these plugin beans rather
 * than to any other DataSource or factory in the context.
 */
package com.quanovio.abilityweb.config.datasource;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class PluginDataSourceConfig {

    /**
     * The builder gets no settings here; URL, credentials and pool options are bound afterwards
     * from plugin.datasource.* keys.
     */
    @Bean(name = "pluginDataSource")
    @ConfigurationProperties(prefix = "plugin.datasource")
    public DataSource pluginDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "pluginSqlSessionFactory")
    public SqlSessionFactory pluginSqlSessionFactory(@Qualifier("pluginDataSource") DataSource pluginDataSource) throws Exception {
        SqlSessionFactoryBean factoryBean = new SqlSessionFactoryBean();
        factoryBean.setDataSource(pluginDataSource);
        // The classpath* prefix searches every classpath root, including jars; if nothing matches,
        // the factory is built without XML mappers.
        factoryBean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/plugin/*.xml"));

        return factoryBean.getObject();
    }

    @Bean(name = "pluginTransactionManager")
    public DataSourceTransactionManager pluginTransactionManager(@Qualifier("pluginDataSource") DataSource pluginDataSource) {
        return new DataSourceTransactionManager(pluginDataSource);
    }

    @Bean(name = "pluginSqlSessionTemplate")
    public SqlSessionTemplate pluginSqlSessionTemplate(@Qualifier("pluginSqlSessionFactory") SqlSessionFactory sqlSessionFactory) throws Exception {
        return new SqlSessionTemplate(sqlSessionFactory);
    }

}
