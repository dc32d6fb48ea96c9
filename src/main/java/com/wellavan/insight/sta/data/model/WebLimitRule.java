package com.wellavan.insight.sta.data.model;

import java.util.List;

/** mode "blacklisting" blocks the sites, any other mode allows only them. */
public class WebLimitRule {
    public boolean start;
    public String mode;
    public List<String> sites;
}
