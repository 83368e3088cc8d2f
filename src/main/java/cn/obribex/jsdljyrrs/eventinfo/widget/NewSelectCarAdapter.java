/*
 * Renders each RecuseCarBean as a tile showing its plate, or its car number when the plate is
 * empty, plus a type label chosen by the logged-in user's work type. Tile colors and background
 * follow the car's in-state and selection flag, and two overlay views follow the edit and checked
 * flags. Rows are recycled through a ViewHolder stored as each row's tag.
 */
package cn.obribex.jsdljyrrs.eventinfo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;

import java.util.List;

public class NewSelectCarAdapter extends BaseAdapter {

	private Context context;
	private List<RecuseCarBean>  listCar;
	private LayoutInflater mInflater;
	/**
	 * Fetched once from MyApplication in the constructor; getView reads its work type for every
	 * row.
	 */
	private UserInfoBean userInfoBean = null;

	public NewSelectCarAdapter(Context context,List<RecuseCarBean>  cars) {
		this.context = context;
		this.listCar = cars;
		mInflater = LayoutInflater.from(context);
		userInfoBean = MyApplication.getInstance().getUserInfoBean();
	}

	@Override
	public int getCount() {
		// Zero when EmptyUtils reports the list empty; getView indexes listCar directly, so it
		// relies on positions staying below this count.
		return !EmptyUtils.isEmpty(listCar)?listCar.size():0;
	}


	@Override
	public Object getItem(int position) {
		return  !EmptyUtils.isEmpty(listCar)?listCar.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Redraws every visible row from the current contents of listCar, which is the list object
	 * passed to the constructor, not a copy.
	 */
	public void refressView(){
		this.notifyDataSetChanged();
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		RecuseCarBean  carBean = listCar.get(position);
		
		// Inflate and look up child views only for a new row; a recycled row reuses the ViewHolder
		// kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_car, null);
			viewHolder.text_carnum = convertView.findViewById(R.id.text_carnum);
			viewHolder.text_cartype = convertView.findViewById(R.id.text_cartype);
			viewHolder.layout = convertView.findViewById(R.id.layout);

			viewHolder.view_edit =  convertView.findViewById(R.id.view_edit);
			viewHolder.view_checked =  convertView.findViewById(R.id.view_checked);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		if(carBean != null){
			String carType = "";
			// Work type 1 maps rescue car type codes 1 to 12 to labels, for example code 5 to the
			// 25T crane label; any other code leaves the label empty.
			if(userInfoBean.getWorkType() == 1){
				switch (carBean.getF_rescue_cartype()) {
					case 1:
						carType =  "重型清障车";
						break;
					case 2:
						carType =  "中型清障车";
						break;
					case 3:
						carType =  "轻型清障车";
						break;
					case 4:
						carType =  "背托清障车";
						break;
					case 5:
						carType =  "25T吊车";
						break;
					case 6:
						carType =  "32T吊车";
						break;
					case 7:
						carType =  "50T吊车";
						break;
					case 8:
						carType =  "100T吊车";
						break;
					case 9:
						carType =  "150T吊车";
						break;
					case 10:
						carType =  "25T平板车";
						break;
					case 11:
						carType =  "50T平板车";
						break;
					case 12:
						carType =  "其他";
						break;
				}
			}else if(userInfoBean.getWorkType() == 2){
				// Work types 2 and 3 give every car one fixed label regardless of its type code;
				// any other work type shows an empty label.
				carType = "警车";
			}else if(userInfoBean.getWorkType() == 3){
				carType = "交通执法车";
			}
			


			String car_num = carBean.getF_rescue_carnumber();
			// The plate wins when non-empty: a car with number N and plate P shows P, and with a
			// null or empty plate it shows N.
			if(carBean.getF_rescue_plate() != null && !"".equals(carBean.getF_rescue_plate())){
				car_num = carBean.getF_rescue_plate();
			}
			viewHolder.text_carnum.setText(car_num);
			viewHolder.text_cartype.setText(carType);

			//根据车辆状态不同显示颜色
			if(carBean.getF_in_state()==2){
				// State 2 uses the disabled background and text color and ignores the selection
				// flag; every branch sets both text colors and the background, so a recycled row
				// never keeps another car's style.
				viewHolder.layout.setBackgroundResource(R.drawable.car_disable_bg);

				viewHolder.text_carnum.setTextColor(context.getResources().getColor(R.color.car_disable));
				viewHolder.text_cartype.setTextColor(context.getResources().getColor(R.color.car_disable));


			}else{
				viewHolder.text_carnum.setTextColor(context.getResources().getColor(R.color.text_main_c));
				viewHolder.text_cartype.setTextColor(context.getResources().getColor(R.color.text_sub_c));
				if(carBean.getSelected()){
					viewHolder.layout.setBackgroundResource(R.drawable.gridbg_user_selected_bg);
				}else{
					viewHolder.layout.setBackgroundResource(R.drawable.gridbg_user_bg);
				}
			}


			//编辑界面
			if(carBean.getEdit() != null && carBean.getEdit()){
				// A null edit or checked flag counts as false, and both branches set visibility,
				// so recycled rows are always reset.
				viewHolder.view_edit.setVisibility(View.VISIBLE);
			}else{
				viewHolder.view_edit.setVisibility(View.GONE);
			}
			//选中标记
			if(carBean.getChecked() != null && carBean.getChecked()){
				viewHolder.view_checked.setVisibility(View.VISIBLE);
			}else{
				viewHolder.view_checked.setVisibility(View.GONE);
			}
		}

		
		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row.
	 */
	class ViewHolder {
		private TextView text_carnum; //车牌号
		private  TextView text_cartype;  //车辆类型
		private  LinearLayout layout;
		private  View view_edit;
		private  View view_checked;
	}
	

}
