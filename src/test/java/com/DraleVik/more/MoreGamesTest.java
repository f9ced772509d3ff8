/*
 * Tests the more-games feature. The first openMoreGames starts a load through the MoreGameManager
 * singleton and shows a toast while it runs; a later call opens MoreGameActivity once the load
 * state leaves 0. The tests wait on that state, then build the screen from the started intent.
 * They check its title, picture, video and download link against the test server's game list, or
 * the no-games message when the server has none.
 */
package com.DraleVik.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.MoreGameManager;
import com.DraleVik.module.user.fragment.account.MoreGameActivity;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.server.MoreGameRoutes;
import com.DraleVik.testing.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {

    private JoyServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        // what init gives
        GlobalConfig.gameId = "1001";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void waitForLoading() {
        // Load state 0 means still loading; any other value means the load has ended, and 2 is the
        // no-games result seen below.
        SdkTestSupport.idleUntil(() -> MoreGameManager.getInstance(game).getLoadState() != 0);
    }

    private MoreGameActivity openScreen() {
        // The first call only starts loading, and the second, after the wait, starts
        // MoreGameActivity. Robolectric does not launch the started activity, so the test builds
        // it from that intent.
        JoySdk.getInstance().openMoreGames(game);
        waitForLoading();
        JoySdk.getInstance().openMoreGames(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MoreGameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
    }

    @Test
    public void openMoreGamesToastsLoadingThenOpensTheScreen() {
        JoySdk.getInstance().openMoreGames(game);
        assertEquals("更多游戏加载中，请稍后再试。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        waitForLoading();
        JoySdk.getInstance().openMoreGames(game);
        assertEquals(MoreGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScreenShowsTheFirstGameWithItsPicture() {
        MoreGameActivity screen = openScreen();
        assertEquals("星海远航", ((TextView) SdkTestSupport.view(screen, "id_more_game_title")).getText().toString());
        ImageView picture = SdkTestSupport.view(screen, "id_more_game_picture");
        // The first game has a picture and no video, so the picture view is visible and the video
        // view is gone.
        assertEquals(View.VISIBLE, picture.getVisibility());
        // the stand-in's 320×180 picture, from the cache
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, SdkTestSupport.view(screen, "id_more_game_video").getVisibility());
    }

    @Test
    public void tappingTheSecondCardShowsItsGameAndDownloadOpensItsUrl() {
        MoreGameActivity screen = openScreen();
        RecyclerView carousel = SdkTestSupport.view(screen, "id_more_game_recyclerView");
        // Tapping position 1 selects the second game, which has a video, so the video view becomes
        // visible.
        carousel.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("萌宠农场", ((TextView) SdkTestSupport.view(screen, "id_more_game_title")).getText().toString());
        assertEquals(View.VISIBLE, SdkTestSupport.view(screen, "id_more_game_video").getVisibility());

        // The open button starts an ACTION_VIEW on the selected game's download URL.
        SdkTestSupport.view(screen, "id_more_game_open").performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://games.example.com/download/pet-farm", intent.getDataString());
    }

    @Test
    public void aServerWithNoGamesGivesNone() {
        // noGames makes the server return an empty list. Loading then ends in state 2, and later
        // calls only toast without opening the screen.
        MoreGameRoutes.of(server).noGames = true;
        JoySdk.getInstance().openMoreGames(game);
        waitForLoading();
        assertEquals(2, MoreGameManager.getInstance(game).getLoadState());
        JoySdk.getInstance().openMoreGames(game);
        assertEquals("暂无更多游戏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
