/*
 * Requests the category list and the home data through the app's HTTP service and passes results
 * back to the fragment that created it. The last home-data response is kept in homeData.
 * homeDataDo splits it into banner image paths, grid menu entries and the three news lists, in
 * that order. Later, the fragment's click handlers read ids and links from the same object through
 * getShowId and getBannerLink. Failures from both requests go to the fragment's getDataError.
 */
package com.vellador.jwzk.fragment;

import android.util.Log;

import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageModel {
    private HomePageFragment fragment;
    /**
     * Stays null until the first home-data success; getShowId, getBannerLink and homeDataDo all
     * read it.
     */
    private JSONObject homeData;

    public void setHomeData(JSONObject homeData) {
        this.homeData = homeData;
    }

    HomePageModel(HomePageFragment fragment) {
        this.fragment = fragment;
    }

    protected void getPartialList() {
        RequestBean requestBean = new RequestBean();
        MyApplication.httpServer.getPartialList(requestBean).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("HomePageModel",jsonObject.toString());
                fragment.getPartialListSuccess(jsonObject);
            }

            @Override
            protected void onError(String error) {
                Log.e("HomePageModel",error);
                fragment.getDataError(error);
            }
        });
    }

    protected void getHomeData() {
        RequestBean requestBean = new RequestBean();
        MyApplication.httpServer.getHomeData(requestBean).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                Log.e("HomePageModel",jsonObject.toString());
                // homeData is stored before homeDataDo runs, so the fragment's later position
                // lookups use the same response that filled its lists.
                setHomeData(jsonObject);
                homeDataDo();
            }

            @Override
            protected void onError(String error) {
                Log.e("HomePageModel",error);
                fragment.getDataError(error);
            }
        });
    }

    private void homeDataDo() {
        List<String> urlList = new ArrayList<>();
        JSONArray jsonArray = homeData.optJSONArray("lsBanner");
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each banner's FILE_PATH is passed through MyAppConst.getImagUrlString before it is
            // handed to the banner as an image path.
            urlList.add(MyAppConst.getImagUrlString(jsonArray.optJSONObject(i).optString("FILE_PATH")));
        }
        fragment.setBannerData(urlList);
        List<JSONObject> jsonObjectList = new ArrayList<>();
        for (int i = 0; i < homeData.optJSONArray("lsMenu").length(); i++) {
            jsonObjectList.add(homeData.optJSONArray("lsMenu").optJSONObject(i));
        }
        fragment.setNavData(jsonObjectList);
        fragment.getHomeDataSuccess(homeData);
    }

    public String getShowId(String arrName,int position){
        // Follows the path homeData[arrName].list[position].model.SHOW_ID, so position must index
        // the same list the fragment displays.
        return homeData.optJSONObject(arrName).optJSONArray("list").optJSONObject(position).optJSONObject("model").optString("SHOW_ID");
    }

    public String getBannerLink(int position){
        // A missing LINK_URL yields an empty string, which the fragment treats as "do nothing".
        // Otherwise the first character is dropped, so "/news/8" becomes "news/8".
        String linkUrl=homeData.optJSONArray("lsBanner").optJSONObject(position).optString("LINK_URL","");
        if (linkUrl.length()==0){
            return "";
        }
        return linkUrl.substring(1,linkUrl.length());
    }
}
