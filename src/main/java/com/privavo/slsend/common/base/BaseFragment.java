/*
 * Base for the app's support-library fragments, mirroring the activity base. It inflates
 * getLayoutId() once and returns that same root view on later onCreateView calls, calls initView
 * each time the view is created, and calls initData once the host activity exists. Network results
 * go through ResultHandler to successHandle or failedHandle, and failedHandle hands errors to
 * checkError. Title bar, toast dialogs and image caches work as in the activity, except that the
 * left title label finishes the host activity directly and startActivity goes through the host.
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
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.privavo.slsend.common.widgets.dialog.ToastDialog;
import com.privavo.slsend.module.login.HouGeLogin;

import java.io.File;

public abstract class BaseFragment extends Fragment {


	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	protected  View titleParent;
	protected View rootView;
	private View loadingParent;
	protected View nullParent;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is inflated only the first time. On later calls it is detached from its
		// previous parent before being returned, because a view may have only one parent. initView
		// runs every time, so its listeners are bound again to the same views.
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initView(rootView);
		return rootView;
	}

	/**
	 * Receives the root view on each onCreateView call, not only the first.
	 */
	protected abstract void initView(View v);

	/**
	 * Called from onActivityCreated, so getActivity() is available here.
	 */
	protected abstract void initData();

	public abstract int getLayoutId();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * Timeout, server and network errors all show one fixed message. ParseError has no branch of
	 * its own, so it falls through to the code checks. Code 70000 is ignored here, and the 80000
	 * dialog is shown without checking whether the host is finishing.
	 */
	public void checkError(VolleyError error) {
		if (error != null) {
			if (error instanceof TimeoutError) {
				showText("网络连接不可用");
			} else if (error instanceof ServerError) {
				showText("网络连接不可用");
			} else if (error instanceof NetworkError) {
				showText("网络连接不可用");
			} else if (error.getCode() == 60000) {
				T.showLong(getActivity(), error.getMessage());
			} else if (error.getCode() == 70000) {
				// 此处不做处理
			} else if (error.getCode() == 80000) {
				new ReLoginDialogCommon(getActivity())
						.setMessage("您的账号已掉线，请重新登录。").setDialogClick("确定", "取消", new ReLoginDialogCommon.DialogClick() {
					/**
					 * 确定点击事件，跳登录界面。
					 *
					 */
					@Override
					public void okClick(ReLoginDialogCommon dialog) {
						// The user cache and the token are cleared before every activity is
						// closed. The login start goes through the startActivity override below,
						// which still reaches the host because finishing does not destroy it at
						// once.
						new UserPrivacyHougeModule(new Handler()).execute(UserPrivacyHougeModule.CLEAR_USER_CACHE);
						App.getInstance().setToken("");
						AppManager.getAppManager().finishAllActivity();
						final Intent intent = new Intent(
								getActivity(),
								HouGeLogin.class);
						startActivity(intent);
						dialog.dismiss();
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses a short system Toast rather than a ToastDialog.
	 */
	public void makeText(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showText(String msg) {
		final ToastDialog toastDialog = new ToastDialog(getActivity(), msg);
		toastDialog.getWindow().setGravity(Gravity.BOTTOM);
		// The dialog is dismissed after 1000 ms, half the activity's time; an exception from show
		// here reaches the caller.
		toastDialog.show();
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
		}, 1000);
	}

	@Override
	public void startActivity(Intent intent) {
		getActivity().startActivity(intent);
	}


	/**
	 * rootView must already be inflated. A left tap finishes the host activity directly rather
	 * than calling a leftClick hook.
	 */
	protected void setTitleNames(String lTitle, String mTitle, String rTitle) {
		titleParent = rootView.findViewById(R.id.rl_title);
		if (titleParent != null) {
			TextView tvLTile = titleParent.findViewById(R.id.tv_title_left);
			tvLTile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getActivity().finish();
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
			setTitles(rTitle, titleParent.findViewById(R.id.tv_title_right));
		}
	}

	protected void setTitleImg(int lId, String mTitle, int rId) {
		titleParent = rootView.findViewById(R.id.rl_title);
		if (titleParent != null) {
			TextView tvLTile = titleParent.findViewById(R.id.tv_title_left);
			tvLTile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getActivity().finish();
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
	 * Hides the blank cover that a subclass assigned to nullParent.
	 */
	protected void nullClick(){
		nullParent.setVisibility(View.GONE);
	}

	/**
	 * An id of 0 falls back to the white back arrow; bounds are set because compound drawables
	 * without bounds are not drawn.
	 */
	private void setLeftImg(int id, TextView tv) {
		if (id == 0) {
			id = R.drawable.back_button_white;
		}
		if (tv != null) {
			Drawable rdrawable = getResources().getDrawable(id);
			rdrawable.setBounds(0, 0,
					rdrawable.getMinimumWidth(),
					rdrawable.getMinimumHeight());
			tv.setCompoundDrawables(rdrawable, null, null, null);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private void setRightImg(int id, TextView tv) {
		if (tv != null && id != 0) {
			Drawable rdrawable = getResources().getDrawable(id);
			rdrawable.setBounds(0, 0,
					rdrawable.getMinimumWidth(),
					rdrawable.getMinimumHeight());
			tv.setCompoundDrawables(null, null, rdrawable, null);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null and "" both hide the label with GONE.
	 */
	private void setTitles(String name, TextView tv) {
		if (name != null && !name.isEmpty()) {
			tv.setText(name);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}


	protected void rightClick() {

	}

	protected void successHandle(Object obj, int netNum) throws Exception {

	}

	protected void failedHandle(Object obj, int netNum) {
		checkError((VolleyError) obj);
	}

	/**
	 * Lookups are scoped to rootView, so calling this before onCreateView has run throws
	 * NullPointerException.
	 */
	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * netNum tags the request; exceptions from successHandle are printed and swallowed, and other
	 * what values are ignored.
	 */
	public class ResultHandler extends Handler {
		private int netNum = -1;

		public ResultHandler(int netNum) {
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

	/**
	 * Bitmaps are stored as bytes under their URL and decoded on each hit; a miss returns null.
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
	 * The support LruCache counts entries by default, so maxSize is a number of bitmaps, not
	 * bytes.
	 */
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
	 * The reason "homekey" on ACTION_CLOSE_SYSTEM_DIALOGS ends the process, and "recentapps" does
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


}
