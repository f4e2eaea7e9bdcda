/*
 * A LinearLayout pane hosted by a BaseActivity that is shown and hidden by direct calls instead of
 * a framework lifecycle. viewShow makes it visible, on its first call inflates the layout from
 * showView() and runs init(), and on every call runs onResumeFragment() and then doGetData(0).
 * hideView sets it GONE and then calls viewHide(). The inner ModelAdapter, BasePagerAdapter and
 * BaseOnPageChangeListener pass their callbacks to overridable hooks on the outer instance, so a
 * subclass supplies list rows and pager pages by overriding those hooks. A nonzero adapter type
 * sends calls to the overloads that take that type, so one pane can back several lists or pagers.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.ralrilix.ditan.addpic.Res;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.BaseActivity;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.data.GlobalData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends LinearLayout {

	protected LayoutInflater inflater;
	protected int winW;
	protected int winH;
	protected BaseActivity activity;
	protected boolean isInited = false;
	protected List<View> pageListView;
	
	public BaseFragment(Context context) {
		super(context);
		// The cast requires the context to be a BaseActivity, and any other Context throws
		// ClassCastException; findView and the window size lookups go through this activity.
		activity = (BaseActivity) context;
	}
	public BaseFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (BaseActivity) context;
	}
	/**隱藏view*/
	public void hideView(){
		this.setVisibility(GONE);
		viewHide();
	}
	/** 執行其他不可見動作 */
	public abstract void viewHide();
	/** 顯示view */
	public void viewShow() {
		setVisibility(VISIBLE);
		// The flag limits inflation to the first show, so repeated viewShow calls do not add the
		// layout twice, while data is still requested on every show with loadType 0.
		if (!isInited) {
			doInitView();
			isInited = true;
		}
		onResumeFragment();
		doGetData(0);
	}
	/**获取id*/
	protected <T extends View> T findView(int id) {
		// The lookup searches the activity's whole view tree, not just this pane, and the cast is
		// unchecked, so a wrong T fails only where the result is assigned.
		return (T) activity.findViewById(id);
	}

	protected int getWidgetID(String name) {
		return Res.getWidgetID(name);
	}
	protected int getLayoutID(String name)
	  {
	    return Res.getLayoutID(name);
	  }
	
	public static int getDrawableID(String name)
	  {
	    return Res.getDrawableID(name);
	  }
	
	/** 執行必要的一些初始化的动作 */
	public void doInitView() {
		inflater = LayoutInflater.from(getContext());
		// With a null parent the root element's layout attributes are not applied, and addView
		// gives the inflated view default LinearLayout params.
		addView(inflater.inflate(showView(), null));
		winW = GlobalData.dataBean.getWinW(activity);
		winH = GlobalData.dataBean.getWinH(activity);
		// The list is created only here, so the default page hooks throw NullPointerException if a
		// type 0 pager adapter is used before the first viewShow.
		pageListView = new ArrayList<View>();
		init();
	}
	/** 使用findView 來繫結view */
	protected abstract void init();

	/** 加载数据 */
	protected abstract void doGetData(int loadType);

	/** 显示生成view */
	protected abstract int showView();

	/** 当fragment 由不可见变为可见時执行的一些动作 */
	protected void onResumeFragment() {

	}

	/**
	 * 生成item view
	 * 
	 * @param pos
	 *            item 位置
	 * @param convertView
	 *            item的view
	 * @param parent
	 * @return
	 */
	protected View drawItemView(int pos, View convertView, ViewGroup parent) {
		// The default returns convertView unchanged, which is null on the first bind of a row, so
		// a type 0 ModelAdapter needs this overridden.
		return convertView;
	}

	/**
	 * 获取数据显示数目
	 * @return 数据数量
	 */
	protected int getFunCount() {
		return 0;
	}

	/** 自动返回pos 的位置 */
	protected Object getFunItem(int pos) {
		return pos;
	}

	// 指定 ModelAdapter.getItemId(int pos)
	protected long getFunItemId(int pos) {
		return pos;// 使用当前的位置
	}

	protected int getFunItemViewType(int pos) {
		// Every row has the one type that getFunViewTypeCount() counts. A subclass with more
		// row types overrides both.
		return 0;
	}

	protected int getFunViewTypeCount() {
		return 1;
	}

	/** 用于获取 Viewpager 所需要展示的数量 ,默认为pageListView 集合 */
	protected int getPageCount() {
		return pageListView.size();
	}

	protected void destroyPageItem(ViewGroup container, int position,
			Object object) {
		// Removes the view stored at position rather than the object argument, which matches
		// because instantiatePageItem returns that same view and isViewFromPageObject compares by
		// identity.
		container.removeView(pageListView.get(position));
	}

	protected Object instantiatePageItem(ViewGroup container, int position) {
		container.addView(pageListView.get(position));
		return pageListView.get(position);
	}

	protected boolean isViewFromPageObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Type 0, from the no-argument constructor, uses the pageListView hooks; any other number goes
	 * to the type-taking overloads, so a subclass tells its pagers apart by that number.
	 */
	public class BasePagerAdapter extends PagerAdapter {
		private int type;

		public BasePagerAdapter() {
		}

		public BasePagerAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			if (type == 0) {
				return getPageCount();
			} else {
				return getPageCount(type);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return isViewFromPageObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (type == 0) {
				return instantiatePageItem(container, position);
			} else {
				return instantiatePageItem(type, container, position);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (type == 0) {
				destroyPageItem(container, position, object);
			} else {
				destroyPageItem(type, container, position, object);
			}
		}

		/**
		 * For typed pagers the width fraction comes from getViewPageWidth, default 1f or one full
		 * page; returning 0.5f would show two pages side by side.
		 */
		public float getPageWidth(int position) {
			if (type == 0) {
				return super.getPageWidth(position);
			} else {
				return getViewPageWidth(type, position);
			}
		}
	}

	/**
	 * Count, row view and row view type go by type, while getItem, getItemId and getViewTypeCount
	 * always use the untyped hooks.
	 */
	public class ModelAdapter extends BaseAdapter {
		private int type = 0;

		public ModelAdapter() {
		}

		public ModelAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			if (type == 0) {
				return getFunCount();
			} else {
				return getFunCount(type);
			}
		}

		@Override
		public Object getItem(int position) {
			return getFunItem(position);
		}

		@Override
		public long getItemId(int position) {
			return getFunItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (type == 0) {
				return drawItemView(position, convertView, parent);
			} else {
				return drawItemView(type, position, convertView, parent);
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (type == 0) {
				return getFunItemViewType(position);
			} else {
				return getFunItemViewType(type, position);
			}
		}

		@Override
		public int getViewTypeCount() {
			// One count serves every type, so it must exceed every value any getFunItemViewType
			// overload returns, since BaseAdapter expects view types from 0 to count minus one.
			return getFunViewTypeCount();
		}
	}

	//########################################################################################基本------------------------------------------------------------------
	/**总页*/
	protected int getPageCount(int type) {
		return 0;
	}

	/**子页总数目*/
	protected int getFunCount(int type) {
		return 0;
	}

	protected View drawItemView(int type, int pos, View convertView,
			ViewGroup parent) {
		return convertView;
	}

	protected int getFunItemViewType(int type, int pos) {
		return 0;
	}

	protected Object instantiatePageItem(int type, ViewGroup container,
			int position) {
		// The default adds nothing and returns null, so a pager with a nonzero type needs this and
		// destroyPageItem overridden together.
		return null;
	}

	protected void destroyPageItem(int type, ViewGroup container,
			int position, Object object) {
	}

	protected float getViewPageWidth(int type, int position) {
		return 1f;
	}
	
	/**
	 * Each ViewPager callback goes to a matching base hook, so a subclass overrides those hooks
	 * instead of writing its own listener.
	 */
	public class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			basePageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			basePageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			basePageSelected(position);
		}

	}

	/**请自己写 BaseOnPageChangeListener来覆盖 */
	protected void basePageScrollStateChanged(int state) {}

	/**请自己写 BaseOnPageChangeListener来覆盖 */
	protected void basePageSelected(int position) {
	}

	/**请自己写 BaseOnPageChangeListener来覆盖 */
	protected void basePageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	protected void daDianOnClick(String data) {
		InputData input = new InputData();
		input.set("clickid", data);
		// Sends the click id under the key clickid to dadian/index; the listener is empty, so the
		// result is ignored.
		DM.process("dadian/index", input, new ITaskListener() {
			@Override
			public void taskFinished(ResultData data) {

			}
		}, activity);
	}

	/**请求完成 并判断*/
	public abstract void doCompelt(ResultData data);
}
