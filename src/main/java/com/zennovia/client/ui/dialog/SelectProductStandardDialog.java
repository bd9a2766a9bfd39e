/*
 * Bottom-anchored dialog where the user picks a product model and a quantity, then confirms. The
 * constructor binds the views and asks a presenter to load product details. showLoadSuccess fills
 * in the image and hands the details to a SelectStandardAdapter, which reports a chosen or cleared
 * model through selected and unSelected. Those callbacks set mStandardKey, mModelInfo and
 * mProductCount, which the add and reduce taps then adjust within the model's stock. Confirming
 * checks that a model is chosen and the count is above zero, passes a ProductOrderModelInfo to the
 * CallBack and dismisses.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.linearlistview.LinearListView;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SelectStandardAdapter;
import com.zennovia.client.model.ProductDetailInfo;
import com.zennovia.client.model.ProductModelInfo;
import com.zennovia.client.model.ProductOrderModelInfo;
import com.zennovia.client.shopping.present.ISelectProductPresent;
import com.zennovia.client.shopping.present.SelectProductPresenter;
import com.zennovia.client.shopping.view.ISelectProductView;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

public class SelectProductStandardDialog extends Dialog implements SelectStandardAdapter.SelectedListen, ISelectProductView{

    @BindView(R.id.dialog_select_product_standard_picture_imageView)
    ImageView mPictureImageView;
    @BindView(R.id.dialog_select_product_standard_price_TextView)
    TextView mPriceTextView;
    @BindView(R.id.dialog_select_product_standard_stock_TextView)
    TextView mStockTextView;
    @BindView(R.id.dialog_select_product_standard_selection_listView)
    LinearListView mSelectionListView;
    @BindView(R.id.dialog_select_product_standard_add_textView)
    TextView mAddTextView;
    @BindView(R.id.dialog_select_product_standard_count_textView)
    TextView mCountTextView;
    @BindView(R.id.dialog_select_product_standard_reduce_textView)
    TextView mReduceTextView;
    @BindView(R.id.dialog_select_product_standard_sure_textView)
    TextView mSureTextView;
    @BindView(R.id.dialog_select_product_standard_close_imageView)
    View mCloseImageView;
    @BindView(R.id.dialog_select_product_standard_credit_tx)
    TextView dialogSelectProductStandardCreditTx;

    private Context mContext;
    private ISelectProductPresent present;
    private ProductDetailInfo mProductDetailInfo;

    private SelectStandardAdapter mSelectStandardAdapter;

    private ProductModelInfo mModelInfo;
    private List<ProductOrderModelInfo> mProductOrderModels;

    private int count;
    /**
     * Quantity being ordered. It starts at 1 and is reset to 0 or 1 on each model selection. Once
     * it is at least 1, the add and reduce taps keep it between 1 and the model's stock.
     */
    private int mProductCount;
    /**
     * Key of the selected model as reported by the adapter. Empty or null means no model is
     * selected, which blocks both confirming and adding.
     */
    private String mStandardKey;
    /**
     * Last hint message; the add button shows it when no model is selected.
     */
    private String mTossMsg;
    private long mProductId;
    private boolean isNight;// 是否夜间模式。
    private String modelId;//已经选择的型号id

    public SelectProductStandardDialog(Context context, WindowManager manager, long productId) {
        super(context, R.style.Dialog_Product_Standard_Style);

        mContext = context;

        // The content view must be set before the window attributes are read and before
        // ButterKnife.bind, which looks the bound views up inside it.
        setContentView(R.layout.dialog_select_product_standard);

        // set content width;
        DisplayMetrics metrics = new DisplayMetrics();
        // Widens the window to the full display width and pins it to the bottom; on a
        // 1080-pixel-wide display the layout width becomes 1080.
        manager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = metrics.widthPixels;
        getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(true);

        // Fills the @BindView fields and wires the @OnClick ids to onClick. Fields used below,
        // such as mCountTextView, are null before this call.
        ButterKnife.bind(this);

        mProductCount = 1;
        mProductId = productId;
        present = new SelectProductPresenter(this);
        // Loading starts here. The adapter, and with it the model callbacks, only exists after the
        // presenter reports success through showLoadSuccess.
        present.loadProductDetail(mProductId);
        mCountTextView.setText(String.valueOf(mProductCount));


        // The night mode flag picks the active colour of the add and reduce buttons in selected
        // and onClick.
        isNight = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode");
    }

    /**
     * Stores a model id that showLoadSuccess passes to the adapter for preselection. It has to be
     * set before the details finish loading to take effect.
     */
    public void setSelectedModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Changes only the displayed number; mProductCount, which confirming uses, is left unchanged.
     */
    public void setCount(int count){
        mCountTextView.setText(count+"");
    }

    private boolean mIsAddToShoppingCar;

    public void setIsAddToShoppingCar(boolean isAddToShoppingCar){
        mIsAddToShoppingCar = isAddToShoppingCar;
    }

    @Override
    public void showLoading() {

    }

    /**
     * @param productDetailInfo
     * 初始化数据
     */
    @Override
    public void showLoadSuccess(ProductDetailInfo productDetailInfo) {

        mProductDetailInfo = productDetailInfo;

        // Only a non-empty image URL is loaded. An exception thrown while Glide starts the load is
        // printed, and the dialog still opens.
        if (productDetailInfo.getImg() != null && !TextUtils.isEmpty(productDetailInfo.getImg())) {
            try {
                Glide.with(mContext).load(productDetailInfo.getImg()).dontAnimate().into(mPictureImageView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // A new adapter is built on each successful load and set on the list. It calls back into
        // selected and unSelected as the user picks standards.
        mSelectStandardAdapter = new SelectStandardAdapter(mContext, mProductDetailInfo);

        // Preselection applies only when a model id was given through setSelectedModelId.
        if(!TextUtils.isEmpty(modelId)){
            mSelectStandardAdapter.setSelectedModelId(modelId);
        }

        mSelectStandardAdapter.setSelectedListen(this);
        mSelectionListView.setAdapter(mSelectStandardAdapter);
    }

    private CallBack callBack;
    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    public interface CallBack{
        void select(ProductOrderModelInfo productOrderModelInfo);
    }

    /**
     * Runs when confirm is tapped, with checks in this order. No model key shows the
     * choose-a-standard hint, and a zero count shows the not-enough-stock hint. Otherwise an order
     * entry with product id, count, store id and model id goes to the callback and the dialog
     * closes. A key with no matching stock entry sets the count to 0 in selected, so the second
     * check stops it before mModelInfo, which is then null, is read.
     */
    private void createData() {

        if (TextUtils.isEmpty(mStandardKey)) {
            mTossMsg = mContext.getResources().getString(R.string.select_standard_hint);
            ToastUtils.showToast(mContext, mTossMsg);
        } else if (mProductCount == 0) {
            mTossMsg = mContext.getResources().getString(R.string.product_count_not_enough);
            ToastUtils.showToast (mContext, mTossMsg);
        } else {
            ProductOrderModelInfo productOrderModelInfo = new ProductOrderModelInfo();

            productOrderModelInfo.setProductId(String.valueOf(mProductId));
            productOrderModelInfo.setCount(mProductCount);
            productOrderModelInfo.setStoreId(mProductDetailInfo.getStoreId());
            productOrderModelInfo.setModelId(mModelInfo.getModelId());

            if(callBack != null){
                callBack.select(productOrderModelInfo);
            }
            // Dismisses even when no callback is set; the selection is then dropped.
            dismiss();
        }
    }

    @Override
    public void showLoadFailed() {

    }

    @Override
    public void selected(String standardKey) {

        mStandardKey = standardKey;

        // A key counts only if the details' stock map has an entry for it; otherwise the else
        // branch treats the model as out of stock.
        if (mProductDetailInfo.getStock() != null && mProductDetailInfo.getStock().get(standardKey) != null) {
            mModelInfo = mProductDetailInfo.getStock().get(standardKey);
            mStockTextView.setText(String.valueOf(mModelInfo.getStock()));
            // The count starts at 1 if the model has any stock, else 0. Stock 5 gives count 1 and
            // an active add button. Stock 1 gives count 1, equal to the stock, so add is greyed.
            // Stock 0 gives count 0, also greyed.
            mProductCount = mModelInfo.getStock() == 0 ? 0 : 1;
            if(mModelInfo.getStock() == mProductCount){
                mAddTextView.setTextColor(mContext.getResources().getColor(R.color.color_afafaf));
            }else{
                mAddTextView.setTextColor(mContext.getResources().getColor(isNight ? R.color.color_9b9b9b : R.color.color_333333));
            }

            mPriceTextView.setText(mContext.getResources().getString(R.string.price_tag) + mModelInfo.getPrice());
            mCountTextView.setText("" + mProductCount);

            // The model's first image, when present, replaces the product image.
            if (mModelInfo.getImgs() != null && !mModelInfo.getImgs().isEmpty() && !TextUtils.isEmpty(mModelInfo.getImgs().get(0))) {
                try {
                    Glide.with(mContext).load(mModelInfo.getImgs().get(0)).dontAnimate().into(mPictureImageView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The credit line is shown only when both the credit amount and the credit price are
            // positive, with a sentence naming both; otherwise it is hidden.
            if(mModelInfo.getCreditAmount() > 0 && mModelInfo.getCreditPrice() >0){
                dialogSelectProductStandardCreditTx.setVisibility(View.VISIBLE);
                dialogSelectProductStandardCreditTx.setText("当前商品可用"+mModelInfo.getCreditAmount()+ "积分抵用"+ mModelInfo.getCreditPrice()+ "元");
            }else {
                dialogSelectProductStandardCreditTx.setVisibility(View.GONE);
            }

        } else {
            dialogSelectProductStandardCreditTx.setVisibility(View.GONE);
            mModelInfo = null;
            mProductCount = 0;
            mStockTextView.setText("0");
            mPriceTextView.setText(" ");
            mCountTextView.setText("0");
            mAddTextView.setTextColor(mContext.getResources().getColor(R.color.color_afafaf));
        }

        // Reduce is always greyed after a selection, because the count is now at most 1 and reduce
        // only acts above 1.
        mReduceTextView.setTextColor(mContext.getResources().getColor(R.color.color_afafaf));
    }

    @Override
    public void unSelected() {
        // Clears the selection. The empty key blocks confirm and add, and the hint is reset so the
        // add button shows the choose-a-standard prompt. mModelInfo keeps its previous value, but
        // the empty key is checked first wherever it is read.
        dialogSelectProductStandardCreditTx.setVisibility(View.GONE);
        mStandardKey = "";
        mStockTextView.setText(" ");
        mPriceTextView.setText(" ");
        mTossMsg = mContext.getResources().getString(R.string.select_standard_hint);
        mProductCount = 0;
        mCountTextView.setText("0");
        mReduceTextView.setTextColor(mContext.getResources().getColor(R.color.color_afafaf));
        mAddTextView.setTextColor(mContext.getResources().getColor(R.color.color_afafaf));
    }

    /**
     * Shared handler for the four clickable views, reached through the debounced listeners; the
     * view id picks the action.
     */
    @OnClick({R.id.dialog_select_product_standard_sure_textView, R.id.dialog_select_product_standard_add_textView, R.id.dialog_select_product_standard_reduce_textView, R.id.dialog_select_product_standard_close_imageView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_select_product_standard_sure_textView:
                createData();
                break;
            case R.id.dialog_select_product_standard_add_textView://点击加+
                if (TextUtils.isEmpty(mStandardKey)) {
                    ToastUtils.showToast(mContext, mTossMsg);
                } else {
                    // Add raises the count while it differs from the model's stock. With stock 3,
                    // the count goes from 1 to 2 and reduce turns active, then from 2 to 3, and
                    // the next tap shows the not-enough-stock hint. A missing model also lands in
                    // the hint branch.
                    if (mModelInfo != null && mProductCount != mModelInfo.getStock()) {
                        if(mProductCount == 1){
                            mReduceTextView.setTextColor(mContext.getResources().getColor(isNight ? R.color.color_9b9b9b : R.color.color_333333));
                        }
                        mProductCount++;
                        mCountTextView.setText(String.valueOf(mProductCount));
                    } else {
                        mTossMsg = mContext.getResources().getString(R.string.product_count_not_enough);
                        ToastUtils.showToast(mContext, mTossMsg);
                    }
                }
                break;
            case R.id.dialog_select_product_standard_reduce_textView://点击减-
                // Reduce never takes the count below 1, and going from 2 to 1 greys the button
                // again.
                if (mProductCount > 1) {
                    if(mProductCount == 2){
                        mReduceTextView.setTextColor(mContext.getResources().getColor(R.color.color_afafaf));
                    }
                    mProductCount--;
                    mCountTextView.setText(String.valueOf(mProductCount));
                }
                break;
            case R.id.dialog_select_product_standard_close_imageView:
                // Close only dismisses; the callback is not called.
                dismiss();
                break;
        }
    }
}
