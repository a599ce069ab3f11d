package com.torvozo.netlibrary;

public final class R$string {

}
