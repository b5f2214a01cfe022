/*
 * Receives finished image loads on the looper of the thread that built it. Each bitmap goes into
 * the adapter's cache under its URL, and then the list is redrawn so getView finds the bitmap
 * there.
 */
package com.meltavik.scenemanager.activity;

import android.os.Handler;
import android.os.Message;

import com.meltavik.scenemanager.model.BitmapHolder;

class ImageLoadHandler extends Handler {
    final SceneListAdapter adapter;

    ImageLoadHandler(SceneListAdapter a) {
        super();
        adapter = a;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that carry no image entry are ignored.
        if(msg.getData() != null && msg.getData().containsKey("image")) {
            BitmapHolder bitmapHolder = (BitmapHolder) msg.getData().get("image");
            String picUrl = msg.getData().getString("url");
            adapter.imageCache.put(picUrl, bitmapHolder.bitmap);
            adapter.notifyDataSetChanged();
        }
    }
}
