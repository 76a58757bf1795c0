/*
 * Checks each DeleteFile job against a private copy of example/ made in a temporary folder before
 * every test. copyExample builds that copy and snapshots app/build.gradle into gradle. run then
 * starts DeleteFile in a child JVM whose working directory is the copy, so relative job arguments
 * such as "app" or "key.txt" hit only the copy. Most tests compare the files a job writes with
 * strings built from the gradle snapshot, often cut out with between. Only the missing-path test
 * calls DeleteFile directly in this JVM.
 */
package com.talvonex.hry;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs each job through DeleteFile.main in a JVM started in a fresh copy of example/. */
public class DeleteFileTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Path root;
    private String gradle;

    @Before
    public void copyExample() throws Exception {
        root = temp.getRoot().toPath();
        Path example = Paths.get("example");
        // Files.walk lists a directory before anything inside it, so each parent directory exists
        // before its files are copied.
        try (Stream<Path> paths = Files.walk(example)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = root.resolve(example.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
        // The snapshot is taken before any job runs, so expected values always come from the
        // unchanged file.
        gradle = read("app/build.gradle");
    }

    private String run(String... args) throws Exception {
        // The class path is the directory or jar that DeleteFile was loaded from, so the child JVM
        // runs the same compiled code as the tests.
        String classes = new File(DeleteFile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classes, DeleteFile.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(root.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that writes a lot cannot block on a full
        // pipe. Error output is merged into this text.
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        // The captured output is the failure message, so a nonzero exit code shows what the job
        // printed.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(root.resolve(path)), UTF_8);
    }

    /** The lines of build.gradle from the one holding start up to, not including, the one holding end. */
    private String between(String start, String end) {
        // Each end is moved back to the start of its line. If start sits on the first line,
        // lastIndexOf returns -1 and the cut begins at 0.
        return gradle.substring(gradle.lastIndexOf('\n', gradle.indexOf(start)) + 1, gradle.lastIndexOf('\n', gradle.indexOf(end)) + 1);
    }

    @Test
    public void funcDeletesTheWXEntryActivityFilesUnderTheFolder() throws Exception {
        String wx = "app/src/jianxun/java/com/jd/jdsdk/wxapi/WXEntryActivity.java";
        String out = run("func", "app");
        assertFalse(Files.exists(root.resolve(wx)));
        assertTrue(out, out.contains(wx));
        // The drawable in the same flavour must survive, so func has to remove only the matching
        // file.
        assertTrue(Files.exists(root.resolve("app/src/jianxun/res/drawable/yw_1222.jpg")));
    }

    @Test
    public void deleteFileDeletesOneFile() throws Exception {
        run("deleteFile", "key.txt");
        assertFalse(Files.exists(root.resolve("key.txt")));
    }

    @Test
    public void deleteFileOnAMissingPathReturnsFalse() throws Exception {
        assertFalse(DeleteFile.deleteFile(root.resolve("missing.txt").toString()));
    }

    @Test
    public void func2WritesTheKeyValuesAfterMobAppSecret() throws Exception {
        run("func2");
        // The expected text starts with a newline and has no trailing newline. The key = lines are
        // removed from where they were, and padded key : "value" lines are inserted after the
        // Mob_AppSecret value.
        String expected = "\n" + gradle.trim()
                .replaceAll("\n *(HUAWEI_PUSH_ID|XIAOMI_PUSH_APPID|XIAOMI_PUSH_APPKEY|Wechat_appid|Wechat_appSecret) = .*", "")
                .replace("\"8aebf45ca268d8a3\",\n", "\"8aebf45ca268d8a3\",\n"
                        + "                    HUAWEI_PUSH_ID     : \"100200300\",\n"
                        + "                    XIAOMI_PUSH_APPID  : \"2882303761500\",\n"
                        + "                    XIAOMI_PUSH_APPKEY : \"5651700011\",\n"
                        + "                    Wechat_appid       : \"wx0123456789abcdef\",\n"
                        + "                    Wechat_appSecret   : \"0123456789abcdef0123456789abcdef\",\n");
        assertEquals(expected, read("app/buildnew.gradle"));
    }

    @Test
    public void func2KeepsCommentedKeyLinesAndWritesNullForAKeyNotInBuildGradle() throws Exception {
        // The key list is replaced with one key that is missing from build.gradle and one line
        // that is not a key.
        Files.write(root.resolve("key.txt"), "OPPO_PUSH_APPKEY\nnot a key\n".getBytes(UTF_8));
        run("func2");
        String out = read("app/buildnew.gradle");
        assertTrue(out, out.contains("\n            // HUAWEI_PUSH_ID = \"100000000\"\n"));
        // The missing key is written as null, padded to the same column. The line that is not a
        // key is expected to add nothing else before the closing bracket.
        assertTrue(out, out.contains("Mob_AppSecret      : \"8aebf45ca268d8a3\",\nOPPO_PUSH_APPKEY   :null,\n\n            ]"));
    }

    @Test
    public void func3CutsOutTheProductFlavorsSection() throws Exception {
        run("func3");
        String flavors = between("productFlavors", "android.applicationVariants.all");
        // The same shape as func4: a leading newline, and the last character of the section
        // dropped.
        assertEquals("\n" + flavors.substring(0, flavors.length() - 1), read("app/buildnew.gradle"));
    }

    @Test
    public void func4CopiesBuildGradle() throws Exception {
        run("func4");
        assertEquals("\n" + gradle.substring(0, gradle.length() - 1), read("app/buildnew1.gradle"));
    }

    @Test
    public void aliPicCopiesThePictureInEachFlavour() throws Exception {
        run("aliPic");
        for (String flavour : new String[] {"jianxun", "kuaixun"}) {
            Path drawable = root.resolve("app/src/" + flavour + "/res/drawable");
            assertArrayEquals(Files.readAllBytes(drawable.resolve("yw_1222.jpg")), Files.readAllBytes(drawable.resolve("yw_1222_baichuan.jpg")));
        }
    }

    @Test
    public void aliPicLeavesAnExistingCopyUntouched() throws Exception {
        Files.write(root.resolve("app/src/kuaixun/res/drawable/yw_1222_baichuan.jpg"), "old".getBytes(UTF_8));
        String out = run("aliPic");
        assertEquals("old", read("app/src/kuaixun/res/drawable/yw_1222_baichuan.jpg"));
        // The old content stays in place, and the output must be exactly this one line.
        assertEquals("yw_1222_baichuan.jpg: ok" + System.lineSeparator(), out);
    }

    @Test
    public void insertShiftsTheRestOfTheFileUp() throws Exception {
        Files.write(root.resolve("text.txt"), "abcdef".getBytes(UTF_8));
        // The text goes in at offset 2, after "ab", and the rest of the file follows it.
        run("insert", "text.txt", "2", "XY");
        assertEquals("abXYcdef", read("text.txt"));
    }

    @Test
    public void func5SplitsBuildGradleInThree() throws Exception {
        run("func5");
        // The head runs up to and includes the whole line holding productFlavors.
        String head = gradle.substring(0, gradle.indexOf('\n', gradle.indexOf("productFlavors")) + 1);
        assertEquals(head, read("app/buildHead.gradle"));
        String body = between("        jianxun", "android.applicationVariants.all");
        // Lines containing // are expected to be dropped from the body.
        assertEquals(body.replaceAll(".*//.*\n", ""), read("app/buildBody.gradle"));
        // The bottom starts with a closing brace line and then the rest of build.gradle. The
        // offset adds the raw body length, comment lines included.
        assertEquals("    }\n" + gradle.substring(head.length() + body.length()), read("app/buildBottom.gradle"));
    }

    @Test
    public void func6JoinsTheThreePartsAgain() throws Exception {
        // func6 reads the three part files, so func5 has to run first.
        run("func5");
        assertEquals("jianxun" + System.lineSeparator() + "kuaixun" + System.lineSeparator(), run("func6"));
        // The rejoined file differs from the original only by the commented line that func5 left
        // out of the body.
        assertEquals(gradle.replace("            // HUAWEI_PUSH_ID = \"100000000\"\n", ""), read("app/buildGradle.gradle"));
    }
}
