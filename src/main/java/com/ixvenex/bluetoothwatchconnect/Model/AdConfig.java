package com.ixvenex.bluetoothwatchconnect.Model;

/**
 * The ad config that SplashActivity reads: which ad network the screens use ("facebook", "" or
 * "admob"; any other type means neither).
 */
public class AdConfig {

    private final String type;

    public AdConfig(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
