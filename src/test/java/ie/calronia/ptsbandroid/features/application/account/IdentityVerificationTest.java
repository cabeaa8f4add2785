package ie.calronia.ptsbandroid.features.application.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.marino.ptsb.documentcapture.ApplicationCaptureActivity;
import com.nearform.ptsb.R;

import app.repo.dp.BaseDPRepository;
import bank.server.BankServer;
import ie.calronia.api.service.APIService;
import ie.calronia.ptsbandroid.Screens;
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.features.application.account.ui.dialog.DocumentPickerMenuFragment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Proof of address, the identity document, the selfies and device registration, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class IdentityVerificationTest {

    private BankServer server;
    private ActivityController<ApplicationActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BankServer.start();
        APIService.setBaseUrl(server.getBaseUrl());
        BaseDPRepository.clearTokens();
        ApplicationDraft.Companion.createNew();
        ApplicationDraft.Companion.getCurrent().setApplicationReference("APP-20001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    @Test
    public void aPhotographedProofOfAddressIsUploadedAndAccepted() throws Exception {
        ApplicationActivity activity = startAt(R.id.applicationDocumentsAcceptedFragment);
        Screens.waitFor(() -> texts(activity).contains(activity.getString(R.string.account_application_address_document_utility_subheader)), 5000);

        putImageInPlace("ADDRESS_DOCUMENT", false, jpeg(1200, 900, Color.WHITE));
        activity.findViewById(R.id.bt_add_document).performClick();
        Screens.settle(100);
        DocumentPickerMenuFragment picker = (DocumentPickerMenuFragment) navHostChild(activity, "documentPicker");
        picker.getTakePhotoButton().performClick();
        capture(activity);

        Screens.waitFor(() -> destination(activity) == R.id.applicationAddressVerifiedFragment, 5000);
        assertTrue(texts(activity).contains(activity.getString(R.string.application_verified_address_success_title)));
    }

    private ApplicationActivity startAt(int destination) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationActivity.class)
                .putExtra("ApplicationActivityStartDestination", destination);
        controller = Robolectric.buildActivity(ApplicationActivity.class, intent).setup();
        Screens.settle(100);
        return controller.get();
    }

    /** Runs the capture screen the app started (the stand-in takes the image put in place) and hands its result back. */
    private void capture(Activity activity) {
        Screens.settle(50);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ApplicationCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<ApplicationCaptureActivity> camera = Robolectric.buildActivity(ApplicationCaptureActivity.class, started.intent).create();
        ShadowActivity cameraShadow = shadowOf(camera.get());
        shadowOf(activity).receiveResult(started.intent, cameraShadow.getResultCode(), cameraShadow.getResultIntent());
        camera.destroy();
    }

    private static void putImageInPlace(String captureType, boolean back, byte[] image) throws Exception {
        File file = ApplicationCaptureActivity.getImageFile(RuntimeEnvironment.getApplication(), captureType, back);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
    }

    /** A JPEG photo of the given size (the shade makes different photos differ). */
    static byte[] jpeg(int width, int height, Color shade) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(shade);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLACK);
        graphics.drawString("document", width / 4, height / 2);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static Fragment navHostChild(ApplicationActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body_nav)
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    private static int destination(ApplicationActivity activity) {
        NavController nav = Navigation.findNavController(activity, R.id.container_body_nav);
        return nav.getCurrentDestination().getId();
    }

    private static List<String> texts(Activity activity) {
        return Screens.visibleTexts(activity.getWindow().getDecorView());
    }
}
