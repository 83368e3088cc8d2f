/*
 * Holds no state or behaviour of its own beyond the nested callback type.
 */
package cn.obribex.jsdljyrrs.login;

/**
 * 修改密码对话框
 */
public class EditPasswordDialog {

    /**
     * 输入新密码后回调
     */
    public interface EditPassWordDialogListener {
        void editPassWord(String passWord);
    }
}
