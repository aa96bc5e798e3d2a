/*
 * Lists devices by TITLE and marks the one whose BINDID equals this device's ID from
 * DeviceUtils.getUniqueId. That row shows the img view; every other row shows the bindout view
 * instead.
 */
package com.vellador.jwzk.adapter;

import android.content.Context;

import com.vellador.jwzk.R;
import com.vellador.jwzk.Util.DeviceUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.json.JSONObject;

public class DeviceAdapter extends CommonAdapter<JSONObject> {

    /**
     * Read once per adapter when the adapter is created, not on each bind.
     */
    private String deviceId = DeviceUtils.getUniqueId();

    public DeviceAdapter(Context context, int layoutId, List<JSONObject> dataList) {
        super(context,layoutId,dataList);

    }

    @Override
    protected void convert(ViewHolder holder, final JSONObject s, int position) {
        holder.setText(R.id.name,s.optString("TITLE"));
        // optString never returns null, so a missing BINDID simply fails the match and the row
        // gets the bindout view.
        if (s.optString("BINDID").equals(deviceId)){
            holder.setVisible(R.id.bindout,false);
            holder.setVisible(R.id.img,true);
        }else {
            holder.setVisible(R.id.bindout,true);
            holder.setVisible(R.id.img,false);
        }



    }
}
