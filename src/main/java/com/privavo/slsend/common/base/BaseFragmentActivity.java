/*
 * Base activity that gives subclasses shared screen behaviour. It registers itself with AppManager
 * when created, fills a title bar (rl_title with tv_title_left, tv_title and tv_title_right) from
 * text or drawable ids, and turns network results into UI. A ResultHandler built with a request
 * number receives Message what SUCCESS or FAIELD and routes msg.obj to successHandle or
 * failedHandle; failedHandle feeds checkError, which shows a short bottom ToastDialog or starts a
 * login flow. Subclasses plug in by overriding leftClick, rightClick, successHandle and back, and
 * exit() gives press-twice-to-quit.
 */
package com.privavo.slsend.common.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.slsend.R;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.volley.Cache;
import com.privavo.slsend.common.data.volley.NetworkError;
import com.privavo.slsend.common.data.volley.ParseError;
import com.privavo.slsend.common.data.volley.ServerError;
import com.privavo.slsend.common.data.volley.TimeoutError;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.data.volley.toolbox.DiskBasedCache;
import com.privavo.slsend.common.data.volley.toolbox.ImageLoader;
import com.privavo.slsend.common.data.volley.volleyUtils.BitmapUtil;
import com.privavo.slsend.common.utils.T;
import com.privavo.slsend.common.widgets.SystemBarTintManager;
import com.privavo.slsend.common.widgets.dialog.ReLoginDialogCommon;
import com.privavo.slsend.common.widgets.dialog.ReLoginDialogCommon.DialogClick;
import com.privavo.slsend.common.widgets.dialog.ToastDialog;
import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.Main;

import java.io.File;

public class BaseFragmentActivity extends FragmentActivity{
	
