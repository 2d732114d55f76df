package com.wellezo.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The crash lands in an "errlog" file (the ones LogFilesFragment lists) and reaches the old handler. */
    @Test
    public void crashIsWrittenToAnErrlogFileAndPassedOn() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
            }
        };
        File logDir = new File(folder.getRoot(), "logs");
        IllegalStateException crash = new IllegalStateException("boom in test");

        new CrashHandler(previous, logDir.getPath()).uncaughtException(Thread.currentThread(), crash);

        File[] files = logDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("errlog"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("boom in test"));
        assertSame(crash, passedOn[0]);
    }
}
