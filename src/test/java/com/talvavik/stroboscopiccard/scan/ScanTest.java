/*
 * Runs the card-scanning screens end to end under Robolectric. A test draws a card as a JPEG and
 * hands it to the scanner screen as a gallery answer. It then waits for that screen to finish and
 * passes the screen's result Intent back to the form that asked for it. The usual order is: click
 * the form's scan entry, check the started-for-result Intent with startedForResult, open the
 * scanner with that Intent, pick, then receiveResult on the form. assertCard then expects the four
 * CARD values in the name, company, phone and email fields, and the last test covers a failed
 * camera capture and a card with no text.
 */
package com.talvavik.stroboscopiccard.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.cardcase.UpdateCardCaseActivity;
import com.talvavik.stroboscopiccard.app.homepager.CameraActivity;
import com.talvavik.stroboscopiccard.app.homepager.CardAddActivity;
import com.talvavik.stroboscopiccard.app.homepager.NewReleaseCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.ReleaseCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.SelectInfoCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.WriteCardInfoActivity;
import com.talvavik.stroboscopiccard.app.mine.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import io.card.payment.CardIOActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card scanning: a card picture the test draws goes through the screens to the tesseract-backed recognition. */
public class ScanTest extends AppTest {
    /**
     * Drawn top to bottom as the card's text lines. assertCard reads them back by index as name,
     * company, phone and email, so reordering them changes what each field must show.
     */
    private static final String[] CARD = {"Wang Lei", "Acme Trading Company", "13912345678", "wanglei@acme.com"};

    @Test
    public void cameraScanFillsReleaseCard() throws Exception {
        String phone = "13901100001";
        signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReleaseCardActivity release = open(ReleaseCardActivity.class, new Intent().putExtra("flag", 2));
        // The release screen first shows the signed-in phone. Because CARD[2] is a different
        // number, assertCard later proves that the scan overwrote this loaded value.
        waitFor(() -> phone.contentEquals(text(release, R.id.tv_phone)), 20000);
        release.findViewById(R.id.iv_scan).performClick();
        // The camera screen must be started for result with request code 8. The returned entry
        // keeps the exact Intent that receiveResult needs further down.
        IntentForResult toCamera = startedForResult(release, CameraActivity.class, 8);
        CameraActivity camera = open(CameraActivity.class, toCamera.intent);
        camera.findViewById(R.id.tv_photo).performClick();
        // Once the camera screen finishes, its result carries the scanned text and a filePath
        // extra, which must name a file that exists.
        Intent scan = pick(camera, picture(CARD));
        assertTrue(new File(scan.getStringExtra("filePath")).isFile());
        shadowOf(release).receiveResult(toCamera.intent, Activity.RESULT_OK, scan);
        assertCard(release);
        // Besides the text fields, the scan result also sets the card photo on the release screen.
        assertNotNull(((ImageView) release.findViewById(R.id.iv_photo)).getDrawable());
    }

    @Test
    public void cardIoModeOneOpensNewReleaseCard() throws Exception {
        signIn("13901100002");
        SelectInfoCardActivity select = open(SelectInfoCardActivity.class, null);
        select.findViewById(R.id.tv_stroboscopic_card).performClick();
        // Here the scanner is started with a plain start, not for result. When it finishes it
        // starts NewReleaseCardActivity itself and passes the picture as a "bitmap" byte array.
        CardIOActivity cardIo = open(CardIOActivity.class, started(select, CardIOActivity.class));
        pick(cardIo, picture(CARD));
        Intent toForm = started(cardIo, NewReleaseCardActivity.class);
        assertNotNull(toForm.getByteArrayExtra("bitmap"));
        assertCard(open(NewReleaseCardActivity.class, toForm));
    }

