/*
 * Turns road-section records, given as JSON objects, into ListView rows that show the road number,
 * direction, and start and end stake positions. Row views are reused through a ViewHolder kept in
 * each view's tag. refressView asks the list to redraw after the shared list changes.
 */
package cn.obribex.jsdljyrrs.homepage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 路段管理
 */

public class RoadManageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<JSONObject> listRoad;

    public RoadManageAdapter(Context context, List<JSONObject> listRoad){
        super();
        this.context = context;
        this.listRoad = listRoad;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // When EmptyUtils treats the list as empty, the adapter reports zero rows.
        return !EmptyUtils.isEmpty(listRoad)? listRoad.size():0;
    }


    public Object getItem(int position) {
        return !EmptyUtils.isEmpty(listRoad)? listRoad.get(position):null;

    }

    public long getItemId(int position) {
        return position;
    }
    public void refressView() {
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView only asks for positions below getCount, so this lookup stays inside the
        // list.
        final JSONObject eventRescueRoadManage=listRoad.get(position);
        final ViewHolder viewHolder;
        //convertView为null的时候初始化convertView
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_roadmanage, null);
            viewHolder.roadnum=convertView.findViewById(R.id.roadnum);
            viewHolder.updowm=convertView.findViewById(R.id.updowm);
            viewHolder.start=convertView.findViewById(R.id.start);
            viewHolder.end=convertView.findViewById(R.id.end);
            // The holder is kept in the tag so recycled rows reuse the four looked-up text views.
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(eventRescueRoadManage!=null){
            String updown = "";
            // f_upanddown must be stored as an Integer; 0 gives the up-direction text, 1 the
            // down-direction text, and any other value leaves the direction blank.
            switch ((Integer)eventRescueRoadManage.get("f_upanddown")){
                case 0:
                    updown = "上行";
                    break;
                case 1:
                    updown = "下行";
                    break;
            }
            // Appending an empty string turns whatever value is stored into its text form.
            viewHolder.roadnum.setText(eventRescueRoadManage.get("f_roadnum")+"");//路线
            viewHolder.updowm.setText(updown);//方向
            // Stake positions are built as "K", the point, "+", then the mileage; for example,
            // point 12 and mileage 300 give "K12+300".
            viewHolder.start.setText("K"+eventRescueRoadManage.get("f_startpoint")+"+"+eventRescueRoadManage.get("f_startpoint_mileage"));//出发点
            viewHolder.end.setText("K"+eventRescueRoadManage.get("f_endpoint")+"+"+eventRescueRoadManage.get("f_endpoint_mileage"));//终点
        }
        return convertView;
    }
    /**
     * 路段
     */
    class ViewHolder{
        private TextView roadnum;//路段
        private TextView updowm;//方向
        private TextView start;//始发点
        private TextView end;//终点

    }
}
