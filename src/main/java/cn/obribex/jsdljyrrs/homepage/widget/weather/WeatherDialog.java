package cn.obribex.jsdljyrrs.homepage.widget.weather;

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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础数据选择对话框
 * Bottom list of the choices passed under "list" (a MyJSONObject), headed by "title". A tap hands
 * the tapped JSONObject back together with the same title, so one listener can serve several
 * choices.
 */
public class WeatherDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    View mView;
    private LinearLayout layout_dismiss;
    private TextView tx_title;
    private ListView list_weather;
    private String title = "";
    private List<JSONObject> list = new ArrayList<>();
    private BaseDataDialogListener baseDataDialogListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_weather, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        init();
        return mView;
    }

    private void init() {
        initData();
        layout_dismiss = mView.findViewById(R.id.layout_dismiss);
        layout_dismiss.setOnClickListener(this);
        tx_title = mView.findViewById(R.id.tx_title);
        tx_title.setText(title);

        List<String> texts = new ArrayList<>();
        for (JSONObject json : list) {
            String text = json.getString("pText");
            texts.add(text != null ? text.trim() : "");
        }
        list_weather = mView.findViewById(R.id.list_weather);
        list_weather.setAdapter(new ArrayAdapter<>(mView.getContext(), R.layout.item_infofrom, R.id.text_val, texts));
        list_weather.setOnItemClickListener(this);
    }

    /**
     * The caller shares one MyJSONObject between all its choices, so the list is copied here and
     * later changes by the caller do not reach an open dialog. A missing list shows no rows.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            MyJSONObject myJSONObject = (MyJSONObject) bundle.getSerializable("list");
            if (myJSONObject != null && myJSONObject.getJsonList() != null) {
                list = new ArrayList<>(myJSONObject.getJsonList());
            }
            if (bundle.getString("title") != null) {
                title = bundle.getString("title");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is set after show(), so it is read only now.
        if (baseDataDialogListener != null) {
            baseDataDialogListener.setData(title, list.get(position));
        }
        dismiss();
    }

    /**
     * 接口
     */
    public interface BaseDataDialogListener {
        /**
         * title is the one the dialog was opened with; json is the tapped entry itself.
         */
        public void setData(String title, JSONObject json);
    }

    public void setBaseDataDialogListener(BaseDataDialogListener baseDataDialogListener) {
        this.baseDataDialogListener = baseDataDialogListener;
    }
}
