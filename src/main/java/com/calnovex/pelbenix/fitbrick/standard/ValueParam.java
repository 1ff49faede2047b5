package com.calnovex.pelbenix.fitbrick.standard;

/**
 * Value param.
 * level and color
 */

public class ValueParam {

    /**
     * The localized label picked by level index.
     */
    public String level;//数据等级

    /**
     * A resolved color value from getColor, not a resource id.
     */
    public int color;//数据等级颜色

    public ValueParam(String level, int color) {
        this.level = level;
        this.color = color;
    }

}
