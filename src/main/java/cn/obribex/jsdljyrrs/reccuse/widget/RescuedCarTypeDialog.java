/*
 * Dialog for picking a vehicle category from four rows. The creating Context must be a
 * DialogListener; it receives the chosen label as text through settext. When the dialog is
 * created, each row is tagged with its label and the row matching the current type is recoloured
 * to show the present choice.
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

public class RescuedCarTypeDialog extends AlertDialog implements View.OnClickListener{
    private LinearLayout carLayout,busLayout,truckLayout,dangerLayout;
    private TextView car,bus,truck,danger;
    private DialogListener listener;
    private String type_txt;
    /**
     * type is the currently selected label and is compared against row text only to decide which
     * row to highlight.
     */
    public RescuedCarTypeDialog(Context context, int theme,String type) {
        super(context,theme);
        listener = (DialogListener) context;
        type_txt = type;
    }

    public RescuedCarTypeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cacrtype);

        carLayout = findViewById(R.id.carLayout);
        busLayout = findViewById(R.id.busLayout);
        truckLayout = findViewById(R.id.truckLayout);
        dangerLayout = findViewById(R.id.dangerLayout);

        car = findViewById(R.id.car);
        bus = findViewById(R.id.bus);
        truck = findViewById(R.id.truck);
        danger = findViewById(R.id.danger);

        // Tags carry the label text, so the listener gets a display string rather than an index;
        // the hazardous-goods row is tagged with a literal, while the others copy their TextView.
        carLayout.setTag(car.getText());
        busLayout.setTag(bus.getText());
        truckLayout.setTag(truck.getText());
        dangerLayout.setTag("危化品");

        carLayout.setOnClickListener(this);
        busLayout.setOnClickListener(this);
        truckLayout.setOnClickListener(this);
        dangerLayout.setOnClickListener(this);

        // Exact string match; the else-if chain highlights at most one row, and a null or
        // unmatched type highlights none.
        if (car.getText().toString().equals(type_txt)){
            car.setTextColor(Color.parseColor("#65C723"));
        }else if (bus.getText().toString().equals(type_txt)){
            bus.setTextColor(Color.parseColor("#65C723"));
        }else if (truck.getText().toString().equals(type_txt)){
            truck.setTextColor(Color.parseColor("#65C723"));
        }else if (danger.getText().toString().equals(type_txt)){
            danger.setTextColor(Color.parseColor("#65C723"));
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the tapped row's label; the dialog does not dismiss itself here.
        listener.settext(v.getTag().toString());
    }
}
