/*
 * Exercises the photo-selection flow shared by several screens. The add cell in noScrollgridview
 * opens a dialog: the album path goes through AlbumActivity, and the camera path goes through an
 * image-capture result. Chosen pictures land in the static list Bimp.tempSelectBitmap. A small
 * ContentProvider registered under the MediaStore authority answers album queries with files the
 * test writes itself, so the album always shows known sizes. The static helpers here are reused by
 * the send and profile tests. Because tempSelectBitmap outlives each test, the @Before method
 * clears it, and every test relies on that.
 */
package cn.ralrilix.ditan.addpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import cn.ralrilix.ditan.Screens;
import cn.torvirex.client.activity.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	/**
	 * 媒体库: 答出测试写下的图片文件的路径
	 */
	public static class Images extends ContentProvider {
		static List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * 写一张 w x h 的图片文件, 返回路径
	 */
	static String photo(int w, int h) throws Exception {
		// The file name is built from the size, for example 40x30.png, so two calls with the same
		// size write to the same file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), w + "x" + h + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * 点格子的加号, 在弹出的选择里点 which (相册 photo / 拍照 camera)
	 */
	static void addCell(Activity activity, int which) {
		GridView grid = (GridView) activity.findViewById(R.id.noScrollgridview);
		// The add cell sits after the chosen pictures, so its position equals the count in
		// tempSelectBitmap. With two pictures chosen it is position 2.
		grid.performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
		// which is a view id inside the dialog the add cell just opened.
		ShadowDialog.getLatestDialog().findViewById(which).performClick();
	}

	/**
	 * 加号 -> 拍照, 相机交回一张 w x h 的照片. 像手机上一样: 相机盖住本页, 回来时先 onRestart 再收到结果
	 */
	static void takePhoto(ActivityController<? extends Activity> controller, int w, int h) {
		addCell(controller.get(), R.id.camera);
		Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The screen is paused, stopped and restarted before the result arrives, so onRestart runs
		// before the result is delivered. The split-screen test below covers the pause-only order.
		controller.pause().stop().restart();
		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		controller.resume();
		Screens.idle(0);
	}

	/**
	 * 服务器最后一个回答 (应用自己的调试日志记下的)
	 */
	static JSONObject lastAnswer() throws Exception {
		// The app logs each parsed server reply under this tag only while Const.isPrintLog is on.
		// The last entry is the newest reply, so this must run after the request has finished.
		// With nothing logged, get throws.
		List<LogItem> answers = ShadowLog.getLogsForTag("parsedContent=");
		return new JSONObject(answers.get(answers.size() - 1).msg);
	}

	/**
	 * 从服务器取回 "地址1;地址2;" 里的每张照片, 返回它们的宽 (从小到大)
	 */
	static List<Integer> uploadedWidths(String pics) throws Exception {
		List<Integer> widths = new ArrayList<Integer>();
		// pics ends with a separator, and String.split drops trailing empty strings, so "a;b;"
		// gives exactly two URLs.
		for (String url : pics.split(";")) {
			InputStream in = new URL(url).openStream();
			widths.add(BitmapFactory.decodeStream(in).getWidth());
			in.close();
		}
		// Sorting removes any dependence on upload order: photos 16 and 10 wide compare as [10,
		// 16].
		Collections.sort(widths);
		return widths;
	}

	@Before
	public void album() throws Exception {
		Bimp.tempSelectBitmap.clear();
		Images.paths = new ArrayList<String>();
		// Three album files: 40x30, 20x60 and 30x30, in that row order.
		Images.paths.add(photo(40, 30));
		Images.paths.add(photo(20, 60));
		Images.paths.add(photo(30, 30));
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
	}

	@Test
	public void pickTwoPhotosThenRemoveOne() {
		ActivityController<SendActivity> send = Robolectric.buildActivity(SendActivity.class).setup();
		addCell(send.get(), R.id.photo);
		Intent intent = shadowOf(send.get()).getNextStartedActivity();
		// Paused and stopped as if the album covers it. The screen is restarted only after the
		// album finishes.
		send.pause().stop();

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		GridView albumGrid = (GridView) album.findViewById(R.id.albumgrid);
		// One grid child per path that the provider returned.
		assertEquals(3, albumGrid.getChildCount());
		albumGrid.performItemClick(null, 0, 0);
		// Positions 0 and 2 are the 40x30 and 30x30 files. The widths 20 and 15 checked below show
		// each is decoded at half size: 40/2 and 30/2.
		albumGrid.performItemClick(null, 2, 2);
		Screens.idle(0);
		assertTrue(albumGrid.getChildAt(2).findViewById(R.id.choosed).isShown());
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());
		// 两张按一半大小读进已选
		assertEquals(2, Bimp.tempSelectBitmap.size());
		assertEquals(20, Bimp.tempSelectBitmap.get(0).getBitmap().getWidth());
		assertEquals(15, Bimp.tempSelectBitmap.get(1).getBitmap().getWidth());

		send.restart().resume();
		Screens.idle(0);
		GridView grid = (GridView) send.get().findViewById(R.id.noScrollgridview);
		// Two chosen photos plus the add cell give three children.
		assertEquals(3, grid.getChildCount());
		// Position 1 is the second photo, and the gallery's index text 2/2 shows it opens on that
		// photo.
		grid.performItemClick(null, 1, 0);
		intent = shadowOf(send.get()).getNextStartedActivity();
		send.pause().stop();

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		TextView index = (TextView) gallery.findViewById(R.id.gallery_index);
		assertEquals("2/2", index.getText().toString());
		gallery.findViewById(R.id.del).performClick();
		// Deleting the shown photo (width 15) leaves one photo, so the index becomes 1/1 and the
		// remaining width is 20.
		assertEquals("1/1", index.getText().toString());
		gallery.findViewById(R.id.back_icon).performClick();
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertEquals(20, Bimp.tempSelectBitmap.get(0).getBitmap().getWidth());

		send.restart().resume();
		Screens.idle(0);
		// One photo plus the add cell.
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void albumStopsAtNinePhotos() {
		// Eight placeholders put the count one below nine. The first album click is accepted, the
		// second is refused with a toast, and ok leaves nine.
		for (int i = 0; i < 8; i++) {
			Bimp.tempSelectBitmap.add(new ImageItem());
		}
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		GridView albumGrid = (GridView) album.findViewById(R.id.albumgrid);
		albumGrid.performItemClick(null, 0, 0);
		albumGrid.performItemClick(null, 1, 1);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.ok_button).performClick();
		assertEquals(9, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void cameraPhotoJoinsTheSelection() {
		ActivityController<SendActivity> send = Robolectric.buildActivity(SendActivity.class).setup();
		takePhoto(send, 16, 12);
		// The 16x12 camera bitmap is stored at width 16, not halved like the album files.
		assertEquals(16, Bimp.tempSelectBitmap.get(0).getBitmap().getWidth());
		// 照片一格, 加号一格
		GridView grid = (GridView) send.get().findViewById(R.id.noScrollgridview);
		// Two children: one for the photo and one for the add cell.
		assertEquals(2, grid.getChildCount());
	}

	/** 相机没盖满本页 (分屏): 本页只暂停, 回来时没有 onRestart, 照片也要进格子 */
	@Test
	public void cameraPhotoShowsWhenTheScreenWasOnlyPaused() {
		// The pause-only order is checked on both screens that host the picker. The screen's name
		// is the assertion message, so a failure names which screen failed.
		for (Class<? extends Activity> screen : Arrays.asList(SendActivity.class, SaveUserDataActivity.class)) {
			Bimp.tempSelectBitmap.clear();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			addCell(controller.get(), R.id.camera);
			Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
			// Only paused, with no stop or restart, before the result is delivered.
			controller.pause();
			shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
			controller.resume();
			Screens.idle(0);
			GridView grid = (GridView) controller.get().findViewById(R.id.noScrollgridview);
			assertEquals(screen.getSimpleName(), 2, grid.getChildCount());
		}
	}
}
