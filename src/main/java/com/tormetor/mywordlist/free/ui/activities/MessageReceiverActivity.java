/*
 * Handles ACTION_SEND shares: logs every extra, loads a shared image URI into the image view, and
 * relays the shared text in a local broadcast for a receiver elsewhere in the app. The intent is
 * read again on each creation, while the relay depends on whether saved state exists.
 */
package com.tormetor.mywordlist.free.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormetor.mywordlist.free.R;

import java.io.IOException;
import java.util.Locale;

public class MessageReceiverActivity extends AppCompatActivity {

    final private static String TAG = "MWL";
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_receiver);


        Bundle b = getIntent().getExtras();

        // Each extra is logged as "key - value" with Locale.US formatting.
        if (b != null)
            for (String key : b.keySet())
                Log.d(TAG, String.format(Locale.US, "%s - %s", key, b.get(key)));


        Intent shareIntent = getIntent();

        // Runs on every creation, so a rotation shows the image again; the text is broadcast only
        // on first creation.
        if (shareIntent != null) {
            Log.d(TAG, "intent != null");
            if (shareIntent.getAction() != null) {
                Log.d(TAG, "intent.getAction() != null");
                if (shareIntent.getAction().equals(Intent.ACTION_SEND)) {
                    Log.d(TAG, "intent.getAction().equals(Intent.ACTION_SEND)");
                    // The text may be null; it is still broadcast, so receivers can get a null
                    // "key" extra.
                    String sharedText = shareIntent.getStringExtra(Intent.EXTRA_TEXT);

                    if (sharedText != null) {
                        Log.d(TAG, "text " + sharedText);
                    }

                    String subject = shareIntent.getStringExtra(Intent.EXTRA_SUBJECT);
                    if (subject != null) {
                        Log.d(TAG, "subject " + subject);
                    }

                    // A send intent with no extras gives no image.
                    Uri imageUri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) {
                        Bitmap stream = null;
                        try {
                            // getBitmap decodes the whole image synchronously inside onCreate; an
                            // IOException is logged and leaves the image view unchanged.
                            stream = MediaStore.Images.Media.getBitmap(
                                    this.getContentResolver(), imageUri);
                            mImageView = findViewById(R.id.image1);

                            mImageView.setImageBitmap(stream);
                            Log.d(TAG, "loaded bitmap");

                        } catch (IOException e) {
                            Log.d(TAG, "failed loading bitmap");
                            e.printStackTrace();
                        }
                    }

                    if (savedInstanceState == null) sendMessageToActivity(this, sharedText);


                }
            }
        }


    }

    /**
     * Wraps the message in an intent with action "intentKey" under the "key" extra;
     * LocalBroadcastManager delivers it only to receivers registered in this process for that
     * action.
     */
    private static void sendMessageToActivity(Context context, String msg) {
        Intent intent = new Intent("intentKey");
        intent.putExtra("key", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
