/*
 * Shows a remote picture in an ImageView. Each setter may put up a placeholder, records the
 * picture type, animation and reload flags, then passes a WebImage to setImage. setImage paints
 * straight from the cache when it can; otherwise it runs a SmartImageTask on a pool. The view's
 * tag holds the latest URL, so a finished task paints only if its URL still matches. Every bitmap
 * goes through doBitmap, which by picType may round it, size this view (and a captured companion
 * view) from the screen width, or notify a listener.
 */
package cn.ralrilix.ditan.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.biz.TaskExecute;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.utils.ImageUtil;

/***
 * 设置加载远程图片的ImageView
 * 
 * 
 */
public class SmartImageView extends ImageView {

	/**
	 * 设置普通ImageView加载远程图片，加载有动画效果
	 * 
	 * @param url
	 *            图片的路径
	 */
	public void setImageUrl(final String url) {
		// The placeholder goes up first so an earlier picture is not left showing while the new
		// one loads; an empty URL leaves only the placeholder.
		this.setImageResource(R.drawable.defautimage);
		if (!TextUtils.isEmpty(url)) {
			skipAnim = false;
			setImage(url, new WebImage(url));
		}
	}
	
	
	/**
	 * Unlike setImageUrl, no placeholder is set, so the current picture stays until the new one
	 * arrives.
	 */
	public void setOnlyImageUrl(final String url) {
		if (!TextUtils.isEmpty(url)) {
			skipAnim = true;
			setImage(url, new WebImage(url));
		}
	}
	
	
	public void setNoAnimImageUrl(final String url) {
		this.setImageResource(R.drawable.defautimage);
		if (!TextUtils.isEmpty(url)) {
			skipAnim = true;
			setImage(url, new WebImage(url));
		}
	}

	/**
	 * 图片加载完后的回调接口
	 */
	private ImageLoadOverListener loadOverListener;

	/**
	 * 设置加载远程图片，加载有动画效果
	 * 
	 * @param url
	 *            图片的路径
	 * @param picType
	 *            图片显示类型， 1：圆形图片，2：预售大图片
	 */
	public void setImageUrl(final String url, final int picType,
			ImageLoadOverListener loadOverListener) {
		// loadOverListener is used only by doBitmap for PRESELLLOAD_PIC; other types store it but
		// never call it.
		this.setImageResource(R.drawable.defautimage);
		if (!TextUtils.isEmpty(url)) {
			skipAnim = false;
			this.loadOverListener = loadOverListener;
			this.picType = picType;
			// reload must run before setImage, because setImage reads isReLoad to decide whether
			// to try the cache.
			reload();
			setImage(url, new WebImage(url, picType));
		}
	}
	
	
	/**
	 * 充值请求该网址的图片
	 */
	private void reload() {
		// Only the avatar, center and rounded-top types turn on isReLoad, so their later loads
		// skip the cache lookup and always start a task; other types leave the flag as it was.
		if(picType==AVATAR_PIC||picType == CENTER_PIC||picType ==ROUNDEDTOP){
			isReLoad = true;
		}
	}

	/**
	 * 设置加载远程图片，加载有动画效果
	 * 
	 * @param url
	 *            图片的路径
	 * @param picType
	 *            图片显示类型， 1：圆形图片，2：预售大图片
	 */
	public void setImageUrl(final String url, final int picType) {
		// This variant uses the drawable named "out" as its placeholder instead of defautimage.
		this.setImageResource(Res.getDrawableID("out"));
		if (!TextUtils.isEmpty(url)) {
			skipAnim = false;
			this.picType = picType;
			reload();
			setImage(url, new WebImage(url, picType));
		}
	}
	
	
	/**
	 * skipAnim is not touched here, so it keeps whatever value the last setter left.
	 */
	public void setOnlyImageUrl(final String url, final int picType) {
		if (!TextUtils.isEmpty(url)) {
			this.picType = picType;
			reload();
			setImage(url, new WebImage(url, picType));
		}
	}

