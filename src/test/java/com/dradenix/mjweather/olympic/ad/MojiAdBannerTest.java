/*
 * Checks two ad surfaces. One is the banner embedded at the bottom of the main weather screen. The
 * other is a MojiAdBanner built directly for place 4, which loads its image from a StandInServer,
 * opens a recommendation detail when tapped and empties itself when cancelled. The server is
 * started before the activity and stopped in finally, so a failed assertion never leaves it
 * running for later tests.
 */
package com.dradenix.mjweather.olympic.ad;

import static com.dradenix.mjweather.olympic.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.common.WeatherData;
import com.dradenix.mjweather.olympic.recommend.RecommendDetailActivity;
import com.dradenix.mjweather.olympic.recommend.RecommendTabActivityTest;

import mjserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MojiAdBannerTest
{
    @Test
    public void theWeatherScreenShowsTheDomobBannerAtItsBottom()
    {
        WeatherData.addCity(101, "北京");
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        MultiAdBanner banner = main.findViewById(R.id.multiadbanner);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        // The banner's first child is the ad container, and that container's first child is the
        // label text.
        assertEquals("广告", ((TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theFirstLoadOfTheDayShowsABannerThatOpensItsAppAndCloses() throws Exception
    {
        StandInServer server = StandInServer.startForApp();
        try
        {
            TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
            // Discards what the main screen started during setup, so the next started activity
            // read after the tap is the one the banner opens.
            shadowOf(main).getNextStartedActivity();
            MojiAdBanner banner = new MojiAdBanner(main, 4);
            ImageView image = banner.getBanner().findViewById(R.id.rc_banner_image);
            // The image arrives asynchronously, so TestSupport.await keeps checking until the
            // drawable is set or the limit of 5 runs out.
            assertTrue(await(5, () -> image.getDrawable() != null));

            image.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // The place passed to the constructor travels in the intent as the "place" extra.
            assertEquals(4, intent.getIntExtra("place", 0));
            RecommendDetailActivity detail = Robolectric.buildActivity(RecommendDetailActivity.class, intent).setup().get();
            String name = ((TextView) detail.findViewById(R.id.rc_appNameTextView)).getText().toString();
            // Either app may be offered, so both names are accepted.
            assertTrue(name.equals("公交通") || name.equals("消消乐"));

            banner.getrCancel().performClick();
            // Cancelling removes every child view from the banner container rather than just
            // hiding it.
            assertEquals(0, banner.getBanner().getChildCount());
        }
        finally
        {
            server.stop();
        }
    }
}
