/*
 * Checks that AsyncBitmapLoader fetches an image from the network on the first request, writes it
 * into the life-image cache folder, and serves it without the network afterwards. External storage
 * is marked mounted before any load. The server is stopped partway through, so the later loads can
 * succeed only from the cache.
 */
package com.dradenix.mjweather.olympic.util;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.widget.skin.SkinUtil;

import java.io.File;

import mjserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncBitmapLoaderTest
{
    @Test
    public void anImageComesFromTheNetworkOnceThenFromTheCache() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer server = StandInServer.startForApp();
        String url = "http://img.example/img/life_sun.png";
        // A one-slot array lets the callback lambda hand back the bitmap, which await then polls
        // for up to 5 seconds.
        final Bitmap[] loaded = new Bitmap[1];
        ImageView view = new ImageView(Gl.Ct());
        AsyncBitmapLoader loader = new AsyncBitmapLoader();
        // A null immediate return means the bitmap was not ready yet and will come through the
        // callback.
        assertNull(loader.loadBitmap(view, url, (v, bitmap) -> loaded[0] = bitmap));
        assertTrue(await(5, () -> loaded[0] != null));
        // The cached file is named after the last path segment of the URL.
        assertTrue(new File(SkinUtil.getLifeImgCacheDir(), "life_sun.png").length() > 0);

        server.stop();
        // With the server stopped, a non-null immediate return must come from the cache. The
        // second, newly built loader checks that this does not depend on the first loader's own
        // state.
        assertNotNull(loader.loadBitmap(view, url, null));
        assertNotNull(new AsyncBitmapLoader().loadBitmap(view, url, null));
    }
}
