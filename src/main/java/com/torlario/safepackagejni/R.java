package com.torlario.safepackagejni;

public final class R {
    private R() {
    }
}
