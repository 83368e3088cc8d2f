/*
 * Renders event rows in a list, each showing an icon, a corner label, type, status, time and
 * location. getView recycles rows through a ViewHolder stored in the row's tag. It then picks a
 * fill routine by type id: initAcc handles "0" and "1", and initWeather handles "4". Because rows
 * are reused, each routine sets or resets every view whose visibility the other one changes. The
 * adapter keeps the list it was given, so changes to that list appear after refressView.
 */
package cn.obribex.jsdljyrrs.homepage.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.severeweather.widget.ParamMaps;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.TimeUtils;

import com.haozhang.lib.SlantedTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventListAdapter extends BaseAdapter{
	private List<EventInfoBean> listEvent;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Hours and minutes only, used for the creation time on weather rows.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	public EventListAdapter(Context context,List<EventInfoBean> list){
		this.context = context;
		this.listEvent = list;
		this.mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return !EmptyUtils.isEmpty(listEvent)?listEvent.size():0;
	}

	@Override
	public Object getItem(int position) {
		return !EmptyUtils.isEmpty(listEvent)?listEvent.get(position):null;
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
		// Valid only for positions below getCount, which is zero when the list is null or empty.
		EventInfoBean eventInfoBean = listEvent.get(position);
		if(convertView == null){
			viewHolder =  new ViewHolder();
			// The row is inflated with no parent, so layout parameters from the row's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.item_events_list,null);
			viewHolder.slantedtextview = convertView.findViewById(R.id.slantedtextview);
			viewHolder.img_icon = convertView.findViewById(R.id.img_icon);
			viewHolder.type = convertView.findViewById(R.id.type);
			viewHolder.tx_name = convertView.findViewById(R.id.tx_name);
			viewHolder.tx_stu = convertView.findViewById(R.id.tx_stu);
			viewHolder.tx_time = convertView.findViewById(R.id.tx_time);
			viewHolder.tx_level = convertView.findViewById(R.id.tx_level);
			viewHolder.tx_weather = convertView.findViewById(R.id.tx_weather);
			viewHolder.tx_direction = convertView.findViewById(R.id.tx_direction);
			viewHolder.tx_mileage = convertView.findViewById(R.id.tx_mileage);
			viewHolder.tx_ishandle = convertView.findViewById(R.id.tx_ishandle);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(eventInfoBean!=null){
			// The type id must be non-null. Types other than "0", "1" and "4" leave the row's
			// views untouched.
			if (eventInfoBean.getF_typeid().equals("0")||eventInfoBean.getF_typeid().equals("1")) {
				initAcc(eventInfoBean, viewHolder);
			}else if(eventInfoBean.getF_typeid().equals("4")){
				initWeather(eventInfoBean, viewHolder);
			}
		}
		return convertView;
	}

	private void initWeather(EventInfoBean eventInfoBean, ViewHolder viewHolder){

		int cor = context.getResources().getColor(R.color.ht);
		int icon = R.mipmap.sw_icon_ht;
		// The null check comes first so that a missing boxed value is never unboxed. Type 1
		// switches to the alternate color and icon.
		if (eventInfoBean.getF_sfptype()!=null && eventInfoBean.getF_sfptype()==1) {
			cor = context.getResources().getColor(R.color.sfz);
			icon = R.mipmap.sw_icon_sfz;
		}
		String slantText = "分流操作";
		String subType = "暂无";
		if(eventInfoBean.getF_sfpname()!=null){
			subType = eventInfoBean.getF_sfpname();
		}
		String staus = "";
		// The state must be a numeric string or parseInt throws. States outside 1 to 7 show an
		// empty status.
		switch (Integer.parseInt(eventInfoBean.getF_state())) {
			case 1:
				staus = "确认";
				break;
			case 2:
				staus = "接收";
				break;
			case 3:
				staus = "出发";
				break;
			case 4:
				staus = "到达";
				break;
			case 5:
				staus = "处置";
				break;
			case 6:
				staus = "通知撤离";
				break;
			case 7:
				staus = "撤离完毕";
				break;
			default:
				break;
		}
		String m_start = "";
		String m_end = "";
		String end_position = eventInfoBean.getF_end_position();
		String end_mileage = eventInfoBean.getF_end_mileage();
		String str_position = eventInfoBean.getF_str_position();
		String str_mileage = eventInfoBean.getF_str_mileage();
		// Builds the mileage range: start "12"/"300" and end "15"/"0" give "K12+300 - K15+0". A
		// missing position drops that whole end of the range, and a missing mileage drops only its
		// "+" part.
		if(str_position!=null){
			m_start = "K"+str_position;
			if(str_mileage!=null){
				m_start +="+"+str_mileage;
			}
		}
		if(end_position!=null){
			m_end = " - K"+end_position;
			if(end_mileage!=null){
				m_end +="+"+end_mileage;
			}
		}
		// The corner uses one fixed color for every weather row, while accident rows reuse their
		// type color.
		viewHolder.slantedtextview.setSlantedBackgroundColor(context.getResources().getColor(R.color.jiaobiao_color));
		viewHolder.slantedtextview.setText(slantText);
		viewHolder.img_icon.setBackgroundResource(icon);
		viewHolder.type.setText(subType);
		viewHolder.type.setTextColor(cor);
		// Because the time is formatted with sdf, only the hour and minute of the creation time
		// appear.
		viewHolder.tx_time.setText(TimeUtils.date2String(eventInfoBean.getF_createtime(), sdf));
		// The road id and road name are joined with no separator.
		viewHolder.tx_name.setText(eventInfoBean.getF_vc_roadid()+eventInfoBean.getF_vc_roadname());
		viewHolder.tx_stu.setText(staus);
		viewHolder.tx_direction.setText(eventInfoBean.getF_vc_roaddirectio() + "方向");
		viewHolder.tx_level.setText(ParamMaps.getLevel(eventInfoBean.getF_controllevel()));
		viewHolder.tx_weather.setText(ParamMaps.getWeather(eventInfoBean.getF_detailedweather()));
		viewHolder.tx_mileage.setText(m_start+m_end);
		// a recycled row may have been hidden by initAcc
		viewHolder.tx_level.setVisibility(View.VISIBLE);
		viewHolder.tx_weather.setVisibility(View.VISIBLE);
		viewHolder.tx_mileage.setVisibility(View.VISIBLE);
		// INVISIBLE hides the marker but still reserves its space in the layout.
		if(eventInfoBean.getF_handle_stu()!=null){
			viewHolder.tx_ishandle.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tx_ishandle.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Fills a row for type "0" or "1". The defaults describe type "1", and type "0" overrides the
	 * color, icon, corner text and subtype.
	 */
	private void initAcc(EventInfoBean eventInfoBean, ViewHolder viewHolder){
		int cor = context.getResources().getColor(R.color.event_rec);
		int icon = R.mipmap.sw_icon_clear;
		String slantText = "清障救援";
		String subType = "清障";
		if(eventInfoBean.getF_typeid().equals("0")){
			cor = context.getResources().getColor(R.color.event_acc);
			icon = R.mipmap.sw_icon_acc;
			slantText = "交通事故";
			subType = "事故";
		}
		// The time label is the event name up to its first run of whitespace, so "abc def" shows
		// "abc". The event name must be non-null.
		String createTime = eventInfoBean.getF_eventname().split("\\s+")[0];
		String staus = "";
		// Codes 3 and 4, and any code below 0 or above 10, show an empty status. A non-numeric
		// state makes parseInt throw.
		switch (Integer.parseInt(eventInfoBean.getF_state())) {
		case 0:
			staus = "接报";
			break;
		case 1:
			staus = "送达";
			break;
		case 2:
			staus = "接收";
			break;
		case 5:
			staus = "出发";
			break;
		case 6:
			staus = "到达";
			break;
		case 7:
			staus = "施救";
			break;
		case 8:
			staus = "离场";
			break;
		case 9:
			staus = "解拖";
			break;
		case 10:
			staus = "归队";
			break;
		default:
			break;
		}
		String mileage = eventInfoBean.getF_str_mileage();
		String createName = eventInfoBean.getF_vc_createname();
		StringBuffer sbf = new StringBuffer();
		sbf.append(eventInfoBean.getF_vc_roadid());
		sbf.append(" ");
		sbf.append("K"+eventInfoBean.getF_str_position());
		// A null or empty mileage drops the "+" part. For example, road "G2", position "100" and
		// mileage "200" give "G2 K100+200 ".
		if(!StringUtils.isEmpty(mileage)){
			sbf.append("+"+mileage);
		}
		sbf.append(" ");
		// A null creator name is left out, but the space added before it stays.
		if(createName!=null){
			sbf.append(createName);
		}
		
		String upAnddown = "";
		// "1" maps to the down label and "0" to the up label. Null, empty or any other value
		// leaves the label blank.
		if(!StringUtils.isEmpty(eventInfoBean.getF_vc_upanddown())){
			if(eventInfoBean.getF_vc_upanddown().equals("1")){
				upAnddown = "下行";
			}else if(eventInfoBean.getF_vc_upanddown().equals("0")){
				upAnddown = "上行";
			}
		}
		
		viewHolder.slantedtextview.setSlantedBackgroundColor(cor);
		viewHolder.slantedtextview.setText(slantText);
		viewHolder.img_icon.setBackgroundResource(icon);
		viewHolder.type.setText(subType);
		viewHolder.type.setTextColor(cor);
		viewHolder.tx_time.setText(createTime);
		viewHolder.tx_name.setText(sbf.toString());
		viewHolder.tx_stu.setText(staus);
		// Shows the up/down label followed by the road direction in parentheses.
		viewHolder.tx_direction.setText(upAnddown+"("+eventInfoBean.getF_vc_roaddirectio()+")");
		// These views are hidden here, and initWeather sets them back to VISIBLE when a row is
		// reused for a weather event.
		viewHolder.tx_level.setVisibility(View.GONE);
		viewHolder.tx_weather.setVisibility(View.GONE);
		viewHolder.tx_mileage.setVisibility(View.GONE);
		if(eventInfoBean.getF_handle_stu()!=null){
			viewHolder.tx_ishandle.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tx_ishandle.setVisibility(View.INVISIBLE);
		}
		
	};
	
	/**
	 * Caches the row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		private TextView tx_weather,tx_level,tx_mileage,tx_direction,tx_ishandle;
		private TextView type,tx_stu,tx_time,tx_name;
		private ImageView img_icon;
		private SlantedTextView slantedtextview; 
	}
}
