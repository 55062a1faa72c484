package com.elvenor.advlib.__remote__.ui.banner.json2view.bean;

import java.util.List;

/**
 * One node of a JSON style; widget names a class in android.widget.
 */
public class JsonStyleBean {
    public String widget;
    public String id;
    public String text;
    public String orientation;
    public List<JsonStyleBean> views;
}
