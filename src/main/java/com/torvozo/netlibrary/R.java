package com.torvozo.netlibrary;

public final class R {

    public static final class string {

    }
}