	/**
	 * 显示远程图片时捕获一个View，来根据图片大小设置其布局宽高。主要用于瀑布流查看预售大图时切合view与图片之间宽高
	 * 
	 * @param url
	 *            图片URL的地址
	 * @param picType
	 *            图片类型
	 * @param bgcolor
	 *            显示该图片类型时捕获的view
	 */
	public void setImageUrl(final String url, final int picType,
			View bgcolor) {
		// No placeholder is set and skipAnim is left unchanged; bgcolor is resized only by the
		// WIDTHSETHEIGHT_PIC2 and WIDTHSETHEIGHT_PIC3 branches of doBitmap.
		if (!TextUtils.isEmpty(url)) {
			this.bgcolor = bgcolor;
			this.picType = picType;
			reload();
			setImage(url, new WebImage(url, picType));
		}
	}

	/**
	 * 实现的接口
	 */
	private SmartImageTask currentTask;

	/**
	 * 圆形图片的 类型值
	 */
	public static final int AVATAR_PIC = 1;
	/**
	 * 上传头像
	 */
	public static final int AVATAR_PIC2 = 100;

	/**
	 * 预售大图的 类型值
	 */
	public static final int PRESELL_PIC = 2;

	/**
	 * 加载小图标的类型值
	 */
	public static final int LOADING_PIC = 3;
	/**
	 * 预加载图
	 */
	public static final int PRESELLLOAD_PIC = 4;
	
	/**
	 * 
	 * 我的收藏瀑布流图片
	 */
	public static final int CENTER_PIC = 5;
	/**
	 * 我的留言上传图片的缩略图
	 */
	public static final int ROUNDEDTOP = 6;
	
	/**
	 * 图片宽度占整个屏幕，高度按照图片的宽高比设置
	 */
	public static final int WIDTHSETHEIGHT_PIC = 7;
	/**
	 * 图片宽度占整个屏幕，高度按照图片的宽高比设置(帖子的图片)
	 */
	public static final int WIDTHSETHEIGHT_PIC2 = 8;
	
	/**
	 * 图片宽度占整个屏幕，高度按照图片的宽高比设置(预售)
	 */
	public static final int WIDTHSETHEIGHT_PIC3 = 9;
	
	
	/**
	 * 图片宽度占整个屏幕的1/2，高度按照图片的宽高比设置(捕获图片)
	 */
	public static final int WIDTHSETHEIGHT_PIC4 = 10;
	
	/**
	 * 图片宽度占整个屏幕的1/3，高度按照图片的宽高比设置(其他用户)
	 */
	public static final int WIDTHSETHEIGHT_PIC5 = 11;
	
	/**
	 * 图片类型
	 */
	private int picType;

	/**
	 * 实现其他相应图片时的view
	 */
	private View bgcolor;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 是否要重新加载图片
	 */
	private boolean isReLoad = false;
	/**
	 * 是否跳过渐现动画
	 */
	private boolean skipAnim = false;
	/**
	 * 远程图片的url地址
	 */
	private String imageUrl = "";

	/**
	 * 开始图片的加载
	 * 
	 * @param url
	 *            图片的地址
	 * @param image
	 *            实现加载远程图片的接口的类对象 {@link WebImage},{@link MediaImage}
	 */
	public void setImage(final String url, final SmartImage image) {
		this.imageUrl = url;
		// The tag records the newest URL for this view; onComplete compares against it, so a late
		// result for an older URL is dropped.
		setTag(url);
		setImage(image, null, null, null);
	}

