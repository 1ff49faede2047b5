// Stand-in for the guide library's GuideBuilder: configures a Guide that masks the activity except around one target view.
package com.blog.www.guide;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    final List<Component> mComponents = new ArrayList<>();
    final Rect mPadding = new Rect();
    int mTargetViewId, mAlpha = 255, mGraphStyle, mCorner;
    View mTargetView;
    boolean mOverlayTarget;
    OnVisibilityChangedListener mListener;

    // Looked up in the activity passed to Guide.show.
    public GuideBuilder setTargetViewId(int viewId) {
        mTargetViewId = viewId;
        return this;
    }

    public GuideBuilder setTargetView(View view) {
        mTargetView = view;
        return this;
    }

    // Mask opacity, 0-255.
    public GuideBuilder setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    // Only needed below API 21, which this app does not run on.
    public GuideBuilder isFabBeforeSdk21(boolean fab) {
        return this;
    }

    // 1: circle; anything else: rounded rectangle.
    public GuideBuilder setHighTargetGraphStyle(int style) {
        mGraphStyle = style;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int px) {
        mPadding.set(px, px, px, px);
        return this;
    }

    public GuideBuilder setHighTargetPaddingTop(int px) {
        mPadding.top = px;
        return this;
    }

    public GuideBuilder setHighTargetPaddingBottom(int px) {
        mPadding.bottom = px;
        return this;
    }

    public GuideBuilder setHighTargetPaddingRight(int px) {
        mPadding.right = px;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int px) {
        mCorner = px;
        return this;
    }

    // true: the mask covers the target too.
    public GuideBuilder setOverlayTarget(boolean overlay) {
        mOverlayTarget = overlay;
        return this;
    }

    // The mask takes every touch while it is shown.
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        mComponents.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
