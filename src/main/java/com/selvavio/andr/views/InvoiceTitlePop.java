/*
 * Shows a full-height bottom popup that lists saved invoice titles and reports the tapped one to a
 * PopListener. The constructor binds the caller's list directly to the adapter, so the rows and
 * the caller's list are the same object. Cancel and sure clicks go straight to the caller's
 * listeners, which decide when to dismiss. Tapping a row reports the data but does not close the
 * popup.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.InvoiceTitleBean;

import java.util.ArrayList;
import java.util.List;

public class InvoiceTitlePop extends PopupWindow {

    private View mMenuView = null;
    //声明控件对象
    private RelativeLayout pop_linearlayout;
    private Context context;
    private ImageView cancel_iv;
    private TextView sure_tv;
    private ListView mListview;
    /**
     * This empty list is replaced by the constructor argument.
     */
    private List<InvoiceTitleBean> mProvinceList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;
    /**
     * Stays at -1 until a row is tapped.
     */
    private int selectedProvincePos = -1;
    private String title,tax;
    private PopListener popListener;
    /**
     * Receives the tapped row's title, tax number, title type and email.
     */
    public interface PopListener{
        void onDataPass(String title,String tax,int titleType,String email);
    }

    public InvoiceTitlePop(Activity context, View.OnClickListener onClickListener,View.OnClickListener onSureListener,PopListener popListener,List<InvoiceTitleBean> mProvinceList) {
        super(context);
        this.context = context;
        this.popListener = popListener;
        this.mProvinceList = mProvinceList;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_invoice_title, null);
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = (TextView) mMenuView.findViewById(R.id.sure_tv);
        mListview = (ListView) mMenuView.findViewById(R.id.plistview);
        // Width is the full display width in pixels; the height is taken from the same display.
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        int height = context.getWindowManager().getDefaultDisplay().getHeight();
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的高和宽
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(width);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.BottomDialog_Animation);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //取消按钮
        cancel_iv.setOnClickListener(onClickListener);
        //确定
        sure_tv.setOnClickListener(onSureListener);

        // Each row shows the title, a default badge only when isTheDefault is true, and a type
        // caption: titleType 0 gives the personal caption and any other value gives the enterprise
        // one.
        mGoodAdapter = new AAComAdapter<InvoiceTitleBean>(context,R.layout.item_invoice_title1,mProvinceList) {
            @Override
            public void convert(AAViewHolder holder, InvoiceTitleBean bean) {

                TextView name = holder.getTextView(R.id.name_tv);
                TextView tv_compay = holder.getTextView(R.id.content_tv);
                TextView tv_dafault = holder.getTextView(R.id.default_tv);

                name.setText(bean.getTitle());
                if(bean.isTheDefault()) {
                    tv_dafault.setVisibility(View.VISIBLE);
                }else {
                    tv_dafault.setVisibility(View.GONE);
                }
                tv_compay.setText(bean.getTitleType() == 0 ? "个人票据抬头":"企业票据抬头");
            }
        };
        //设置适配器和监听事件
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice, redraws the rows, then calls popListener, which must be
                // non-null or the tap throws a NullPointerException.
                selectedProvincePos = position;
                title = mProvinceList.get(position).getTitle();
                tax = mProvinceList.get(position).getDutyNumber();
                mGoodAdapter.notifyDataSetChanged();
                popListener.onDataPass(title,tax,mProvinceList.get(position).getTitleType(),mProvinceList.get(position).getEmail());
            }
        });
    }

}
