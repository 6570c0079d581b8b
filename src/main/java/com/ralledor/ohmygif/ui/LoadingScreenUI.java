/*
 * Splash screen that, while resumed, runs a background loading task and then opens MainMenuVC and
 * closes itself. The task reports progress strings to the subtitle, runs a periodic sync, creates
 * the cache directories, changes offline settings depending on the trial check, and resets the
 * trending-list and filter-manager singletons. The isResumed flag is set in onResume and cleared
 * in onPause. It gates both sending the hand-off message and acting on it, so a task that finishes
 * while the screen is paused does not navigate.
 */
package com.ralledor.ohmygif.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.TrendingList;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.PeriodicSync;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygiffree.R;
import com.zalvarex.startup.StartupConfig;

import java.util.Date;

public class LoadingScreenUI extends BaseUI {

    protected final String tag = "ZalvarexTEST";
    private boolean isResumed;

	/**
	 * Created on the main thread, so it handles messages there. It checks isResumed again because
	 * the screen may pause between sending the message and handling it.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

        if (isResumed) {
			Intent intent = new Intent(LoadingScreenUI.this, MainMenuVC.class);
			// CLEAR_TOP removes any activities above an existing MainMenuVC in the task before
			// showing it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        StartupConfig.init(1);
    }

    /**
     * Each execute call needs a new instance. onResume creates one on every resume, because
     * shouldLoad returns true.
     */
    private class LoadingTask extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... text) {
            // Runs on the main thread, so the subtitle view can be changed here directly.
            updateSubtitle(text);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so loadData must not touch views directly and goes through
            // publishProgress instead.
            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected void updateSubtitle(String... text) {
            // Only the first string of each update is shown. An empty or null first entry leaves
            // the subtitle unchanged.
            if(text.length > 0 && text[0] != null) {
                TextView subtitle = (TextView) findViewById(R.id.splash_subtitle);
                subtitle.setText(text[0]);
            }
        }

    protected Void loadData(Void... params) {
        // Obtener singletons
        AppSettings settings = AppSettings.getInstance();

        // Periodic sync
        publishProgress(getString(R.string.loading_splash_connecting_server));
        AppHelper.updateOfflineCount(false);
        new PeriodicSync(getApplicationContext()).run();

        Date startTime = new Date();

        // Directorios de archivos
        MediaCache.ensureDirs();

        // When the trial check returns false, offline mode is turned off: the policy is set to 3,
        // the size to 0, and stored offline data is cleared.
        if(!AppHelper.isTrialExpired()) {
            AppSettings.getInstance().setOfflinePolicy(3);
            AppSettings.getInstance().setOfflineSize(0);
            AppSettings.getInstance().setOfflineEnabled(false);
            LocalDatabase.getInstance().clearOffline();
        }

        Date endTime = new Date();

        // Inicializar la app
        publishProgress(getString(R.string.loading_splash_init_app));
        // The progress messages published after this point come one after another with no work
        // between them.
        TrendingList.getInstance().reset();
        GifFilterManager.getInstance();

        publishProgress(getString(R.string.loading_splash_updating_cache));

        publishProgress(getString(R.string.loading_splash_updating_stats));

        publishProgress(getString(R.string.loading_splash_checking_offline));

        return null;
    }


    protected void onLoadFinished(Void result) {
        // Runs on the main thread once loading ends. While paused nothing is sent, and the next
        // onResume starts a fresh task.
        if (isResumed) {
            handler.sendEmptyMessage(0);
        }
	}
    }

    public boolean shouldLoad() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the task starts, so a fast task still finds the screen resumed.
        isResumed = true;
        if (shouldLoad()) {
            new LoadingTask().execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }
}
