package com.wellavan.insight.sta.data.model;

/**
 * A page visited in the browser.
 */
public class WebHistory {
    public String browser;
    public String url;
    public String time;
}
