// Stand-in for MPAndroidChart's ComponentBase: a chart part that can be switched off (description and legend are never drawn).
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
