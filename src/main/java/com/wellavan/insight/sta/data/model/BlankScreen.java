/*
 * A plain holder for whether a blank screen shows, with its message and image.
 */
package com.wellavan.insight.sta.data.model;

public class BlankScreen {
    public boolean show;
    public String message;
    public String imageUrl;
    public boolean displayBlankScreenImage;
}
