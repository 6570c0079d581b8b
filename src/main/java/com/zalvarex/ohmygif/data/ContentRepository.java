/*
 * Gives a process-wide repository that holds the application context and sends gif or comment
 * reports to the remote API. Each report checks connectivity first. When offline, it returns a
 * RemoteResult marked as having no network and does not call the API. When online, it sends the
 * current session's user id and password along with the image id, subject and message.
 */
package com.zalvarex.ohmygif.data;

import android.content.Context;

import com.zalvarex.network.NetworkUtils;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.OhMyGifApi;

public class ContentRepository
{
    private static ContentRepository instance;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized ContentRepository getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ContentRepository(context);
        }

        return instance;
    }

    private final Context appContext;

    public ContentRepository(Context appContext)
    {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to a short-lived context.
        this.appContext = appContext.getApplicationContext();
    }

    public Context getContext()
    {
        return appContext;
    }

    public RemoteResult reportGif(long imageId, String subject, String message)
    {
        RemoteResult result;
        if (NetworkUtils.isOnline(getContext()))
        {
            SessionData session = AccountService.AccountServiceProvider.getInstance(getContext()).getSession();
            result = OhMyGifApi.reportGif(session.getUserId(), session.getUserPassword(), imageId, subject, message);
        }
        else
        {
            result = new RemoteResult();
            result.setNoNetwork();
        }
        return result;
    }

    public RemoteResult reportComment(long imageId, String subject, String message)
    {
        RemoteResult result;
        if (NetworkUtils.isOnline(getContext()))
        {
            SessionData session = AccountService.AccountServiceProvider.getInstance(getContext()).getSession();
            result = OhMyGifApi.reportComment(session.getUserId(), session.getUserPassword(), imageId, subject, message);
        }
        else
        {
            result = new RemoteResult();
            result.setNoNetwork();
        }
        return result;
    }
}
