/*
 * Binds payment records to list rows and turns row taps into calls on the hosting screen through
 * PayView. getView fills each row from its bean and picks a status word, colour and action label
 * from payresult. It also stores the row position in tags, so onClick can map a tapped row, pay
 * button or delete button back to its record. The list is held by reference, so the caller changes
 * it and then calls refressView or refressSingleView to redraw.
 */
package cn.obribex.jsdljyrrs.pay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppPayInfoPZBean;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.pay.PayView;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;

import java.util.List;

/**
 * 缴费信息列表适配器，一辆被救援车辆一行。
 * 点击行修改金额(计算器)，点击收款按钮支付，未付款记录(mode 1)可删除。
 */
public class PayInfoAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Compared with the mode given to the constructor; only this mode can show the delete button.
     */
    private static final int MODE_UNPAID = 1; // 未付款记录，可删除

    private Context context;
    private LayoutInflater mInflater;
    private List<AppPayInfoPZBean> payInfoList;
    private int mode;
    //回调
    private PayView payView;
    /**
     * Source of the fallback contact number; stays null until setBean is called.
     */
    private EventInfoBean eventInfoBean = null;

    public PayInfoAdapter(Context context, List<AppPayInfoPZBean> payInfoList, int mode) {
        this.context = context;
        this.payInfoList = payInfoList;
        this.mode = mode;
        // context必须实现PayView
        this.payView = (PayView) context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置事件信息，联系电话为空时显示事件的报警电话
     *
     * @param eventInfoBean
     */
    public void setBean(EventInfoBean eventInfoBean) {
        this.eventInfoBean = eventInfoBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When EmptyUtils reports the list empty, the adapter shows no rows, so getView is not
        // asked for any.
        return (!EmptyUtils.isEmpty(payInfoList)) ? payInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (!EmptyUtils.isEmpty(payInfoList)) ? payInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新视图
     */
    public void refressView() {
        notifyDataSetChanged();
    }

    /**
     * 只刷新一行，该行不在屏幕上时不处理(滑入时会重新绑定)
     *
     * @param position 行
     * @param listView 列表
     */
    public void refressSingleView(int position, ListView listView) {
        // Child views are indexed from the first visible row: with rows 3..8 on screen, position 5
        // is child 2.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            View view = listView.getChildAt(position - first);
            if (view != null) {
                // Passing the existing child as convertView makes getView rebind its holder in
                // place instead of inflating a new row.
                getView(position, view, listView);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppPayInfoPZBean bean = payInfoList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pay_info, parent, false);
            viewHolder.tx_plate = convertView.findViewById(R.id.tx_plate);
            viewHolder.tx_category = convertView.findViewById(R.id.tx_category);
            viewHolder.tx_cartype = convertView.findViewById(R.id.tx_cartype);
            viewHolder.tx_state = convertView.findViewById(R.id.tx_state);
            viewHolder.tx_contact = convertView.findViewById(R.id.tx_contact);
            viewHolder.tx_mileage = convertView.findViewById(R.id.tx_mileage);
            viewHolder.tx_payment = convertView.findViewById(R.id.tx_payment);
            viewHolder.tx_del = convertView.findViewById(R.id.tx_del);
            viewHolder.tx_pay = convertView.findViewById(R.id.tx_pay);
            // Listeners are attached once, when the row is inflated; recycled rows keep them and
            // only their position tags change.
            convertView.setOnClickListener(this);
            viewHolder.tx_del.setOnClickListener(this);
            viewHolder.tx_pay.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 复用的行要重新标记位置
        viewHolder.position = position;
        // The buttons carry the position as an Integer tag while the row itself carries the
        // ViewHolder, and onClick relies on this split.
        viewHolder.tx_del.setTag(position);
        viewHolder.tx_pay.setTag(position);

        if (bean != null) {
            viewHolder.tx_plate.setText(bean.getLicenseplate());
            viewHolder.tx_category.setText(getCategory(bean.getCategory()));
            viewHolder.tx_cartype.setText(getCarType(bean.getLicensetype()));

            String contact = bean.getContact();
            // An empty contact falls back to the event's calling number; when neither exists, the
            // label shows an empty number.
            if ((contact == null || "".equals(contact)) && eventInfoBean != null
                    && eventInfoBean.getF_vc_fromphonenum() != null) {
                contact = eventInfoBean.getF_vc_fromphonenum();
            }
            viewHolder.tx_contact.setText("联系电话：" + (contact == null ? "" : contact));
            viewHolder.tx_mileage.setText("里程：" + String.valueOf(bean.getMileage()) + "公里");
            viewHolder.tx_payment.setText("￥" + StringUtils.double2str(bean.getPayment()));

            // These defaults stand for an unpaid record; a payresult outside -1..3 keeps them but
            // shows no status word.
            String state = "";
            String action = "收款";
            int color = R.color.pay_state_unpaid;
            // Example: payresult 0 gives the status 待确认 in the waiting colour and the button label
            // 查询.
            switch (bean.getPayresult()) {
                case -1: //待付款
                    state = "待付款";
                    break;
                case 0: //待确认
                    state = "待确认";
                    action = "查询";
                    color = R.color.pay_state_wait;
                    break;
                case 1: //待发送
                    state = "待发送";
                    action = "发送票据";
                    color = R.color.pay_state_paid;
                    break;
                case 2: //已发送
                    state = "已发送";
                    color = R.color.pay_state_paid;
                    break;
                case 3: //已签字
                    state = "已签字";
                    color = R.color.pay_state_paid;
                    break;
            }
            viewHolder.tx_state.setText(state);
            viewHolder.tx_state.setTextColor(context.getResources().getColor(color));
            viewHolder.tx_pay.setText(action);

            // 未付款记录才能删除
            if (mode == MODE_UNPAID && bean.getPayresult() == -1) {
                viewHolder.tx_del.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tx_del.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A tap on the row body reaches the default branch because its id matches neither button.
        // The pay button calls dotrade whatever label it shows.
        switch (view.getId()) {
            case R.id.tx_pay: { //收款
                int position = (Integer) view.getTag();
                payView.dotrade(payInfoList.get(position), position);
                break;
            }
            case R.id.tx_del: { //删除
                int position = (Integer) view.getTag();
                // Deletion is requested by eventcarid; the list itself is not changed here.
                payView.delUnpay(payInfoList.get(position).getEventcarid());
                break;
            }
            default: { //修改金额
                // The row's tag is its ViewHolder, whose position is updated on every bind.
                int position = ((ViewHolder) view.getTag()).position;
                payView.doCalculator(payInfoList.get(position), position);
                break;
            }
        }
    }

    /**
     * 车辆类别
     */
    private String getCategory(String category) {
        // Maps the codes "1".."4"; any other value, null included, gives an empty label.
        String tx_category = "";
        if ("1".equals(category)) {
            tx_category = "轿车";
        } else if ("2".equals(category)) {
            tx_category = "客车";
        } else if ("3".equals(category)) {
            tx_category = "货车";
        } else if ("4".equals(category)) {
            tx_category = "危化品";
        }
        return tx_category;
    }

    /**
     * 车型
     */
    private String getCarType(String licensetype) {
        // Maps "1".."5" to class labels; any other value, null included, gives an empty label.
        String car_type = "";
        if ("1".equals(licensetype)) {
            car_type = "一类车";
        } else if ("2".equals(licensetype)) {
            car_type = "二类车";
        } else if ("3".equals(licensetype)) {
            car_type = "三类车";
        } else if ("4".equals(licensetype)) {
            car_type = "四类车";
        } else if ("5".equals(licensetype)) {
            car_type = "五类车";
        }
        return car_type;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById, and records which position the row
     * shows.
     */
    class ViewHolder {
        private int position;         // 当前显示的行
        private TextView tx_plate;    // 车牌
        private TextView tx_category; // 类别
        private TextView tx_cartype;  // 车型
        private TextView tx_state;    // 支付状态
        private TextView tx_contact;  // 联系电话
        private TextView tx_mileage;  // 里程
        private TextView tx_payment;  // 金额
        private TextView tx_del;      // 删除
        private TextView tx_pay;      // 收款
    }
}