	/**
	 * 设置图片，实现加载
	 * 
	 * @param image
	 *            实现加载远程图片的接口的类对象 {@link WebImage},{@link MediaImage}
	 * @param width
	 *            未使用
	 * @param height
	 *            未使用
	 * @param completeListener
	 *            未使用
	 */
	public void setImage(final SmartImage image, final Integer width,
			final Integer height, SmartImageTask.OnCompleteListener completeListener) {
		// 查看缓存中是否已经存在该图片
		if (!isReLoad) {
			// A cache hit is applied at once and returns without showAnim, so cached pictures
			// never fade in.
			Bitmap bm = image.getBmFromCache();
			if (bm != null) {
				this.setImageBitmap(doBitmap(bm));
				return;
			}
		}
		// Set up the new task
		currentTask = new SmartImageTask(this.getContext(), image, imageUrl);
		// The handler is attached before the task is submitted, so the task has a handler when it
		// completes.
		currentTask
				.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {

					@Override
					public void onComplete(Bitmap bitmap, String url) {
						// Both the tag match and a non-null bitmap are required; a failed load
						// leaves the placeholder.
						if (getTag() != null && getTag().equals(url)) {
							if (bitmap != null) {
								setImageBitmap(doBitmap(bitmap));
								showAnim();
							}
						}
					}
				});
		// Run the task in a threadpool
		TaskExecute.executeImage(currentTask);
	}

	/**
	 * 实现图片下载完后渐现的动画效果
	 */
	protected void showAnim() {
		// setOnlyImageUrl and setNoAnimImageUrl set skipAnim, and the setImageUrl calls that fade
		// in clear it again.
		if (skipAnim) {
			return;
		}
		Animation alphaAnim = AnimationUtils.loadAnimation(getContext(),
				Res.getAnimID("alpha_anim2"));
		// fillAfter keeps the last animation frame after the fade ends.
		alphaAnim.setFillAfter(true);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(alphaAnim);
	}

	protected Bitmap doBitmap(Bitmap b) {
		if (b == null) {
			return null;
		}
		// picType defaults to 0, which falls to the default branch and returns the bitmap
		// unchanged.
		switch (picType) {
		case AVATAR_PIC:
			return b;
		case AVATAR_PIC2:
			return	 ImageUtil.toRoundBitmap(b);
		case PRESELL_PIC:
			// For 720x1280 and a 400x1000 bitmap, the ratio is 0.4, not above 720/1280 = 0.5625,
			// so the size is 500x1250, height fixed to the screen less 30. For 600x900 the ratio
			// is 0.667, so the width is 720 and the height 720*1.5 = 1080.
			float f = b.getWidth();
			int g_winW = GlobalData.dataBean.getWinW(this.getContext());
			int g_winH = GlobalData.dataBean.getWinH(this.getContext());
			float f1 = g_winW;
			float f2 = g_winH;
			int height_f = 30;
			float widthRatio = f
					/ (b.getHeight());
			// a_btn_u_h:底部高度
			if (widthRatio <= (f1 / (f2))) {
				int w = (int) ((g_winH - height_f) * widthRatio);
				LinearLayout.LayoutParams	 layoutParams = new LinearLayout.LayoutParams(w, g_winH - height_f);
				setLayoutParams(layoutParams);
			} else {
				float hh = b.getHeight() / f;
				LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(g_winW, (int) (f1 * hh));
				setLayoutParams(layoutParams);
			}
			return b;
		case LOADING_PIC:
			float o_w = b.getWidth();
			// The view is made 10 pixels wider than the screen; with winW 720 and a 200x100 bitmap
			// it is 730x365.
			int i_w = GlobalData.dataBean.getWinW(this.getContext()) + 10;
			float h = b.getHeight() / o_w;
			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(i_w, (int) (i_w * h));
			setLayoutParams(lp);
			return b;
		case PRESELLLOAD_PIC:
			// Here the bitmap is given to the listener from setImageUrl(url, picType, listener)
			// before it is painted.
			if(loadOverListener!=null){
				loadOverListener.loadComplete(b);
			}
			return b;
		case CENTER_PIC:
			//主要针对	我的收藏
			return b;
		case ROUNDEDTOP:
			//我的留言图片上传后的预览图片
			return b;
		case WIDTHSETHEIGHT_PIC:
			//图片实现宽度为屏幕的宽度
			 float oWidth = b.getWidth();
			 // The height keeps the bitmap's aspect ratio: a 360x480 bitmap on a 720-wide screen
			 // gives 720x960.
			 int gWinW = GlobalData.dataBean.getWinW(this.getContext());
			 float heigth = b.getHeight();
			 float heightRatio = heigth / oWidth;
			 LinearLayout.LayoutParams	layoutParams = new LinearLayout.LayoutParams(gWinW, (int) (gWinW*heightRatio));
			 this.setLayoutParams(layoutParams);
			return b;
		case WIDTHSETHEIGHT_PIC2:
			//图片实现宽度为屏幕的宽度
			 float oWidth2 = b.getWidth();
			 int gWinW2 = GlobalData.dataBean.getWinW(this.getContext());
			 float heigth2 = b.getHeight();
			 float heightRatio2 = heigth2 / oWidth2;
			 int mheigth= (int) (gWinW2*heightRatio2);
			LinearLayout.LayoutParams	layoutParams2 = new LinearLayout.LayoutParams(gWinW2, mheigth);
			 this.setLayoutParams(layoutParams2);
			 // The captured view gets the same size as this image, in RelativeLayout params.
			 if(bgcolor!=null){
				 bgcolor.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(gWinW2, mheigth));
			 }
			return b;	
			
		case WIDTHSETHEIGHT_PIC3:
			//预售图片实现宽度为屏幕的宽度
			 float oWidth3 = b.getWidth();
			 int gWinW3 = GlobalData.dataBean.getWinW(this.getContext());
			 float heigth3 = b.getHeight();
			 float heightRatio3 = heigth3 / oWidth3;
			 int mheigth3= (int) (gWinW3*heightRatio3);
			 // Unlike the other width-based branches, this one gives the image itself
			 // RelativeLayout params.
			 RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(gWinW3, mheigth3);
			 this.setLayoutParams(layoutParams3);
			 if(bgcolor!=null){
				 bgcolor.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(gWinW3, mheigth3));
			 }
			return b;
			
		case WIDTHSETHEIGHT_PIC4:
			//捕获图片用到宽度为屏幕的1/2，宽高按原比例
			 float oWidth4 = b.getWidth();
			 // Half the screen width after removing 18dp converted to pixels; at 720 pixels and 36
			 // pixels for 18dp the width is (720-36)/2 = 342.
			 int gWinWLayout = (int) ((GlobalData.dataBean.getWinW(this.getContext())-ViewHelper.dipToPixels(this.getContext(), 18.0F))/2.0F);
			 float heigth4 = b.getHeight();
			 float heightRatio4 = heigth4 / oWidth4;
			 int mheigth4=(int) (gWinWLayout*heightRatio4);
			LinearLayout.LayoutParams	layoutParams4 = new LinearLayout.LayoutParams(gWinWLayout,mheigth4);
			 this.setLayoutParams(layoutParams4);
			return b;
			
		case WIDTHSETHEIGHT_PIC5:
			//图片实现宽度为屏幕的宽度的1/3
			 float oWidth5 = b.getWidth();
			 // A third of the screen width; with 720 pixels and a 300x450 bitmap the view is
			 // 240x360.
			 int gWinW5 = (int) (GlobalData.dataBean.getWinW(this.getContext())/3.0F);
			 float heigth5 = b.getHeight();
			 float heightRatio5 = heigth5 / oWidth5;
			LinearLayout.LayoutParams	layoutParams5 = new LinearLayout.LayoutParams(gWinW5, (int) (gWinW5*heightRatio5));
			 this.setLayoutParams(layoutParams5);
			return b;
		default:
			break;
		}
		return b;
	}

	public void recycle() {
		try {
			// If the drawable is missing or is not a BitmapDrawable, the cast or call throws and
			// the exception is caught and printed, so nothing is recycled.
			BitmapDrawable bmpDraw = (BitmapDrawable) this.getDrawable();
			Bitmap bmp = bmpDraw.getBitmap();
			if (bmp != null)
				bmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
