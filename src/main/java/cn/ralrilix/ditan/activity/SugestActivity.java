/*
 * Feedback form. The commit button reads the text field, stops with a toast when it is empty, and
 * otherwise URI-encodes the text and sends it under "key" to "message/index" through DM.process.
 * The callback shows the server's "info" message and closes the screen only when the status in
 * model "r" is "200".
 */
package cn.ralrilix.ditan.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseListActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;

public class SugestActivity extends BaseListActivity {

    private SugestActivity self = this;

    private EditText sugest;

    @Override
    protected void init() {
        // The field is kept so doCommitData can read its text when commit is tapped.
        sugest = findView(R.id.sugest);
        findView(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommitData();
            }
        });
    }

    private void doCommitData() {//提交信息
        String sugestStr = sugest.getText().toString();
        // TextUtils.isEmpty only catches null or a zero-length string, so whitespace-only feedback
        // is sent.
        if (TextUtils.isEmpty(sugestStr)) {
            Toast.makeText(self, "亲，反馈不能为空哟~", Toast.LENGTH_SHORT).show();
            return;
        }
        InputData data = new InputData();
        // Uri.encode percent-encodes the text, so a space becomes %20 and each Chinese character
        // becomes its UTF-8 bytes in %XX form.
        data.set("key", Uri.encode(sugestStr));
        DM.process("message/index", data, new ITaskListener() {
            @Override
            public void taskFinished(ResultData resultData) {
                // A null result ends the callback with no message shown.
                if (resultData == null) {
                    return;
                }
                //如果返回数据码
                if (resultData.getModel("r").getString("s").equals("200")) {
                    Toast.makeText(self, resultData.getModel("r").getString("info"), Toast.LENGTH_SHORT).show();
                    self.finish();
                } else {//如果不为200
                    // Any status other than "200" shows the server message but keeps the form open
                    // for another try.
                    Toast.makeText(self, resultData.getModel("r").getString("info"), Toast.LENGTH_SHORT).show();
                }
            }
        }, self);
    }


    /**
     * 服务器返回值
     */
    public void doCompelt(ResultData data) {

    }


    /**
     * 请求数据
     */
    protected void doGetData(int optionId) {

    }


    @Override
    protected int showView() {
        // Layout holding the sugest text field and the commit button.
        return R.layout.sugest;
    }
}
