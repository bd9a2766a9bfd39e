/*
 * Turns a link string into navigation. route tests it against known custom-scheme and web
 * prefixes, takes an id from its tail and starts the matching activity with extras, and hands
 * anything unmatched to the system as a view intent. Shop pages get a URL built with a night flag
 * read from preferences. Audio links also fetch the item over the network and pass it to the
 * shared PlayList and PlayerService on a new thread. openLiving and openTaobaoItem cast the stored
 * context to Activity, so those links need an Activity context.
 */
package com.zennovia.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.living.view.LivingPrepareActivity;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.shopping.view.ProductConsultationActivity;
import com.zennovia.client.shopping.view.ProductDetailActivity;
import com.zennovia.client.shopping.view.ProductListActivity;
import com.zennovia.client.ui.activity.CampaignActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.RadioActivity;
import com.zennovia.client.ui.activity.ShoppingWebActivity;
import com.zennovia.client.ui.activity.TagDetailActivity;
import com.zennovia.client.ui.activity.TimelineChatRoomActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SchemeRouter {

  /**
   * Used to start every activity and service this router launches.
   */
  private Context context;

  public SchemeRouter(Context context){
    this.context = context;
  }

  public void route(String url) {
    if(url.contains("zennovia://radio/")){
      String id = extractId(url);
      openRadio(id);
    }else if(url.contains("zennovia://live/")){
      String id = extractId(url);
      openLiving(id);
    }else if(url.contains("zennovia://ting/")){
      String id = extractId(url);
      openFeedDetail(id,"ting");
    }else if(url.contains("zennovia://article/")){
      String id = extractId(url);
      openFeedDetail(id,"article");
    }else if(url.contains("zennovia://collection/")){
      String id = extractId(url);
      openEssays(id);
    }else if(url.contains("zennovia://user/")){
      String id = extractId(url);
      openCafe(id);
    }else if(url.contains("zennovia://timeline/tag/")){
      String id = extractId(url);
      openTagDetail(id,1);
    }else if(url.contains("zennovia://topic/tag/")){
      String id = extractId(url);
      openTagDetail(id,2);
    }else if(url.contains("zennovia://music/tag/")){
      String id = extractId(url);
      openTagDetail(id,3);
    }else if(url.contains("zennovia://topic/")){ //主题跟水贴一样
      String id = extractId(url);
      openFeedDetail(id,"article");
    }else if(url.contains("zennovia://timeline/")){
      String id = extractId(url);
      openFeedDetail(id,"timeline");
    }else if(url.contains("zennovia://music/")){
      String id = extractId(url);
      openFeedDetail(id,"music");
    }else if(url.contains("zennovia://chatroom/")){
      String id = extractId(url);
      openChatRoom(id);
    }else if(url.contains("item.taobao.com/item")){
      int index = url.lastIndexOf('=');
      if(index!=-1){
        String itemId = url.substring(index+1);
        openTaobaoItem(itemId);
      }
    }else if(url.contains("zennovia://activity/")){
      // Activity links pass the whole URL instead of an extracted id.
      Intent intent = new Intent(context, CampaignActivity.class);
      intent.putExtra("url",url);
      context.startActivity(intent);
    }else if(url.contains("zennovia://shop/info/")){  //商品详情
      String id = extractId(url);
      openProductDetail(id);
    }else if(url.contains("zennovia://shop/cateList/")){  //商品分类列表
      String id = extractId(url);
      openProductCategory(id);
    }else if(url.contains("zennovia://shop/recommendList/")){  //推荐商品列表
      String id = extractId(url);
      openRecommendProducts(id);
    }else if(url.contains("http://web.example/profile/")){
      String id = extractId(url);
      openCafe(id);
    }else if(url.contains("http://web.example/posts/")){
      String id = extractId(url);
      openFeedDetail(id, "article");
    }else if(url.contains("http://web.example/gtopic/")){
      String id = extractId(url);
      openFeedDetail(id, "article");
    }else if(url.contains("https://shop.example/#/proInfo/")){  //商品详情
      String id = extractId(url);
      openProductDetail(id);
    }else if(url.contains("https://shop.example/#/proList/cate/")){  //商品分类列表
      String id = extractId(url);
      openProductCategory(id);
    }else if(url.contains("https://shop.example/#/proList/recommend/")){  //推荐商品列表
      String id = extractId(url);
      openRecommendProducts(id);
    }else if(url.contains("zennovia://shop/index")){  //商城
      openShopIndex("https://shop.example/#/index");
    }else if(url.contains("zennovia://shop/consultation/")){  //商品咨询
      String id = extractId(url);
      openConsultation(id);
    }else if(url.contains("zennovia://web/")){
      // Only the part after the last slash becomes the target, so a web address containing slashes
      // keeps just its final segment.
      String mUrl = extractId(url);
      openWeb(mUrl);
    }else{
      // Any link matching no branch, plain web URLs included, goes to whichever app handles it.
      openExternalUrl(url);
    }

  }

  private String extractId(String url){
    String result = "";
    int index = url.lastIndexOf('/');
    if(index!=-1){
      result = url.substring(index+1);
    }
    return result;
  }

  private void openFeedDetail(String id,String type) {
    // For "ting", playback is requested in the background while the detail screen opens at once,
    // without waiting for the response.
    if(type.equals("ting")){
      fetchTingAndPlay(id);
    }
    Intent intent = new Intent(context, FeedDetailActivity.class);
    intent.putExtra("extra_id", id);
    intent.putExtra("extra_type", type);
    context.startActivity(intent);
  }

  private void openChatRoom(String id) {
    Intent intent = new Intent(context, TimelineChatRoomActivity.class);
    intent.putExtra("extra_id", id);
    context.startActivity(intent);
  }

  private void openWeb(String url) {
    Intent intent = new Intent(context, ShoppingWebActivity.class);
    intent.putExtra("extra_url", url);
    context.startActivity(intent);
  }

  private void openRadio(String id){
    Intent intent = new Intent(context, RadioActivity.class);
    intent.putExtra("extra_radio_id", id);
    context.startActivity(intent);
  }

  private void openLiving(String id){
    Intent intent = new Intent(context, LivingPrepareActivity.class);
    intent.putExtra("extra_id",id);
    // Needs context to be an Activity; any other Context makes this cast throw ClassCastException.
    context.startActivity(intent);
    ((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  private void playTingAndShowPlayer(String id){
    fetchTingAndShowPlayer(id);
  }

  private void openEssays(String id){
    Intent intent = new Intent(context, EssaysActivity.class);
    intent.putExtra("extra_id", id);
    context.startActivity(intent);
  }

  private void openCafe(String id){
    Intent intent = new Intent(context, MyCafeActivity.class);
    intent.putExtra("extra_id", id);
    context.startActivity(intent);
  }

  /**
   * Failures from startActivity, such as no app handling the URI, are caught and printed so that
   * routing does not crash.
   */
  private void openExternalUrl(String url){
    try{
      Intent it = new Intent();
      it.setAction(Intent.ACTION_VIEW);
      it.setData(Uri.parse(url));
      context.startActivity(it);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  private void openTagDetail(String tag, int type){
    Intent intent = new Intent(context, TagDetailActivity.class);
    intent.putExtra("extra_type", type);
    intent.putExtra("extra_tag", tag);
    context.startActivity(intent);
  }

  /**
   * Does the same fetch as fetchTingAndPlay, but after starting the player service it also opens
   * PlayerActivity.
   */
  private void fetchTingAndShowPlayer(String tingId){
    RequestParams params = new RequestParams();
    params.put("tingid",tingId);
    NetworkUtils.checkNetwork();
    ApiClient.request("https://api.example/version5.0/ting/info.php",params,new TextHttpResponseHandler(){

      @Override
      public void onSuccess(int i, Header[] headers, String s) {
        try {
          ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
          if(resultInfo.isSuccess()){
            TingInfo tingInfo = JSON.parseObject(resultInfo.getData(),TingInfo.class);
            final List<TingInfo> li = new ArrayList<TingInfo>();
            li.add(tingInfo);
            new Thread(new Runnable() {
              @Override
              public void run() {
                PlayList.getInstance().setList(li);
                PlayList.getInstance().playAt(0);
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("com.zennovia.player.start");
                context.startService(intent);
                Intent intent2 = new Intent(context,PlayerActivity.class);
                context.startActivity(intent2);
              }
            }).start();

          }else{
            ToastUtils.showToast(context,resultInfo.getErrorMsg());
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

      }
    });
  }


  /**
   * Requests the item by id, then parses the body as ResultInfo and its data again as TingInfo. It
   * replaces the PlayList with that single item, plays index 0 and starts PlayerService with the
   * start action. An unsuccessful result toasts the server's error message, and parse errors are
   * printed.
   */
  private void fetchTingAndPlay(String tingId){
    RequestParams params = new RequestParams();
    params.put("tingid",tingId);
    NetworkUtils.checkNetwork();
    ApiClient.request("https://api.example/version5.0/ting/info.php",params,new TextHttpResponseHandler(){

      @Override
      public void onSuccess(int i, Header[] headers, String s) {
        try {
          ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
          if(resultInfo.isSuccess()){
            TingInfo tingInfo = JSON.parseObject(resultInfo.getData(),TingInfo.class);
            final List<TingInfo> li = new ArrayList<TingInfo>();
            li.add(tingInfo);
            // Updating the list and starting the service run on a fresh thread, not in the
            // response callback.
            new Thread(new Runnable() {
              @Override
              public void run() {
                PlayList.getInstance().setList(li);
                PlayList.getInstance().playAt(0);
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("com.zennovia.player.start");
                context.startService(intent);
              }
            }).start();

          }else{
            ToastUtils.showToast(context,resultInfo.getErrorMsg());
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

      }
    });
  }


  /**
   * Shows the item's detail page through AlibcTrade in H5 mode with an empty extra-parameter map;
   * context must be an Activity, and neither callback acts on the result.
   */
  public void openTaobaoItem(String itemid){
    AlibcDetailPage page = new AlibcDetailPage(itemid);
    HashMap<String,String> exParams = new HashMap<>();
    AlibcShowParams params = new AlibcShowParams(OpenType.H5, true);
    AlibcTrade.show((Activity) context, page, params, null, exParams, new AlibcTradeCallback() {
      @Override
      public void onTradeSuccess(TradeResult tradeResult) {

        //打开电商组件成功,交易成功回调
      }

      @Override
      public void onFailure(int code, String msg) {

        //打开电商组件失败,交易回调失败
      }
    });
  }

  /**
   * 打开商品详情
   */
  private void openProductDetail(String id) {
    // The night flag is "1" when the day/night preference is true and "0" otherwise: id 9 in night
    // mode gives ".../proInfo/9?night=1".
    String url = "https://shop.example/#/proInfo/" + id + "?night=" + (PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")?"1":"0");
    Intent intent = new Intent();
    intent.setClass(context, ProductDetailActivity.class);
    intent.putExtra("extra_id", id);
    intent.putExtra("extra_url", url);
    context.startActivity(intent);
  }

  /**
   * 打开商品分类列表
   */
  private void openProductCategory(String id) {
    // Follows the same URL pattern; ProductListActivity receives only the URL, not the id.
    String url = "https://shop.example/#/proList/cate/" + id + "?night=" + (PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")?"1":"0");
    Intent intent = new Intent();
    intent.setClass(context, ProductListActivity.class);
    intent.putExtra("extra_url", url);
    context.startActivity(intent);
  }

  /**
   * 打开推荐商品列表
   */
  private void openRecommendProducts(String id) {
    String url = "https://shop.example/#/proList/recommend/" + id + "?night=" + (PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")?"1":"0");
    Intent intent = new Intent();
    intent.setClass(context, ProductListActivity.class);
    intent.putExtra("extra_url", url);
    context.startActivity(intent);
  }

  /**
   * 商城首页
   */
  private void openShopIndex(String url) {
    // Appends "?night=" directly, so the url passed in must not already carry a query string.
    String night = PreferenceUtils.getBoolean("com.zennovia.client.day.night.mode")?"1":"0";
    Intent intent = new Intent();
    intent.setClass(context, ProductListActivity.class);
    intent.putExtra("extra_url", url + "?night=" + night);
    intent.putExtra("extra_title", "更多良品");
    LogUtil.log("PushUtil", url + "&&" + "night=" + night);
    context.startActivity(intent);
  }

  /**
   * 打开商品咨询
   */
  private void openConsultation(String id) {
    Intent intent = new Intent(context, ProductConsultationActivity.class);
    intent.putExtra("extra_id", id);
    context.startActivity(intent);
  }

}
