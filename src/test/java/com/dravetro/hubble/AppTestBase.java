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
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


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
import com.dravetro.hubble.utility.HubbleWebPageDownloader;
import com.dravetro.hubble.utility.NewsItemSource;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public abstract class AppTestBase {
    protected NasaStubServer server;
    private int requestsBefore;

    @Before
    public void setUpApp() throws Exception {
        server = NasaStubServer.start();
        requestsBefore = server.requests().size();
        for (Class<?> type : new Class<?>[]{HubbleNewsDb.class, HubbleGalleryDb.class, HubbleAPODDb.class,
                HtmlDownloadNewsTask.class, HtmlDownloadGalleryTask.class, APODDownloadTask.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        NewsItemSource.INSTANCE.getItemList().clear();
        NewsItemSource.INSTANCE.setItemIndex(0);
        GalleryItemSource.INSTANCE.getItemList().clear();
        GalleryItemSource.INSTANCE.setItemIndex(0);
        APODItemSource.INSTANCE.getItemList().clear();
        APODItemSource.INSTANCE.setItemIndex(0);
        for (String cache : new String[]{"sHardStringCache", "sSoftStringCache"}) {
            java.lang.reflect.Field field = HubbleWebPageDownloader.class.getDeclaredField(cache);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(null)).clear();
        }
    }

    /** How many times this test has asked the server for paths that start so. */
    protected long asked(String path) {
        List<String> requests = server.requests();
        return requests.subList(requestsBefore, requests.size()).stream().filter(r -> r.startsWith(path)).count();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Picks a menu item as a tap on it in the screen's toolbar does, and lets its work finish. */
    protected static void menu(Activity screen, int id) throws Exception {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        HubbleStart.settle();
    }

    /** The dialog fragment shown with the tag that DialogHelper gives the string's dialog. */
    protected static DialogFragment dialog(Activity screen, int stringId) {
        return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("" + stringId);
    }

    /** The view of the fragment that the layout declares at the id (a <fragment> gives its view its id). */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V fragmentView(Activity screen, int fragmentId) {
        return (V) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(fragmentId).getView();
    }

    /** Starts the screen as the system does and lets its work finish. */
    protected static <T extends Activity> T start(Class<T> type) throws Exception {
        T screen = Robolectric.buildActivity(type, new Intent(context(), type)).setup().get();
        HubbleStart.settle();
        return screen;
    }
}
