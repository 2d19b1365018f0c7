/*
 * Runs admin-configured script bodies under nashorn and keeps one engine per function name. An
 * engine is recompiled only when the script text for that name changes. evalException checks the
 * cache, compiles when the entry is missing or its text differs, then invokes the function with
 * the given arguments; eval delegates to evalException.
 */
package com.quanovio.abilitycommon.js;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 执行管理台配置的js脚本（nashorn）。脚本是函数体：包装成 function funName(msgContext) {脚本} 后按参数调用，
 * 第一个参数名为 msgContext，全部参数在 arguments 中（异常脚本如 [resultData, json/xml, fromIp]）。
 * 脚本中可直接使用 JsHelper 的静态方法，如 JsHelper.invoke(msgContext, ename, version, reqData)。
 */
@Slf4j
@Service
public class MngHelperService {

    private final ScriptEngineManager scriptEngineManager = new ScriptEngineManager();

    /** 函数名 -> 已执行该脚本的引擎；脚本内容变化（重新部署）时重建 */
    private final Map<String, ScriptFun> scriptFunMap = new ConcurrentHashMap<>();

    public Object eval(String funName, String script, Object[] args) throws ScriptException, NoSuchMethodException {
        return evalException(funName, script, args);
    }

    public Object evalException(String funName, String script, Object[] args) throws ScriptException, NoSuchMethodException {
        ScriptFun scriptFun = scriptFunMap.get(funName);
        // The full script text is compared, so a redeploy with identical text reuses the old
        // engine, while any edit replaces it.
        if (scriptFun == null || !scriptFun.script().equals(script)) {
            scriptFun = new ScriptFun(script, compile(funName, script));
            scriptFunMap.put(funName, scriptFun);
            log.info("编译脚本方法：{}", funName);
        }
        return scriptFun.invocable().invokeFunction(funName, args);
    }

    /**
     * 每个函数一个引擎，函数声明与脚本首行同行，报错行号与脚本一致
     */
    private Invocable compile(String funName, String script) throws ScriptException {
        ScriptEngine engine = scriptEngineManager.getEngineByName("nashorn");
        // Binds JsHelper as a Java type, so scripts can call its static methods without using
        // Java.type themselves.
        engine.put("JsHelper", engine.eval("Java.type('com.quanovio.abilityweb.component.js.JsHelper')"));
        engine.put(ScriptEngine.FILENAME, funName);
        // The newline before the closing brace stops a script that ends in a // comment from
        // commenting out that brace.
        engine.eval("function " + funName + "(msgContext) {" + script + "\n}");
        return (Invocable) engine;
    }

    private record ScriptFun(String script, Invocable invocable) {
    }
}
