/*
 * Three-step region picker fed with a nested map of province, city and district names through the
 * EXTRA_CITYS extra. One list, shared with the ArrayAdapter, is refilled in place at each level.
 * keys records the name picked at each level, and the third pick returns all three names as
 * EXTRA_KEYS with RESULT_OK. Back moves up one level and drops the last pick.
 */
package com.zennovia.client.shopping.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennovia.client.R;
import com.zennovia.client.model.CityMap;
import com.zennovia.client.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_KEYS = "extra_keys";
    public static final String EXTRA_CITYS = "extra_citys";
    @BindView(R.id.listView_city_list)
    ListView mCityList;
    @BindView(R.id.title_bar_back_view)
    View mBackView;
    @BindView(R.id.title_bar_title_tx)
    TextView mTitleTextView;
    private List<String> cities;
    private ArrayAdapter<String> adapter;
    private Map<String, Map<String, List<String>>> address;
    private int addressLevel = 0;//同级数据加深一层:0:省份/直辖市,1:地级市,2:市辖区/县
    private ArrayList<String> keys;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_city_list;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void progressLogic() {
        mTitleTextView.setText("选择地区");
        // Assumes the extra is present and is a CityMap.
        address = ((CityMap)getIntent().getSerializableExtra(EXTRA_CITYS)).getArr();
        cities = new ArrayList<>();
        keys = new ArrayList<>();
        cities.addAll(address.keySet());

        adapter = new ArrayAdapter<String>(this, R.layout.adapter_city_list, R.id.adapter_city_list_textView, cities);
        mCityList.setAdapter(adapter);
        mCityList.setOnItemClickListener(this);
    }

    @OnClick(R.id.title_bar_back_view)
    public void onClick() {
        onBackPressed();
    }

    /**
     * Refills the same list object the adapter holds and then notifies the adapter. Level 1 lists
     * the cities under keys[0], and level 2 lists the districts under keys[0] and keys[1].
     */
    private void reFresh(List<String> keys) {
        cities.clear();
        if (addressLevel == 0) {
            cities.addAll(address.keySet());
        } else if (addressLevel == 1) {
            cities.addAll(address.get(keys.get(0)).keySet());
        } else if (addressLevel == 2) {
            cities.addAll(address.get(keys.get(0)).get(keys.get(1)));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking "A", then "B", then "C" moves the level to 1, 2 and 3, with keys [A], then [A,
        // B], then [A, B, C]. Only the third pick closes the screen.
        addressLevel++;
        keys.add(cities.get(position));
        if (addressLevel == 3) {//结束
            Intent intent = new Intent();
            intent.putStringArrayListExtra(EXTRA_KEYS, keys);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            reFresh(keys);
        }
    }

    @Override
    public void onBackPressed() {
        // At level 2, back sets the level to 1 and removes keys[1], so the cities under keys[0]
        // show again. At level 0 the screen closes without setting a result.
        if (addressLevel == 0) {
            finish();
        } else {
            addressLevel--;
            keys.remove(addressLevel);
            reFresh(keys);
        }
    }
}
