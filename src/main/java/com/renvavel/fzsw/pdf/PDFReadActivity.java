/*
 * Opens the PDF at the intent's filePath with PdfRenderer and renders one page at a time, scaled
 * to the screen width; the previous and next buttons move between pages. The start page comes from
 * the "progress" extra. Every page shown, including the first, broadcasts "page,total" within this
 * app's package. The renderer and its file descriptor stay open for the whole life of the activity
 * and are closed in onDestroy.
 */
package com.renvavel.fzsw.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavel.fzsw.R;

import java.io.File;

/**
 * Shows a downloaded PDF book page by page. It opens at the page of the stored progress
 * ("page,total") and broadcasts the new progress as "BOOKPROGRESS" on every page turn.
 */
public class PDFReadActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept open because PdfRenderer reads from it while rendering. It is closed after the
     * renderer.
     */
    private ParcelFileDescriptor mFd;
    private PdfRenderer mRenderer;
    /**
     * 0-based index of the page on screen. After showPage it always lies within 0 to count - 1.
     */
    private int mPage;
    private String mGoodsId;
    private ImageView ivPage;
    private TextView tvPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_read);
        ((TextView) findViewById(R.id.pdf_tv_title)).setText(getIntent().getStringExtra("bookTitle"));
        ivPage = (ImageView) findViewById(R.id.pdf_iv_page);
        tvPage = (TextView) findViewById(R.id.pdf_tv_page);
        findViewById(R.id.pdf_iv_back).setOnClickListener(this);
        findViewById(R.id.pdf_tv_pre).setOnClickListener(this);
        findViewById(R.id.pdf_tv_next).setOnClickListener(this);
        mGoodsId = getIntent().getStringExtra("goodsId");
        String path = getIntent().getStringExtra("filePath");
        try {
            // Any failure here, such as a missing path, an unreadable file or a non-PDF file,
            // leaves mRenderer null. The message is then shown, and onClick ignores the page
            // buttons.
            mFd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFd);
        } catch (Exception e) {
            tvPage.setText("无法打开此文件");
            return;
        }
        showPage(startPage(getIntent().getStringExtra("progress")));
    }

    private int startPage(String progress) {
        if (!TextUtils.isEmpty(progress)) {
            try {
                // Progress is stored 1-based, so "5,120" gives index 4. A non-number gives 0, and
                // "0,10" gives -1, which showPage clamps.
                return Integer.parseInt(progress.split(",")[0].trim()) - 1;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private void showPage(int index) {
        int count = mRenderer.getPageCount();
        if (count == 0) {
            tvPage.setText("0/0");
            return;
        }
        // Clamps the requested index: -1 becomes 0, and 200 in a 120-page file becomes 119.
        mPage = Math.max(0, Math.min(index, count - 1));
        PdfRenderer.Page page = mRenderer.openPage(mPage);
        // Scales the page to the screen width. A 612 by 792 page on a 1080-pixel screen gets a
        // scale of about 1.765, giving a bitmap of 1080 by 1397. The Math.max(1, ...) calls keep
        // the divisor and the bitmap sizes positive.
        float scale = getResources().getDisplayMetrics().widthPixels / (float) Math.max(1, page.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (page.getWidth() * scale)),
                Math.max(1, (int) (page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        // render draws only the page content, so the bitmap is filled white first.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so the page must be closed before the
        // next showPage.
        page.close();
        ivPage.setImageBitmap(bitmap);
        tvPage.setText((mPage + 1) + "/" + count);

        Intent intent = new Intent("BOOKPROGRESS");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        // Page index 4 of 120 gives "5,120", the same format that startPage reads back.
        intent.putExtra("PROGRESS", (mPage + 1) + "," + count);
        intent.putExtra("bookId", mGoodsId);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pdf_iv_back) {
            finish();
        } else if (mRenderer != null && id == R.id.pdf_tv_pre && mPage > 0) {
            showPage(mPage - 1);
        } else if (mRenderer != null && id == R.id.pdf_tv_next && mPage + 1 < mRenderer.getPageCount()) {
            showPage(mPage + 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer is closed before the descriptor it reads from. Either may be null if
        // onCreate returned early.
        try {
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFd != null) {
                mFd.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
