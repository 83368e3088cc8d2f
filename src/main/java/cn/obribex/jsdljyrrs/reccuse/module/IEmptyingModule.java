package cn.obribex.jsdljyrrs.reccuse.module;

/**
 * Sends an empty-run or deadhead report; the outcome reaches the screen through EmptyingCallBack.
 */
public interface IEmptyingModule {

    void poastEmptyingDes(String json);
}
