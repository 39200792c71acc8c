/*
 * Event holding an array of MCUMixVideoWindow; the constructor, getter and setter keep the same
 * array reference, so element changes by any holder are seen by all.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.MCUMixVideoWindow;

public class OnReturnWindowInfo {
    private MCUMixVideoWindow[] mcuMixVideoWindows; //MCU混合视频窗口

    OnReturnWindowInfo(MCUMixVideoWindow[] mcuMixVideoWindows){
        this.mcuMixVideoWindows=mcuMixVideoWindows;
    }

    public MCUMixVideoWindow[] getMcuMixVideoWindows() {
        return mcuMixVideoWindows;
    }

    public void setMcuMixVideoWindows(MCUMixVideoWindow[] mcuMixVideoWindows) {
        this.mcuMixVideoWindows = mcuMixVideoWindows;
    }
}
