package cn.obribex.jsdljyrrs.homepage.widget.weather;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list of choices to WeatherDialog through its arguments Bundle. Each entry is shown by
 * its "pText".
 */
public class MyJSONObject implements Serializable {

    private List<JSONObject> jsonList;

    public List<JSONObject> getJsonList() {
        return jsonList;
    }

    public void setJsonList(List<JSONObject> jsonList) {
        this.jsonList = jsonList;
    }
}
