/*
 * Shows the app version and a QR code image on the About screen.
 */
package com.talvifen.doorapp.view.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvifen.doorapp.R;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.VersionUtil;
import com.talvifen.library.util.ViewUtil;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.tvVersion)
    TextView versionText;
    @BindView(R.id.iv_qrc_code)
    ImageView qrcCodeImage;

    private Bitmap qrcBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_about);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Prefixes the version name with a fixed Chinese label for "current version".
        versionText.setText("当前版本：" + VersionUtil.getVersionName(this));
        // 100dp is converted to pixels so the QR bitmap keeps the same on-screen size at any
        // density; passing it as both width and height keeps the image square.
        int width = ViewUtil.dp2px(this, 100);
        // The last argument is a path named QRCode_IOS.jpg under the app cache directory.
        qrcBitmap = PublicUtil.createQRImage("http://app-download.example/ios/download.html", width, width, null,
                CommonUtil.getCacheFile(this)+"/QRCode_IOS.jpg");
        // When createQRImage returns null, the ImageView keeps whatever the layout gives it.
        if (qrcBitmap != null) {
            qrcCodeImage.setImageBitmap(qrcBitmap);
        }

    }

}
