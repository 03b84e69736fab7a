/*
 * Shows a full-screen bottom popup listing the user's shipping addresses and reports the user's
 * choice back through PopListener. The constructor inflates the layout, wires the close,
 * add-address and list-click handlers, then starts fetching the list at once; refreshData repeats
 * that fetch. Every network operation first checks connectivity, then asks TokenManager for a
 * token and sends it as an X-token header on an xUtils request. The callbacks update the shared
 * addressList and then call notifyDataSetChanged on the adapter. Adding and editing open
 * AddAddressActivity with startActivityForResult (request codes 101 and 102), so those results are
 * delivered to the hosting activity, not to this popup.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddAddressActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.bean.AddressBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddressSelectPop extends PopupWindow {
    private View mMenuView = null;
    private Activity context;
    private ListView addressListView;
    private TextView addAddressTv;
    private TextView title;
    private ImageView cancel_iv;
    private AddressAdapter addressAdapter;
    private PopListener popListener;
    /**
     * The adapter's data source, also changed by the fetch, delete and set-default callbacks; on
     * each load it is cleared and refilled in place.
     */
    private List<AddressBean> addressList = new ArrayList<>();
    /**
     * Last address the user picked, set either by the list item click or by a row's content-area
     * click, and only passed on to the listener.
     */
    private AddressBean selectedAddress;



    /**
     * popListener may be null, and every use checks it. The fetch at the end starts as soon as the
     * popup is built, before it is shown, so onAddressListLoaded can fire while the popup is still
     * hidden.
     */
    public AddressSelectPop(final Activity context, PopListener popListener) {
        super(context);
        this.context = context;
        this.popListener = popListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_address_select, null);
        cancel_iv = mMenuView.findViewById(R.id.cancel_iv);
        title = mMenuView.findViewById(R.id.title);
        addressListView = mMenuView.findViewById(R.id.address_list_view);
        addAddressTv = mMenuView.findViewById(R.id.add_address_tv);

        // Width is the default display's width in pixels; the height call's result is discarded,
        // and the popup height comes from MATCH_PARENT instead.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        context.getWindowManager().getDefaultDisplay().getHeight();

        this.setContentView(mMenuView); // 设置弹窗的View

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//占满父布局
        this.setWidth(w);
        this.setFocusable(true);// 设置弹窗可获取焦点
        this.setAnimationStyle(R.style.BottomDialog_Animation);// 设置弹出动画
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));// 设置弹窗的背景
        this.setBackgroundDrawable(dw);

        cancel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Opening the add screen does not dismiss the popup, and a newly added address only
        // appears here after refreshData runs again.
        addAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // detail is 1 here and 2 in editAddress, and request codes 101 and 102 likewise
                // tell the two results apart.
                intent.putExtra("detail", 1);
                intent.setClass(context, AddAddressActivity.class);
                context.startActivityForResult(intent, 101);
            }
        });

        addressAdapter = new AddressAdapter();
        addressListView.setAdapter(addressAdapter);
        // The position indexes addressList directly, which matches the rows because getCount and
        // getItem read the same list.
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAddress = addressList.get(position);
                if (popListener != null) {
                    popListener.onAddressSelected(selectedAddress);
                }
                dismiss();
            }
        });

        getAddressList();
    }

    /**
     * Re-runs the fetch, which replaces the list contents and reports the preselected address
     * again through onAddressListLoaded.
     */
    public void refreshData() {
        getAddressList();
    }

    /**
     * onAddressSelected fires when a row is picked, just before dismissal; onAddressListLoaded
     * fires after a fetch with whether any address exists and which one to preselect, or with
     * false and null when the server reports failure.
     */
    public interface PopListener {
        void onAddressSelected(AddressBean addressBean);
        void onAddressListLoaded(boolean hasAddress, AddressBean addressBean);
    }

    /**
     * Returns after a toast when offline; if the token cannot be obtained nothing happens, because
     * onFailure is empty. Neither path calls onAddressListLoaded.
     */
    private void getAddressList() {
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "网络未连接");
            return;
        }

        final TokenManager tokenManager = TokenManager.getInstance(context);
        tokenManager.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // token 作为 X-token 请求头传递，用于接口认证
                RequestParams params = Tool.getParams("", context,
                        "https://api.service.example/api/personnel/mdShippingAddress/front/getList");
                params.addHeader("X-token", token);

                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        Log.d("AddressSelectPop", "result===>" + response);
                        BaseResponse<List<AddressBean>> baseResponse = BaseResponse.parse(
                                response,
                                new TypeToken<BaseResponse<List<AddressBean>>>(){}
                        );

                        // Any status code other than 1 counts as failure; the server's message is
                        // shown when the response parsed, otherwise a generic one.
                        if (baseResponse == null || baseResponse.getStatusCode() != 1) {
                            ToastUtils.showToast(context,
                                    baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            if (popListener != null) {
                                popListener.onAddressListLoaded(false, null);
                            }
                            return;
                        }

                        List<AddressBean> addressList = baseResponse.getDataPoints();
                        // A successful response with null data returns here, leaving the old list
                        // on screen and not calling the listener.
                        if (addressList == null) {
                            return;
                        }

                        // The local variable of the same name shadows the field, hence the
                        // qualified reference; the field list is refilled in place rather than
                        // replaced.
                        AddressSelectPop.this.addressList.clear();
                        AddressSelectPop.this.addressList.addAll(addressList);
                        addressAdapter.notifyDataSetChanged();

                        // 优先选默认地址，没有则取第一条
                        AddressBean defaultAddress = null;
                        // For example, with three addresses where only the second has def true,
                        // the loop stops at the second; with none marked, the first is used; with
                        // an empty list defaultAddress stays null and the listener receives false
                        // and null.
                        if (!addressList.isEmpty()) {
                            for (AddressBean bean : addressList) {
                                if (bean.isDef()) {
                                    defaultAddress = bean;
                                    break;
                                }
                            }

                            if (defaultAddress == null) {
                                defaultAddress = addressList.get(0);
                            }
                        }

                        if (popListener != null) {
                            popListener.onAddressListLoaded(!addressList.isEmpty(), defaultAddress);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // Only an HTTP 401 whose body contains the not-logged-in text opens
                        // LoginActivity, without a toast; every other error, including non-HTTP
                        // ones, shows the generic failure toast.
                        if(ex instanceof HttpException){
                            HttpException httpEx = (HttpException)ex;
                            String code = httpEx.getErrorCode();
                            String text = httpEx.getResult();

                            if(code.equals("401") && text != null && text.contains("未登录")){
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(context, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameTv;
        TextView phoneTv;
        TextView addressTv;
        LinearLayout contentLayout;
        RadioButton defRb;
        Button delBtn;
        Button editBtn;
    }

    /**
     * Reads addressList directly and uses the position as the item id, so every change to the list
     * must be followed by notifyDataSetChanged.
     */
    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.address_select_item, parent, false);
                holder = new ViewHolder();
                holder.nameTv = view.findViewById(R.id.name_tv);
                holder.phoneTv = view.findViewById(R.id.phone_tv);
                holder.addressTv = view.findViewById(R.id.address_tv);
                holder.defRb = view.findViewById(R.id.def_rb);
                holder.delBtn = view.findViewById(R.id.del_btn);
                holder.editBtn = view.findViewById(R.id.edit_btn);
                // Relies on the item layout's root being a LinearLayout whose first child is the
                // tappable content area; any other root type throws ClassCastException here.
                holder.contentLayout = (LinearLayout)((LinearLayout)view).getChildAt(0);
                view.setTag(holder);

                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AddressBean address = addressList.get(position);
            holder.nameTv.setText(address.getName());
            holder.phoneTv.setText(address.getPhone());
            // Parts are joined with single spaces, and a null town is replaced by an empty string
            // so it adds only an extra space.
            holder.addressTv.setText(address.getProvince() + " " +
                    address.getCity() + " " + address.getCounty() + " " +
                    (address.getTown() == null ? "" : address.getTown()) + " " + address.getAddress());

            // Both branches set the check state and the label explicitly, because a recycled row
            // would otherwise keep the previous row's state.
            if (address.isDef()) {
                holder.defRb.setChecked(true);
                holder.defRb.setText("已默认");
            } else {
                holder.defRb.setChecked(false);
                holder.defRb.setText("设为默认");
            }

            // Listeners are reattached on every bind, so they capture this row's address and
            // position rather than those of the row the view was recycled from.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedAddress = address;
                    if (popListener != null) {
                        popListener.onAddressSelected(selectedAddress);
                    }
                    dismiss();
                }
            });

            holder.defRb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultAddress(address, position);
                }
            });

            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only when the dialog's handler receives a message whose what
                    // is 101; any other message is ignored.
                    Tool.createNoticeDialog(context,"确定","取消","提示","确定要删除该地址吗？","",new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            if(msg.what == 101)
                            {
                                deleteAddress(address.getId(), position);
                            }
                        }

                    });
                }
            });

            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editAddress(address);
                }
            });

            return convertView;
        }
    }

    // 删除地址
    public void deleteAddress(final String id, final int position) {
        // Removes the item at the position captured when the row was bound, and only after the
        // server confirms; unlike the fetch, a token failure shows a toast here.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "网络未连接");
            return;
        }

        final TokenManager tokenManager = TokenManager.getInstance(context);
        tokenManager.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // token 作为 X-token 请求头传递，用于接口认证
                RequestParams params = Tool.getParams("", context,
                        "https://api.service.example/api/personnel/mdShippingAddress/front/delete");
                params.addHeader("X-token", token);
                // The id is sent as a query parameter on a GET request.
                params.addQueryStringParameter("id", id);

                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        BaseResponse<Boolean> baseResponse = BaseResponse.parse(
                                response,
                                new TypeToken<BaseResponse<Boolean>>(){}
                        );

                        if (baseResponse == null || baseResponse.getStatusCode() != 1) {
                            ToastUtils.showToast(context,
                                    baseResponse != null ? baseResponse.getStatusMessage() : "删除失败");
                            return;
                        }

                        // Removal shifts later items down by one; notifyDataSetChanged rebinds the
                        // rows, so their listeners capture the new positions.
                        addressList.remove(position);
                        addressAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(context, "删除成功");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        ToastUtils.showToast(context, "删除失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context, "获取token失败");
            }
        });
    }

    // 设为默认地址
    public void setDefaultAddress(final AddressBean address, final int position) {
        // Sends the whole address with def inverted, so tapping the current default clears it and
        // tapping any other row makes that row the default.
        if (!HttpUtil.isNetworkConnected(context)) {
            ToastUtils.showToast(context, "网络未连接");
            return;
        }

        final TokenManager tokenManager = TokenManager.getInstance(context);
        tokenManager.getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // token 作为 X-token 请求头传递，用于接口认证
                RequestParams params = Tool.getParams("", context,
                        "https://api.service.example/api/personnel/mdShippingAddress/front/addOrUpdate");
                params.addHeader("X-token", token);
                // Matches the JSON text that setBodyContent puts in the body below.
                params.addHeader("Content-Type", "application/json");
                JSONObject json = new JSONObject();

                try {
                    json.put("id", address.getId());
                    // For example, if isDef is false, def true is sent; the local list changes
                    // only after the server answers with status 1.
                    json.put("def", !address.isDef());
                    json.put("name", address.getName());
                    json.put("address", address.getAddress());
                    json.put("province", address.getProvince());
                    json.put("city", address.getCity());
                    json.put("county", address.getCounty());
                    json.put("town", address.getTown());
                    json.put("provinceCode", address.getProvinceCode());
                    json.put("cityCode", address.getCityCode());
                    json.put("countyCode", address.getCountyCode());
                    json.put("townCode", address.getTownCode());
                    json.put("phone", address.getPhone());
                    params.setBodyContent(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "参数格式错误");
                    return;
                }

                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        BaseResponse<Boolean> baseResponse = BaseResponse.parse(
                                response,
                                new TypeToken<BaseResponse<Boolean>>(){}
                        );

                        if (baseResponse == null || baseResponse.getStatusCode() != 1) {
                            ToastUtils.showToast(context,
                                    baseResponse != null ? baseResponse.getStatusMessage() : "设置失败");
                            return;
                        }

                        // Mirrors the server change locally: the tapped row gets the inverted flag
                        // and every other row is cleared, so at most one address is left as
                        // default.
                        for (int i = 0; i < addressList.size(); i++) {
                            if (i == position) {
                                addressList.get(i).setDef(!address.isDef());
                            } else {
                                addressList.get(i).setDef(false);
                            }
                        }

                        addressAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(context, "设置成功");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        ToastUtils.showToast(context, "设置失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    // 编辑地址
    public void editAddress(AddressBean address) {
        // Passes the bean itself as an extra, so AddressBean must be Serializable or Parcelable;
        // the result goes to the hosting activity under request code 102.
        Intent intent = new Intent();
        intent.putExtra("bean", address);
        intent.putExtra("detail", 2);
        intent.putExtra("Id", address.getId());
        intent.setClass(context, AddAddressActivity.class);
        context.startActivityForResult(intent, 102);
    }
}
