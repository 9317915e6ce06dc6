/*
 * Starts the local softswitch, contacts provider and money servers, then launches the app from its
 * splash screen until the main screen shows. It then prints the tab labels and the visible text of
 * the dial pad, and draws the dial pad to target/screen.png when graphics are available.
 */
package com.elvalio.itelmobiledialer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import contacts.ContactsProviderStub;
import money.MoneyServer;

/**
 * The start: runs the stand-ins (softswitch, contacts provider, money server), launches the app
 * from its splash screen until the main screen is up, and prints what the dial pad shows (and draws it to target/screen.png).
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the money server first and then the host, the reverse of the
        // order they opened in.
        try (AppHost host = new AppHost();
                MoneyServer money = new MoneyServer(host.app.getResources().getInteger(R.integer.money_server_port))) {
            // Installed before launch, so the app's first contact queries already reach it.
            ContactsProviderStub.install();
            RootActivity root = host.launch();
            ITelMobileDialerGUI dialer = host.showTab(root, ITelMobileDialerGUI.class);
            System.out.println("Main screen: " + root.getClass().getSimpleName() + ", tab " + root.getTabHost().getCurrentTabTag());
            // These tags are the ones RootActivity gives its tabs. A missing tag gives null, and
            // the cast then fails with a NullPointerException.
            for (String tab : new String[] { "dialer", "calllog", "phonebook", "messages", "more" }) {
                System.out.println("  tab \"" + ((TextView) root.getTabHost().findViewWithTag(tab)).getText() + "\"");
            }
            View content = dialer.getWindow().getDecorView();
            print(content, "");
            try {
                // A view of zero width or height makes createBitmap throw an
                // IllegalArgumentException, which the catch below reports.
                Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
                content.draw(new Canvas(screen));
                try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Drawn to target/screen.png");
            } catch (RuntimeException | LinkageError e) {
                System.out.println("No screen drawn: " + e);
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so none of it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        // A view that is not a ViewGroup stops the loop at once, so leaf views print no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
