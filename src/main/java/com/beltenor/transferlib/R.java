package com.beltenor.transferlib;

public final class R {

    private R() {
    }

}
