package com.wellavan.insight.sta.data.model;

/** Whether web limiting and the blank screen are active, as 0 or 1. */
public class LimitingStatus {
    public int webLimiting;
    public int blankScreen;

    public LimitingStatus(int webLimiting, int blankScreen) {
        this.webLimiting = webLimiting;
        this.blankScreen = blankScreen;
    }
}
