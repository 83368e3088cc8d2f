/*
 * Binds unpaid-fee records to RecyclerView rows and turns a tap on a row into a position callback.
 * onCreateViewHolder inflates each row and makes the adapter itself the row's click handler.
 * onBindViewHolder fills in the time, plate, category, car type and amount, and stores the row's
 * position in the view tag. onClick reads that tag back and passes it to the listener set through
 * setItemClickListener. The adapter keeps the caller's list reference, so changes to that list
 * appear once the caller notifies the adapter.
 */
package cn.obribex.jsdljyrrs.homepage.widget;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppToBePaidBean;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.TimeUtils;

import java.util.List;

/**
 * 要钱
 */
public class ReceivableRecycleAdpater extends
        RecyclerView.Adapter<ReceivableRecycleAdpater.MyViewHolder> implements View.OnClickListener {
    private Activity activity;
    private List<AppToBePaidBean> list;

    public ReceivableRecycleAdpater(Activity activity,List<AppToBePaidBean> list) {
        this.activity = activity;
        this.list = list;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_unpaidlist, parent, false);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppToBePaidBean bean = list.get(position);

        // If the event time is null, the time text is left empty instead of being formatted.
        String time = "";
        if(bean.getF_da_jttime() != null){
            time = TimeUtils.date2String(bean.getF_da_jttime(),TimeUtils.DEFAULT_SDF5);
        }
        holder.timeTextView.setText(time);//事件时间
        holder.car_plate.setText(bean.getF_licenseplate());//车牌号
        String category = bean.getF_category();
        //车辆类别
        String tx_category = "";
        // Category codes "1" to "4" each map to a label; any other code shows an empty label.
        if(category.equals("1")){
            tx_category = "轿车";
        }else if(category.equals("2")){
            tx_category = "客车";
        }else if(category.equals("3")){
            tx_category = "货车";
        }else if(category.equals("4")){
            tx_category = "危化品";
        }
        holder.text_category.setText(tx_category);

        //车型
        String car_type = "";
        // Car types 1 to 5 map to a class label; any other value leaves the label empty.
        switch (bean.getF_car_type()){
            case 1:
                car_type = "一类车";
                break;
            case 2:
                car_type = "二类车";
                break;
            case 3:
                car_type = "三类车";
                break;
            case 4:
                car_type = "四类车";
                break;
            case 5:
                car_type = "五类车";
                break;
        }
        holder.text_cartype.setText(car_type);

        //金额
        holder.money.setText("￥"+StringUtils.double2str(bean.getF_money()));


        // The tag is rewritten on every bind, so a recycled view always carries the position it is
        // showing now; onClick relies on this.
        holder.itemView.setTag(position);

    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows.
        return list!=null&&list.size()>0?list.size():0;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored by onBindViewHolder and passes it to mItemClickListener.
        mItemClickListener.onItemClick((Integer) v.getTag());
    }

    /**
     * Keeps the five text views of one row, so binding does not call findViewById again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView timeTextView;
        TextView car_plate;
        TextView text_category;
        TextView text_cartype;
        TextView money;

        public MyViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            car_plate = itemView.findViewById(R.id.car_plate);
            text_category = itemView.findViewById(R.id.text_category);
            text_cartype = itemView.findViewById(R.id.text_cartype);
            money = itemView.findViewById(R.id.money);

        }

    }

    /************************自定义************************/

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }

    /**
     * Set through setItemClickListener and called from onClick.
     */
    private OnItemClickListener mItemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener){
        this.mItemClickListener = itemClickListener;
    }

}
