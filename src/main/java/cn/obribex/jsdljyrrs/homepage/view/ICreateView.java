/*
 * Callback contract that carries a message string, two JSON objects and a list of JSON objects
 * back to an implementing view.
 */
package cn.obribex.jsdljyrrs.homepage.view;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public interface ICreateView {
	void createCallBack(String msg);
	
	void getPositionCallBack(JSONObject json);

	void getRedirect(JSONObject jObj);

	void getManageRoad(List<JSONObject> jlist);
}
