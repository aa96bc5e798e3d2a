/*
 * Lists the courses of one class, named by the classId extra, and opens MyClassProductActivity for
 * a tapped course once PolyvPermission reports the play operation. getList sends the class id,
 * stores the response in data and copies its lsUserCurriculumProduct array into dataList for
 * MyClassCourseAdapter. A tap does not start the next screen directly, because the permission step
 * answers through a callback. Instead, the click stores courseId, title and imgUrl in putMap, and
 * the callback later copies them into the Intent. putMap therefore holds only the values of the
 * most recent tap.
 */
package com.vellador.jwzk.activity.myClass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.SyLinearLayoutManager;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.adapter.MyClassCourseAdapter;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.permission.PolyvPermission;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyClassCourseActivity extends BaseActivity {


    List<JSONObject> dataList;
    MyClassCourseAdapter adapter;
    JSONObject data;
    String classId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class_course);
        // This is null if the launching Intent lacks the extra, and getList sends it unchanged.
        classId=getIntent().getStringExtra("classId");
        RecyclerView recycler =findViewById(R.id.recycler);
        dataList = new ArrayList<>();
        SyLinearLayoutManager layoutManager = new SyLinearLayoutManager(this);
        layoutManager.setOrientation(SyLinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        // Created before any row can be tapped, because both the click handler and the permission
        // callback use it.
        putMap=new HashMap<>();
        adapter=new MyClassCourseAdapter(this,R.layout.item_my_class_course,dataList);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // The course ID comes from the row's modelUserCurriculumProduct object, and the
                // title comes from its modelCourse object.
                String courseId = dataList.get(position).optJSONObject("modelUserCurriculumProduct").optString("ID");
                String title = dataList.get(position).optJSONObject("modelCourse").optString("TITLE");

                putMap.clear();
                putMap.put("courseId",courseId);
                putMap.put("title",title);
                // Every row gets the same image URL, because it is read from the class-level
                // object in the response rather than from the row.
                putMap.put("imgUrl",data.optJSONObject("modelUserCurriculum").optJSONObject("modelCurriculum").optString("IMG_URL"));
                // This call only asks for permission; the Intent is built in the response
                // callback.
                polyvPermission.applyPermission(MyClassCourseActivity.this, PolyvPermission.OperationType.play);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recycler.setAdapter(adapter);
        // Assigned after the click listener is registered, but before any tap can happen, because
        // dataList stays empty until getList succeeds.
        polyvPermission = new PolyvPermission();
        polyvPermission.setResponseCallback(new PolyvPermission.ResponseCallback() {
            @Override
            public void callback(@NonNull PolyvPermission.OperationType type) {
                Intent intent = new Intent(MyClassCourseActivity.this, MyClassProductActivity.class);
                intent.putExtra("courseId", putMap.get("courseId"));
                intent.putExtra("title", putMap.get("title"));
                intent.putExtra("imgUrl", putMap.get("imgUrl"));
                startActivity(intent);
            }
        });
        loadDialog.show();
        getList();
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Carries the last tapped row's courseId, title and imgUrl from the click to the permission
     * callback.
     */
    HashMap<String,String> putMap;
    private void getList() {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The server selects the courses by this class id.
        map.put("id", classId);
        MyApplication.httpServer.myClassCourse(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject datas) {
                Log.e("myClassCourse", datas.toString());

                data = datas;
                dataList.clear();
                for(int i=0;i<data.optJSONArray("lsUserCurriculumProduct").length();i++){
                    dataList.add(data.optJSONArray("lsUserCurriculumProduct").optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String errorMessage) {
                Log.e("myClassCourse", errorMessage);
                loadDialog.dismiss();
                showTipDialog(errorMessage);
            }
        });
    }

    /**
     * This initializer runs before onCreate, so the field starts as null until onCreate assigns
     * it.
     */
    private PolyvPermission polyvPermission = null;
}
