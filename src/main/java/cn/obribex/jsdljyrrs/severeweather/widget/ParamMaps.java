/*
 * Turns code strings from event data into display text for control level, weather type and njd
 * range. Each getter returns the mapped text, or an empty string for an unknown or null key, so
 * the result can be put straight on a view.
 */
package cn.obribex.jsdljyrrs.severeweather.widget;

import java.util.HashMap;
import java.util.Map;

public class ParamMaps {

    /**
     * An anonymous HashMap subclass is filled once, when the class loads. Here final fixes only
     * the reference; the contents can still be changed.
     */
    public static final Map<String, String> map_level = new HashMap<String, String>(4) {
        {
            put("1", "特级管制");
            put("2", "一级管制");
            put("3", "二级管制");
            put("4", "三级管制");
        }
    };

    /**
     * The codes group by their thousands digit: 1xxx rain, 2xxx fog, 3xxx snow and ice, 4xxx wind,
     * 5001 freezing.
     */
    public static final Map<String, String> map_weather = new HashMap<String, String>(14) {
        {
            put("1001", "小雨");
            put("1002", "中雨");
            put("1003", "大雨");
            put("1004", "暴雨");
            put("2001", "团雾");
            put("2002", "大雾");
            put("2003", "中雾");
            put("3001", "小雪");
            put("3002", "中雪");
            put("3003", "大雪");
            put("3004", "结冰");
            put("4001", "大风");
            put("4002", "强风");
            put("5001", "冰冻");
        }
    };

    public static final Map<String, String> map_njd = new HashMap<String, String>(5) {
        {
            put("1", "200以上");
            put("2", "100-200");
            put("3", "50-100");
            put("4", "30-50");
            put("5", "30以下");
        }
    };

    //获取含义
    public static String getLevel(String key) {
        // For example, getLevel("2") returns "一级管制", while getLevel("9") returns "".
        return !map_level.containsKey(key) ? "" : map_level.get(key);
    }

    public static String getWeather(String key) {
        return !map_weather.containsKey(key) ? "" : map_weather.get(key);
    }

    public static String getNjd(String key) {
        return !map_njd.containsKey(key) ? "" : map_njd.get(key);
    }

}
