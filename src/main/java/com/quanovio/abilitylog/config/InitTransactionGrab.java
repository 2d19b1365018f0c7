/*
 * Attaches a UTF-8 file appender to the logback logger named TLOG at runtime, so records logged
 * there go to a dedicated file and not to the normal log output. start can run more than once: a
 * later call finds the appender by its name and returns. It must run before records are expected
 * in the file, and it requires logback as the SLF4J binding.
 */
package com.quanovio.abilitylog.config;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import com.quanovio.abilitycommon.constant.Constants;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 交易日志抓取: 把 "TLOG" 日志(PrintTLogUtil 打印的交易记录)写入 SYSTEM_PATH/tlog/tlog.log
 */
@Component
public class InitTransactionGrab {

    private static final Logger log = LoggerFactory.getLogger(InitTransactionGrab.class);

    private static final String TLOG = "TLOG";

    public void start() {
        // This cast succeeds only when logback is the bound SLF4J implementation.
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger tlogLogger = loggerContext.getLogger(TLOG);
        // The appender's name serves as the marker that setup has already run.
        if (tlogLogger.getAppender(TLOG) != null) {
            return;
        }
        String file = Constants.SYSTEM_PATH + Constants.SEPA + "tlog" + Constants.SEPA + "tlog.log";

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} %msg%n");
        encoder.setCharset(StandardCharsets.UTF_8);
        // Encoder and appender each need the context and a start call; an appender that was never
        // started writes nothing.
        encoder.start();

        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setContext(loggerContext);
        appender.setName(TLOG);
        appender.setFile(file);
        appender.setEncoder(encoder);
        appender.start();

        tlogLogger.addAppender(appender);
        // Turning additivity off keeps TLOG records out of the root logger's appenders.
        tlogLogger.setAdditive(false);
        log.info("交易日志抓取已启动: {}", file);
    }
}
