package com.lormerel.module;

/**
 * EventBus message between screens, told apart by type: 16 = WeChat pay succeeded (posted by
 * WXPayEntryActivity).
 */
public class EztMessageEvent {

    private int type;

    public EztMessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
