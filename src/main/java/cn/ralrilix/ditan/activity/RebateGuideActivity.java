/*
 * Fills the guide layout with two full-width ImageViews built from two drawables. Each image gets
 * a fixed aspect ratio, and the image list is cleared when the activity is destroyed.
 */
package cn.ralrilix.ditan.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.ViewHelper;

import java.util.ArrayList;

/**
 * 返利指南
 */
public class RebateGuideActivity extends BaseActivity{
	/**要显示的图片资源**/
	private ArrayList<Integer> array;
	@Override
	protected int showView() {
		return R.layout.guide_detail;
	}

	@Override
	protected void init() {
		array=new ArrayList<Integer>();
		getIntent().getIntExtra(ViewHelper.IDTYPE, 0);
		
		LinearLayout layout=findView(R.id.layout);
		
		array.add(R.drawable.quantwo_01);
		array.add(R.drawable.quantwo_02);
		LinearLayout.LayoutParams param=null;
		// Height is winW scaled by a per-image ratio and truncated by the int cast. With winW
		// 1080, the first image gets 1080*1.4070 = 1519.56 → 1519 and the second gets 1080*1.339 =
		// 1446.12 → 1446.
		for (int i = 0; i < 2; i++) {
			ImageView iv=new ImageView(this);
			if(i==0){
				param=new LinearLayout.LayoutParams(winW, (int)(winW*1.4070f));
				iv.setLayoutParams(param);
			}else{
				param=new LinearLayout.LayoutParams(winW, (int)(winW*1.339f));
				iv.setLayoutParams(param);
			}
			// The loop index doubles as the list index, so it must not exceed the two entries
			// added above.
			iv.setImageResource(array.get(i));
			layout.addView(iv);
		}
	}
	@Override
	public void doCompelt(ResultData ver) {
	}
	@Override
	protected void doGetData(int pagePosition) {
	}
	@Override
	protected void onDestroy() {
		if(array!=null){
			array.clear();
			array=null;
		}
		super.onDestroy();
	}
}
