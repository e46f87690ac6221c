package com.obnozo.framework.facade.engine;

/**
 * Result of a boot step. Codes read by the callers: 0 ok, 1 cancel, 3 reboot required, 4 crash (cancel).
 */
public class Status {

    private int resultCode;

    public Status(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
