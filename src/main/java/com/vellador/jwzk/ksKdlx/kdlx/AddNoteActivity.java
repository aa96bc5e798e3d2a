/*
 * Lets the user write a note for one subject and send it to the server. After the note is
 * accepted, the code reloads that subject's note list and writes it into the matching entry of the
 * shared KdlxConst list. It then returns result -3 and finishes. The intent extras are read in
 * onCreate: showId is the server id for both requests, and index picks the entry in the shared
 * list. The loading dialog opens in issueAction and stays up across both chained requests. It
 * closes on the final success or on either error.
 */
package com.vellador.jwzk.ksKdlx.kdlx;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.vellador.jwzk.R;
import com.vellador.jwzk.activity.BaseActivity;
import com.vellador.jwzk.base.LCallBack;
import com.vellador.jwzk.base.MyApplication;
import com.vellador.jwzk.bean.RequestBean;
import com.vellador.jwzk.ksKdlx.bean.KdlxSubject;

import java.util.List;

import org.json.JSONObject;

public class AddNoteActivity extends BaseActivity {

    private String showId;
    private int index;
    private EditText edite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        showId = getIntent().getStringExtra("showId");
        // When the caller sends no "index" extra, index is 0, so the entry updated later is the
        // one whose getIndexNum() is 0.
        index = getIntent().getIntExtra("index", 0);

        findViewById(R.id.navigation_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issueAction();
            }
        });

        edite = findViewById(R.id.edite);
    }

    private void issueAction() {
        // The text is checked before anything is sent, so the server never gets an empty note; the
        // user gets a tip dialog instead.
        if (edite.getText().toString().isEmpty()) {
            showTipDialog("笔记内容不能为空");
            return;
        }
        loadDialog.show();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", showId);
        params.put("contents", edite.getText().toString());
        // The loading dialog is not dismissed here on success, because updateNote runs next and
        // dismisses it when it finishes.
        MyApplication.httpServer.addnote(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("addnote", data.toString());
                updateNote();
            }

            @Override
            protected void onError(String message) {
                Log.e("addnote", message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }

    /**
     * Fetches the subject's notes in one page of up to 1000 items, so the refreshed note data
     * comes back in a single response.
     */
    private void updateNote() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("subject_id", showId);
        params.put("page", String.valueOf(1));
        params.put("limit", String.valueOf(1000));
        MyApplication.httpServer.getNoteList(new RequestBean(params)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject data) {
                Log.e("getAnswerObj", data.toString());
                List<KdlxSubject> list = KdlxConst.getInstance().list;
                // Only the first entry whose index number equals index is updated. If none
                // matches, the shared list is left as it was, but the result is still returned.
                for (int i = 0; i < list.size(); i++) {
                    KdlxSubject subject = list.get(i);
                    if (subject.getIndexNum() == index) {
                        subject.setNoteWithJson(data);
                        break;
                    }
                }
                loadDialog.dismiss();
                Intent intent = new Intent(AddNoteActivity.this, KdlxActivity.class);
                // Result code -3 is what KdlxActivity.onActivityResult checks for request code 2
                // before it redraws its pages with the updated note.
                AddNoteActivity.this.setResult(-3, intent);
                AddNoteActivity.this.finish();
            }

            @Override
            protected void onError(String message) {
                Log.e("getAnswerObj", message);
                loadDialog.dismiss();
                showTipDialog(message);
            }
        });
    }
}
