/*
 * Lists every image path from the device media store, newest first, in a grid where a tap toggles
 * a path in or out of the local selection. The confirm button decodes each chosen path at half
 * size, appends it to the shared Bimp.tempSelectBitmap list and closes the screen. Res.init runs
 * before any layout or widget lookup, and loadImages fills the paths before the adapter is
 * attached, so the first layout already sees them.
 */
package cn.ralrilix.ditan.addpic;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: 列出手机里的图片, 选好后加入Bimp.tempSelectBitmap(最多9张)
 */
public class AlbumActivity extends Activity {
	/**
	 * Media-store paths in query order; a grid position indexes straight into this list.
	 */
	private List<String> pathList = new ArrayList<String>();
	/**
	 * Paths picked on this screen only; none reach the shared list until the confirm button is
	 * pressed.
	 */
	private List<String> selectList = new ArrayList<String>();
	private AlbumAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		setContentView(Res.getLayoutID("album"));
		loadImages();
		GridView gridView = (GridView) findViewById(Res.getWidgetID("albumgrid"));
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pathList.get(position);
				if (selectList.contains(path)) {
					selectList.remove(path);
				} else if (Bimp.tempSelectBitmap.size() + selectList.size() < 9) {
					selectList.add(path);
				} else {
					Toast.makeText(AlbumActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				}
				// Redraws the grid so each cell's 'choosed' marker matches the new selection.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(Res.getWidgetID("ok_button")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (String path : selectList) {
					ImageItem item = new ImageItem();
					// Sample size 2 decodes at half the width and half the height, a quarter of
					// the pixels.
					item.setBitmap(decode(path, 2));
					Bimp.tempSelectBitmap.add(item);
				}
				finish();
			}
		});
		findViewById(Res.getWidgetID("back_icon")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 查询媒体库里的图片路径, 新的在前
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the path list empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			pathList.add(cursor.getString(0));
		}
		cursor.close();
	}

	private Bitmap decode(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	class AlbumAdapter extends BaseAdapter {
		public int getCount() {
			return pathList.size();
		}

		public Object getItem(int position) {
			return pathList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(Res.getLayoutID("album_item"),
						parent, false);
			}
			String path = pathList.get(position);
			((ImageView) convertView.findViewById(Res.getWidgetID("image"))).setImageBitmap(decode(path, 8));
			convertView.findViewById(Res.getWidgetID("choosed")).setVisibility(
					selectList.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
