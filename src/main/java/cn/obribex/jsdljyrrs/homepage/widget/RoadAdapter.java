/*
 * Feeds a ListView with road entries held as JSON objects, one text row per entry that shows the
 * road number followed by the road name. Row views are reused through a ViewHolder stored in each
 * view's tag. refressView asks the list to redraw after the shared list changes.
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

public class RoadAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private List<JSONObject> listRoad;

    public RoadAdapter(Context context, List<JSONObject> listRoad){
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

        // The entry is read before the view is prepared; the ListView only asks for positions
        // below getCount.
        final JSONObject json = listRoad.get(position);
        final ViewHolder viewHolder;
        //convertView为null的时候初始化convertView
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_infofrom, null);
            viewHolder.textView = convertView.findViewById(R.id.text_val);
            // Storing the holder in the tag lets a recycled view skip the findViewById lookup.
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(json != null){
            // The two fields are joined with no separator; for example, number "A1" and name
            // "North" show as "A1North".
            viewHolder.textView.setText(json.getString("f_roadnum")+json.getString("f_roadname"));
        }

        return convertView;
    }

    class ViewHolder{
        private  TextView textView;
    }
}
