/*
 * Holds the signed-in user's credentials and id, loaded from AppSettings at construction. syncAll
 * starts the subscription and profile syncs on separate threads and waits for both through a
 * shared latch. The profile sync first uploads pending visited images through AppHelper and then
 * uploads stats. Logging out wipes the local user data and blanks the stored credentials.
 */
package com.zalvarex.ohmygif;

import com.zalvarex.stats.StatsManager;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygif.storage.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The current user's session, loaded from AppSettings. Each setter writes its value back to
 * AppSettings.
 */
public class SessionData
{
    public static final Long DEFAULT_ID = 0L;
    private ArrayList<GifItem> items = new ArrayList<GifItem>();
    private String userEmail = "";
    private long userId = DEFAULT_ID;
    private String userPassword = "";
    private boolean loggedIn = false;
    private boolean premium = false;
    private long lastUpdated = 0;
    private int language;
    private int categoryMask;
    private String token;


    public SessionData()
    {
        AppSettings settings = AppSettings.getInstance();
        userEmail = settings.getLogin();
        userPassword = settings.getPassword();
        userId = settings.getUserId();
        language = settings.getLanguage();
        categoryMask = settings.getCategoryMask();
        // Logged in only when both the stored email and password are non-empty.
        loggedIn = !userEmail.equals("") && !userPassword.equals("");
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(final Long _id) {
        this.userId = _id;
        AppSettings.getInstance().setUserId(userId);
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String _email) {
        this.userEmail = _email;
        AppSettings.getInstance().setLogin(_email);
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String _pass) {
        userPassword = _pass;
        AppSettings.getInstance().setPassword(_pass);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(final boolean value)
    {
        loggedIn = value;
        // setLoggedIn(true) only sets the flag; logging out resets stats, favorites and visited
        // images, then blanks the credentials through the setters so AppSettings is updated too.
        if (!loggedIn)
        {
            StatsManager.getInstance().reset();
            FavoritesList.getInstance().clearFavorites();
            LocalDatabase.getInstance().clearVisitedImages();
            setUserPassword("");
            setUserId(DEFAULT_ID);
            setUserEmail("");
        }
    }

    public void syncAll(boolean force)
    {
        if (isLoggedIn())
        {
            // The count of 2 matches the two sync threads started below; syncGifs is not part of
            // it.
            final CountDownLatch allSync = new CountDownLatch(2);
            syncSubscriptions(allSync, force);
            syncProfile(allSync, force);
            try
            {
                // Returns after 10 seconds even if a sync thread is still running; when logged out
                // the method returns at once.
                allSync.await(10L, TimeUnit.SECONDS);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void syncGifs(final CountDownLatch _latch)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                AppHelper.uploadPending(true);
                if (_latch != null)
                {
                    _latch.countDown();
                }
            }
        }.start();
    }

    public void syncSubscriptions(final CountDownLatch _latch, final boolean force)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                FavoritesList.getInstance().reload(force);
                if (_latch != null)
                {
                    _latch.countDown();
                }
            }
        }.start();
    }

    public void syncProfile(final CountDownLatch _latch, final boolean force)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                AppHelper.uploadPending(true);

                // Runs after uploadPending on this same thread, so visited images go up before the
                // stats.
                OhMyGifApi.uploadStats(getUserId(), getUserPassword(), force);

                if (_latch != null)
                {
                    _latch.countDown();
                }
            }
        }.start();
    }

    /**
     * These three setters update only the field, not AppSettings.
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
