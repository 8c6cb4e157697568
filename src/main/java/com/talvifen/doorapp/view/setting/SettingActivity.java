/*
 * Builds the settings screen: a list of clickable items under the user's avatar, name and project,
 * each routed by its title to another screen or an action. Two items run background tasks on the
 * thread pool. Export zips the per-account database into an encrypted archive in the app file
 * directory. Import copies a same-named database file from the external cache over the live one
 * through a temporary file. Both read SPManager key "userAccount" to form the database name
 * userAccount_ebei.db, and both report the result with a toast.
 */
package com.talvifen.doorapp.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.application.EbeiApplication;
import com.talvifen.doorapp.domain.User;
import com.talvifen.doorapp.util.PublicUtil;
import com.talvifen.doorapp.view.BaseActivity;
import com.talvifen.doorapp.view.customviews.CircleImageView;
import com.talvifen.doorapp.view.preview.activity.PreviewHomeActivity;
import com.talvifen.library.ui.CommonItemView;
import com.talvifen.library.ui.CommonTitleBar;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.VersionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.viewPortraits)
    CircleImageView viewPortraits;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvRange)
    TextView tvRange;
    @BindView(R.id.viewContent)
    LinearLayout viewContent;
    @BindView(R.id.mTitleBarView)
    CommonTitleBar mTitleBarView;

    /**
     * Holds the item views in display order; each item's title also becomes its click tag.
     */
    private List<CommonItemView> mModules = new ArrayList<>();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status-bar flag from the intent, defaulting to true, is placed in the bundle before
        // super.onCreate so it is already there when BaseActivity.onCreate receives it. On first
        // launch savedInstanceState is null, so a fresh bundle is made.
        Intent intent = getIntent();
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        if (intent != null) {
            savedInstanceState.putBoolean("IS_FIT_STATUS_BAR",intent.getBooleanExtra("IS_FIT_STATUS_BAR", true));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_setting);
        mContext = this;
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTitleBarView.setBtnBackVisible(true);
        findViewById(R.id.view_top).setVisibility(View.GONE);
        // Emptied first so the list holds only the items built below.
        mModules.clear();
        CommonItemView commonItemView = new CommonItemView(mContext);
        commonItemView.setTitle(getString(R.string.ebei_setting_system));
        commonItemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        mModules.add(commonItemView);

        commonItemView = new CommonItemView(mContext);
        commonItemView.setTitle(getString(R.string.ebei_check_version));
        commonItemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        mModules.add(commonItemView);

        commonItemView = new CommonItemView(mContext);
        commonItemView.setTitle(getString(R.string.ebei_personal));
        commonItemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        mModules.add(commonItemView);

        commonItemView = new CommonItemView(mContext);
        commonItemView.setTitle("数据导出");
        commonItemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        mModules.add(commonItemView);

        commonItemView = new CommonItemView(mContext);
        commonItemView.setTitle("数据导入");
        commonItemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        mModules.add(commonItemView);

        commonItemView = new CommonItemView(mContext);
        commonItemView.setTitle(getString(R.string.ebei_about));
        commonItemView.setItemStyle(CommonItemView.ItemStyle.SELECT);
        // Only the About item gets group id "2"; the others keep CommonItemView's default.
        commonItemView.setGroupId("2");
        mModules.add(commonItemView);

        // Each item's title becomes its tag, and mClickListener matches that tag against the same
        // strings. Renaming a title here without updating the listener leaves the item doing
        // nothing.
        for (CommonItemView itemView : mModules) {
            itemView.setHint("");
            viewContent.addView(itemView);
            itemView.setTag(itemView.getTitle());
            itemView.setOnClickListener(mClickListener);
        }

        // Name and project name pass through getDefaultString before display, while the avatar URL
        // goes straight to Glide.
        User user = EbeiApplication.getCurrentUser();
        String userName = user.getUserName();
        userName = StringUtil.getDefaultString(userName);
        tvName.setText(userName);
        String userAvatar = user.getUserAvatar();
        Glide.with(this).load(userAvatar).into(viewPortraits);
        tvRange.setText(StringUtil.getDefaultString(user.getProjectName()));
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the tag set in initView. The two data items compare against literal
            // Chinese titles; the others compare against the same string resources used to build
            // them.
            String tag = view.getTag().toString();
            if ("数据导出".equals(tag)) {
                onBackupClicked(view);
            } else if ("数据导入".equals(tag)) {
                onImportClicked(view);
            } else if (getString(R.string.ebei_check_version).equals(tag)) {
                onCheckVersionClick(view);
            } else if (getString(R.string.ebei_about).equals(tag)) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            } else if (getString(R.string.ebei_setting_system).equals(tag)) {
                Intent intent = new Intent(mContext, SettingSystemActivity.class);
                startActivity(intent);
            } else if (getString(R.string.ebei_app_manage).equals(tag)) {
                Intent intent = new Intent(mContext, AppManageActivity.class);
                startActivity(intent);
            } else if (getString(R.string.ebei_personal).equals(tag)) {
                // Opens the privacy-policy page in PreviewHomeActivity, passing its title and
                // address as the "title" and "url" extras.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, PreviewHomeActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "https://service-portal.example:4433/download/protocol.html");
                startActivity(intent);

            }
        }
    };
    /**
     * 检查版本
     */
    private void onCheckVersionClick(View view) {
        PublicUtil.checkVersion(mContext);
    }

    /**
     * 备份数据
     */
    private void onBackupClicked(View view) {
        // Runs on THREAD_POOL_EXECUTOR so the file work stays off the main thread; onPostExecute
        // then shows the toast on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return backupDatabase();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // 显示结果

                if (result) {
                    Toast.makeText(mContext, "导出成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "导出失败", Toast.LENGTH_SHORT).show();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 数据库备份操作
     *
     * @return 是否备份成功
     */
    private boolean backupDatabase() {
        String mFilePath = CommonUtil.getFile(mContext);
        File fileDir = new File(mFilePath);
        // Creates the export directory when it is not yet a directory.
        if (!fileDir.isDirectory()) {
            fileDir.mkdirs();
        }

        // The archive name joins month, day, hour and minute with the version name, dots turned to
        // underscores. A version name a.b gives data_<MMddHHmm>_a_b.zip. Two exports in the same
        // minute get the same name, which is why an existing file is deleted below.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm", Locale.CHINA);
        String version = VersionUtil.getVersionName(mContext).replace(".", "_");
        String databaseName = "data_" + sdf.format(new Date()) + "_" + version + ".zip";
        String mOutFilePath = mFilePath + "/" + databaseName;
        try {
            SPManager spRef = SPManager.getInstance(this);
            String userAccount = spRef.get("userAccount", "");
            String databaseTemp = userAccount + "_ebei.db";
            File mOutFile = new File(mOutFilePath);
            // getDatabasePath resolves the per-account database in the app's database directory;
            // the account is empty when no userAccount is stored.
            File mInFile = new File(getDatabasePath(databaseTemp).getPath());
            // Removes any archive with the same name, so createZipFile starts from no existing
            // file.
            if (mOutFile.exists()) {
                mOutFile.delete();
            }
            // When the database file is absent, nothing is written and the method returns false.
            if (mInFile.exists()) {
                ZipFile zipFile = new ZipFile(mOutFile);
                zipFile.setFileNameCharset("UTF-8");
                ZipParameters parameters = new ZipParameters(); // 压缩参数
                parameters.setCompressionMethod(ZipOutputStream.DEFLATED); // 设置压缩方法
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
                // The entry is encrypted with AES at 256-bit key strength, using the password set
                // two lines below, so reading the archive needs that same password.
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                parameters.setPassword("ZIP_PASSWORD_PLACEHOLDER");
                zipFile.createZipFile(mInFile, parameters);
                return true;
            }

        } catch (Exception e) {
            // Any failure while zipping is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 数据导入
     */
    private void onImportClicked(View view) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SPManager spRef = SPManager.getInstance(mContext);
                String userAccount = spRef.get("userAccount", "");

                File fileDir = null;
                File mInFile = null;
                // Import reads from the external cache directory, creating it with mkdir if it
                // does not exist.
                fileDir = new File(CommonUtil.getExternalCacheFile(mContext));
                if (!fileDir.exists()) {
                    fileDir.mkdir();
                }
                String databaseTemp = userAccount + "_ebei.db";
                mInFile = new File(fileDir.getPath() + "/" + databaseTemp);
                // Only a file named exactly like the account database is used; if none is found,
                // the task returns false without touching the live database.
                if (mInFile.exists()) {
                    try {
                        File mOutFile = new File(getDatabasePath(databaseTemp).getPath());
                        File mTempFile = new File(mOutFile.getPath() + ".import");    //先写入临时文件，成功后才替换原数据库
                        // The streams close when this inner try ends, before the delete and rename
                        // below run.
                        try {
                            try (InputStream is = new FileInputStream(mInFile);              //得到数据文件的输入流
                                 FileOutputStream fos = new FileOutputStream(mTempFile)) {   //输出流指向临时文件
                                byte[] tempData = new byte[is.available()];           //根据文件大小,使用字节数组保存
                                is.read(tempData);                                          //把数据读到字节数组中
                                fos.write(tempData);                                               //把字节数组写入到文件
                            }
                            if (mOutFile.exists()) {
                                mOutFile.delete();
                            }
                            // The boolean from renameTo becomes the task's result and drives the
                            // toast in onPostExecute.
                            return mTempFile.renameTo(mOutFile);
                        } catch (Exception e) {
                            // On a copy or rename failure, the temp file is deleted and the task
                            // falls through to return false.
                            mTempFile.delete();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // 显示结果

                if (result) {
                    Toast.makeText(mContext, "导入成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "导入失败", Toast.LENGTH_SHORT).show();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
