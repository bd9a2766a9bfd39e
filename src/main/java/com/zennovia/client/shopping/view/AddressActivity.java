/*
 * Edits a shipping address, made up of name, phone, a province/city/district region and a street
 * detail, and posts it to the server. progressLogic sets up the title bar and checks login. It
 * then fills the form either from the server's saved address (no order id) or from an AddressInfo
 * passed in the intent (with an order id), and starts loading the city tree in the background. The
 * region comes back from CityListActivity through onActivityResult into prov, city and district.
 * Saving checks that every value is present and posts JSON; in order mode the returned OrderInfo
 * is handed back to the caller. The network callbacks and onClick share cityMap, orderId and the
 * three region fields.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.AddressInfo;
import com.zennovia.client.model.CityMap;
import com.zennovia.client.model.OrderInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入地址
 */
public class AddressActivity extends BaseActivity {
    public static final String ORDER_ID_EXTRA = "order_id_extra";
    public static final String ORDER_EXTRA = "order_extra";
    /**
     * This is the key for an AddressInfo supplied by the caller; it is read only when an order id
     * is also present.
     */
    public static final String ADDRESS_EXTRA="addressInfo";
    @BindView(R.id.address_name_et)
    EditText addressNameEt;
    @BindView(R.id.address_phone_et)
    EditText addressPhoneEt;
    @BindView(R.id.address_info_select)
    TextView addressSelect;
    @BindView(R.id.address_info_et)
    EditText addressInfoEt;
    @BindView(R.id.title_bar_back_view)
    View titleBarBackView;
    @BindView(R.id.title_bar_title_tx)
    TextView titleBarTitleTx;
    @BindView(R.id.title_bar_right_tx)
    TextView titleBarRightTx;
    @BindView(R.id.title_bar_layout)
    RelativeLayout titleBarLayout;

