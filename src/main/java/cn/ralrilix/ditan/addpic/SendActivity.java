/*
 * Runs the screen for composing a post made of text and up to nine pictures, which are held in the
 * shared Bimp.tempSelectBitmap list. The grid shows one tile per picture plus a trailing add tile.
 * Tapping the add tile opens a bottom dialog that leads to AlbumActivity or the camera, and
 * tapping a picture opens GalleryActivity. On send, each picture is JPEG-compressed,
 * Base64-encoded and passed to DM.process under "news/upload", with all uploads started together.
 * Once as many picsrc values have come back as there are pictures, they are joined with ";" and
 * sent to "news/add" with the text and the top flag. The shared list is cleared in onDestroy.
 */
package cn.ralrilix.ditan.addpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SendActivity extends Activity {
	private SendActivity activity = this;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Measured in onCreate, once the activity is attached and can reach the window service.
	 */
	private int winW;
	private int winH;
	/**
	 * Side length in pixels of each square grid tile: the screen width minus 48dp, split four
	 * ways. For example, with winW 1080 and dipToPixels returning 144, this is (1080 - 144) / 4f =
	 * 234.
	 */
	private int picLength;
	/**
	 * Can only be switched on when GlobalData.myIntegral is at least 50, and is sent to "news/add"
	 * as istop 1 or 0.
	 */
	private boolean isTop = false;
	/**
	 * Collects the picsrc value from each successful upload callback; doPic clears it before a new
	 * round of uploads starts.
	 */
	private List<String> picStrList = new ArrayList<String>();
	private EditText edit;
	/**
	 * Read from the text box in doPic and read again later by doSendShare, so the posted text is
	 * what the box held when send was tapped.
	 */
	private String infoStr;
	private View checkbox;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		winW = GlobalData.getWinW(this);
		winH = GlobalData.getWinH(this);
		Res.init(this);
		setContentView(Res.getLayoutID("activity_selectimg"));
		// Computed before init() because the adapter created there sizes every tile with
		// picLength.
		picLength = (int) ((winW - ViewHelper.dipToPixels(this, 48)) / 4f);
		init();
		edit = (EditText) findViewById(Res.getWidgetID("edit"));
		bimap = BitmapFactory.decodeResource(getResources(),
				Res.getDrawableID("icon_addpic_unfocused"));

		// Both send buttons run the same doPic path.
		findViewById(Res.getWidgetID("send_btn1")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						doPic();
					}
				});
		findViewById(Res.getWidgetID("send_btn")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						doPic();
					}
				});
		findViewById(Res.getWidgetID("closed")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						activity.finish();
					}
				});
		findViewById(Res.getWidgetID("back_icon")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						activity.finish();
					}
				});
		// The checkbox and the "des" view both toggle the top flag through selectTop.
		checkbox = findViewById(Res.getWidgetID("checkbox"));
		checkbox.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						selectTop();
					}
				});
		findViewById(Res.getWidgetID("des")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						selectTop();
					}
				});
	}

	/**
	 * Below 50 points, shows a toast and returns without touching isTop. Otherwise it flips isTop
	 * and swaps the checkbox background so the drawable matches the new state.
	 */
	protected void selectTop() {
		if (GlobalData.myIntegral < 50) {
			Toast.makeText(activity, "积分不足，快去赚点积分吧", Toast.LENGTH_LONG)
					.show();
			return;
		}
		isTop = !isTop;
		if (isTop) {
			checkbox.setBackgroundResource(Res.getDrawableID("lxrxx_txxx_onmr"));
		} else {
			checkbox.setBackgroundResource(Res.getDrawableID("lxrxx_txxx_mr"));
		}
	}

	/**
	 * Builds a bottom-anchored dialog whose "layout" view is given the full screen width and a
	 * height of 2.5dp. The photo button opens AlbumActivity and the camera button calls photo(),
	 * and both dismiss the dialog afterwards.
	 */
	private void showPop() {
		final Dialog dialog = ViewHelper.getDialog(activity);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setContentView(Res.getLayoutID("pop_avaterset"));
		dialog.setCanceledOnTouchOutside(true);
		View layout = dialog.findViewById(Res
				.getWidgetID("layout"));
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				GlobalData.dataBean.getWinW(activity),
				ViewHelper.dipToPixels(activity, 2.5f));
		layout.setLayoutParams(layoutParams);

		dialog.findViewById(Res.getWidgetID("quit")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.findViewById(Res.getWidgetID("photo")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SendActivity.this,
								AlbumActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		dialog.findViewById(Res.getWidgetID("camera")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						photo();
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void init() {
		noScrollgridview = (GridView) findViewById(Res
				.getWidgetID("noScrollgridview"));
		// A transparent selector hides the default highlight on tapped tiles.
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the picture count is the trailing add tile. Any lower
				// position is an existing picture, and it is passed to GalleryActivity as the "ID"
				// extra along with "position" set to "1".
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					showPop();
				} else {
					Intent intent = new Intent(SendActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Refreshes the grid on return to this screen so that it matches the current contents of the
	 * shared Bimp.tempSelectBitmap list.
	 */
	protected void onRestart() {
		adapter.update();
		super.onRestart();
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

		/**
		 * Returns one tile per picture plus the add tile, and drops the add tile once nine
		 * pictures are selected: 3 pictures give 4 tiles, and 9 pictures give 9.
		 */
		public int getCount() {
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycles tile views through ViewHolder, so the inflation, lookup and picLength sizing
		 * only run for new views. The tile at index equal to the picture count shows the add icon,
		 * and every other tile shows that picture's bitmap.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						Res.getLayoutID("item_published_grida"), parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(Res.getWidgetID("item_grida_image"));
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(
						picLength, picLength));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(),
						Res.getDrawableID("icon_addpic_unfocused")));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * When Bimp.max differs from the picture count, max is raised by one first. Either way the
		 * grid is redrawn through the activity's adapter field, which holds this instance once
		 * init has run.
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

	public static Bitmap bimap;

	private static final int TAKE_PICTURE = 1;

	/**
	 * No output location is set on the capture intent, so the result arrives as a bitmap in the
	 * "data" extra that onActivityResult reads.
	 */
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// A photo is added only when the capture succeeded and fewer than nine pictures are
			// selected; otherwise it is dropped silently. An accepted photo is wrapped in an
			// ImageItem, appended to the shared list and shown by refreshing the grid.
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
	 * Rejects the post with a toast when both the text and the picture list are empty. A text-only
	 * post goes straight to doSendShare with an empty pic string. Otherwise one upload is started
	 * per picture, and the post itself is sent from the upload callbacks.
	 */
	private void doPic() {
		infoStr = edit.getText().toString();
		int size = Bimp.tempSelectBitmap.size();
		if (TextUtils.isEmpty(infoStr) && size == 0) {
			Toast.makeText(activity, "发布内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (size == 0) {
			doSendShare("");
		} else {
			picStrList.clear();
			for (int i = 0; i < size; i++) {
				sendPho(Bimp.tempSelectBitmap.get(i).getBitmap());
			}
		}
	}

	private void sendPho(Bitmap bitmap) {
		InputData inputData = new InputData();
		addPho(inputData, bitmap);
		DM.process("news/upload", inputData, false,
				new ITaskListener() {
					@Override
					public void taskFinished(ResultData data) {
						// A null result is ignored, so no path is added and the post is not sent
						// for this round.
						if (data == null) {
							return;
						}
						String status = data.getModel("r").getString("s");
						if (status.equals("200")) {
							picStrList.add(data.getModel("r").getString("picsrc"));
							// Posts only when the collected path count reaches the current picture
							// count. Each path is followed by ";", so two paths give
							// "a.jpg;b.jpg;". A status other than "200" only shows a toast, and
							// that picture's path is never added.
							if(picStrList.size() == Bimp.tempSelectBitmap.size()){
								StringBuilder builder = new StringBuilder();
								for (int i = 0; i < picStrList.size(); i++) {
									builder.append(picStrList.get(i));
									builder.append(";");
								}
								doSendShare(builder.toString());
							}
						} else {
							Toast.makeText(activity, "网络故障了...", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, activity);
	}

	/**
	 * Sends the pic string, istop as 1 or 0, and the text saved in infoStr. On a non-null result
	 * it sets GlobalData.homeRefresh, shows a toast and closes the screen.
	 */
	protected void doSendShare(String string) {
		InputData inputData = new InputData();
		inputData.set("pic", string);
		if(isTop){
			inputData.set("istop", 1);
		}else{
			inputData.set("istop", 0);
		}
		inputData.set("info", infoStr);
		DM.process("news/add", inputData, false,
				new ITaskListener() {
					public void taskFinished(ResultData data) {
						if (data == null) {
							return;
						}
						GlobalData.homeRefresh = true;
						Toast.makeText(activity, "发布成功", Toast.LENGTH_LONG)
								.show();
						activity.finish();
					}
				}, activity);
	}

	/**
	 * Compresses the bitmap as JPEG at quality 90 and stores the Base64 text of those bytes under
	 * "pic" in the given request.
	 */
	private void addPho(InputData bd, Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		bd.set("pic", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
	}

	@Override
	protected void onDestroy() {
		adapter = null;
		noScrollgridview = null;
		// Empties the shared static picture list so the next compose screen starts with no
		// pictures.
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
}
