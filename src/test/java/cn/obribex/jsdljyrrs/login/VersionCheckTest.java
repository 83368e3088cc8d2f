/*
 * Tests the version check that both login screens run on start. When the server's version matches,
 * each screen reports it as latest. A newer version offers an update, downloads the package with a
 * progress dialog, and then refuses the downloaded file and deletes it.
 */
package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.constants.ApiConstant;
import standin.StandIns;

public class VersionCheckTest extends JobTest {

    @Test
    public void sameVersionIsReportedAsLatestOnBothLoginScreens() {
        start();
        device.launch("LoginActivity");
        // The password screen and the screen opened by name each check once, giving two identical
        // toasts and two identical requests.
        assertEquals(2, Collections.frequency(device.toasts(), "当前版本已是最新"));
        assertEquals(2, Collections.frequency(StandIns.requests(), "GET /kg_fksc/app/checkVersion?province=32"));
    }

    @Test
    public void newerVersionIsDownloadedWithProgressThenThePackageIsChecked() {
        // Raising the store's version code to 2 makes the check offer an update named 1.1.
        store().version().put("version_code", 2);
        store().version().put("version_name", "1.1");
        start();
        assertEquals("app更新(非WIFI网络)", device.text("dialog_alert_title"));
        assertEquals("版本号:1.1\n更新内容:修复已知问题，优化救援流程", device.text("dialog_alert_content"));

        device.tap("btn_confirm");
        ProgressDialog progress = (ProgressDialog) device.lastDialog();
        // Three seconds of device time let the download finish, so the dialog reaches 100 and
        // closes.
        device.waitMs(3000);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(StandIns.requests().contains("GET /kg_fksc/app/download/jsdljyrrs-1.0.apk"));
        // The stand-in's package is no APK of this app: the install step refuses it and deletes it.
        assertEquals("apk文件破损,请点击更新重新下载", device.lastToast());
        // The refused file is deleted from the download folder.
        assertFalse(new File(ApiConstant.APK_PATH + "/1.0/jsdljyrrs-1.0.apk").exists());
        // No install intent left the app.
        assertEquals(null, device.outside());
    }
}