    /**
     * A non-empty orderId switches both how the form is prefilled and what a successful save
     * returns.
     */
    private String orderId;
    /**
     * cityMap stays null until getCities succeeds, and onClick checks for that before opening the
     * picker.
     */
    private CityMap cityMap;
    private AddressInfo addressInfo;
    private static final int CITY_REQUEST_CODE = 0x02;
    /**
     * These three fields are set only by setAddressInfo or by a picker result, never typed by the
     * user, and saving needs all three to be non-empty.
     */
    private String prov,city,district;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_address;
    }

    @Override
    protected void initView() {
        // The @BindView fields stay null until this call, and progressLogic writes to them.
        ButterKnife.bind(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        titleBarTitleTx.setText("收货地址");
        titleBarRightTx.setText("保存");
        titleBarRightTx.setVisibility(View.VISIBLE);
        if (!GlobalApp.mApp.isLogin()) {
            ToastUtils.showToast(this, "请先登录");
            finish();
        }
        getIntentData();
        // The city list is fetched up front so the region picker can open on the first tap.
        getCities();
    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void getIntentData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra(ORDER_ID_EXTRA);
        // A null or empty order id means no order context, so the user's saved address is fetched
        // from the server instead of being read from the intent.
        if(TextUtils.isEmpty(orderId)){
            getAddress();
        }else{
            if(intent.getExtras()!=null){
                addressInfo=(AddressInfo)intent.getExtras().get(ADDRESS_EXTRA);
                if(addressInfo!=null){
                    setAddressInfo();
                }
            }
        }
    }

    private void setAddressInfo(){
        if(!TextUtils.isEmpty(addressInfo.getDesc())){
            addressInfoEt.setText(addressInfo.getDesc());
        }
        if(!TextUtils.isEmpty(addressInfo.getName())){
            addressNameEt.setText(addressInfo.getName());
        }
        if(!TextUtils.isEmpty(addressInfo.getPhone())){
            addressPhoneEt.setText(addressInfo.getPhone());
        }
        if(!TextUtils.isEmpty(addressInfo.getDesc())){
            addressInfoEt.setText(addressInfo.getDesc());
        }
        prov=addressInfo.getProv();
        city=addressInfo.getCity();
        district=addressInfo.getDistrict();
        // The label is written unless all three parts are empty; for example, parts "A", "B" and
        // "C" show as "ABC".
        if(!(TextUtils.isEmpty(prov)&&TextUtils.isEmpty(city)&&TextUtils.isEmpty(district))){
            addressSelect.setText(prov+city +district);
        }

    }

    @OnClick({R.id.address_info_select, R.id.title_bar_back_view, R.id.title_bar_right_tx})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_info_select:
                // Taps before the city list has loaded request the list again.
                if(cityMap!=null){
                    // CityMap goes through the Intent as an extra, so it has to be Serializable or
                    // Parcelable for this putExtra overload to apply.
                    Intent intent=new Intent(this,CityListActivity.class);
                    intent.putExtra("extra_citys",cityMap);
                    startActivityForResult(intent,CITY_REQUEST_CODE);
                }else{
                    getCities();
                }
                break;
            case R.id.title_bar_back_view:
                finish();
                break;
            case R.id.title_bar_right_tx:
                // All six values must be non-empty; if any is missing, no request is sent and no
                // message is shown.
                if(TextUtils.isEmpty(addressNameEt.getText().toString())||
                        TextUtils.isEmpty(addressPhoneEt.getText().toString())||
                        TextUtils.isEmpty(addressInfoEt.getText().toString())||
                        TextUtils.isEmpty(city)||
                        TextUtils.isEmpty(prov)||
                        TextUtils.isEmpty(district)){

                }else{
                    uploadAddress();
                }
                break;
        }
    }

    private void uploadAddress(){
        Map<String,Object> map=new HashMap<>();
        map.put("name",addressNameEt.getText());
        map.put("phone",addressPhoneEt.getText());
        map.put("desc",addressInfoEt.getText());
        map.put("prov",prov);
        map.put("city",city);
        map.put("district",district);
        // orderId is added to the body only when the screen was opened for an order.
        if(!TextUtils.isEmpty(orderId)){
            map.put("orderId",orderId);
        }
        ApiClient.postRaw("https://api.shop.example/address",JSON.toJSONString(map),new TextHttpResponseHandler(){

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(AddressActivity.this,"保存失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try{
                    ResultInfo resultInfo= JSON.parseObject(responseString,ResultInfo.class);
                    if(resultInfo.isSuccess()){
                        // In order mode the response data is parsed as an OrderInfo and returned
                        // under ORDER_EXTRA with RESULT_OK; otherwise the activity closes without
                        // setting a result.
                        if(!TextUtils.isEmpty(orderId)){
                            OrderInfo orderInfo=JSON.parseObject(resultInfo.getData(),OrderInfo.class);
                            Intent intent=new Intent();
                            intent.putExtra(ORDER_EXTRA,orderInfo);
                            setResult(RESULT_OK,intent);
                        }
                        finish();
                    }else{
                        ToastUtils.showToast(AddressActivity.this,resultInfo.getErrorMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showToast(AddressActivity.this,"保存失败");
                }
            }
        });
    }

    /**
     * A failed fetch leaves the form empty without any message; the fields are filled only when
     * the data parses to a non-null AddressInfo.
     */
    private void getAddress() {
        ApiClient.get("https://api.shop.example/address", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        addressInfo = JSON.parseObject(resultInfo.getData(), AddressInfo.class);
                        if(addressInfo!=null){
                            setAddressInfo();
                        }
                    } else {
                        ToastUtils.showToast(AddressActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getCities() {
        ApiClient.get("https://api.shop.example/address/select", new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showToast(AddressActivity.this, "城市列表加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // Once this is stored, the next tap on the region field opens the picker
                        // instead of fetching again.
                        cityMap = JSON.parseObject(resultInfo.getData(), CityMap.class);
                    } else {
                        ToastUtils.showToast(AddressActivity.this, resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This expects a non-null data intent whose "extra_keys" list holds province, city and
        // district at indexes 0 to 2; for example, ["P", "C", "D"] shows as "PCD".
        if(requestCode==CITY_REQUEST_CODE&&resultCode==RESULT_OK){
            List<String> citykeys = data.getStringArrayListExtra("extra_keys");
            prov = citykeys.get(0);
            city = citykeys.get(1);
            district = citykeys.get(2);
            addressSelect.setText(prov + city + district);
        }
    }
}
