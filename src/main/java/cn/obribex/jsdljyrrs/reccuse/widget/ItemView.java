/*
 * Custom row for a rescue timeline: each init method fills the shared status, interval and time
 * labels for one stage and colours the row, the circle and the connecting line by event type or
 * flag. initReceive loads a static map of the given position, and initRecuse can attach a photo
 * grid. The row also holds a rescued-car list and an inline add-car form. The form's clicks are
 * passed to the hosting RecuseView, which the constructor takes from the Context.
 * initRescuedCar(list, true) must run before refRescuedCar or refAfterAddSucc, because only it
 * creates the list field and its adapter.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;
import cn.obribex.jsdljyrrs.beans.RecuseImgBean;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.PositionUtil;
import cn.obribex.jsdljyrrs.utils.TimeUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class ItemView  extends RelativeLayout implements View.OnClickListener{
    private TextView time_statu;
    private TextView time_interval;
    private TextView time_recuse;
    private TextView title;
    private TextView subtitle;
    private ImageView img_map;
    private View green_circle_k;
    private View line;
    private LinearLayout layout_photo;
    private CustomGridView photolist;
    /**
     * Stays null until initReceive assigns the shared loader instance.
     */
    private ImageLoader imageLoader = null;
    private RecusePicAdapter recusePicAdapter = null;
    private LinearLayout layout_car;
    private ListView carList;
    /**
     * Created only by initRescuedCar with true; both refresh methods call it without a null check.
     */
    private RescuedCarAdapter rescuedCarAdapter = null;

    private LinearLayout layout_cartype;
    private LinearLayout layout_cartype_t;
    private EditText text_carplate;
    private TextView text_cartype;
    private TextView text_cartype_t;

    private ImageView btn_add;
    private ImageView btn_sure;
    private ImageView btn_del;

    private Context context;

    /**
     * The hosting context seen as a RecuseView; every form action in onClick is forwarded to it.
     */
    private RecuseView recuseView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        // The inflating Context must implement RecuseView, otherwise this cast throws
        // ClassCastException while the view is built.
        recuseView = (RecuseView) context;
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_recuse,this);
        time_statu = findViewById(R.id.time_statu);
        time_interval = findViewById(R.id.time_interval);
        time_recuse = findViewById(R.id.time_recuse);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        img_map = findViewById(R.id.img_map);
        green_circle_k = findViewById(R.id.green_circle_k);
        line = findViewById(R.id.line);
        layout_photo = findViewById(R.id.layout_photo);
        photolist = findViewById(R.id.photolist);

        layout_car = findViewById(R.id.layout_car);
        layout_cartype = findViewById(R.id.layout_cartype);
        layout_cartype.setOnClickListener(this);
        layout_cartype_t = findViewById(R.id.layout_cartype_t);
        layout_cartype_t.setOnClickListener(this);
        carList = findViewById(R.id.carList);
        text_carplate = findViewById(R.id.text_carplate);
        text_cartype = findViewById(R.id.text_cartype);
        text_cartype_t = findViewById(R.id.text_cartype_t);

        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        btn_del = findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);

        // These default labels are the ones btn_sure maps to type "1" and class 1; btn_del and
        // refAfterAddSucc restore them.
        text_cartype.setText("轿车");
        text_cartype_t.setText("一类车");
    }

    /**
     * Fills the report stage: the three time labels take the #92d050 colour, and the title and
     * subtitle take a colour chosen by eventType.
     */
    public void initAlarm(String eventType, String intervalTime, String recuseTime, String name, String desc){
        time_statu.setText("接报");
        time_statu.setTextColor(Color.parseColor("#92d050"));
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText(intervalTime);
        time_interval.setTextColor(Color.parseColor("#92d050"));
        time_recuse.setVisibility(View.VISIBLE);
        time_recuse.setText(recuseTime);
        time_recuse.setTextColor(Color.parseColor("#92d050"));
        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        title.setText(name);
        subtitle.setText(desc);
        // Only "0" selects #FF2A00; any other value selects #3161A9, and a null eventType throws
        // NullPointerException.
        if (eventType.equals("0")) {
            title.setTextColor(Color.parseColor("#FF2A00"));
            subtitle.setTextColor(Color.parseColor("#FF2A00"));
        } else {
           title.setTextColor(Color.parseColor("#3161A9"));
            subtitle.setTextColor(Color.parseColor("#3161A9"));
        }
    }

    /**
     * Fills the delivery stage with a fixed "00:00" interval, and lists the rescued plates in the
     * title when there are any.
     */
    public void initDelivers(String recuseTime, List<AppEventRescuedCarBean> rescuedCars){
        time_statu.setText("送达");
        time_statu.setTextColor(Color.parseColor("#92d050"));
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText("00:00");
        time_interval.setTextColor(Color.parseColor("#92d050"));
        time_recuse.setVisibility(View.VISIBLE);
        time_recuse.setText(recuseTime);
        time_recuse.setTextColor(Color.parseColor("#92d050"));

        // With a null or empty list the title is neither set nor made visible, so it keeps
        // whatever it already shows.
        if (null != rescuedCars && rescuedCars.size() > 0) {
            StringBuffer sbf = new StringBuffer();
            for (AppEventRescuedCarBean car:rescuedCars) {
                // Each plate is followed by a space, so plates A1 and B2 give the title "当事人车牌:A1
                // B2 ".
                sbf.append(car.getF_licenseplate()+ " ");
            }
            title.setText("当事人车牌:"+sbf.toString());
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the 放空 stage and puts the description into the title, after choosing the circle image
     * and line colour by eventType.
     */
    public void initFangkong(String eventType, String intervalTime, String recuseTime, String desc){
        // A switch on a null String throws NullPointerException; values other than "0" and "1"
        // leave the circle and the line unchanged.
        switch (eventType) {
            case "0":
                green_circle_k.setBackgroundResource(R.mipmap.circle_item_sgk);
                line.setBackgroundColor(Color.parseColor("#FF2A00"));
                time_statu.setTextColor(Color.parseColor("#FF2A00"));
                time_interval.setTextColor(Color.parseColor("#FF2A00"));
                time_recuse.setTextColor(Color.parseColor("#FF2A00"));
                break;
            case "1":
                green_circle_k.setBackgroundResource(R.mipmap.circle_item_jyk);
                line.setBackgroundColor(Color.parseColor("#3161A9"));
                time_statu.setTextColor(Color.parseColor("#3161A9"));
                time_interval.setTextColor(Color.parseColor("#3161A9"));
                time_recuse.setTextColor(Color.parseColor("#3161A9"));
                break;
        }
        // The three time labels are recoloured to #92d050 from here on, so only the circle and the
        // line keep the colour set by the switch.
        time_statu.setText("放空");
        time_statu.setTextColor(Color.parseColor("#92d050"));
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText(intervalTime);
        time_interval.setTextColor(Color.parseColor("#92d050"));
        time_recuse.setVisibility(View.VISIBLE);
        time_recuse.setText(recuseTime);
        time_recuse.setTextColor(Color.parseColor("#92d050"));
        title.setText("描述:"+desc);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as initFangkong; only the status label 空驶 differs.
     */
    public void initKongshi(String eventType, String intervalTime, String recuseTime, String desc){
        switch (eventType) {
            case "0":
                green_circle_k.setBackgroundResource(R.mipmap.circle_item_sgk);
                line.setBackgroundColor(Color.parseColor("#FF2A00"));
                time_statu.setTextColor(Color.parseColor("#FF2A00"));
                time_interval.setTextColor(Color.parseColor("#FF2A00"));
                time_recuse.setTextColor(Color.parseColor("#FF2A00"));
                break;
            case "1":
                green_circle_k.setBackgroundResource(R.mipmap.circle_item_jyk);
                line.setBackgroundColor(Color.parseColor("#3161A9"));
                time_statu.setTextColor(Color.parseColor("#3161A9"));
                time_interval.setTextColor(Color.parseColor("#3161A9"));
                time_recuse.setTextColor(Color.parseColor("#3161A9"));
                break;
        }
        time_statu.setText("空驶");
        time_statu.setTextColor(Color.parseColor("#92d050"));
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText(intervalTime);
        time_interval.setTextColor(Color.parseColor("#92d050"));
        time_recuse.setVisibility(View.VISIBLE);
        time_recuse.setText(recuseTime);
        time_recuse.setTextColor(Color.parseColor("#92d050"));
        title.setText("描述:"+desc);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * The rescued-car list shown by rescuedCarAdapter; the refresh methods clear and refill it in
     * place.
     */
    List<AppEventRescuedCarBean> beanList = null;
    /**
     * With false nothing happens, so the list, the adapter and the car section all stay as they
     * were.
     */
    public void initRescuedCar(List<AppEventRescuedCarBean> rescuedCars,boolean initRescuedCar){
        if (initRescuedCar) {
            beanList = rescuedCars;
            layout_car.setVisibility(View.VISIBLE);
            rescuedCarAdapter = new RescuedCarAdapter(context, beanList);
            carList.setAdapter(rescuedCarAdapter);
            // Runs after setAdapter, because the height is summed from the views the new adapter
            // builds.
            setListViewHeightBasedOnChildren(carList);
        }
    }

    /**
     * Needs an earlier initRescuedCar(list, true); otherwise beanList and rescuedCarAdapter are
     * null and this throws NullPointerException.
     */
    public void refRescuedCar(List<AppEventRescuedCarBean> rescuedCars) {
        beanList.clear();
        beanList.addAll(rescuedCars);
        layout_car.setVisibility(View.VISIBLE);
        rescuedCarAdapter.refressView();
        setListViewHeightBasedOnChildren(carList);
    }

    /**
     * Refreshes the car list like refRescuedCar, then clears the form and collapses it to the add
     * button only, as btn_del does.
     */
    public void refAfterAddSucc(List<AppEventRescuedCarBean> rescuedCars) {
        beanList.clear();
        beanList.addAll(rescuedCars);
        layout_car.setVisibility(View.VISIBLE);
        rescuedCarAdapter.refressView();
        setListViewHeightBasedOnChildren(carList);

        // The type labels go back to the defaults, so the next add starts from type "1" and class
        // 1.
        text_carplate.setText("");
        text_cartype.setText("轿车");
        text_cartype_t.setText("一类车");

        btn_add.setVisibility(View.VISIBLE);
        btn_sure.setVisibility(View.INVISIBLE);
        btn_del.setVisibility(View.GONE);
        text_carplate.setVisibility(View.INVISIBLE);
        layout_cartype.setVisibility(View.INVISIBLE);
        layout_cartype_t.setVisibility(View.INVISIBLE);
        text_cartype.setVisibility(View.INVISIBLE);
        text_cartype_t.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the receive stage and shows a map image of the given position, or a placeholder when a
     * coordinate is missing.
     */
    public void initReceive(String typeId, String recuseTime, String intervalTime, String lon, String lat) {
        // Assigned here, so imageLoader is non-null only after this method has run.
        imageLoader = ImageLoader.getInstance();
        time_statu.setText("接收");
        time_statu.setTextColor(Color.parseColor("#92d050"));
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText(intervalTime);
        time_interval.setTextColor(Color.parseColor("#92d050"));
        time_recuse.setVisibility(View.VISIBLE);
        time_recuse.setText(recuseTime);
        time_recuse.setTextColor(Color.parseColor("#92d050"));

        img_map.setVisibility(View.VISIBLE);
        // Both coordinates must be non-null; if either is null, the placeholder resource is used
        // instead.
        if (lat != null && lon != null) {
            String icon = "";
            // typeId "0" selects the event marker icon, and any other value selects the rescue
            // icon; a null typeId throws NullPointerException here.
            if (typeId.equals("0")) {
                icon = "https://assets.example/kg_fksc/images/app/event.png";
            } else {
                icon = "https://assets.example/kg_fksc/images/app/recuse.png";
            }
            String param = "&zoom=10&traffic=1&size=200*150";
            // Coordinates must be numeric strings; Double.parseDouble throws NumberFormatException
            // otherwise. The converted point is then written into the request.
            Gps gps = PositionUtil.gps84_To_Gcj02(Double.parseDouble(lat),Double.parseDouble(lon));
            String lonGcj = "" + gps.getWgLon();
            String latGcj = "" + gps.getWgLat();
            // The marker position is written longitude first and then latitude, separated by a
            // comma.
            String url = "http://restapi.amap.com/v3/staticmap?markers=-1," + icon + ",0:" + lonGcj + "," + latGcj + "&key=YOUR_AMAP_KEY" + param;
            // Disk caching lets the same map URL be shown again without another download.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
            imageLoader.displayImage(url, img_map, options);
        } else {
            // This sets the background, while the success branch sets the image through the
            // loader.
            img_map.setBackgroundResource(R.mipmap.img_map_none);
        }
    }

    /**
     * Fills a rescue step: the labels show stuName, temp_date and rescueDate, the colours come
     * from eventType and flag, and a photo grid is shown when picList is given.
     */
    public void initRecuse(int eventType,int flag,String stuName 
    ,String rescueDate,String temp_date,boolean hasPic,List<RecuseImgBean> picList) {

        time_statu.setText(stuName);
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText(temp_date);
        time_recuse.setVisibility(View.VISIBLE);
        time_recuse.setText(rescueDate);

        // eventType 0 uses the #FF2A00 set and eventType 1 uses the #3161A9 set for flags 1 and 2.
        // Flag 0 uses #92d050 in both, and hasPic picks the circle image. Unlisted values leave
        // the colours untouched.
        switch (eventType) {
            case 0:
                switch (flag) {
                    case 0:
                        if (hasPic) {
                            green_circle_k.setBackgroundResource(R.mipmap.circle_item_s);
                        }else{
                            green_circle_k.setBackgroundResource(R.mipmap.circle_item_k);
                        }
                        line.setBackgroundColor(Color.parseColor("#92d050"));
                        time_statu.setTextColor(Color.parseColor("#92d050"));
                        time_interval.setTextColor(Color.parseColor("#92d050"));
                        time_recuse.setTextColor(Color.parseColor("#92d050"));
                        break;
                    case 1:
                        green_circle_k.setBackgroundResource(R.mipmap.circle_item_sg);
                        line.setBackgroundColor(Color.parseColor("#FF2A00"));
                        time_statu.setTextColor(Color.parseColor("#FF2A00"));
                        time_interval.setTextColor(Color.parseColor("#FF2A00"));
                        time_recuse.setTextColor(Color.parseColor("#FF2A00"));
                        break;
                    case 2:
                        green_circle_k.setBackgroundResource(R.mipmap.circle_item_sgk);
                        line.setBackgroundColor(Color.parseColor("#FF2A00"));
                        time_statu.setTextColor(Color.parseColor("#FF2A00"));
                        time_interval.setTextColor(Color.parseColor("#FF2A00"));
                        time_recuse.setTextColor(Color.parseColor("#FF2A00"));
                        break;
                }
                break;
            case 1:
                switch (flag) {
                    case 0:
                        if (hasPic) {
                            green_circle_k.setBackgroundResource(R.mipmap.circle_item_s);
                        }else{
                            green_circle_k.setBackgroundResource(R.mipmap.circle_item_k);
                        }
                        line.setBackgroundColor(Color.parseColor("#92d050"));
                        time_statu.setTextColor(Color.parseColor("#92d050"));
                        time_interval.setTextColor(Color.parseColor("#92d050"));
                        time_recuse.setTextColor(Color.parseColor("#92d050"));
                        break;
                    case 1:
                        green_circle_k.setBackgroundResource(R.mipmap.circle_item_jy);
                        line.setBackgroundColor(Color.parseColor("#3161A9"));
                        time_statu.setTextColor(Color.parseColor("#3161A9"));
                        time_interval.setTextColor(Color.parseColor("#3161A9"));
                        time_recuse.setTextColor(Color.parseColor("#3161A9"));
                        break;
                    case 2:
                        green_circle_k.setBackgroundResource(R.mipmap.circle_item_jyk);
                        line.setBackgroundColor(Color.parseColor("#3161A9"));
                        time_statu.setTextColor(Color.parseColor("#3161A9"));
                        time_interval.setTextColor(Color.parseColor("#3161A9"));
                        time_recuse.setTextColor(Color.parseColor("#3161A9"));
                        break;
                }
                // For eventType 1 the time labels always end as #92d050, whatever the flag; only
                // the circle and the line keep the flag colour.
                time_statu.setTextColor(Color.parseColor("#92d050"));
                time_interval.setTextColor(Color.parseColor("#92d050"));
                time_recuse.setTextColor(Color.parseColor("#92d050"));
                break;
        }
        // A non-null but empty list still shows the photo section, with an empty grid.
        if (picList != null) {
            layout_photo.setVisibility(View.VISIBLE);
            recusePicAdapter = new RecusePicAdapter(context,picList);
            photolist.setAdapter(recusePicAdapter);
        } else {
            layout_photo.setVisibility(View.GONE);
        }
    }

    /**
     * An empty string hides the title; any other value is shown as a distance in kilometres.
     */
    public void initDistance(String f_expectedDistance) {
        if (!"".equals(f_expectedDistance)) {
            title.setVisibility(View.VISIBLE);
            title.setText("距离目的地"+f_expectedDistance+"公里");
        }else{
            title.setVisibility(View.GONE);
        }
    }

    /**
     * A null date hides the title; otherwise the date is formatted with TimeUtils.DEFAULT_SDF3.
     */
    public void initEstiarrivaldate(Date estiarrivaldate) {
        if (estiarrivaldate != null) {
            title.setVisibility(View.VISIBLE);
            title.setText("预计"+TimeUtils.date2String(estiarrivaldate,TimeUtils.DEFAULT_SDF3)+"到达(仅供参考)");
        }else{
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the difference between the estimated and the actual arrival, as returned by
     * TimeUtils.getmin; a null result hides the title.
     */
    public void initarrivaldate(Date estiarrivaldate,Date daodaDate) {
        Double min = TimeUtils.getmin(estiarrivaldate,daodaDate);
        if (min != null) {
            title.setVisibility(View.VISIBLE);
            String str = "";
            // The Double is concatenated as is, so min = -5.0 gives "(-5.0分钟)" in #6fc621, and min
            // = 3.0 gives "(+3.0分钟)" in #ff2a00.
            if (min < 0) {
                str = "("+min+"分钟)";
                title.setTextColor(Color.parseColor("#6fc621"));
            }else if(min > 0){
                str = "(+"+min+"分钟)";
                title.setTextColor(Color.parseColor("#ff2a00"));
            }else if(min == 0){
                str = "(±0分钟)";
            }
            title.setText(str);
        }else{
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces only the interval text, leaving colours and the other labels as they are.
     */
    public void updateTime(String time) {
        time_interval.setVisibility(View.VISIBLE);
        time_interval.setText(time);
    }

    /**
     * The listener is attached to the photo grid, so clicks on photos reach the caller.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        photolist.setOnItemClickListener(listener);
    }

    /**
     * Sets the ListView's layout height to the sum of all item heights plus the dividers, so every
     * row is shown at full height.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter the height is left unchanged.
        if (listAdapter != null) {

            int totalHeight = 0;
            int len = listAdapter.getCount();
            for (int i = 0; i < len ; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // Both specs are 0, which MeasureSpec reads as UNSPECIFIED with size 0, so each
                // item reports its natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, 3 items of 40 px and a 2 px divider give 120 + 2 × 2 = 124; an empty
            // adapter gives 0, because max keeps the divider count at zero.
            params.height = totalHeight+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

            listView.setLayoutParams(params);
        }
    }

    /**
     * Handles the form buttons and the two type pickers; only btn_sure and the pickers read the
     * form, and each branch except btn_del calls the host.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancels the form: hides the inputs, shows only the add button and restores the
            // default type labels, but does not clear the plate text.
            case R.id.btn_del:
                btn_add.setVisibility(View.VISIBLE);
                btn_sure.setVisibility(View.INVISIBLE);
                btn_del.setVisibility(View.GONE);
                text_carplate.setVisibility(View.INVISIBLE);
                layout_cartype.setVisibility(View.INVISIBLE);
                layout_cartype_t.setVisibility(View.INVISIBLE);
                text_cartype.setText("轿车");
                text_cartype.setVisibility(View.INVISIBLE);
                text_cartype_t.setText("一类车");
                text_cartype_t.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_sure:
                // Trimming means a plate made only of spaces counts as empty.
                String carplate = text_carplate.getText().toString().trim();
                String type = "1";
                int type_t = 1;
                // With an empty plate, a toast is shown and the method returns, so addRescuedCar
                // is never called.
                if (!carplate.isEmpty()) {
                    String type_txt = text_cartype.getText().toString();
                    // Labels that match none of these keep the defaults; for example, 货车 with 三类车
                    // sends type "3" and class 3.
                    if (type_txt.equals("轿车")) {
                        type = "1";
                    } else if (type_txt.equals("客车")) {
                        type = "2";
                    } else if (type_txt.equals("货车")) {
                        type = "3";
                    } else if (type_txt.equals("危化品")) {
                        type = "4";
                    }


                    String type_text_t = text_cartype_t.getText().toString();
                    if (type_text_t.equals("一类车")) {
                        type_t = 1;
                    } else if (type_text_t.equals("二类车")) {
                        type_t = 2;
                    } else if (type_text_t.equals("三类车")) {
                        type_t = 3;
                    } else if (type_text_t.equals("四类车")) {
                        type_t = 4;
                    } else if (type_text_t.equals("五类车")) {
                        type_t = 5;
                    }

                }else{
                    ToastUtils.showLongToast(context, "请输入车牌!");
                    return;
                }
                // type is passed as a String code and type_t as an int.
                recuseView.addRescuedCar(carplate,type,type_t);
                break;
            // The current label is passed so the host can offer a choice; the chosen text comes
            // back through settext.
            case R.id.layout_cartype:
                String type_txt = text_cartype.getText().toString();
                recuseView.selectCarType(type_txt);
                break;
            case R.id.layout_cartype_t:
                String type_txt_t = text_cartype_t.getText().toString();
                recuseView.selectCarType_t(type_txt_t);
                break;
            // Opens the form, showing the inputs and the confirm and cancel buttons, then asks the
            // host for a licence plate.
            case R.id.btn_add:
                btn_add.setVisibility(View.GONE);
                btn_sure.setVisibility(View.VISIBLE);
                btn_del.setVisibility(View.VISIBLE);
                layout_cartype.setVisibility(View.VISIBLE);
                layout_cartype_t.setVisibility(View.VISIBLE);
                text_carplate.setVisibility(View.VISIBLE);
                text_cartype.setVisibility(View.VISIBLE);
                text_cartype_t.setVisibility(View.VISIBLE);
                recuseView.getLicense();
                break;
        }
    }

    /**
     * These setters update the labels that btn_sure later reads and turns into type codes.
     */
    public void settext(String txt) {
        text_cartype.setText(txt);
    }
    public void settext_t(String txt) {
        text_cartype_t.setText(txt);
    }
    /**
     * Fills the plate field that btn_sure reads.
     */
    public void settext_plate(String txt) {
        text_carplate.setText(txt);
    }
}
