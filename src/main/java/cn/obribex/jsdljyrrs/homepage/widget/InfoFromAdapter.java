/*
 * Shows a list of strings, one per row, in a single text view, and recycles rows through a
 * ViewHolder kept in the row tag. A null or empty list gives zero rows. refressView redraws after
 * the list the adapter holds is changed.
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

import java.util.List;

public class InfoFromAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private Context context;
    private List<String> listFrom;
    public InfoFromAdapter(Context context,List<String> list){
        this.context = context;
        this.listFrom = list;
        this.mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return !EmptyUtils.isEmpty(listFrom)?listFrom.size():0;
    }

    @Override
    public Object getItem(int position) {
        return !EmptyUtils.isEmpty(listFrom)?listFrom.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void  refressView(){
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Valid only for positions below getCount, which is zero for a null or empty list.
        String val = listFrom.get(position);
        if(convertView == null){
            viewHolder =  new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_infofrom,null);
            viewHolder.textView = convertView.findViewById(R.id.text_val);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry sets empty text, so a reused row does not keep the previous string.
        if(val!=null){
            viewHolder.textView.setText(val);
        }else{
            viewHolder.textView.setText("");
        }
        return convertView;
    }


    /**
     * Holds the row's text view so that findViewById runs only on first inflation.
     */
    class ViewHolder {
        private TextView textView;
    }
}
