/*
 * Dialog for picking a vehicle class from five rows. It mirrors the category dialog but reports
 * through DialogListener.settext_t, so a screen can host both dialogs with a single listener. In
 * onCreate each row's tag is copied from its own TextView, and the row whose text equals the
 * current class is recoloured.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;

public class RescuedCarType_tDialog extends AlertDialog implements View.OnClickListener{
    private LinearLayout firstLayout,secondLayout,thirdLayout,fourthLayout,fifLayout;
    private TextView t_first,t_second,t_third,t_fourth,t_fif;
    private DialogListener listener;
    private String t_txt;
    /**
     * The Context must implement DialogListener, or this cast throws ClassCastException; type_t is
     * the current class label used only for highlighting.
     */
    public RescuedCarType_tDialog(Context context, int theme,String type_t) {
        super(context,theme);
        listener = (DialogListener) context;
        t_txt = type_t;
    }

    public RescuedCarType_tDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cacrtype_t);

        firstLayout = findViewById(R.id.firstLayout);
        secondLayout = findViewById(R.id.secondLayout);
        thirdLayout = findViewById(R.id.thirdLayout);
        fourthLayout = findViewById(R.id.fourthLayout);
        fifLayout = findViewById(R.id.fifLayout);

        t_first = findViewById(R.id.t_first);
        t_second = findViewById(R.id.t_second);
        t_third = findViewById(R.id.t_third);
        t_fourth = findViewById(R.id.t_fourth);
        t_fif = findViewById(R.id.t_fif);

        // Each row's tag is copied from its TextView text, so the value sent on click always
        // matches what the user sees in the layout.
        firstLayout.setTag(t_first.getText());
        secondLayout.setTag(t_second.getText());
        thirdLayout.setTag(t_third.getText());
        fourthLayout.setTag(t_fourth.getText());
        fifLayout.setTag(t_fif.getText());

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        fifLayout.setOnClickListener(this);

        // The first exact match wins, so at most one of the five labels is recoloured; a null
        // current class matches nothing.
        if (t_first.getText().toString().equals(t_txt)){
            t_first.setTextColor(Color.parseColor("#65C723"));
        }else if (t_second.getText().toString().equals(t_txt)){
            t_second.setTextColor(Color.parseColor("#65C723"));
        }else if (t_third.getText().toString().equals(t_txt)){
            t_third.setTextColor(Color.parseColor("#65C723"));
        }else if (t_fourth.getText().toString().equals(t_txt)){
            t_fourth.setTextColor(Color.parseColor("#65C723"));
        }else if (t_fif.getText().toString().equals(t_txt)){
            t_fif.setTextColor(Color.parseColor("#65C723"));
        }

    }

    @Override
    public void onClick(View v) {
        // Tag text goes to settext_t rather than settext, which keeps class choices apart from
        // category choices in a shared listener.
        listener.settext_t(v.getTag().toString());
    }
}
