/*
 * Downloads the images of wall threads, posts and responses by appending their name to
 * engine.imageBaseUrl and hands each decoded texture to the FeatureImage that asked for it. The
 * three public loaders all funnel into load(). The request and its answer are handled on the
 * network thread, and the Pixmap and Texture are built in a runnable posted to the render thread.
 * Bad status codes, network failures and images that will not decode are only logged, so the image
 * simply stays without a texture.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.element.FeatureImage;
import com.briradex.engine.ui.element.PostFeatureImage;
import com.briradex.engine.ui.element.ResponseFeatureImage;
import com.briradex.engine.ui.element.ThreadFeatureImage;

/**
 * Fetches the images of wall content from the image server.
 */
public class AssetCacher {
    EngineController engine;

    public enum PhotoType {
        POST_FEATURE
    }

    public AssetCacher(EngineController engine) {
        this.engine = engine;
    }

    public void loadPostFeatureImage(String name, PostFeatureImage image) {
        load(name, image);
    }

    public void loadResponseFeatureImage(String name, ResponseFeatureImage image) {
        load(name, image);
    }

    public void loadThreadFeatureImage(String name, ThreadFeatureImage image) {
        load(name, image);
    }

    /**
     * Downloads on the network thread; the texture is made on the render thread, which owns the GL
     * context.
     */
    void load(final String name, final FeatureImage image) {
        // An empty or null name sends no request and leaves the image as it is.
        if (name == null || name.length() == 0) return;
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(engine.imageBaseUrl + name);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                // Any status other than 200, redirects included, is logged with its code and
                // dropped.
                if (response.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                    SmartLog.log("AssetCacher " + name + ": HTTP " + response.getStatus().getStatusCode());
                    return;
                }
                // The body is read here, before posting, so the runnable needs only the byte array
                // and not the response.
                final byte[] bytes = response.getResult();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Decoding happens on the render thread. The pixmap can be disposed as
                            // soon as the Texture exists, because constructing the Texture has
                            // already uploaded its pixels.
                            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                            Texture texture = new Texture(pixmap);
                            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                            pixmap.dispose();
                            image.setTexture(texture);
                        } catch (Exception e) {
                            // A body that is not a readable image ends here, and setTexture is
                            // never called.
                            SmartLog.logError("AssetCacher could not decode " + name, e);
                        }
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                SmartLog.logError("AssetCacher could not load " + name, t);
            }

            @Override
            public void cancelled() {
            }
        });
    }

    /**
     * There is no image picker on the desktop.
     */
    public void scheduleGetLocalImageUrlRequest() {
        engine.alertManager.alert("Picking an image is not available on this device");
    }
}
