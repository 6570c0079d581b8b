/*
 * Holds one statistic's value together with three flags that are read and cleared independently:
 * changed for upload, changedLocally, and notified for server values. update either adds to the
 * value or replaces it, and sets both change flags. getSync reports the upload flag as 1 or 0.
 * Display text is resolved from the title resource through the app context.
 */
package com.zalvarex.stats;

import com.ralledor.ohmygif.App;

/**
 * One statistic. Type 1 is a counter, 2 a flag and 3 a percentage. Stats sent to the server are
 * the ones only this device can count; the server answers with the values it holds for the rest.
 */
public class Stat {

    private final int id;
    private final int titleRes;
    private final int type;
    private final boolean visible;
    private final boolean internal;
    private final boolean sendToServer;
    private int value;
    /**
     * Set by every update, cleared once the value is packed for upload.
     */
    private boolean changed;
    /**
     * Set when a server value has been applied. A local increment clears it, so the next server
     * value is applied again.
     */
    private boolean notified;
    /**
     * Set by every update and cleared only through clearChangedLocally, independent of the upload
     * flag.
     */
    private boolean changedLocally;

    public Stat(int id, int titleRes, int value, int type, boolean visible, boolean internal, boolean sendToServer) {
        this.id = id;
        this.titleRes = titleRes;
        this.value = value;
        this.type = type;
        this.visible = visible;
        this.internal = internal;
        this.sendToServer = sendToServer;
    }

    public int getId() {
        return id;
    }

    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public int getTitle() {
        return titleRes;
    }

    public String getDescription() {
        return App.getAppContext().getString(titleRes);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * Reports the same internal flag as isInternal.
     */
    public boolean isHidden() {
        return internal;
    }

    public boolean isSendToServer() {
        return sendToServer;
    }

    public boolean isLocalOnly() {
        return !sendToServer;
    }

    /**
     * The upload flag as an int: 1 while an update has not been packed for upload, 0 afterwards.
     */
    public int getSync() {
        return changed ? 1 : 0;
    }

    public boolean isChanged() {
        return changed;
    }

    public void markUploaded() {
        changed = false;
    }

    public boolean isNotified() {
        return notified;
    }

    public void markNotified() {
        notified = true;
    }

    public boolean isChangedLocally() {
        return changedLocally;
    }

    public void clearChangedLocally() {
        changedLocally = false;
    }

    /**
     * With increment, value is a delta: a stat at 5 given update(3, true) becomes 8, while
     * update(3, false) sets it to 3. Only the increment path clears notified. Large increments
     * wrap around, as Java int addition does.
     */
    public void update(int value, boolean increment) {
        if (increment) {
            this.value += value;
            notified = false;
        } else {
            this.value = value;
        }
        changed = true;
        changedLocally = true;
    }
}
