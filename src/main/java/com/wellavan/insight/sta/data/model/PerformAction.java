/*
 * Holds a command string together with a payload of any type.
 */
package com.wellavan.insight.sta.data.model;

public class PerformAction {
    public String cmd;
    public Object data;
}
