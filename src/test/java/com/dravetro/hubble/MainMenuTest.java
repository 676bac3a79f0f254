/*
 * Starts the main menu once for each of its four buttons and checks that pressing the button with
 * that label opens the matching screen.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.activities.HubbleInfo;
import com.dravetro.hubble.activities.HubbleMainMenu;
import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.start.HubbleStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTestBase {

    @Test
    public void eachButtonStartsItsScreen() throws Exception {
        String[] labels = {"News", "Gallery", "APOD", "Info"};
        Class<?>[] screens = {HubbleNews.class, HubbleGallery.class, HubbleAPOD.class, HubbleInfo.class};
        for (int i = 0; i < labels.length; i++) {
            // A fresh main menu is started for each button, because pressing one moves to another
            // screen; the press gives back the screen it started.
            Activity menu = start(HubbleMainMenu.class);
            assertEquals(labels[i], screens[i], HubbleStart.press(menu, labels[i]).getClass());
        }
    }
}
