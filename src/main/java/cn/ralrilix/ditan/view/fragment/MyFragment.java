/*
 * Builds the account page: it shows the stored name and avatar, shows the login button while
 * AlibcLogin reports no login, and opens orders, feedback, search, share and guide screens. A
 * successful login saves the session's nick and avatar, then sends them to user/unionlogin. Its
 * answer stores the user id and, through doCompelt, fills the share content and GlobalData's user
 * info. doGetData only opens the login dialog, and only while logged out.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.activity.RebateGuideActivity;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.activity.SugestActivity;
import cn.ralrilix.ditan.activity.WebActivity;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ITaskListener;
import cn.ralrilix.ditan.biz.LocalFileStore;
import cn.ralrilix.ditan.biz.SharePrefData;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.data.GlobalData;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.sns.SnsManage;
import cn.ralrilix.ditan.utils.MyLog;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;

public class MyFragment extends BaseListFragment {
	private String nick;
	private String avatarUrl;
	private SmartImageView avataritempic;
	private TextView mynick;
	private LinearLayout mynoloaginbtn;
	private ModelBean data;
	/**
	 * Created up front, so a share tap before any server answer passes an empty bean; doCompelt
	 * fills it later.
	 */
	private ModelBean shareBean=new ModelBean();
	
	
	public MyFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyFragment(Context context) {
		super(context);
	}
	
	@Override
	protected int showView() {
		return R.layout.home_my;
	}

	@Override
	protected void init() {
		avataritempic=findView(R.id.avataritempic);
		mynick=findView(R.id.mynick);
		mynoloaginbtn=findView(R.id.mynoloaginbtn);
		
		// The name and avatar saved by the last login are shown before the login state is checked.
		nick=SharePrefData.getStrFromPref(activity, "username");
		avatarUrl=SharePrefData.getStrFromPref(activity, "avaterpic");
		avataritempic.setImageUrl(avatarUrl, SmartImageView.AVATAR_PIC);
		mynick.setText(nick);
		checkLogin();
		
		findView(R.id.cleardata).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 LocalFileStore.deletCache(activity);
			}
		});
		
		findView(R.id.tborder).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 // GlobalData.title is set before WebActivity is opened for the orders page.
				 GlobalData.title="我的订单";
				 ViewHelper.startsActivity(activity, "http://h5.m.taobao.com/mlapp/olist.html?tabCode=all&sta=5", WebActivity.class);
			}
		});
		
		findView(R.id.sugest).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 ViewHelper.startsActivity(activity, SugestActivity.class);
			}
		});
		
		findView(R.id.gosearchquan).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 ViewHelper.startsActivity(activity, SearchDetailActivity.class);
			}
		});
		
		findView(R.id.share).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 SnsManage.showSharePop(activity, shareBean,1);
			}
		});
		
		findView(R.id.guidedetail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHelper.startsActivity(activity, RebateGuideActivity.class);
			}
		});
		
		mynoloaginbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTbLogin();
			}
		});
		
		// An empty stored username opens the login dialog as soon as the screen is built. While logged
		// out the doGetData(0) that follows opens it already, so here only when logged in (not twice).
		if(TextUtils.isEmpty(SharePrefData.getStrFromPref(activity, "username")) && AlibcLogin.getInstance().isLogin()) goTbLogin();
	}
	
	/**
	 * Only reflects the login state at the moment it runs; goTbLogin's success path hides the
	 * button itself.
	 */
	private void checkLogin(){
		AlibcLogin alibcLogin = AlibcLogin.getInstance();
		if(alibcLogin.isLogin()) mynoloaginbtn.setVisibility(View.GONE);
		else mynoloaginbtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A failed or cancelled login changes nothing, so the button and stored values stay as they
	 * were.
	 */
	private void goTbLogin(){
		final AlibcLogin alibcLogin = AlibcLogin.getInstance();
	    alibcLogin.showLogin(new AlibcLoginCallback(){
			@Override
			public void onSuccess(int resultCode, String resultMsg, String data) {
				mynoloaginbtn.setVisibility(View.GONE);
				Session session = alibcLogin.getSession();
				MyLog.print("nick="+session.nick+"        "+"openId="+session.openId, "avatarUrl="+session.avatarUrl);
				nick=session.nick;
				avatarUrl=session.avatarUrl;
				// Saved so the next init can show the name and avatar without a new login.
				SharePrefData.saveStrToPref(activity, "username", nick);
				SharePrefData.saveStrToPref(activity, "avaterpic", avatarUrl);
				avataritempic.setImageUrl(avatarUrl, SmartImageView.AVATAR_PIC);
				mynick.setText(nick);
				doLoginData(session.nick,session.openId,session.avatarUrl);
			}
			@Override
			public void onFailure(int code, String msg) {
			}
		    }
		);
	}
	
	/**
	 * Sends the session's openId, nick and avatar with type 1; a null answer stops here and
	 * nothing is saved.
	 */
	private void doLoginData(String nick,String openId,String avatar){
		InputData p=new InputData();
		p.set("type", 1);
		p.set("openid", openId);
		p.set("username", nick);
		p.set("avater", avatar);
		DM.process("user/unionlogin", p, new ITaskListener(){
			@Override
			public void taskFinished(ResultData result) {
				if(result==null){
					return;
				}
				// The "r" model of the answer holds the user id, saved both to preferences and to
				// GlobalData.userBean.
				SharePrefData.saveStrToPref(activity, "user_id", result.getModel("r").getString("userid"));
				GlobalData.userBean.setUid(activity, result.getModel("r").getString("userid"));
				// The same answer carries name and the share text, link and picture for doCompelt.
				doCompelt(result);
				// Right after a login this does nothing when AlibcLogin reports a session;
				// otherwise it opens the login dialog again.
				doGetData(0);
			}
		} , activity);
	}

	@Override
	protected void doGetData(int type) {
		// Logged-in users get no request here; the page's data only arrives through the login flow
		// above.
		if(!AlibcLogin.getInstance().isLogin()){
			goTbLogin();
		}
	}

	@Override
	public void doCompelt(ResultData result) {
		if(result==null){
			return;
		} 
		data=result.getModel("r");
		// An answer with an empty "name" leaves the share bean and global user info untouched.
		if(TextUtils.isEmpty(data.getString("name"))) return;
		SharePrefData.saveStrToPref(activity, "user_id", data.getString("userid"));
		shareBean.setString("des",data.getString("shareinfo"));
		shareBean.setString("url", data.getString("shareurl"));
		shareBean.setString("image",data.getString("sharepic"));
		shareBean.setString("title",data.getString("sharetitle"));
		// The whole "r" model becomes GlobalData.userInfoBean for other screens to read.
		GlobalData.userInfoBean=data;
		GlobalData.userBean.setUid(activity, data.getString("userid"));
	}
	@Override
	public void viewHide() {
		
	}
}
