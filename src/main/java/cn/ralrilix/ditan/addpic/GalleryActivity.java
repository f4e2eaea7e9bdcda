/*
 * Shows the shared selected images one at a time, starting at the "ID" extra, and edits
 * Bimp.tempSelectBitmap in place. Every other screen that reads that list therefore sees the
 * deletions made here.
 */
package cn.ralrilix.ditan.addpic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 查看已选的图片, 从第ID张开始, 可以删除
 */
public class GalleryActivity extends Activity {
	private int current;
	private ImageView image;
	private TextView index;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		setContentView(Res.getLayoutID("gallery"));
		current = getIntent().getIntExtra("ID", 0);
		image = (ImageView) findViewById(Res.getWidgetID("gallery_image"));
		index = (TextView) findViewById(Res.getWidgetID("gallery_index"));
		// 点图片看下一张
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps around after the last image: with 3 images, index 2 goes to 0.
				current = (current + 1) % Bimp.tempSelectBitmap.size();
				show();
			}
		});
		findViewById(Res.getWidgetID("del")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bimp.tempSelectBitmap.remove(current);
				Bimp.max--;
				if (Bimp.tempSelectBitmap.size() == 0) {
					finish();
					return;
				}
				// Removing the last image pulls the index back by one: deleting index 2 of 3
				// leaves index 1.
				current = Math.min(current, Bimp.tempSelectBitmap.size() - 1);
				show();
			}
		});
		findViewById(Res.getWidgetID("back_icon")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		show();
	}

	private void show() {
		image.setImageBitmap(Bimp.tempSelectBitmap.get(current).getBitmap());
		index.setText((current + 1) + "/" + Bimp.tempSelectBitmap.size());
	}
}
