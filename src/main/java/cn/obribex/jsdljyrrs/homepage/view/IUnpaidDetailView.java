/*
 * Receives the unpaid detail as a JSON object, or null when the request or the body read fails.
 */
package cn.obribex.jsdljyrrs.homepage.view;

import com.alibaba.fastjson.JSONObject;

public interface IUnpaidDetailView {
    void getUnpaidDetail(JSONObject jObj);
}