	protected View titleParent;
	public static final int SUCCESS = 1;
	public static final int FAIELD = 2;
	protected View nullParent;
	/**
	 * Time of the last exit() prompt in milliseconds; it starts at 0, so the first exit() call
	 * always prompts.
	 */
	private long mExitTime;
	private long time = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared AppManager, the same manager whose
		// finishAllActivity the re-login dialog in checkError calls.
		AppManager.getAppManager().addActivity(this);
	}
	/**
	 * Only tints the status bar black; the caller builds and passes the manager.
	 */
	protected void setSystemBarColor(SystemBarTintManager tintManager){
		tintManager.setStatusBarTintResource(R.color.black);
	}
	
	/**顶部标题栏设置（左，中，右）
	 * @param resid
	 * 			标题栏左边的图片
	 * @param centerStr
	 * 			标题栏中间的显示内容
	 * @param rightStr
	 * 			标题栏右边的显示内容
	 */
	protected void setTitleContent(int resid, String centerStr, String rightStr){
		// Each title setter looks up rl_title afresh and stores it in titleParent. A layout
		// without it makes the call do nothing, but once it is found the child TextViews are used
		// unchecked, so they must exist.
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView leftTextView = titleParent.findViewById(R.id.tv_title_left);
			// Unlike the other title setters, the left button here calls the overridable leftClick
			// instead of finish directly.
			leftTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					leftClick();
				}
			});
			setLeftImg(resid,leftTextView);
			setTitles(centerStr, titleParent.findViewById(R.id.tv_title));
			TextView rightTextView = titleParent.findViewById(R.id.tv_title_right);
			// The right text is shown even when rightStr is null or empty, because setTitles is
			// not used for it here.
			rightTextView.setText(rightStr);
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rightClick();
				}
			});
		}
	}
	protected void leftClick() {
		finish();
	}
	
	public void makeText(String text){
		showText(text);
	}
	
	public void showText(String text){
		// The dialog is anchored at the bottom and dismissed 1000 ms later by a new Handler, which
		// binds to the calling thread's Looper, so this must be called on a thread that has one,
		// normally the UI thread.
		final ToastDialog toast = new ToastDialog(this, text);
		toast.getWindow().setGravity(Gravity.BOTTOM);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					// Any exception thrown by dismiss is printed and dropped, so the delayed task
					// cannot crash the app.
					toast.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	protected void setTitleNames(String leftStr, String centerStr, String rightStr){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView leftTextView = titleParent.findViewById(R.id.tv_title_left);
			leftTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setTitles(leftStr, leftTextView);
			setTitles(centerStr, titleParent.findViewById(R.id.tv_title));
			titleParent.findViewById(R.id.tv_title_right).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rightClick();
				}
			});
			setTitles(rightStr, titleParent.findViewById(R.id.tv_title_right));
		}
	}
	
	private void setTitles(String string, TextView tvTitle) {
		// Null or empty text hides the view with GONE so it takes no room; otherwise the text is
		// set and the view made visible.
		if(string == null || string.isEmpty()){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(string);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setTitleImg(int leftId, String centerStr, int rightId){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView leftTextView = titleParent.findViewById(R.id.tv_title_left);
			leftTextView.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setLeftImg(leftId,leftTextView);
			setTitles(centerStr, titleParent.findViewById(R.id.tv_title));
			TextView rightTextView = titleParent.findViewById(R.id.tv_title_right);
			rightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rightClick();
				}
			});
			setRightImg(rightId,rightTextView);
		}
	}
	
	protected void nullClick(){
		// nullParent is never assigned in this class, so a subclass must set it before this runs.
		nullParent.setVisibility(View.GONE);
	}
	
	public void setLeftImg(int leftId,TextView leftTextView){
		// An id of 0 falls back to the white back-button drawable, so the left slot always gets an
		// icon.
		if(leftId == 0){
			leftId = R.drawable.back_button_white;
		}
		if(leftTextView != null){
			Drawable draw = getResources().getDrawable(leftId);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first; with empty bounds the icon would not show.
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			leftTextView.setCompoundDrawables(draw, null, null, null);
			leftTextView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setRightImg(int rightId,TextView rightTextView){
		// An id of 0 leaves the right view untouched, keeping whatever visibility the layout gave
		// it.
		if(rightTextView != null && rightId != 0){
			Drawable draw = getResources().getDrawable(rightId);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			rightTextView.setCompoundDrawables(null, null, draw, null);
			rightTextView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setTitleRightImg(String leftStr,String centerStr,int rightId){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView leftTextView = titleParent.findViewById(R.id.tv_title_left);
			leftTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setTitles(leftStr, leftTextView);
			setTitles(centerStr, titleParent.findViewById(R.id.tv_title));
			TextView rightTextView = titleParent.findViewById(R.id.tv_title_right);
			rightTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rightClick();
				}
			});
			setRightImg(rightId,rightTextView);
		}
	}
	/**顶部标题栏右边的点击事件
	 */
	protected void rightClick(){};
	/**网络请求成功，可对数据进行业务操作
	 * @param msg
	 * @param netNum
	 * 			返回Activity和Fragment中，判断接口的标识if(netNum == ---){});
	 */
	protected void successHandle(Object msg,int netNum){}
	/**网络请求失败，针对失败进行相关处理
	 * @param msg
	 * @param netNum
	 * 			返回Activity和Fragment中，判断接口的标识if(netNum == ---){});
	 */
	protected void failedHandle(Object msg,int netNum){
		// msg must be a VolleyError or null; any other type throws ClassCastException here.
		VolleyError error = (VolleyError)msg;
		checkError(error);
	}
	/**网络请求出错时的处理
	 * @param error
	 */
	public boolean checkError(VolleyError error) {
		// Returns true only for the four typed errors answered with a toast; null and every
		// code-based branch below return false, even when they open a screen or dialog.
		if (error != null) {
			if (error instanceof TimeoutError) {
				showText(getString(R.string.net_error_timeoutmsg));
				return true;
			} else if (error instanceof ServerError) {
				showText(getString(R.string.net_error_servic));
				return true;
			} else if (error instanceof NetworkError) {
				showText(getString(R.string.net_error_msg));
				return true;
			} else if (error instanceof ParseError) {
				showText(getString(R.string.net_getdata_format_msg));
				return true;
			}else{
				// Other errors are told apart by getCode(): 60000 shows the message in a long
				// toast, 70000 opens the login screen, 80000 asks for re-login, and any other code
				// does nothing.
				if(error.getCode() == 60000){
					T.showLong(this, error.getMessage());
				}else if(error.getCode() == 70000){
					Intent intent = new Intent(this, HouGeLogin.class);
					startActivity(intent);
				}else if(error.getCode() == 80000){
					new ReLoginDialogCommon(this).setMessage("您的账号已掉线，请重新登录。").setDialogClick("确定","取消",new DialogClick() {
						@Override
						public void okClick(ReLoginDialogCommon dialog) {
							// Confirming clears cached user data through UserPrivacyHougeModule,
							// empties the app token, closes all activities registered with
							// AppManager, then opens the login screen; cancelling only closes the
							// dialog.
							new UserPrivacyHougeModule(new Handler()).execute(UserPrivacyHougeModule.CLEAR_USER_CACHE);
							App.getInstance().setToken("");
							AppManager.getAppManager().finishAllActivity(); // 关闭所有Activity
							Intent intent = new Intent(BaseFragmentActivity.this, HouGeLogin.class);
							startActivity(intent);
							dialog.dismiss();
						}
						
						@Override
						public void cancelClick(ReLoginDialogCommon dialog) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		}
		return false;
	}
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        // The translucent-status bit is OR-ed in or masked out of the window's flags, and
	        // setAttributes is needed for the window to apply the change.
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	@TargetApi(12)
	public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		
		public BitmapCache(int maxSize) {
			super(maxSize);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
	/**
	 * Disk-backed ImageLoader cache that stores each bitmap, keyed by its URL, as the bytes
	 * BitmapUtil produces.
	 */
	public class DiskBitmapCache extends DiskBasedCache implements ImageLoader.ImageCache{

	    public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
	        super(rootDirectory, maxCacheSizeInBytes);
	    }

	    public DiskBitmapCache(File rootDirectory) {
	        super(rootDirectory);
	    }


	    @Override
	    public Bitmap getBitmap(String url) {
	        final Cache.Entry requestedItem = get(url);
	        // A missing entry yields null; otherwise the stored bytes are decoded into a new
	        // Bitmap on every call, which is also null if decoding fails.
	        return (requestedItem==null) ? null : BitmapFactory.decodeByteArray(requestedItem.data,0, requestedItem.data.length);
	    }

	    @Override
	    public void putBitmap(String url, Bitmap bitmap) {
	        // Only data is filled in the new entry; its other fields keep their defaults.
	        final Cache.Entry entry = new Cache.Entry();
	        entry.data = BitmapUtil.convertBitmapToBytes(bitmap);
	        put(url, entry);
	    }

	}
	public class ResultHandler extends Handler {
		/**
		 * Request number passed back to successHandle and failedHandle so one subclass can tell
		 * its calls apart; the constructor always replaces the -1.
		 */
		private int netNum = -1;
		
		public ResultHandler(int netNum){
			this.netNum = netNum;
		}

		@Override
		public void handleMessage(Message msg) {
			// Exceptions from successHandle are caught and printed so they do not escape the
			// Looper; the FAIELD path is not guarded, and any other what value is ignored.
			switch (msg.what) {
			case SUCCESS:
				try {
					successHandle(msg.obj,netNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FAIELD:
				failedHandle(msg.obj,netNum);
				break;
			}

		}
	}
	
	protected void back() {
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed by returning true; back() runs only on the first
		// ACTION_DOWN, so key repeats and the ACTION_UP do not trigger it again.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void exit() {
		// Example: a first call at t=10000 ms sees 10000-0 > 2000, shows the prompt and stores
		// 10000; a second call at 11500 sees 1500, so it finishes Main.instance if set and this
		// activity, then ends the process with System.exit(0); a call at 12500 instead would
		// prompt again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(BaseFragmentActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
					.show();
			mExitTime = System.currentTimeMillis();
		} else {
			if (Main.instance != null) {
				Main.instance.finish();
			}
			finish();
			System.exit(0);
		}
	}
}
