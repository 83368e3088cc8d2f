/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists roads passed in
 * through the fragment arguments, and returns the picked road to a listener. The caller stores an
 * ArrayList of JSON objects under the key "list" in the arguments. initData reads it during init,
 * and a RoadAdapter renders it. Tapping a row passes that row's JSON object to the listener set
 * with setRoadDialogListener and closes the dialog.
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

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线对话框
 */

public class RoadDialog  extends DialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    View mView;
    private LinearLayout layout_dismiss;
    private ListView list_road;
    private RoadAdapter adapter;
    private List<JSONObject> list;
    private RoadDialogListener roadDialogListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the title bar, and the custom_dialog theme supplies the look.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.custom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_selroad,container,false);
        // The dialog already exists when the view is requested; a transparent window leaves only
        // the layout visible.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full width and content height makes the dialog a sheet at the bottom
        // of the screen.
        lp.gravity = Gravity.BOTTOM;

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        init();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must come before content is set on the window, which
        // super.onActivityCreated does, so the order of these two calls matters.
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

        list_road = mView.findViewById(R.id.list_road);
        list_road.setOnItemClickListener(this);

        // initData reads the arguments before the adapter is created, so the adapter receives the
        // passed list.
        initData();

        adapter = new RoadAdapter(mView.getContext(),list);
        list_road.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // Only the close area is handled; other ids are ignored.
        switch (v.getId()){
            case R.id.layout_dismiss:
                dismiss();
                break;
        }
    }

    /**
     * 接口
     */
    public interface RoadDialogListener{
        /**
         * Receives the same JSON object that the tapped row was built from.
         */
        public void setRoad(JSONObject json);
    }

    public void setRoadDialogListener(RoadDialogListener roadDialogListener){
        this.roadDialogListener = roadDialogListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter renders, so it picks out the tapped row's
        // entry.
        roadDialogListener.setRoad(list.get(position));
        dismiss();
    }

    private void initData(){
        Bundle bundle = getArguments();
        // If no arguments were set, list is left unassigned.
        if(bundle != null){
           // The stored value must be an ArrayList; the cast is unchecked, so its elements are
           // assumed to be JSON objects.
           list = (ArrayList) bundle.getSerializable("list");
        }

    }
}
