/*
 * Robolectric run that starts the app from its launcher intent against a local server, advancing
 * the main looper between steps. It saves PNG captures of the splash screen and the activity the
 * splash opens next to target/screens. It asserts nothing.
 */
package cn.ralrilix.ditan;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

/**
 * 宿主的启动: 像手机一样从桌面图标启动应用, 连本地服务器, 把到过的每个页面画成PNG放到
 * target/screens/. 这不是测试, README 的测试命令不运行它.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Screens.startServer();
		// Application 由清单指定, Robolectric 已创建
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// The first idle runs the splash screen's posted work before capture; the second lets the
		// splash start its next activity, which getNextStartedActivity then returns.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shot(splash, "1-splash.png");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(app).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
		Screens.idle(3000);
		shot(home, "2-home.png");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
		// Instantiates the class named by the intent's component, so the intent must carry an
		// explicit component.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * 直接绘制不经过系统的帧, 动画的时间不会走; 把渐显等动画当作已经播完
	 */
	private static void endAnimations(View view) {
		if (view.getAnimation() != null) {
			// Backdating the start time by 100000 ms puts any running animation past its end, so
			// the draw shows its final frame.
			view.getAnimation().setStartTime(view.getDrawingTime() - 100000);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The w360dp-h760dp qualifier in @Config sets the display size read here.
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		// Measures and lays out the decor view by hand at full display size before drawing into
		// the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		endAnimations(root);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + new File(dir, name).getAbsolutePath());
	}
}
