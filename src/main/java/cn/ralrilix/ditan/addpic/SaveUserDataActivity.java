/*
 * Collects a profile from ten text fields and up to nine pictures, uploads each picture, then
 * submits the profile with the returned picture paths. The selected pictures live in the shared
 * static list Bimp.tempSelectBitmap. GridAdapter draws that list plus a trailing add cell, and the
 * camera result, the album screen and onRestart all feed or refresh it. When a send button is
 * tapped, doPic checks the fields and either submits at once or calls sendPho once per picture.
 * Each successful upload adds its returned path to picStrList, and the upload that brings the
 * count up to the selection size joins the paths and calls doSendShare. onDestroy empties the
 * shared selection.
 */
package cn.ralrilix.ditan.addpic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SaveUserDataActivity extends BaseActivity {
    private GridView noScrollgridview;
    private GridAdapter adapter;
    /**
     * Request code passed to the camera intent and matched again in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Lets the anonymous listeners and callbacks reach the activity without writing
     * SaveUserDataActivity.this.
     */
    private SaveUserDataActivity activity = this;
    /**
     * Static bitmap decoded from the add-picture drawable in init; the loop in doPic declares a
     * local of the same name, so it does not use this field.
     */
    public static Bitmap bimap;
    /**
     * Read by the one-argument doSendShare as the "info" value.
     */
    private String infoStr;
    /**
     * Sent as the "photo" value when the profile is submitted with no pictures.
     */
    private String photoStr;
    private EditText edit;
    /**
     * Taken from the launching intent; the value "1" makes doPic refuse to submit without at least
     * one picture.
     */
    private String sex;
    // winW and winH are BaseActivity's, measured in onCreate once the activity is attached.
    private int picL;
    /**
     * Emptied at the start of each picture round in doPic.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Picture paths returned by the upload service in the order the responses arrive. It is
     * cleared before each round, and its size is compared with the selection size to detect the
     * last upload.
     */
    private List<String> picStrList = new ArrayList<>();

    @Override
    protected int showView() {
        return getLayoutID("saveuserdata");
    }

    @Override
    protected void init() {
        // The extra stored under ViewHelper.STRTYPE; it is null if the launching intent did not
        // set it.
        sex = getIntent().getStringExtra(ViewHelper.STRTYPE);
        // All three buttons run the same check-and-send path.
        findViewById(Res.getWidgetID("send_btn1")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPic();
            }
        });
        findViewById(Res.getWidgetID("send_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPic();
            }
        });
        findViewById(Res.getWidgetID("dosend1")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPic();
            }
        });
        bimap = BitmapFactory.decodeResource(getResources(), Res.getDrawableID("icon_addpic_unfocused")
        );
        // Computed here rather than per cell, because winW is only known once onCreate has
        // measured it.
        picL = (int) ((winW - ViewHelper.dipToPixels(this, 48)) / 4.0f);
        noScrollgridview = (GridView) findViewById(Res.getWidgetID("noScrollgridview"));
        // A transparent selector removes the default press highlight from the cells.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update ends in a call to notifyDataSetChanged through the outer adapter field, so that
        // field must already be assigned.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell at index size is the add cell and opens the source picker. Any other
                // cell opens GalleryActivity with the tapped index under "ID".
                if (position == Bimp.tempSelectBitmap.size()) {
                    Log.i("ddddddd", "----------");
                    showPop();
                } else {
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Shows a bottom-anchored dialog offering album, camera or cancel. Each choice dismisses the
     * dialog after acting.
     */
    private void showPop() {
        final Dialog dialog = ViewHelper.getDialog(activity);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(Res.getLayoutID("pop_avaterset"));
        dialog.setCanceledOnTouchOutside(true);
        // Sizes the "layout" view to the full window width and a height of 2.5dp.
        dialog.findViewById(Res.getWidgetID("layout")).setLayoutParams(new LinearLayout.LayoutParams(GlobalData.dataBean.getWinW(activity), ViewHelper.dipToPixels(activity, 2.5f)));
        dialog.findViewById(Res.getWidgetID("quit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(Res.getWidgetID("photo")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album is not started for a result; the grid picks up its changes when
                // onRestart calls update.
                Intent intent = new Intent(activity, AlbumActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(Res.getWidgetID("camera")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                photo();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public String getString(String str) {
        if (str == null)
            return "";
        for (int i = str.length() - 1; i > 0; i--) {
            str.charAt(i);
        }
        return null;
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        @Override
        public int getCount() {
            // Caps the cell count at nine. For example, three pictures give four cells (three plus
            // the add cell), and nine pictures give nine cells with no add cell.
            if (Bimp.tempSelectBitmap.size() == 9) {
                return 9;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        @Override
        public Object getItem(int arg0) {
            // Items are not looked up through the adapter; the click listener works from the
            // position directly.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells through the holder stored as the view tag, and sizes only
            // newly inflated cells.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(Res.getLayoutID("item_published_grida"),
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(Res.getWidgetID("item_grida_image"));
                holder.image.setLayoutParams(new LinearLayout.LayoutParams(picL, picL));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The add cell decodes the drawable again each time it is bound.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        Res.getDrawableID("icon_addpic_unfocused")));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // A picture cell shows the stored bitmap at that index of the shared list.
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Moves Bimp.max up by one whenever it differs from the selection size, and refreshes the
         * grid in both cases. For example, max 2 with 3 pictures leaves max at 3.
         */
        public void loading() {
            if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                adapter.notifyDataSetChanged();
            } else {
                Bimp.max += 1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onRestart() {
        // Refreshes the grid on return from the album or gallery screens, which are started
        // without a result.
        adapter.update();
        super.onRestart();
    }

    public void photo() {
        // Without an output URI, the capture intent returns only a small bitmap in the "data"
        // extra, and that bitmap is what gets stored.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case TAKE_PICTURE:
                // A new picture is added only when it is accepted and the nine-picture limit has
                // room.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    adapter.update();
                }
                break;
        }
    }

    /**
     * Reads all ten fields. If any one is empty, a toast is shown and nothing is sent.
     */
    private void doPic() {
        EditText nameEdit = findView(Res.getWidgetID("name"));
        EditText birthdayEdit = findView(Res.getWidgetID("birthday"));
        EditText homeEdit = findView(Res.getWidgetID("home"));
        EditText cityEdit = findView(Res.getWidgetID("city"));
        EditText highEdit = findView(Res.getWidgetID("high"));
        EditText jobEdit = findView(Res.getWidgetID("job"));
        EditText phoneEdit = findView(Res.getWidgetID("phone"));
        EditText weixinEdit = findView(Res.getWidgetID("weixin"));
        EditText qqEdit = findView(Res.getWidgetID("qq"));
        EditText infoEdit = findView(Res.getWidgetID("info"));
        String nameStr = nameEdit.getText().toString();
        String birthdayStr = birthdayEdit.getText().toString();
        String homeStr = homeEdit.getText().toString();
        String cityStr = cityEdit.getText().toString();
        String highStr = highEdit.getText().toString();
        String jobStr = jobEdit.getText().toString();
        String phoneStr = phoneEdit.getText().toString();
        String weixinStr = weixinEdit.getText().toString();
        String qqStr = qqEdit.getText().toString();
        String infoStr = infoEdit.getText().toString();

        if (!TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(birthdayStr) && !TextUtils.isEmpty(homeStr) && !TextUtils.isEmpty(cityStr) && !TextUtils.isEmpty(highStr)
                && !TextUtils.isEmpty(jobStr) && !TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(weixinStr)
                && !TextUtils.isEmpty(qqStr)
                && !TextUtils.isEmpty(infoStr)) {
            int size = Bimp.tempSelectBitmap.size();
            // With no pictures, sex "1" blocks the submit; otherwise the profile is sent with
            // photoStr as the photo.
            if (size == 0) {
                if ("1".equals(sex)) {
                    Toast.makeText(activity, "亲，需要上传相册哦~", Toast.LENGTH_LONG).show();
                    return;
                } else
                    doSendShare(nameStr, birthdayStr, homeStr, cityStr, highStr, jobStr, phoneStr, weixinStr, qqStr, infoStr, photoStr);
            } else {
                // The reset keeps paths from an earlier tap out of the count that triggers the
                // submit.
                sb.delete(0, sb.length());
                picStrList.clear();

                // Each upload runs as its own request, so the responses can arrive in any order.
                for (int i = 0; i < size; i++) {
                    Bitmap bimap = Bimp.tempSelectBitmap.get(i).getBitmap();
                    sendPho(bimap, nameStr, birthdayStr, homeStr, cityStr, highStr, jobStr, phoneStr, weixinStr, qqStr, infoStr);
                }
            }

        } else {
            Toast.makeText(activity, "亲，还没填完哦~", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void doCompelt(ResultData rd) {
    }

    @Override
    protected void doGetData(int timeId) {
    }

    /**
     * Maps the form values onto the request keys: home goes as "country", high as "shenggao", job
     * as "zhiye" and info as "content". A null result leaves the screen open. Any other result
     * sets the home refresh flag, shows a toast and finishes the activity.
     */
    private void doSendShare(String name,String birthday,String home,String city,String high,String job,String phone,String weixin,String qq,String info,String picStr) {
        InputData id = new InputData();
        id.set("name", name);
        id.set("birthday", birthday);
        id.set("country", home);
        id.set("city", city);
        id.set("shenggao", high);
        id.set("zhiye", job);
        id.set("content", info);
        id.set("phone", phone);
        id.set("qq", qq);
        id.set("weixin", weixin);
        id.set("photo", picStr);
        DM.process("ziliao/add", id, false, new ITaskListener() {
            public void taskFinished(ResultData data) {
                if (data == null) {
                    return;
                }
                GlobalData.homeRefresh=true;
                Toast.makeText(activity, "注册成功", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }, activity);
    }

    /**
     * Uploads one picture. It checks the "s" status of the "r" model in the response and gathers
     * the returned "picsrc" path.
     */
    private void sendPho(Bitmap bimap, final String nameStr, final String birthdayStr, final String home, final String city, final String high, final String job, final String phone, final String weixin, final String qq, final String info) {

        InputData id = new InputData();
        addPho(id, bimap);
        DM.process("ziliao/upload", id, false, new ITaskListener() {
            public void taskFinished(ResultData data) {
                if (data == null) {
                    return;
                }
                // Any status other than "200" shows a toast, and that picture's path is not added,
                // so the count never reaches the selection size and the profile is not submitted.
                if ( !data.getModel("r").getString("s").equals("200")) {
                    Toast.makeText(activity, "网络故障了...", Toast.LENGTH_LONG).show();
                } else {
                    picStrList.add(data.getModel("r").getString("picsrc"));
                    // Submit the profile once every selected picture has been uploaded
                    if(picStrList.size()==Bimp.tempSelectBitmap.size()){
                        // Joins with a trailing separator. For example, paths a and b become
                        // "a;b;".
                        StringBuilder sb=new StringBuilder();
                        for(int i=0;i<picStrList.size();i++){
                            sb.append(picStrList.get(i)).append(";");
                        }
                        doSendShare(nameStr, birthdayStr, home, city, high, job, phone, weixin, qq, info, sb.toString());
                    }
                }
            }
        }, this);
    }

    /**
     * Posts the "pic" and "info" fields to "news/add", and on a non-null result refreshes home and
     * finishes, the same way the profile submit does.
     */
    protected void doSendShare(String picStr) {
        InputData id = new InputData();
        id.set("pic", picStr);
        id.set("info", infoStr);
        DM.process("news/add", id, false, new ITaskListener() {
            public void taskFinished(ResultData data) {
                if (data == null) {
                    return;
                }
                GlobalData.homeRefresh=true;
                Toast.makeText(activity, "发布成功", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }, activity);
    }

    /**
     * Encodes the bitmap as JPEG at quality 90, then as Base64 with the DEFAULT flag, which
     * inserts line breaks, and stores the result under "pic".
     */
    private void addPho(InputData id, Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] data = baos.toByteArray();
        String photo = Base64.encodeToString(data, Base64.DEFAULT);
        id.set("pic", photo);
    }

    @Override
    protected void onDestroy() {
        adapter=null;
        noScrollgridview=null;
        // The selection is static, so clearing it here keeps the next opening of this screen from
        // starting with the old pictures.
        Bimp.tempSelectBitmap.clear();
        super.onDestroy();
    }
}
