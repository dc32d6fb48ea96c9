/*
 * A plain data holder for the agent's version, tablet flag, battery level and limiting status.
 */
package com.wellavan.insight.sta.data.model;

public class AgentInfo {
    public String version;
    public boolean isTablet;
    public int batteryLevel;
    public LimitingStatus limiting;
}
