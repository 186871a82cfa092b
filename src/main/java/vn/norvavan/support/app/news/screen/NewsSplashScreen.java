package vn.norvavan.support.app.news.screen;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.util.NetworkUtil;

/**
 * Splash screen: shows the logo and version, runs loadData() on a worker thread and hands its
 * result code to endFlow() on the main thread. Without network the flow goes on only when
 * acceptNoNetWork() allows it; otherwise endFlow gets -2 at once.
 */
public abstract class NewsSplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        if (logo != null) {
            logo.setImageResource(getLogoDrawableId());
        }
        TextView version = (TextView) findViewById(R.id.tv_version);
        if (version != null) {
            version.setText(getVersionName());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = acceptNoNetWork() || NetworkUtil.hasInternetConnection(getApplicationContext())
                        ? loadData() : -2;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endFlow(result);
                    }
                });
            }
        }, "splash").start();
    }

    /**
     * @return true when the result was handled here: the splash is already closing.
     */
    protected boolean endFlow(int result) {
        return isFinishing();
    }

    /**
     * Runs on a worker thread.
     *
     * @return the result code for endFlow; 1 means ready
     */
    protected int loadData() {
        return 1;
    }

    protected String getVersionName() {
        return null;
    }

    protected int getLogoDrawableId() {
        return 0;
    }

    protected boolean acceptNoNetWork() {
        return false;
    }
}
