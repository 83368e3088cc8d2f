/*
 * Lists orders still waiting for payment and lets one be opened for face-to-face payment. onCreate
 * wires the pull-to-refresh layout and the back button, then initData binds the RecyclerView to
 * unpaidList. onResume and pull-to-refresh both ask UnpaidModuleImpl for the list, which it
 * delivers through the IUnpaidView callback getUnpaidList. Tapping a row hands that order to
 * F2FPayActivity.
 */
package cn.obribex.jsdljyrrs.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppToBePaidBean;
import cn.obribex.jsdljyrrs.homepage.module.impl.UnpaidModuleImpl;
import cn.obribex.jsdljyrrs.homepage.view.IUnpaidView;
import cn.obribex.jsdljyrrs.homepage.widget.ReceivableRecycleAdpater;
import cn.obribex.jsdljyrrs.pay.F2FPayActivity;

import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. 未收款界面
 *
 */
public class UnpaidActivity extends Activity implements PullRefreshLayout.OnRefreshListener, IUnpaidView, View.OnClickListener, ReceivableRecycleAdpater.OnItemClickListener {
    private RecyclerView recycleview;
    private PullRefreshLayout swipe_swipe;
    private ImageView img_back;
    private ReceivableRecycleAdpater receivableRecycleAdpater;
    private UnpaidModuleImpl unpaidModuleImpl;
    /**
     * Shared with the adapter, so it is refilled in place rather than reassigned.
     */
    private List<AppToBePaidBean> unpaidList = null;


    /**
     * Accepts only an OffWorkActivity, which is used as both the Intent context and the starter.
     */
    public static void newIntence(OffWorkActivity offWorkActivity) {
        Intent intent = new Intent(offWorkActivity, UnpaidActivity.class);
        offWorkActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_unpaid);
        recycleview = findViewById(R.id.recycleview);
        recycleview.setOnClickListener(this);

        swipe_swipe = findViewById(R.id.swipe_swipe);
        swipe_swipe.setOnRefreshListener(this);
        swipe_swipe.setRefreshStyle(0);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        unpaidModuleImpl = new UnpaidModuleImpl(this);
        // Must run after recycleview is found, because initData sets its layout manager, divider
        // and adapter.
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen resumes, so a paid order is gone from the list after
        // returning from the payment screen.
        unpaidModuleImpl.getUnpaidList();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        unpaidList = new ArrayList<AppToBePaidBean>();
        receivableRecycleAdpater = new ReceivableRecycleAdpater(this, unpaidList);
        receivableRecycleAdpater.setItemClickListener(this);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        recycleview.addItemDecoration(divider);
        recycleview.setAdapter(receivableRecycleAdpater);
    }

    /**
     * 下拉
     */
    @Override
    public void onRefresh() {
        unpaidModuleImpl.getUnpaidList();
    }

    @Override
    public void getUnpaidList(List<AppToBePaidBean> list) {
        // The old rows are cleared and the spinner stopped before the new rows are added and the
        // adapter is told to redraw.
        unpaidList.clear();
        swipe_swipe.setRefreshing(false);
        unpaidList.addAll(list);
        receivableRecycleAdpater.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转界面
     *
     * @param position
     */
    @Override
    public void onItemClick(int position) {
        AppToBePaidBean appToBePaidBean = unpaidList.get(position);
        Intent i = new Intent(this, F2FPayActivity.class);
        // The order travels as an Intent extra, which needs AppToBePaidBean to be Serializable or
        // Parcelable.
        i.putExtra("appToBePaidBean", appToBePaidBean);
        startActivity(i);
    }
}
