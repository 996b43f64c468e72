/*
 * Covers uploads through QiniuMgr and the XLogMgr log file. Each test gets a QiniuStorageServer on
 * a free local port that writes received objects under a temporary folder, and job builds the
 * upload request JSON pointing at it. Results come back as OnQiniuUploadSuccess or
 * OnQiniuUploadFail scripts carrying the online file name. The stored bytes are compared with what
 * was sent.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qiniu.android.storage.KeyGenerator;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import servers.QiniuStorageServer;

public class UploadTest extends AppHarness {
    /**
     * Fresh per test, so stored objects from one test never appear in another.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private String host;

    @Before
    public void storageServer() throws Exception {
        HttpServer server = QiniuStorageServer.start(0, store.getRoot());
        servers.add(server);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * key is "filePath" for UploadFile or "content" for UploadDataByHttp; onlineFileName is echoed
     * back in the result script.
     */
    private String job(String token, String key, String value, String name) throws Exception {
        return new JSONObject().put("token", token).put("host", host).put(key, value).put("onlineFileName", name).toString();
    }

    private String stored(String name) throws Exception {
        return new String(Files.readAllBytes(new File(store.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadFile() throws Exception {
        File clip = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "clip.amr");
        Files.write(clip.toPath(), "#!AMR voice".getBytes(StandardCharsets.UTF_8));
        QiniuMgr.UploadFile(job("tok", "filePath", clip.getPath(), "voice/1.amr"), "");
        assertEquals("OnQiniuUploadSuccess('voice/1.amr')", await("OnQiniuUpload"));
        assertEquals("#!AMR voice", stored("voice/1.amr"));
    }

    @Test
    public void refusedOrBrokenUploadFails() throws Exception {
        File clip = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "clip.amr");
        Files.write(clip.toPath(), new byte[]{1, 2});
        // An empty token is refused and reported as a failure under the requested name.
        QiniuMgr.UploadFile(job("", "filePath", clip.getPath(), "voice/2.amr"), "");
        assertEquals("OnQiniuUploadFail('voice/2.amr')", await("OnQiniuUpload"));
        QiniuMgr.UploadFile("{\"token\":\"tok\"}", "");
        idle();
        // JSON with no file name reports failure with an empty name and does not throw.
        assertEquals("OnQiniuUploadFail('')", scripts().get(scripts().size() - 1));
    }

    @Test
    public void uploadData() throws Exception {
        QiniuMgr.UploadDataByHttp(job("tok", "content", "玩家日志", "logs/a.txt"), "");
        assertEquals("OnQiniuUploadSuccess('logs/a.txt')", await("OnQiniuUpload"));
        assertEquals("玩家日志", stored("logs/a.txt"));
        try {
            // Unlike UploadFile, a missing key here throws a RuntimeException to the caller after
            // the failure script is sent.
            QiniuMgr.UploadDataByHttp("{\"token\":\"tok\"}", "");
            fail("a missing key goes on to the caller");
        } catch (RuntimeException e) {
            idle();
            assertEquals("OnQiniuUploadFail('')", scripts().get(scripts().size() - 1));
        }
    }

    @Test
    public void logFileIsWrittenInOrderThenUploaded() throws Exception {
        // Logged before init, so it is not in the file; exactly four lines are expected below.
        XLogMgr.info("early", "before init goes to logcat only");
        XLogMgr.init();
        XLogMgr.debug("t", "d");
        XLogMgr.info("t", "i");
        XLogMgr.warn("t", "w");
        XLogMgr.error("t", "e");
        // flush and close come before reading so every line is on disk.
        XLogMgr.flush();
        XLogMgr.close();
        File[] logs = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "xlog").listFiles();
        List<String> lines = Files.readAllLines(logs[0].toPath());
        assertEquals(4, lines.size());
        String[] expected = {"[D] [t] d", "[I] [t] i", "[W] [t] w", "[E] [t] e"};
        for (int i = 0; i < 4; i++) {
            // Each line ends with the level letter, tag and message, in call order.
            assertTrue(lines.get(i), lines.get(i).endsWith(expected[i]));
        }
        QiniuMgr.UploadFile(job("tok", "filePath", logs[0].getPath(), "xlog/today"), "");
        await("OnQiniuUploadSuccess('xlog/today')");
        // The uploaded object equals the file: lines joined by "\n" plus a trailing newline.
        assertEquals(String.join("\n", lines) + "\n", stored("xlog/today"));
    }

    @Test
    public void resumeRecordKeyRule() throws Exception {
        // QiniuMgr$1 is the first anonymous class in QiniuMgr, loaded by name and assumed to have
        // a no-argument constructor.
        KeyGenerator gen = (KeyGenerator) Class.forName("com.prisarex.utils.QiniuMgr$1").getDeclaredConstructor().newInstance();
        // The record key is key + "_._" + the file path reversed: "/x/y.amr" reversed is
        // "rma.y/x/". A null path adds nothing.
        assertEquals("a_._rma.y/x/", gen.gen("a", new File("/x/y.amr")));
        assertEquals("a_._", gen.gen("a", (String) null));
    }
}
