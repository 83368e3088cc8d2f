/*
 * Callbacks for the success and the failure outcome, each carrying an EmptyingCallBackbean.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

import cn.obribex.jsdljyrrs.beans.EmptyingCallBackbean;

public interface EmptyingCallBack {
    void successCallBack(EmptyingCallBackbean bean);
    void errorCallBack(EmptyingCallBackbean bean);
}
