package com.talvifen.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talvifen.doorapp.AppTestBase;
import com.talvifen.doorapp.R;
import com.talvifen.doorapp.view.setting.AboutActivity;
import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.ui.dialog.CommonAlertDialogFragment;
import com.talvifen.library.util.FileUtil;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryTest extends AppTestBase {

    @Test
    public void versionsCompareByNumberPerPart() {
        assertTrue(StringUtil.compareTo("1.0.10", "1.0.9") > 0);
        assertTrue(StringUtil.compareTo("1.0.6", "1.1") < 0);
        assertEquals(0, StringUtil.compareTo("1.2", "1.2.0"));
        assertEquals(0, StringUtil.parseInt("12a"));
        assertFalse(StringUtil.isNumberStr("12a"));
        assertTrue(StringUtil.isNumberStr("123456"));
    }

    @Test
    public void deleteFileRemovesAFolderWithItsContent() throws Exception {
        File folder = new File(app.getFilesDir(), "10057/10057");
        folder.mkdirs();
        new File(folder, "index.html").createNewFile();
        FileUtil.deleteFile(folder.getParent());
        assertFalse(FileUtil.fileExist(folder.getParent()));
    }

    @Test
    public void alertDialogButtonsCallTheirListenersAndTheCloneMovesActivity() {
        Activity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<CommonAlertDialog> clicked = new ArrayList<>();
        CommonAlertDialog dialog = ViewUtil.getCommonAlertDialog(first, "提示", "内容", (v, d) -> clicked.add(d), null, "", "");
        ViewUtil.showAlertDialog(dialog);
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        assertSame(dialog, clicked.get(0));
        assertEquals("取消", ((android.widget.TextView) dialog.findViewById(R.id.btn_dialog_right)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        assertFalse(dialog.isShowing());

        Activity second = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertSame(second, dialog.getClone(second).getActivityContext());
    }

    @Test
    public void dialogFragmentShowsOnTheTopActivityFromTheApplicationContext() {
        Robolectric.buildActivity(AboutActivity.class).setup();
        List<CommonAlertDialogFragment> clicked = new ArrayList<>();
        CommonAlertDialogFragment dialog = ViewUtil.getAlertDialog(app, "", "已在其他客户端登录", (v, d) -> clicked.add(d), null, "", "");
        dialog.setCancelButtonVisible(false);
        ViewUtil.showCommonDialog(app, dialog);
        idle(10);
        assertTrue(dialog.isAdded());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btn_dialog_right).getVisibility());
        dialog.getView().findViewById(R.id.btn_dialog_left).performClick();
        assertSame(dialog, clicked.get(0));
        ViewUtil.dismissDialog(dialog);
        ViewUtil.dismissDialog((CommonAlertDialogFragment) null);
        idle(10);
        assertFalse(dialog.isAdded());
    }
}
