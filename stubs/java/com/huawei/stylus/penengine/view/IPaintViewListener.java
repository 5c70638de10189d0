// Stand-in for the Huawei pen engine's IPaintViewListener (not served).
package com.huawei.stylus.penengine.view;

public interface IPaintViewListener {
    void onEngineInit();

    void onStepChanged(int step);

    void onLoaded();
}
