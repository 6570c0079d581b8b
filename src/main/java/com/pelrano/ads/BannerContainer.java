/*
 * Shows one ad view at a time in a vertical, centered LinearLayout, with an AdRotationController
 * built by the given PlacementManager deciding what to show. The controller reaches the container
 * through the private AdDisplay callback. Its display call replaces the current provider and view,
 * its visibility call shows or hides the container, and its lifecycle calls go to the provider on
 * screen. Lifecycle calls from the host arrive through FlowLifecycle and are forwarded to the
 * controller. Layout setup and controller.start() run the first time the container is attached to
 * a window.
 */
package com.pelrano.ads;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.zalvarex.placement.drawable.PlacementDrawables;
import com.zalvarex.placement.manager.PlacementManager;
import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.ads.rotation.AdRotationController;
import com.zalvarex.billing.flow.FlowLifecycle;
import com.zalvarex.ads.rotation.listener.AdDisplay;
import com.zalvarex.ads.rotation.provider.AdProvider;

public class BannerContainer extends LinearLayout implements FlowLifecycle {

//************************************************************
// ATTRIBUTES
//************************************************************

    private final PlacementManager bannerFactory;
    private final AdRotationController controller;
    /**
     * When true, showContent adds a divider 2 pixels high, drawn for the ad unit, above each view
     * it shows.
     */
    private boolean debugMode;
    /**
     * The provider whose view is on screen, or null. It is set only in showContent, after a
     * non-null view has been found, and reset to null by clearContent.
     */
    private AdProvider currentContent;
    /**
     * Selects the entry animation in getShowBannerAnimation. Only FROM_LEFT produces one; any
     * other value shows content without animating.
     */
    private AdDisplay.Direction animationDirection = AdDisplay.Direction.FROM_LEFT;
    /**
     * Lets initialize run its setup and controller.start() only once per container, even if the
     * view is attached to a window again.
     */
    private boolean initialized;
    private boolean started;
    private boolean resumed;
    private boolean destroyed;

    /**
     * Callback handed to the controller when it is created; it turns controller calls into changes
     * to this container's views and visibility.
     */
    private final AdDisplay display = new AdDisplay() {
        @Override
        public void display(AdProvider content) {
            showContent(content);
        }

        public void clearContent() {
            BannerContainer.this.clearContent();
        }

        @Override
        public void setVisible(boolean visible) {
            // False hides the container and true shows it. The current-visibility checks skip
            // setVisibility calls that would change nothing.
            if (visible == false && getVisibility() != GONE) {
                setVisibility(GONE);
            } else if (visible && getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onResume() {
            // Lifecycle events are passed on only while a provider is shown; with nothing shown
            // they are ignored.
            if (currentContent != null) {
                currentContent.onResume();
            }
        }

        @Override
        public void onPause() {
            if (currentContent != null) {
                currentContent.onPause();
            }
        }

        @Override
        public void onStart() {
            if (currentContent != null) {
                currentContent.onStart();
            }
        }

        @Override
        public void onStop() {
            if (currentContent != null) {
                currentContent.onStop();
            }
        }

        @Override
        public void onRestart() {
            if (currentContent != null) {
                currentContent.onRestart();
            }
        }

        @Override
        public void onDestroy() {
            if (currentContent != null) {
                currentContent.onRestart();
            }
            // This resolves to the anonymous clearContent above, which delegates to the
            // container's, so the provider gets onDestroy and all child views are removed.
            clearContent();
        }
    };

//************************************************************
// CONSTRUCTORS
//************************************************************

    public BannerContainer(Activity activity, PlacementManager factory, String unitIdentifier) {
        super(activity);
        this.bannerFactory = factory;
        // The controller reports through the display, so its display and visibility calls land on
        // this container.
        this.controller = factory.createPresenter(activity, display, unitIdentifier);
    }

//************************************************************
// METHODS
//************************************************************

    private void initialize() {
        if (initialized == false) {
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            // The flag is set before controller.start(), so a call made back into initialize during
            // start returns without starting twice.
            setInitialized(true);
            controller.start();
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    private void showContent(AdProvider content) {
        // Clearing first destroys the previous provider and removes its view and any divider, so
        // only one ad is ever in the layout.
        clearContent();
        View view = content.getView();

        // If the provider has no view, the container stays empty and currentContent stays null,
        // because clearContent has already run.
        if (view != null) {
            if (debugMode) {
                addDivider(content.getAdUnit());
            }

            currentContent = content;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            addView(view);
            // The slide-in animation runs only for providers that report support for refresh.
            if (content.supportsRefresh()) {
                Animation animation = getShowBannerAnimation();
                if (animation != null) {
                    view.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Builds a one-second slide that decelerates from one view-width to the left into the view's
     * own position. For example, a banner 320 pixels wide starts at x = -320 and eases to 0. It
     * returns null for other directions, and showContent then skips the animation.
     */
    private Animation getShowBannerAnimation() {
        Animation result;
        switch (animationDirection) {
            case FROM_LEFT:
                result = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                result.setDuration(1000);
                result.setInterpolator(new DecelerateInterpolator(1.0f));
                break;
            default:
                result = null;
        }

        return result;
    }

    private void addDivider(StandardAdPlacement adUnit) {
        View view = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(PlacementDrawables.createDrawable(getResources(), adUnit));
        } else {
            view.setBackgroundDrawable(PlacementDrawables.createDrawable(getResources(), adUnit));
        }

        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * The outgoing provider gets onDestroy before its view is detached; removeAllViews also drops
     * the debug divider.
     */
    private void clearContent() {
        if (currentContent != null) {
            currentContent.onDestroy();
        }
        currentContent = null;
        removeAllViews();
    }

//************************************************************
// FLOW LIFECYCLE IMPLEMENTATION
//************************************************************

    @Override
    public void onResume() {
        // Each host lifecycle call is forwarded to the controller, which owns the rotation and its
        // providers.
        controller.onResume();
    }

    @Override
    public void onPause() {
        setStarted(true);
        controller.onPause();
    }

    @Override
    public void onStart() {
        setResumed(true);
        controller.onStart();
    }

    @Override
    public void onStop() {
        setResumed(false);
        controller.onStop();
    }

    @Override
    public void onRestart() {
        setStarted(false);
        controller.onRestart();
    }

    @Override
    public void onDestroy() {
        controller.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Initialization waits for attachment so that the gravity and orientation are set before
        // the controller starts delivering content.
        initialize();
    }

//************************************************************
// PROTECTED METHODS
//************************************************************

    protected void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    protected void setStarted(boolean started) {
        this.started = started;
    }

    protected void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

}
