/*
 * Lists the rescued cars attached to an event, showing plate, category and class for each. It
 * expects its Context to also be the RecuseView, and routes every delete-button tap back to it
 * through delRescuedCar. Category and class codes from each AppEventRescuedCarBean are turned into
 * Chinese labels during getView.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;

import java.util.List;

public class RescuedCarAdapter extends BaseAdapter implements View.OnClickListener {
	// 上下文
	private Context context;
	// 用来导入布局
	private LayoutInflater mInflater;
	//回调
	private RecuseView recuseView;

	private List<AppEventRescuedCarBean> rescuedCar;


	public RescuedCarAdapter(Context context, List<AppEventRescuedCarBean> rescuedCar) {
		this.context = context;
		this.rescuedCar = rescuedCar;
		// The Context must implement RecuseView, or this cast throws ClassCastException when the
		// adapter is built.
		this.recuseView = (RecuseView) context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Zero rows when EmptyUtils reports the car list empty.
		return (!EmptyUtils.isEmpty(rescuedCar))?rescuedCar.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (!EmptyUtils.isEmpty(rescuedCar))?rescuedCar.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refressView() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 从list中取值，获取数据
		AppEventRescuedCarBean carBean = rescuedCar.get(position);
		// 获取数据为空
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_add_rescued_car, null); // 初始化item布局
			viewHolder.text_carplate = convertView.findViewById(R.id.text_carplate);
			viewHolder.text_cartype = convertView.findViewById(R.id.text_cartype);
			viewHolder.text_cartype_t = convertView.findViewById(R.id.text_cartype_t);
			viewHolder.btn_del = convertView.findViewById(R.id.btn_del);
			// The delete button carries its row's bean as its tag, so one shared listener can tell
			// which car was tapped.
			viewHolder.btn_del.setTag(carBean);
			convertView.setTag(viewHolder);
			
		} else { // 获取数据不为空
			viewHolder = (ViewHolder) convertView.getTag();
			// The tag is set again on every bind because a recycled row may now show a different
			// car.
			viewHolder.btn_del.setTag(carBean);
		}
		
		if (carBean != null) {
			// Labels default to empty, so any code outside the switches shows blank text.
			String cartype = "";
			String cartype_t = "";

			// The category arrives as a numeric string; null or empty is skipped, and for example
			// "3" parses to 3 and gives 货车.
			if (carBean.getF_category()!=null&&!"".equals(carBean.getF_category())){
				switch (Integer.parseInt(carBean.getF_category())){
					case 1:
						cartype = "轿车";
						break;
					case 2:
						cartype = "客车";
						break;
					case 3:
						cartype = "货车";
						break;
					case 4:
						cartype = "危化品";
						break;
				}
			}

			// The class is an int from 1 to 5 mapped to its label, for example 2 gives 二类车.
			switch (carBean.getF_car_type()){
				case 1:
					cartype_t = "一类车";
					break;
				case 2:
					cartype_t = "二类车";
					break;
				case 3:
					cartype_t = "三类车";
					break;
				case 4:
					cartype_t = "四类车";
					break;
				case 5:
					cartype_t = "五类车";
					break;
			}

			viewHolder.text_carplate.setText(carBean.getF_licenseplate());
			viewHolder.text_cartype.setText(cartype);
			viewHolder.text_cartype_t.setText(cartype_t);
			// The adapter itself is the click listener for every row.
			viewHolder.btn_del.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View mview) {
		// Passes the tapped row's car to the screen, which per RecuseView asks the user to confirm
		// the deletion.
		recuseView.delRescuedCar((AppEventRescuedCarBean)mview.getTag());
	}

	class ViewHolder{
		private TextView text_carplate; // 车牌
		private TextView text_cartype; //类型
		private TextView text_cartype_t; //级别
		private ImageView btn_del; //删除
	}
}
