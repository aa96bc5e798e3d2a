/*
 * Shows the stored user profile (avatar, nickname, mobile and sex) parsed from the user JSON
 * string in preferences. It lets the user toggle sex, pick a new avatar, and save the nickname and
 * sex to the server. Picking an image opens PictureSelector with request code 188.
 * onActivityResult then records the chosen path in imagePath and immediately calls uploadImg,
 * which sends the file Base64-encoded. The selected sex is held both in the sex field and in the
 * selected state of the two icons, and saveAction reads the icons.
 */
package com.vellador.jwzk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.GlideApp;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyAppConst;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {



    ImageView userImg;

    View sexIcon1,sexIcon2;
    EditText nickName;
    private JSONObject userJson;
    /**
     * 1 means the first icon is selected; any other value selects the second.
     */
    int sex;

    /**
     * Set in onActivityResult before uploadImg reads it, and also reused to reload the avatar
     * after a successful upload.
     */
    private String imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        userImg =  findViewById(R.id.user_img);
        sexIcon1 = findViewById(R.id.sex_icon_1);
        sexIcon2 = findViewById(R.id.sex_icon_2);
        nickName = findViewById(R.id.nick_name);
        // If the stored string is not valid JSON, the fields stay empty and setSex is never
        // called, so neither icon is selected.
        try {
            userJson = new JSONObject(MyApplication.pref.getUserString());
            GlideApp.with(this).load( MyAppConst.getImagUrlString(userJson.optString("AVATAR")))
                    .placeholder(R.mipmap.avatar)
                    .into(userImg);
            nickName.setText(userJson.optString("NICK_NAME"));
            TextView mobileV = findViewById(R.id.mobile);
            mobileV.setText(userJson.optString("MOBILE"));

            // Defaults to 1 when the "sex" key is absent.
            sex = userJson.optInt("sex",1);
            setSex(sex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This row maps to 0 (second icon); the row below maps to 1 (first icon).
        findViewById(R.id.sex_layout_nv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSex(0);
            }
        });
        findViewById(R.id.sex_layout_nan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSex(1);
            }
        });

        findViewById(R.id.user_img_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 188 must match the case in onActivityResult, and compression means
                // the result may carry a compressed path.
                PictureSelector.create(UserInfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .compress(true)
                        .forResult(188);

            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setSex(int index){
        if(index == 1){
            sexIcon1.setSelected(true);
            sexIcon2.setSelected(false);
        }else {

            sexIcon1.setSelected(false);
            sexIcon2.setSelected(true);
        }
        sex = index;
    }

    /**
     * Shows the loading dialog first, so every exit path here and in the callbacks dismisses it.
     */
    private void uploadImg(){
        loadDialog.show();
        String imgStr = GetImageStr(imagePath);
        // A null result means the file could not be opened, so the upload is abandoned before any
        // request is made.
        if (imgStr == null) {
            loadDialog.dismiss();
            showTipDialog("图片读取失败");
            return;
        }

        ArrayMap map = new ArrayMap();
        map.put("dataurl", imgStr);
        MyApplication.httpServer.uploadAvatar(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                Log.e("uploadAvatar",object.toString());
                // Reloads the avatar from the local file rather than the server, since the
                // response body is only logged.
                GlideApp.with(UserInfoActivity.this).load(imagePath)
                        .placeholder(R.mipmap.avatar)
                        .into(userImg);
                long time = System.currentTimeMillis();
                // Stores a cache-busting query suffix such as "?t=12345" built from the current
                // time in milliseconds.
                MyApplication.pref.setUrlTimeStamp("?t="+time);
                loadDialog.dismiss();
            }

            @Override
            protected void onError(String message) {
                Log.e("uploadAvatar",message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }


    private void saveAction(){
        loadDialog.show();
        ArrayMap map = new ArrayMap();
        map.put("user_nick", nickName.getText().toString());
        // Sex is taken from the first icon's selected state, not the sex field, giving "1" when it
        // is selected and "0" otherwise.
        map.put("sex", sexIcon1.isSelected()?"1":"0");
        MyApplication.httpServer.updateInfo(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                Log.e("uploadAvatar",object.toString());
                loadDialog.dismiss();
                showTipDialog("保存成功");
            }

            @Override
            protected void onError(String message) {
                Log.e("uploadAvatar",message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first item is used, which matches maxSelectNum(1); a compressed
                    // copy is preferred when one exists.
                    if(selectList.get(0).isCompressed()){
                        imagePath = selectList.get(0).getCompressPath();
                    }else{
                        imagePath = selectList.get(0).getPath();
                    }

                    Log.e("LocalMedia", imagePath);
                    uploadImg();
                    break;
            }
        }
    }

    /**
     * Reads the whole file and returns it Base64-encoded. With Base64.DEFAULT every 3 bytes become
     * 4 characters, with line breaks inserted into the output. Gives null when the file can't be
     * read.
     */
    public static String GetImageStr(String imgFilePath) {//将图片文件转化为字节数组字符串，并对其进行Base64编码处理

        // Stays null only when opening the file or querying its size throws, which is the case
        // that returns null.
        byte[] data = null;

        //读取图片字节数组

        try{

            InputStream in = new FileInputStream(imgFilePath);

            // The buffer is sized from available() and filled with a single read call.
            data = new byte[in.available()];

            in.read(data);

            in.close();

        }

        catch (IOException e){

            e.printStackTrace();

        }
//对字节数组Base64编码

        return data == null ? null : Base64.encodeToString(data,Base64.DEFAULT);//返回Base64编码过的字节数组字符串

    }

}
