/*
 * Shows a full-width dialog anchored to the bottom of the screen with a fixed list of source
 * options, and reports the picked option to a listener. onCreate sets the no-title style.
 * onCreateView inflates the layout, pins the window to the bottom and calls init, which wires up
 * the close area, fills the option list and attaches an InfoFromAdapter. Tapping a row passes the
 * 1-based row index and its label to the listener set through setInfoFromDialogListener, then
 * closes the dialog. onItemClick calls that listener directly, so it is expected to be set before
 * the dialog is shown.
 */
package cn.obribex.jsdljyrrs.homepage.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obribex.jsdljyrrs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 来源对话框
 */
public class InfoFromDialog extends DialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    View mView;
    private LinearLayout layout_dismiss;
    private ListView list_infofrom;
    private InfoFromAdapter adapter;
    private List<String> list;
    private InfoFromDialogListener infoFromDialogListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar, and the custom_dialog theme supplies the
        // rest of the dialog's look.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.custom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_infofrom,container,false);
        // DialogFragment creates its dialog before asking for the view, so the window can be
        // reached here; making it transparent leaves only the inflated layout visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height turn the dialog into a
        // full-width sheet at the bottom of the screen, sized to its content.
        lp.gravity = Gravity.BOTTOM;

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        init();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature only works before content is set on the window, so it runs before
        // super.onActivityCreated, where DialogFragment puts the fragment's view into the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        //去除背景色
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //指定对话框大小
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void init(){
        //关闭按钮
        layout_dismiss = mView.findViewById(R.id.layout_dismiss);
        layout_dismiss.setOnClickListener(this);

        // getData fills list before the adapter below is built, so the adapter gets the filled
        // list.
        getData();

        list_infofrom = mView.findViewById(R.id.list_infofrom);
        list_infofrom.setOnItemClickListener(this);

        adapter = new InfoFromAdapter(mView.getContext(),list);
        list_infofrom.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Only the close area is handled here; clicks from any other id do nothing.
        switch (v.getId()){
            case R.id.layout_dismiss:
                dismiss();
                break;
        }
    }

    /**
     * Each call builds a new list, and the order of entries fixes the type codes sent to the
     * listener: the first entry is type 1 and the seventh is type 7.
     */
    private void getData(){
        list = new ArrayList<>();
        list.add("96777");
        list.add("交巡警");
        list.add("路政");
        list.add("CCTV巡检");
        list.add("养护/清障");
        list.add("微信");
        list.add("其他");
    }

    /**
     * 接口
     */
    public interface InfoFromDialogListener{
        /**
         * type is the row's 1-based position and val is the label text of that row.
         */
        public void setInfoFrom(int type,String val);
    }

    public void setInfoFromDialogListener(InfoFromDialogListener infoFromDialogListener){
        this.infoFromDialogListener = infoFromDialogListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position starts at 0, so adding 1 gives the type code; for example, tapping the third
        // row (position 2) sends type 3 along with that row's label.
        infoFromDialogListener.setInfoFrom(position+1,list.get(position));
        dismiss();
    }
}
