/*
 * Callback contract that delivers an event list, a load exception and two string results to an
 * implementing view.
 */
package cn.obribex.jsdljyrrs.homepage.view;

import cn.obribex.jsdljyrrs.beans.EventInfoBean;

import java.util.List;

public interface IWorkView {
	void getEventList(List<EventInfoBean> listEvent);

	void getEventListErr(Exception e);
	
	void getAcceptStu(String data);

	void offworkcallback(String data);
}
