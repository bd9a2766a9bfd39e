/*
 * Shows a product's consultation questions as a paged list, with a header giving the product name
 * and question count, and lets a logged-in user ask a new question. progressLogic creates the
 * presenter and reads the product id from the intent before requesting page 1. The presenter calls
 * showConsultationList with each page, showSuccess to end a load, and addConsultationSuccess after
 * a question is posted. page and isLoading are shared by refresh, loadMore and these callbacks so
 * that only one page request runs at a time.
 */
package com.zennovia.client.shopping.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ConsultationAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ConsultationInfo;
import com.zennovia.client.shopping.present.IProductConsultationPresent;
import com.zennovia.client.shopping.present.ProductConsultationPresenter;
import com.zennovia.client.ui.activity.BaseActivity;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.LoadMore;
import com.zennovia.client.view.LoadMoreFooter;
import com.zennovia.client.view.LoadMoreListView;
import com.zennovia.client.view.ResizeLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductConsultationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, IProductConsultationView, LoadMore {
    @BindView(R.id.activity_consult_list_back_view)
    View titleBarBackView;
    @BindView(R.id.product_consultation_list)
    LoadMoreListView productConsultationList;
    @BindView(R.id.product_consultation_swipe)
    SwipeRefreshLayout productConsultationSwipe;
    @BindView(R.id.product_consultation_edit_tx)
    EditText productConsultationEditTx;
    @BindView(R.id.product_consultation_send_tx)
    TextView productConsultationSendTx;
    @BindView(R.id.product_consultation_edit_layout)
    RelativeLayout productConsultationEditLayout;
    @BindView(R.id.product_consultation_question_btn)
    Button productConsultationQuestionBtn;
    @BindView(R.id.product_consultation_resize_layout)
    ResizeLinearLayout productConsultationResizeLayout;
    @BindView(R.id.product_consultation_empty_layout)
    LinearLayout productConsultationEmptyLayout;

    /**
     * Used to delay showing the keyboard until the edit box is visible and focused.
     */
    private Handler mHandler;
    private InputMethodManager mInputManager;//软键盘管理类
    /**
     * Intent extra key for the product id. A missing or empty value closes the screen.
     */
    public static final String EXTRA_ID = "extra_id";

    private IProductConsultationPresent present;
    /**
     * Page number sent to the presenter, starting at 1. A refresh resets it to 1 and loadMore
     * increments it.
     */
    private int page = 1;
    private ConsultationAdapter adapter;
    /**
     * Set only when the adapter is built, and onRefresh leaves it as it is. So once any page has
     * been shown, an empty result shows the end footer rather than the empty layout.
     */
    private List<ConsultationInfo> allData;

    private LoadMoreFooter footUpdate;
    private boolean isLoading;
    private String productId;

    private ResizeLinearLayout.OnResizeListener onResizeListener = new ResizeLinearLayout.OnResizeListener() {
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            // A height that stays the same or grows, such as oldh 800 becoming h 1200, hides the
            // editor and brings back the ask button. A shrinking height changes nothing.
            if (h >= oldh) {
                productConsultationEditLayout.setVisibility(View.GONE);
                productConsultationQuestionBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private TextView nameTextView;
    private TextView countTextView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_product_consultation;
    }

    @Override
    protected void initView() {
        mHandler = new Handler();
        ButterKnife.bind(this);
        mInputManager = (InputMethodManager) productConsultationEditTx.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        footUpdate = new LoadMoreFooter();
        footUpdate.setup(productConsultationList, LayoutInflater.from(this), this);

        // The header is inflated without a parent and added before any adapter is set. Its name
        // and count views are filled from the first item of the first page.
        View headView = LayoutInflater.from(this).inflate(R.layout.include_consultation_header,null);
        nameTextView = (TextView) headView.findViewById(R.id.product_consultation_name_tx);
        countTextView = (TextView) headView.findViewById(R.id.product_consultation_count_tx);
        productConsultationList.addHeaderView(headView);
    }

    @Override
    protected void setListener() {
        productConsultationList.setLoadMoreListener(this);
        productConsultationSwipe.setOnRefreshListener(this);

        productConsultationResizeLayout.setOnResizeListener(onResizeListener);

    }

    @Override
    protected void progressLogic() {
        // The presenter is created here, so getIntentData can use it for the first request.
        present = new ProductConsultationPresenter(this);
        getIntentData();

    }

    @Override
    protected void onClickEvent(View v) {

    }

    private void getIntentData() {
        productId = getIntent().getStringExtra(EXTRA_ID);
        // A missing or empty id shows an error toast and finishes before any request is sent.
        if (TextUtils.isEmpty(productId)) {
            ToastUtils.showToast(this,"参数错误");
            finish();
            return;
        }
        present.getConsultationList(page, productId);
        isLoading=true;
    }

    @Override
    public void showConsultationList(List<ConsultationInfo> info) {
        // Null or empty input shows the end footer if rows exist, and otherwise the error footer
        // plus the empty layout.
        if (info==null || info.size()==0){
            if (allData!=null){
                footUpdate.showEnd();
            }else{
                footUpdate.showError();
                productConsultationEmptyLayout.setVisibility(View.VISIBLE);
            }
        }else{
            productConsultationEmptyLayout.setVisibility(View.GONE);
            if (adapter==null){
                allData = info;

                // Only the first item of the first non-empty page sets the header, and its count
                // is shown with a text suffix.
                nameTextView.setText(allData.get(0).getProductName());
                countTextView.setText(allData.get(0).getCount()+"个咨询");

                adapter = new ConsultationAdapter(this,allData);
                productConsultationList.setAdapter(adapter);
                footUpdate.showLoading();
            }else {
                allData.addAll(info);
                adapter.notifyDataSetChanged();
                footUpdate.showLoading();
            }
        }
        // Cleared for every result, empty or not, so loadMore can fire again.
        isLoading=false;
    }

    @Override
    public void addConsultationSuccess() {
        // Hides the keyboard and empties the box after a post, and the list is not reloaded here.
        mInputManager.hideSoftInputFromWindow(productConsultationEditTx.getWindowToken(), 0);
        productConsultationEditTx.setText("");
        ToastUtils.showShadowToast(this,"咨询提交成功,请等待客服处理");
    }

    @Override
    public void showSuccess() {
        isLoading=false;
        productConsultationSwipe.setRefreshing(false);
    }

    @Override
    public void loadMore() {
        if (!isLoading){
            page ++;
            present.getConsultationList(page,productId);
            isLoading = true;
        }
    }

    @Override
    @OnClick({R.id.activity_consult_list_back_view, R.id.product_consultation_send_tx, R.id.product_consultation_question_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_consult_list_back_view:
                finish();
                break;
            case R.id.product_consultation_send_tx:
                // A user who is not logged in gets the login dialog instead, and text that is
                // blank after trimming only triggers a toast.
                if (!GlobalApp.mApp.isLogin()) {
                    DialogUtil.showNotLoginDialog(this);
                    return;
                }
                if (!TextUtils.isEmpty(productConsultationEditTx.getText().toString().trim())) {
                    // The body is JSON holding the user's uid and the trimmed question, sent
                    // together with productId.
                    Map<String,String> params = new HashMap<>();
                    params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
                    params.put("problem",productConsultationEditTx.getText().toString().trim());
                    present.addConsultation(productId, JSON.toJSONString(params));
                } else {
                    ToastUtils.showToast(this, "请输入您的问题");
                }
                break;
            case R.id.product_consultation_question_btn:
                productConsultationQuestionBtn.setVisibility(View.GONE);
                productConsultationEditLayout.setVisibility(View.VISIBLE);
                productConsultationEditTx.requestFocus();
                // Shows the keyboard 100 ms later with SHOW_FORCED, after the edit layout has
                // become visible and taken focus.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInputManager.showSoftInput(productConsultationEditTx, InputMethodManager.SHOW_FORCED);
                    }
                }, 100);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (!isLoading){
            page = 1;
            // Dropping the adapter makes the next non-empty page build a new adapter and header,
            // replacing allData instead of appending to it.
            adapter = null;
            present.getConsultationList(page,productId);
            isLoading = true;
        }
    }
}
