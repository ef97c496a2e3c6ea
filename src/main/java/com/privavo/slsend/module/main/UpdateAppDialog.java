/*
 * Offers an app update and, once it is accepted, downloads the package and hands it to the
 * installer. The OK button closes this dialog, opens a second AlertDialog holding a progress bar,
 * and starts a NetTask whose background thread runs DownApk and saveApk. saveApk streams the
 * response to temp.apk and posts percentages to progressHandler, which updates the bar on the
 * thread that built the dialog. A complete download goes to TDevice.installAPK; a short or failed
 * one is deleted and reported with a brief toast at the bottom of the screen.
 */
package com.privavo.slsend.module.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privavo.slsend.R;
import com.privavo.slsend.common.utils.DipToPx;
import com.privavo.slsend.common.utils.TDevice;
import com.privavo.slsend.common.widgets.dialog.ToastDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppDialog extends Dialog {
    /**
     * These views and alertDialog are filled in by showDialog, so they stay null until OK is
     * tapped. progressHandler and saveApk rely on that order.
     */
    private ProgressBar mProgressBar;
    private TextView mProgressView;
    private NetTask mNetTask;
    private AlertDialog alertDialog;

    public UpdateAppDialog(Context context, final String title, final String url,String text, final int width) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_down);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is made narrower than the caller's width by DipToPx.dip2px(context, 50),
        // which leaves a margin.
        params.width = width - DipToPx.dip2px(context, 50);
        window.setAttributes(params);
        TextView version_message = findViewById(R.id.version_message);
        version_message.setText(title);
        TextView version_message1 = findViewById(R.id.version_message1);
        version_message1.setText("最新版本："+text);
        TextView ok = findViewById(R.id.positive_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateAppDialog.this.dismiss();
                // showDialog must come before upData so the progress views exist before the first
                // progress message arrives.
                showDialog();
                upData(url);
            }
        });
        TextView cancel = findViewById(R.id.positive_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateAppDialog.this.dismiss();
            }
        });

    }


    private void showDialog() {
        alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_downing);
        mProgressBar = window.findViewById(R.id.version_message);
        mProgressBar.setProgress(0);
        mProgressView = window.findViewById(R.id.down_size);


    }

    /**
     * Runs on the NetTask background thread. Only a 200 response is saved. Any exception,
     * including the IOException that saveApk throws for an incomplete file, lands in the catch
     * below.
     */
    private String DownApk(String uri) {
        try {
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.getResponseCode();

            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                int length = conn.getContentLength();
                saveApk(is, length);
            }
        } catch (Exception e) {
            alertDialog.dismiss();
            // The download runs off the main thread: the message is built on the main thread.
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
            final ToastDialog toastDialog=new ToastDialog(getContext(),"下载失败");
            toastDialog.getWindow().setGravity(Gravity.BOTTOM);
            toastDialog.show();
            // This Handler is created inside the posted runnable, so it is bound to the main
            // thread, where it dismisses the toast after one second.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastDialog.dismiss();
                }
            },1000);
                }
            });
        }
        return null;
    }

    /**
     * Bound to the thread that builds the dialog, so messages sent from the download thread are
     * handled there. msg.what carries the percentage; arg1 and arg2 hold byte counts that this
     * handler does not read.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int progress = msg.what;
            mProgressBar.setProgress(progress);
            mProgressView.setText(msg.what + "%");
        }

    };


    public void saveApk(InputStream is, long length) throws IOException {
        File dir = null;
        // Uses the app's external files directory when storage is mounted, and falls back to
        // internal files when that directory is unavailable or comes back null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = getContext().getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        File file = new File(dir, "temp.apk");
        // Removes a file left by an earlier attempt before writing.
        if (file.exists())
            file.delete();

        boolean complete = false;
        try (OutputStream os = new FileOutputStream(file); InputStream in = is) {
            int len = 0;
            byte[] arr = new byte[1024];
            long total = 0;
            while ((len = in.read(arr)) > 0) {
                os.write(arr, 0, len);
                total += len;
                // The percentage of bytes received so far: 512 of 2048 gives 25, and 2048 of 2048
                // gives 100.
                int progress = (int) (total * 100 / length);
                Message msg = new Message();
                msg.what = progress;
                msg.arg1 = (int) total;
                msg.arg2 = (int) length;
                progressHandler.sendMessage(msg);
            }
            // A non-positive length means the size was unknown, so any normal end of stream counts
            // as complete. Otherwise every byte must have arrived, so 1024 of 2048 counts as a
            // failure. A read or write error skips this line and leaves complete false.
            complete = length <= 0 || total == length;
        } catch (Exception e) {
        }
        alertDialog.dismiss();
        if (complete) {
            TDevice.installAPK(getContext(),file);
        } else {
            // The partial file is removed before the error is raised.
            file.delete();
            // DownApk shows the failure.
            throw new IOException("下载失败");
        }
    }

    private void upData(String url) {
        // Cancels a download still running from an earlier tap before starting another.
        if (mNetTask != null) {
            mNetTask.cancel(true);
        }
        mNetTask = new NetTask(url);
        mNetTask.execute();
    }

    class NetTask extends AsyncTask<Object, Integer, String> {
        private String url;

        private NetTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Object... params) {
            return DownApk(url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
