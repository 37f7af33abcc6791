package com.beltenor.engine;

public final class R {
    private R() {
    }
}
