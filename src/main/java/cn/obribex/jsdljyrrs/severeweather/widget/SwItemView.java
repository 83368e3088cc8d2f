/*
 * A custom RelativeLayout for one step on a processing timeline. It shows status, duration, time,
 * handler, description, an optional photo grid, a connecting line, a circle marker and a bubble
 * whose colour marks the step as done or not. The constructor inflates the layout, and static
 * methods then fill a given view from a map of values. initStu fills seven such views in order:
 * the first anchors its line at the top of the circle, the last at the bottom, and the sixth gets
 * a police icon, so the lines join into one track. updateTime later changes only the duration
 * text.
 */
package cn.obribex.jsdljyrrs.severeweather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.reccuse.widget.CustomGridView;
import cn.obribex.jsdljyrrs.severeweather.beans.SwImgBean;

import java.util.List;
import java.util.Map;

/**
 * 单独显示区域
 *
 */
public class SwItemView extends RelativeLayout {
    /**
     * This view's photo adapter. Each initElements call that has a picList replaces it.
     */
    private PicAdapter picAdapter = null;
    private Context context;
    private AttributeSet attrs;

    private TextView stu; // 状态
    private TextView duration; // 时长
    private TextView time; // 时间
    private TextView person; // 处理人
    private TextView desc;// 描述

    private LinearLayout layout_photo;
    private CustomGridView photolist;
    private View line;
    private View circle;

    private MyBubbleLinearLayout bubbleLinearLayout;

    public SwItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;

        // The layout is attached to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.item_sw_recuse, this);
        stu = findViewById(R.id.stu);
        duration = findViewById(R.id.duration);
        time = findViewById(R.id.time);
        person = findViewById(R.id.person);
        desc = findViewById(R.id.desc);
        layout_photo = findViewById(R.id.layout_photo);
        photolist = findViewById(R.id.photolist);
        line = findViewById(R.id.line);
        circle = findViewById(R.id.circle);
        bubbleLinearLayout = findViewById(R.id.bubbleLinearLayout);
    }

    /**
     * The map must hold non-null values for stu, duration, time, person and desc, plus a Boolean
     * under isDone; if any is missing, a call on null throws.
     */
    private static void initElements(SwItemView swItemView, Map<String, Object> map) {
        String stu = map.get("stu").toString();
        String duration = map.get("duration").toString();
        String time = map.get("time").toString();
        String person = map.get("person").toString();
        String desc = map.get("desc").toString();
        boolean isDone = (Boolean) map.get("isDone");

        // An empty value leaves the layout's text and visibility as they were. Time, person and
        // desc become visible only when they are non-empty.
        if (stu != null && !"".equals(stu)) {
            swItemView.stu.setText(stu);
        }

        if (duration != null && !"".equals(duration)) {
            swItemView.duration.setText(duration);
        }

        if (time != null && !"".equals(time)) {
            swItemView.time.setText(time);
            swItemView.time.setVisibility(VISIBLE);
        }

        if (person != null && !"".equals(person)) {
            // For example, a person value "A" shows as "处理人:A".
            swItemView.person.setText("处理人:" + person);
            swItemView.person.setVisibility(VISIBLE);
        }

        if (desc != null && !"".equals(desc)) {
            swItemView.desc.setText(desc);
            swItemView.desc.setVisibility(VISIBLE);
        }

        // The value is cast to List<SwImgBean> without checking its elements. Each call that
        // supplies a picList replaces the adapter, while a null picList leaves the photo area as
        // it was.
        Object picList = map.get("picList");
        if (picList != null) {
            swItemView.layout_photo.setVisibility(VISIBLE);
            swItemView.picAdapter = new PicAdapter(swItemView.context, (List<SwImgBean>) picList);
            swItemView.photolist.setAdapter(swItemView.picAdapter);
        }

        if (isDone) {
            // 已完成
            swItemView.bubbleLinearLayout.setBubbleColor(swItemView.getResources().getColor(R.color.item_bg_done));
        } else {
            // 未完成
            swItemView.bubbleLinearLayout.setBubbleColor(swItemView.getResources().getColor(R.color.item_bg_undo));
        }
    }

    /**
     * 初始化起始节点
     *
     * @param swItemView
     * @param map
     */
    private static void initElementStart(SwItemView swItemView, Map<String, Object> map) {
        initElements(swItemView, map);
        // The cast needs line's parent to be a RelativeLayout. Aligning the line's top with the
        // circle keeps the track from reaching above the first marker. Setting the params again
        // applies the changed rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swItemView.line.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.circle);
        swItemView.line.setLayoutParams(params);
    }

    /**
     * 初始化结束节点
     *
     * @param swItemView
     * @param map
     */
    private static void initElementEnd(SwItemView swItemView, Map<String, Object> map) {
        initElements(swItemView, map);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) swItemView.line.getLayoutParams();
        // Aligning the line's bottom with the circle ends the track at the last marker.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.circle);
        swItemView.line.setLayoutParams(params);
    }

    /**
     * 初始化节点并使用警察图标
     *
     * @param swItemView
     * @param map
     */
    private static void initElementPolice(SwItemView swItemView, Map<String, Object> map) {
        initElements(swItemView, map);
        // The marker's background is replaced with the police icon after the normal fill.
        swItemView.circle.setBackgroundResource(R.mipmap.sw_icon_cop);
    }

    /**
     * 初始化各处理环节的显示
     *
     * @param makeSure
     * @param mapMakeSure
     * @param accept
     * @param mapAccept
     * @param setOut
     * @param mapSetOut
     * @param arrival
     * @param mapArrival
     * @param handle
     * @param mapHandle
     * @param noticeLeave
     * @param mapNoticeLeave
     * @param leave
     * @param mapLeave
     */
    public static void initStu(SwItemView makeSure, Map<String, Object> mapMakeSure, SwItemView accept,
                               Map<String, Object> mapAccept, SwItemView setOut, Map<String, Object> mapSetOut, SwItemView arrival,
                               Map<String, Object> mapArrival, SwItemView handle, Map<String, Object> mapHandle,
                               SwItemView noticeLeave, Map<String, Object> mapNoticeLeave, SwItemView leave, Map<String, Object> mapLeave) {

        // The views are filled in this order: make sure, accept, set out, arrival, handle, notice
        // leave, leave. Only the first and last change the line, and only notice leave changes the
        // icon.
        initElementStart(makeSure, mapMakeSure);
        initElements(accept, mapAccept);
        initElements(setOut, mapSetOut);
        initElements(arrival, mapArrival);
        initElements(handle, mapHandle);
        initElementPolice(noticeLeave, mapNoticeLeave);
        initElementEnd(leave, mapLeave);
    }

    /**
     * 更新时长
     *
     * @param swItemView
     * @param duration
     */
    public static void updateTime(SwItemView swItemView, String duration) {
        // No empty check is made here, so an empty string clears the duration.
        swItemView.duration.setText(duration);
    }

    /**
     * 图片点击事件
     *
     * @param listener
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener's position indexes the same picList given to this view's adapter.
        photolist.setOnItemClickListener(listener);
    }
}
