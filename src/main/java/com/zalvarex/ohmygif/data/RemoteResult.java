/*
 * Holds the result of a remote call, built empty or parsed from JSON by StatusItem; status 31
 * counts as unavailable.
 */
package com.zalvarex.ohmygif.data;

import com.zalvarex.ohmygif.storage.StatusItem;

public class RemoteResult extends StatusItem
{

    public RemoteResult()
    {
    }

    public RemoteResult(String json)
    {
        super(json);
    }

    public boolean isUnavailable()
    {
        return status == 31;
    }
}
