/*
 * Abstract base fragment that inflates its layout once and keeps it in rootView. It drives
 * subclasses in a fixed order: getLayoutId, then initView on each onCreateView, then initData from
 * onActivityCreated. It carries the same title-bar helpers and network-result plumbing as
 * BaseFragmentActivity, but finds views through rootView and acts on the host via getActivity(). A
 * ResultHandler routes Message what SUCCESS or FAILED to successHandle or failedHandle, and
 * failedHandle passes the VolleyError to checkError for a toast or a login flow.
 */
package com.privavo.slsend.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.privavo.slsend.R;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.volley.Cache;
import com.privavo.slsend.common.data.volley.NetworkError;
import com.privavo.slsend.common.data.volley.ServerError;
import com.privavo.slsend.common.data.volley.TimeoutError;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.data.volley.toolbox.DiskBasedCache;
import com.privavo.slsend.common.data.volley.toolbox.ImageLoader;
import com.privavo.slsend.common.data.volley.volleyUtils.BitmapUtil;
import com.privavo.slsend.common.utils.T;
import com.privavo.slsend.common.widgets.dialog.ReLoginDialogCommon;
import com.privavo.slsend.common.widgets.dialog.ReLoginDialogCommon.DialogClick;
import com.privavo.slsend.common.widgets.dialog.ToastDialog;
import com.privavo.slsend.module.login.HouGeLogin;