    @Test
    public void formsFillFromCardIoScan() throws Exception {
        signIn("13901100003");
        Intent scan = null;
        // Each of the four forms opens the scanner with request code 100, and each must fill the
        // same four fields from one scan result.
        for (Class<? extends Activity> form : java.util.Arrays.asList(CardAddActivity.class, WriteCardInfoActivity.class,
                UserInfoActivity.class, UpdateCardCaseActivity.class)) {
            Activity screen = open(form, null);
            // Lets the form's own loading requests finish first, so assertCard only sees values
            // written by the scan result.
            settle();
            screen.findViewById(R.id.iv_scan).performClick();
            IntentForResult toScanner = startedForResult(screen, CardIOActivity.class, 100);
            if (scan == null) {
                // The scanner runs once; the other forms get the same result.
                scan = pick(open(CardIOActivity.class, toScanner.intent), picture(CARD));
            }
            shadowOf(screen).receiveResult(toScanner.intent, Activity.RESULT_OK, scan);
            assertCard(screen);
        }
    }

    @Test
    public void emptyPictureAndBlankCard() throws Exception {
        // Robolectric's camera takes an empty picture: the scan fails, toasts and closes.
        CameraActivity camera = open(CameraActivity.class, new Intent().putExtra("cameraflag", 2));
        // The camera view's first child is taken to be the SurfaceView. Its registered callbacks
        // are told the surface exists by calling them directly, before the capture click.
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.surface_view)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.btn_capture).performClick();
        // Compared literally, so any change to the app's toast text must be made here as well.
        assertEquals("扫描失败..请重新扫描", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());

        // A card with no text: the gateway's error answer comes back; the form shows the picture and keeps its fields.
        signIn("13901100004");
        CardAddActivity form = open(CardAddActivity.class, null);
        settle();
        form.findViewById(R.id.iv_scan).performClick();
        IntentForResult toScanner = startedForResult(form, CardIOActivity.class, 100);
        // Called with no lines, picture() gives a plain white 1000×600 image saved as card0.jpg.
        Intent scan = pick(open(CardIOActivity.class, toScanner.intent), picture());
        String message = scan.getStringExtra("scanmessage");
        // The message is also the assertion's failure text, so a mismatch shows what the gateway
        // actually answered.
        assertTrue(message, message.contains("ResultCode:\n400\n\nError description:No Text Recognized\n\n"));
        shadowOf(form).receiveResult(toScanner.intent, Activity.RESULT_OK, scan);
        // The failed scan leaves the name field empty but still puts the picture into the header
        // image.
        assertEquals("", text(form, R.id.tv_name));
        assertNotNull(((ImageView) form.findViewById(R.id.iv_photo_header)).getDrawable());
    }

    /** The gallery was asked for a picture: gives it this file and lets the recognition run until the screen closes. */
    private static Intent pick(Activity screen, File file) throws Exception {
        // Waits up to 60000 ms because recognition of the picture runs before the screen finishes.
        // getResultIntent then returns whatever result the screen set.
        galleryResult(screen, file);
        waitFor(screen::isFinishing, 60000);
        return shadowOf(screen).getResultIntent();
    }

    private static IntentForResult startedForResult(Activity from, Class<?> target, int requestCode) {
        // Takes the next queued start-for-result from the caller and consumes it, so a second call
        // sees the following one.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Waits until the screen's own requests are answered. */
    private static void settle() throws Exception {
        // Both conditions must hold together: a finished OkGo call can still have its callback
        // queued on the main looper, so an empty dispatcher alone is not enough.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle(), 20000);
    }

    /** A card picture: black text lines on white, drawn by the JVM, as a JPEG in the app's cache. */
    private static File picture(String... lines) throws IOException {
        // The canvas is 1000×600. With 120 px line spacing the four CARD lines get baselines at
        // 120, 240, 360 and 480, so all of them fit inside the height.
        BufferedImage image = new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 1000, 600);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 52));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 60, 120 + 120 * i);
        }
        // The file name depends only on the line count: CARD always becomes card4.jpg, and a
        // second call with the same count overwrites that file.
        File file = cached("card" + lines.length + ".jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void assertCard(Activity screen) {
        // Expects exact text, with no trimming or partial match.
        assertEquals(CARD[0], text(screen, R.id.tv_name));
        assertEquals(CARD[1], text(screen, R.id.tv_company));
        assertEquals(CARD[2], text(screen, R.id.tv_phone));
        assertEquals(CARD[3], text(screen, R.id.tv_email));
    }
}
