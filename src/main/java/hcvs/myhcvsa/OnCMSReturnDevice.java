/*
 * Wraps one Device returned by CMS; the constructor and setDevice both keep the given object by
 * reference.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.Device;

/**
 * 返回设备
 */
public class OnCMSReturnDevice {
    private Device device;

    OnCMSReturnDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
