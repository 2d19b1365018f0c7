/*
 * Holds one JVM-wide node status object. The field is volatile, so a status swapped in by one
 * thread is visible to readers on other threads.
 */
package com.quanovio.abilitycommon.config.system;

/**
 * 节点运行状态（JVM内）
 */
public abstract class SystemMap {

    private static volatile SystemStatus systemStatus = new SystemStatus();

    public static SystemStatus getSystemStatus() {
        return systemStatus;
    }

    public static void setSystemStatus(SystemStatus status) {
        systemStatus = status;
    }
}