import java.io.File;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragmentNoToken extends Fragment {
	protected View rootView;
    protected View titleParent;//标题栏
	private FragmentManager fragManager;
	public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    protected View nullParent;//空白处覆盖
    // 按下Home键时退出程序
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // On CLOSE_SYSTEM_DIALOGS with reason "homekey", this kills the process. The "recentapps"
        // case does nothing.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    System.exit(0);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

                }
            }
        }
    };
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only the first time; later onCreateView calls reuse the same
        // rootView, so state held in its views survives the fragment's view being recreated.
        if (rootView == null){
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会有已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // initView runs on every onCreateView, including with a reused rootView, so subclass
        // implementations must cope with being called more than once on the same views.
        initView(rootView);
        fragManager = getFragmentManager();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs after onCreateView, so the views bound in initView are already available
        // to it.
        initData();
    }
    
    
    
    /**
     * 返回Fragment所依赖的布局ID
     * @return
     */
    public abstract int getLayoutId();

    
    /**
     * 初始化控件
     * @param mContentView
     */
    protected abstract void initView(View mContentView);

    /**
     * 初始化数据
     */
    protected abstract void initData();
    
    /**
     * Unlike the activity version this returns nothing, shows one message for timeout, server and
     * network errors, and has no ParseError branch, so a ParseError falls through to the code
     * checks below.
     */
    public void checkError(VolleyError error) {
		if (error != null) {
			if (error instanceof TimeoutError) {
				showText("网络连接不可用");
			} else if (error instanceof ServerError) {
				showText("网络连接不可用");
			} else if (error instanceof NetworkError) {
				showText("网络连接不可用");
			}else{
				// The code branches match BaseFragmentActivity.checkError but take getActivity()
				// as context, so the fragment must still be attached when an error arrives.
				if(error.getCode() == 60000){
					T.showLong(getActivity(), error.getMessage());
				}else if(error.getCode() == 70000){
					Intent intent = new Intent(getActivity(), HouGeLogin.class);
					startActivity(intent);
				}else if(error.getCode() == 80000){
					new ReLoginDialogCommon(getActivity()).setMessage("您的账号已掉线，请重新登录。").setDialogClick("确定","取消",new DialogClick() {
						@Override
						public void okClick(ReLoginDialogCommon dialog) {
							// Confirming clears cached user data, empties the token, closes all
							// activities registered with AppManager and opens login through the
							// host activity; cancelling only closes the dialog.
							new UserPrivacyHougeModule(new Handler()).execute(UserPrivacyHougeModule.CLEAR_USER_CACHE);
							App.getInstance().setToken("");
							AppManager.getAppManager().finishAllActivity(); // 关闭所有Activity
							Intent intent = new Intent(getActivity(), HouGeLogin.class);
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
	}

    protected void nullClick(){
		// nullParent is never assigned here; a subclass must set it before this runs.
		nullParent.setVisibility(View.GONE);
	}
    
    public void makeText(String text){
    	// A plain system Toast, unlike showText, which shows a ToastDialog at the bottom for 1000
    	// ms.
    	Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
    
    public void showText(String text){
    	// The dialog is built on getActivity(), so the fragment must be attached; dismissal is the
    	// same timed, exception-swallowing step as in BaseFragmentActivity.
    	final ToastDialog toast = new ToastDialog(getActivity(), text);
		toast.getWindow().setGravity(Gravity.BOTTOM);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					toast.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
    }
    
    public void startActivity(Intent intent){
    	// Launches through the host activity rather than Fragment's own startActivity, so calling
    	// it while detached, with getActivity() null, fails.
    	getActivity().startActivity(intent);
    }
    
    protected void setTitleNames(String leftStr, String centerStr, String rightStr){
		// Title lookups go through rootView, so these setters work only after onCreateView has
		// run.
		titleParent = rootView.findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView leftTextView = titleParent.findViewById(R.id.tv_title_left);
			leftTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The left button finishes the whole host activity, not just this fragment.
					getActivity().finish();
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
			// Null or empty right text hides the right view; its click listener stays set.
			setTitles(rightStr, titleParent.findViewById(R.id.tv_title_right));
		}
	}
	
	protected void setTitleImg(int leftId, String centerStr, int rightId){
		titleParent = rootView.findViewById(R.id.rl_title);
		if(titleParent != null){
			TextView leftTextView = titleParent.findViewById(R.id.tv_title_left);
			leftTextView.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			setLeftImg(leftId, leftTextView);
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
	protected void rightClick(){};
	private void setLeftImg(int leftId,TextView leftTextView){
		if(leftId == 0){
			// An id of 0 falls back to the white back icon; bounds are then set to the minimum
			// size because setCompoundDrawables draws with them.
			leftId = R.drawable.back_button_white;
		}
		if(leftTextView != null){
			Drawable draw = getResources().getDrawable(leftId);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			leftTextView.setCompoundDrawables(draw, null, null, null);
			leftTextView.setVisibility(View.VISIBLE);
		}
	}
	private void setRightImg(int rightId,TextView rightTextView){
		// An id of 0 leaves the right view as the layout had it.
		if(rightTextView != null && rightId != 0){
			Drawable draw = getResources().getDrawable(rightId);
			draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
			rightTextView.setCompoundDrawables(null, null, draw, null);
			rightTextView.setVisibility(View.VISIBLE);
		}
	}
	private void setTitles(String string, TextView tvTitle) {
		if(string == null || string.isEmpty()){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(string);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Does nothing by default; overrides may throw any exception, since ResultHandler catches and
     * prints it.
     */
    protected void successHandle(Object msg,int netNum) throws Exception{
    	
    }
    protected void failedHandle(Object msg,int netNum){
    	// msg must be a VolleyError or null; any other type throws ClassCastException.
    	VolleyError error = (VolleyError)msg;
		checkError(error);
    }
    
    public class ResultHandler extends Handler {
    	/**
    	 * Request number handed back to successHandle and failedHandle; the constructor always
    	 * replaces the -1.
    	 */
    	private int netNum = -1;
		
		public ResultHandler(int netNum){
			this.netNum = netNum;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the SUCCESS path is wrapped in try/catch; any what value other than SUCCESS or
			// FAILED is ignored.
			switch (msg.what) {
			case SUCCESS:
				try {
					successHandle(msg.obj,netNum);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FAILED:
				failedHandle(msg.obj,netNum);
				break;
			}

		}
	}
    
    /**
     * Uses the support-library LruCache; with no sizeOf override, maxSize counts bitmaps rather
     * than bytes.
     */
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
     * Stores each bitmap, keyed by URL, as bytes from BitmapUtil in the disk cache.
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
            // A missing entry yields null; otherwise the bytes are decoded into a new Bitmap on
            // each call, null if decoding fails.
            return (requestedItem==null) ? null : BitmapFactory.decodeByteArray(requestedItem.data,0, requestedItem.data.length);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            final Cache.Entry entry = new Cache.Entry();
            entry.data = BitmapUtil.convertBitmapToBytes(bitmap);
            put(url, entry);
        }

    }
    
    protected View findViewById(int id){
    	// Valid only once onCreateView has set rootView; before that rootView is null and this
    	// throws.
    	return rootView.findViewById(id);
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
}
