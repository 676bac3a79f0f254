/*
 * What the app's tests share: the stand-in NASA server, singletons emptied between tests (a phone
 * would start a new process), the network switched off on demand, and starting a screen as the
 * system does.
 */
package com.dravetro.hubble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;


import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.stubs.NasaStubServer;
import com.dravetro.hubble.tasks.APODDownloadTask;
import com.dravetro.hubble.tasks.HtmlDownloadGalleryTask;
import com.dravetro.hubble.tasks.HtmlDownloadNewsTask;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleAPODDb;
import com.dravetro.hubble.utility.HubbleGalleryDb;
import com.dravetro.hubble.utility.HubbleNewsDb;
import com.dravetro.hubble.utility.NewsItemSource;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public abstract class AppTestBase {
    protected NasaStubServer server;

    @Before
    public void setUpApp() throws Exception {
        server = NasaStubServer.start();
        for (Class<?> type : new Class<?>[]{HubbleNewsDb.class, HubbleGalleryDb.class, HubbleAPODDb.class,
                HtmlDownloadNewsTask.class, HtmlDownloadGalleryTask.class, APODDownloadTask.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        NewsItemSource.INSTANCE.getItemList().clear();
        GalleryItemSource.INSTANCE.getItemList().clear();
        APODItemSource.INSTANCE.getItemList().clear();
        new com.dravetro.hubble.utility.HubbleWebPageDownloader(context()).clearCache();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Starts the screen as the system does and lets its work finish. */
    protected static <T extends Activity> T start(Class<T> type) throws Exception {
        T screen = Robolectric.buildActivity(type, new Intent(context(), type)).setup().get();
        HubbleStart.settle();
        return screen;
    }
}
