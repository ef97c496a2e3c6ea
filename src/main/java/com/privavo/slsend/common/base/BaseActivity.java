/*
 * Base for the app's activities. Each instance is added to AppManager in onCreate and removed in
 * onDestroy. It shows short toast dialogs anchored to the bottom of the screen and wires the
 * shared rl_title bar's left, middle and right labels to the overridable leftClick and rightClick
 * hooks. Network results arrive through ResultHandler, which sends SUCCESS messages to
 * successHandle and FAILED messages to failedHandle; by default failedHandle hands the VolleyError
 * to checkError. The class also provides an in-memory and an on-disk ImageLoader cache, and routes
 * the back key to back().
 */
package com.privavo.slsend.common.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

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
import com.privavo.slsend.common.utils.NetState;
import com.privavo.slsend.common.utils.ProgressDialogUtil;
import com.privavo.slsend.common.utils.T;
import com.privavo.slsend.common.widgets.dialog.ReLoginDialogCommon;
import com.privavo.slsend.common.widgets.dialog.ToastDialog;
import com.privavo.slsend.module.login.HouGeLogin;

import java.io.File;

public class BaseActivity extends Activity {
	/**
	 * Set to false in onCreate and to true in onDestroy before the superclass call, so subclass
	 * callbacks that arrive late can check it.
	 */
	protected boolean isDestroy;
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int LOGOFOR = 3;
	/**
	 * Time of the last exit() prompt in milliseconds; it starts at 0, so the first press always
	 * prompts.
	 */
	private long time =0;
	/**
	 * Serves both as the double-press window in exit() and as how long showText keeps its dialog
	 * up, so changing it changes both.
	 */
	private static final int EXIT_TIME = 2000;
	private static final int notifiId = 11;
    private int statusBarColor = R.color.white;
	protected  View titleParent;
    protected NotificationManager notificationManager;
	/**
	 * Adding the activity to AppManager here pairs with finishActivity in onDestroy;
	 * finishAllActivity in the re-login path closes whatever is in that list.
	 */
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 AppManager.getAppManager().addActivity(this);
		 isDestroy = false;
		 notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The type checks come before the code checks, so a TimeoutError, ServerError, NetworkError or
	 * ParseError always shows its string resource whatever code it carries. For other errors,
	 * 60000 shows the error's own message as a long toast, 70000 opens HouGeLogin without closing
	 * anything, and 80000 asks before logging out. Any other code, or a null error, does nothing.
	 */
	public void checkError(VolleyError error) {
		if (error != null) {
			if (error instanceof TimeoutError) {
				showText(getString(R.string.net_error_timeoutmsg));
			} else if (error instanceof ServerError) {
				showText(getString(R.string.net_error_servic));
			} else if (error instanceof NetworkError) {
				showText(getString(R.string.net_error_msg));
			} else if (error instanceof ParseError) {
				showText(getString(R.string.net_getdata_format_msg));
			} else if (error.getCode()==60000){
					T.showLong(this, error.getMessage());
			}else if(error.getCode()==70000){
				final Intent intent = new Intent(
						getApplicationContext(),
						HouGeLogin.class);
				startActivity(intent);
			}
			else if(error.getCode()==80000){
				// A dialog cannot be attached to an activity that is finishing, so in that case
				// the 80000 error is dropped with no message.
				if (!isFinishing()) {
					new ReLoginDialogCommon(this)
							.setMessage("您的账号已掉线，请重新登录。").setDialogClick("确定", "取消", new ReLoginDialogCommon.DialogClick() {
						/**
						 * 确定点击事件，跳登录界面。
						 *
						 */
						@Override
						public void okClick(ReLoginDialogCommon dialog) {
							// Order matters: clearing the saved user and the token come
							// before every activity is closed. The login screen is then started
							// from the application context, which survives the finished
							// activities.
							new UserPrivacyHougeModule(new Handler()).execute(UserPrivacyHougeModule.CLEAR_USER_CACHE);
							App.getInstance().setToken("");
							AppManager.getAppManager().finishAllActivity();
							final Intent intent = new Intent(
									getApplicationContext(),
									HouGeLogin.class);
							startActivity(intent);
							dialog.dismiss();
							finish();
						}

						/**
						 * 取消点击事件，取消对话框，不发送请求
						 *
						 */
						@Override
						public void cancelClick(ReLoginDialogCommon dialog) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		}
	}

	/**
	 * 状态栏半透明
	 * @param on
	 */
	@TargetApi(19)
	public void setTranslucentStatus(boolean on) {
		// OR sets only the translucent-status bit, and AND with its complement clears only that
		// bit, leaving the other window flags as they were; the change takes effect only once
		// setAttributes is called.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// The flag is raised and the activity leaves AppManager's list before the framework tears
		// it down.
		isDestroy = true;
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Same as showText here; the fragment's makeText uses a system Toast instead.
	 */
	public void makeText(String msg) {
		showText(msg);
	}

	public void showText(String msg) {
		// A new dialog is made per call, so rapid calls stack several dialogs, each closed by its
		// own delayed runnable. show and dismiss are both wrapped because the window may already
		// be gone.
		final ToastDialog toastDialog = new ToastDialog(this, msg);
		toastDialog.getWindow().setGravity(Gravity.BOTTOM);
		try {
			toastDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// new Handler() binds to the calling thread's Looper, so showText must run on a thread
		// that has one, normally the main thread; the dismiss runs there after 2000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					toastDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, EXIT_TIME);
	}
	
	/**
	 * Nothing happens when the layout has no rl_title. Otherwise the bar is kept in titleParent,
	 * taps on the side labels go to leftClick and rightClick, and any label whose text is null or
	 * empty is hidden.
	 */
	protected void setTitleNames(String lTitle, String mTitle, String rTitle){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView tvLTile = titleParent.findViewById(R.id.tv_title_left);
			tvLTile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					leftClick();
				}
			});
			setTitles(lTitle, tvLTile);
			
			TextView tvMTitle = titleParent.findViewById(R.id.tv_title);
			setTitles(mTitle, tvMTitle);
			
			TextView tvRTitle = titleParent.findViewById(R.id.tv_title_right);
			tvRTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					rightClick();
				}
			});
			setTitles(rTitle, tvRTitle);
		}
	}

	/**
	 * Same as setTitleNames, but the right label shows a drawable; with rightId 0 it keeps
	 * whatever text and visibility the layout gave it.
	 */
	protected void setTitleRightImg(String lTitle, String mTitle, int rightId){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView tvLTile = titleParent.findViewById(R.id.tv_title_left);
			tvLTile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					leftClick();
				}
			});
			setTitles(lTitle, tvLTile);

			TextView tvMTitle = titleParent.findViewById(R.id.tv_title);
			setTitles(mTitle, tvMTitle);

			TextView tvRTitle = titleParent.findViewById(R.id.tv_title_right);
			tvRTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					rightClick();
				}
			});
			setRightImg(rightId,tvRTitle);
		}
	}
	
	/**
	 * Empty hook for subclasses; taps on the right title label land here.
	 */
	protected void rightClick(){
		
	}
	
	/**
	 * By default the left title label closes this activity.
	 */
	protected void leftClick(){
		finish();
	}

	/**
	 * 标题图片
	 */
	protected void setTitleImg(int lId, String mTitle, int rId){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView tvLTile = titleParent.findViewById(R.id.tv_title_left);
			overridePendingTransition(0, R.anim.slide_left_out);
			tvLTile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					leftClick();

				}
			});
			setLeftImg(lId, tvLTile);
			
			TextView tvMTitle = titleParent.findViewById(R.id.tv_title);
			setTitles(mTitle, tvMTitle);
			
			TextView tvRTitle = titleParent.findViewById(R.id.tv_title_right);
			tvRTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					rightClick();
				}
			});
			setRightImg(rId, tvRTitle);
		}
	}
	/**
	 * The right label is always made visible with rText as its text, even when rText is empty,
	 * unlike labels set through setTitles.
	 */
	protected void setTitleContent(int lId, String mTitle, String rText){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView tvLTile = titleParent.findViewById(R.id.tv_title_left);
			tvLTile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					leftClick();
				}
			});
			setLeftImg(lId, tvLTile);
			TextView tvMTitle = titleParent.findViewById(R.id.tv_title);
			setTitles(mTitle, tvMTitle);
			
			TextView tvRTitle = titleParent.findViewById(R.id.tv_title_right);
			tvRTitle.setText(rText);
			tvRTitle.setVisibility(View.VISIBLE);
			tvRTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					rightClick();
				}

			});
		}
	}

	/**
	 * 设置左侧按钮图片
	 */
	public void setLeftImg(int id, TextView tv) {
		// An id of 0 falls back to the white back arrow, so the left label always shows an icon.
		if (id == 0) {
			id = R.drawable.back_button_white;
		}
		if (tv != null) {
			Drawable rdrawable = getResources().getDrawable(id);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			rdrawable.setBounds(0, 0,
					rdrawable.getMinimumWidth(),
					rdrawable.getMinimumHeight());
			tv.setCompoundDrawables(rdrawable, null, null, null);
			tv.setVisibility(View.VISIBLE);
		}
	}


	public void setRightImg(int id, TextView tv) {
		// An id of 0 leaves the right label untouched.
		if (tv != null && id != 0) {
			Drawable rdrawable = getResources().getDrawable(id);
			rdrawable.setBounds(0, 0,
					rdrawable.getMinimumWidth(),
					rdrawable.getMinimumHeight());
			tv.setCompoundDrawables(null, null, rdrawable, null);
			tv.setVisibility(View.VISIBLE);
		}
	}

	public void setTitles(String name, TextView tv){
	    // Null and "" both give GONE, so an empty label takes no space in the bar.
	    if(name != null && !name.isEmpty()){
	    	tv.setText(name);
	    	tv.setVisibility(View.VISIBLE);
	    }else{
	    	tv.setVisibility(View.GONE);
	    } 
	}
	
	public void setMidTitle(String name){
		titleParent = findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView tvMTitle = titleParent.findViewById(R.id.tv_title);
			setTitles(name, tvMTitle);
		}
	}
	
	/**
	 * Meant to be one per request: netNum is handed back to successHandle or failedHandle so a
	 * subclass can tell requests apart. Exceptions from successHandle are printed and swallowed,
	 * while failedHandle is called unguarded. Any other what value, including LOGOFOR, is ignored.
	 */
	public class ResultHandler extends Handler{
		private int netNum = -1;
		
		public ResultHandler(int netNum){
			this.netNum = netNum;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				try {
					successHandle(msg.obj, netNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FAILED:
				failedHandle(msg.obj, netNum);
				break;
			default:
				break;
			}
		}
		
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				
				break;

			default:
				break;
			}
		}
		
	};

	/**
	 * Empty hook; overrides receive msg.obj and the ResultHandler's netNum.
	 */
	protected void successHandle(Object obj, int netNum) throws Exception{
		
	}
	
	/**
	 * msg.obj must be a VolleyError or null, otherwise the cast throws ClassCastException; null
	 * passes and checkError ignores it.
	 */
	protected void failedHandle(Object obj, int netNum){
		checkError((VolleyError)obj);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the net_error_msg dialog appears each time the activity returns
		// while NetState reports 0.
		if(NetState.getNetState(this) == 0){
			showText(getString(R.string.net_error_msg));
		}
	}

	/**
	 * Fills a fresh DisplayMetrics from the default display on each call.
	 */
	public DisplayMetrics getDisplayMetrics() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics;
	}

	protected void setTitleBackgroundColor(String color) {
		// Reuses titleParent when a title setup method already found it; Color.parseColor throws
		// IllegalArgumentException for strings it cannot parse.
		if(titleParent==null)
		 titleParent = findViewById(R.id.rl_title);
		titleParent.setBackgroundColor(Color.parseColor(color));
	}

	protected void setTitleContentColor(String color) {
		TextView titleContent = findViewById(R.id.tv_title);
		titleContent.setTextColor(Color.parseColor(color));
	}

	/**
	 * Stores each bitmap under its URL as bytes produced by BitmapUtil, and decodes on every read,
	 * so each hit returns a new Bitmap. A miss returns null.
	 */
	public class DiskBitmapCache extends DiskBasedCache implements
            ImageLoader.ImageCache {
        public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
            super(rootDirectory, maxCacheSizeInBytes);
        }

        public DiskBitmapCache(File cacheDir) {
            super(cacheDir);
        }

        @Override
        public Bitmap getBitmap(String url) {
            Cache.Entry entry = get(url);
            if (entry != null)
                return BitmapFactory.decodeByteArray(entry.data, 0,
                        entry.data.length);
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            Cache.Entry entry = new Cache.Entry();
            entry.data = BitmapUtil.convertBitmapToBytes(bitmap);
            put(url, entry);
        }
    }

	/**
	 * In-memory LRU keyed by URL. sizeOf is not overridden, so maxSize counts entries rather than
	 * bytes: with maxSize 20, the 21st put evicts the least recently used bitmap.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public class BitmapCache extends LruCache<String, Bitmap> implements
            ImageLoader.ImageCache {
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
     * Every back event, down or up and repeated or not, is consumed by returning true, so the
     * framework's own back handling never runs. Only the first ACTION_DOWN calls back() and
     * dismisses the progress dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
					back();
					ProgressDialogUtil.dismiss(this);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected void back(){
    	finish();
    }
    
    /**
     * Example: a press at 5000 ms prompts and stores time=5000. A press at 6500 is 1500 ms later,
     * within 2000, so the process exits; a press at 7600 instead is 2600 ms later and prompts
     * again.
     */
    protected void exit(){
    	long current = System.currentTimeMillis();
		if(current - time > EXIT_TIME){
			makeText("再按一次退出程序");
			time = current;
		}else{
			System.exit(0);
		}
    }

    
    /**
     * On ACTION_CLOSE_SYSTEM_DIALOGS, the reason "homekey" ends the process and "recentapps" does
     * nothing.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context mContext, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					System.exit(0);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

				}
			}
		}
	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
			// Any open progress dialog is dismissed, and false reports the back key as not
			// handled.
			ProgressDialogUtil.dismiss(this);
			return false;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
	/**
	 * Overridable hook that returns a color resource id, not a color value.
	 */
	protected int getStatusBarColor(){
        return R.color.black;
    }
}
