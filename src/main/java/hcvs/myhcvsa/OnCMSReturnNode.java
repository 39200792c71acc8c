/*
 * Holds the VirtualNode that MyService receives in OnCMSReturnNode and posts; the reference is
 * stored, not copied.
 */
package hcvs.myhcvsa;

import hcvs.hcvca.bean.VirtualNode;

public class OnCMSReturnNode {
    private VirtualNode node;
    OnCMSReturnNode(VirtualNode node){
        this.node=node;
    }

    public VirtualNode getNode() {
        return node;
    }

    public void setNode(VirtualNode node) {
        this.node = node;
    }
}
