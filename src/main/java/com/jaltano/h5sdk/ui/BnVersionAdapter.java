package com.jaltano.h5sdk.ui;

import org.json.JSONArray;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * Hands the H5 client the URL replacement rules of the platform's init data.
 */
public class BnVersionAdapter {

    private static final BnVersionAdapter instance = new BnVersionAdapter();

    public static BnVersionAdapter getInstance() {
        return instance;
    }

    public JSONArray getUrlArray() {
        return ChannelManager.getInstance().getReplaceH5Url();
    }
}
