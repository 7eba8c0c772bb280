// Stands in for the card.io fork's scanner: with no camera scanner here it reads a picked card picture with the app's OCR.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavik.stroboscopiccard.app.homepager.NewReleaseCardActivity;
import com.talvavik.stroboscopiccard.sdk.Demo_ocr;
import com.talvavik.stroboscopiccard.utils.BitmapReduce;
import com.talvavik.stroboscopiccard.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CardIOActivity extends Activity {

    private static final int PICK_PICTURE = 1;
    private int mode;

    /**
     * Mode 2 returns the card picture ("bitmap", JPEG bytes) and the OCR text ("scanmessage") to the
     * caller under request code 100; mode 1 opens NewReleaseCardActivity with them. The colour and the
     * 40 only styled the real scanner's frame.
     */
    public static void activityStart(Activity activity, int color, int x, int mode) {
        Intent intent = new Intent(activity, CardIOActivity.class).putExtra("mode", mode);
        if (mode == 2) {
            activity.startActivityForResult(intent, 100);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("mode", 2);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setText("扫描中...");
        setContentView(tip);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            fail();
            return;
        }
        Bitmap card = BitmapReduce.compressScale(bitmap);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        new Demo_ocr().setShow(new Demo_ocr.Show() {
            @Override
            public void showdata(String data) {
                Intent intent = new Intent().putExtra("bitmap", bytes).putExtra("scanmessage", data);
                if (mode == 2) {
                    setResult(RESULT_OK, intent);
                } else {
                    startActivity(intent.setClass(CardIOActivity.this, NewReleaseCardActivity.class));
                }
                finish();
            }

            @Override
            public void showError() {
                fail();
            }
        });
        Demo_ocr.HttpTest(BitmapUtil.bitmapToString(card));
    }

    private void fail() {
        Toast.makeText(this, "扫描失败..请重新扫描", Toast.LENGTH_SHORT).show();
        finish();
    }
}
