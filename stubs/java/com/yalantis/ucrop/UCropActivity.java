// Stand-in for uCrop's crop screen (com.yalantis:ucrop, see UCrop): shows the chosen image under
// a bar in the requested colours; "Done" writes the whole image as a JPEG at the requested quality
// to the destination and returns it, Back cancels. A source that cannot be read or a destination
// that cannot be written returns UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int toolbarColor = intent.getIntExtra(UCrop.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY);
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, toolbarColor));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(toolbarColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("Edit Photo");
        title.setTextColor(Color.WHITE);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(view -> cropAndSaveImage());
        bar.addView(done);
        root.addView(bar);
        ImageView preview = new ImageView(this);
        preview.setBackgroundColor(Color.BLACK);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        try (InputStream in = input == null ? null : getContentResolver().openInputStream(input)) {
            image = in == null ? null : BitmapFactory.decodeStream(in);
            if (image == null) {
                throw new IOException("Cannot decode the image at " + input);
            }
            preview.setImageBitmap(image);
        } catch (IOException | SecurityException e) {
            setResultError(e);
            finish();
        }
    }

    /** Writes the image to the destination and returns it as the result. */
    void cropAndSaveImage() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);
        try (OutputStream out = output == null ? null : getContentResolver().openOutputStream(output)) {
            // Unlike uCrop, which saves the area the user framed, this stub writes the whole
            // decoded bitmap with no cropping.
            if (out == null || !image.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot write the image to " + output);
            }
            // The result carries only the URI, width and height; uCrop's result also carries the
            // crop aspect ratio and the x and y offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra("com.yalantis.ucrop.ImageWidth", image.getWidth())
                    .putExtra("com.yalantis.ucrop.ImageHeight", image.getHeight()));
        } catch (IOException | SecurityException e) {
            setResultError(e);
        }
        finish();
    }

    private void setResultError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }
}
