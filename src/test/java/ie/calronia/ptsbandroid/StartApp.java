package ie.calronia.ptsbandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the app as Android does: the manifest's launcher activity, with the bank server
 * replacement running (stubs/server). Writes
 * target/start-app/screen.png and screen.txt and prints the screen's texts.
 * Run with: mvn -q test -Dtest=StartApp (plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // the bank's backend replacement, on a free port of this machine
        bank.server.BankServer server = bank.server.BankServer.start();
        ie.calronia.api.service.APIService.setBaseUrl(server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        Screens.settle(1500);
        File dir = new File(System.getProperty("startApp.dir", "target/start-app"));
        File png = Screens.png(activity, new File(dir, "screen.png"));
        List<String> texts = Screens.visibleTexts(activity.getWindow().getDecorView());
        File txt = new File(dir, "screen.txt");
        Files.write(txt.toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("Started " + type.getName() + " -> " + png + ", " + txt);
        texts.forEach(t -> System.out.println("  | " + t));
        server.shutdown();
    }
}
