/*
 * Holds a fullscreen flag and a height for screenshots.
 */
package com.wellavan.insight.sta.data.model;

public class ScreenshotSettings {
    public boolean fullscreen;
    public int height;
}
