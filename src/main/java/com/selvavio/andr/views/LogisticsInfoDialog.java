/*
 * Shows a centered dialog that lists the shipment packages of one item, with one row for each
 * entry in the list passed to the constructor. onCreate inflates the layout, binds the views and
 * sizes the window, then builds the rows, so the list must be set before the dialog is first
 * shown. Each row's link opens WebViewActivity with that package's tracking URL, and the confirm
 * button only dismisses the dialog.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.activity.WebViewActivity;
import com.selvavio.andr.bean.LogisticsInfoBean;

import java.util.List;

public class LogisticsInfoDialog extends Dialog {
    private Context context;
    private TextView logisticsTipTv;
    private LinearLayout logisticsListLy;
    private TextView confirmBtn;

    private List<LogisticsInfoBean> logisticsList;

    public LogisticsInfoDialog(Context context,List<LogisticsInfoBean> logisticsList) {
        super(context);
        this.context=context;
        this.logisticsList=logisticsList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logistics_info);
        // initView runs first because initData writes into the views that it looks up.
        initView();
        initData();
    }

    private void initView(){
        logisticsTipTv=findViewById(R.id.logistics_tip_tv);
        logisticsListLy=findViewById(R.id.logistics_list_ly);
        confirmBtn=findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = LogisticsInfoDialog.this.getWindow();
        if (window != null) {

            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 85% of the screen width in pixels, e.g. 1080 px gives 918 px; the height
            // wraps the content.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    private void initData(){
        // A null or empty list shows only the no-information tip and adds no rows.
        if(logisticsList!=null&&!logisticsList.isEmpty()){
            logisticsTipTv.setText("该心愿物品被拆分为"+logisticsList.size()+"个快件寄送");
            // Clears any existing children so that the container holds only the rows built here.
            logisticsListLy.removeAllViews();
            for (int i = 0; i < logisticsList.size(); i++) {
                LogisticsInfoBean logisticsInfoBean=logisticsList.get(i);
                // Inflating against the container with attachToRoot false keeps the row's layout
                // params; the row is attached later by addView.
                View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_info, logisticsListLy, false);
                TextView packageNameTv=view.findViewById(R.id.package_name_tv);
                TextView viewLogisticsTv=view.findViewById(R.id.view_logistics_tv);
                viewLogisticsTv.setText(Html.fromHtml("<b><u>查看物流</u></b>"));
                // Packages are numbered from 1, so index 0 shows as package 1 followed by its
                // order name.
                packageNameTv.setText("快件"+(i+1)+"："+logisticsInfoBean.getOrderName());
                // Each row captures its own tracking URL in a local, so a tap opens the URL of
                // that row and not the last one.
                String trackUrl=logisticsInfoBean.getTrackUrl();
                viewLogisticsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 打开物流详情页面
                        Intent webIntent=new Intent(context, WebViewActivity.class);
                        webIntent.putExtra("url",trackUrl);
                        webIntent.putExtra("title","物流详情");
                        context.startActivity(webIntent);
                    }
                });
                logisticsListLy.addView(view);
            }
        }else {
            logisticsTipTv.setText("暂无物流信息");
        }
    }

}
