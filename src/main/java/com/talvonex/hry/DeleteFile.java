/*
 * Command-line helper that edits an Android project's files, picking one job per run from its
 * first argument. Most jobs read ./app/build.gradle and write a sibling file instead of changing
 * it in place, so running a job again overwrites its own output. func2 and func3 both write
 * buildnew.gradle, and the later run wins. func5 must run before func6, because joining reads the
 * head, body and bottom files that splitting writes. The only state shared between methods is
 * keyValues and flavorName, each filled during a single run.
 */
package com.talvonex.hry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeleteFile {
    /**
     * Set by joinBuildGradle for each block header it meets, with braces and spaces removed, so
     * after a run it holds the last one; for example '        demo {' becomes 'demo'.
     */
    private static String flavorName;

    /**
     * @param file 即删除文件夹为名字的内容
     */
    private static void deleteWXEntryActivityFiles(File file) {
        // 遍历文件夹下的文件
        for (File f : file.listFiles()) {
            // Recurses first, so matching files are deleted at every depth, but directories
            // themselves are never removed. The argument must be an existing directory, since
            // listFiles is iterated directly.
            if (f.isDirectory()) {
                deleteWXEntryActivityFiles(f);
            }

            // 删除文件
            if (f.isFile() && f.getName().contains("WXEntryActivity")) {
                // print adds no line break, so deleteFile's own message continues on the same
                // line.
                System.out.print("路径：" + f.getPath());
                deleteFile(f.getPath());
            }
        }
    }

    /**
     * @param filePath 路径下的文件
     *                 删除单个文件
     * @return true 删除成功； false 删除失败
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // A directory and a missing path both end here with the not-exists message; the boolean is
        // the only result and nothing is thrown.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }

    }

    /**
     * Slot per build.gradle key, filled by fillInKeys: 0 HUAWEI_PUSH_ID, 1 VIVO_PUSH_APPID, 2
     * VIVO_PUSH_APPKEY, 3 XIAOMI_PUSH_APPID, 4 XIAOMI_PUSH_APPKEY, 5 MEIZHU_PUSH_APPID, 6
     * MEIZHU_PUSH_APPKEY, 7 OPPO_PUSH_APPKEY, 8 OPPO_PUSH_APPSECRET, 9 Wechat_appid, 10
     * Wechat_appSecret, 11 app_LinkHost. A slot never filled stays null and is written as the text
     * "null".
     */
    private static String[] keyValues = new String[12];

    private static void fillInKeys() {
        try {
            //读写build.gradle
            BufferedReader buildBR = new BufferedReader(new FileReader("./app/build.gradle"));
            BufferedWriter buildBW = new BufferedWriter(new FileWriter("./app/buildnew.gradle"));
            String line;
            while ((line = buildBR.readLine()) != null) {
                // Each key line is captured and left out of the output, and the first matching
                // test in this fixed chain wins. A line containing '//' anywhere is not taken as a
                // key and is copied through. The stored value is element 1 of the split: the text
                // after the first '=' up to any next '=', kept with its spaces and quotes, so
                // app_LinkHost = "x" stores ' "x"'.
                if (line.contains("HUAWEI_PUSH_ID") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[0] = line.split("=")[1];
                    continue;
                }
                if (line.contains("VIVO_PUSH_APPID") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[1] = line.split("=")[1];
                    continue;
                }
                if (line.contains("VIVO_PUSH_APPKEY") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[2] = line.split("=")[1];
                    continue;
                }
                if (line.contains("XIAOMI_PUSH_APPID") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[3] = line.split("=")[1];
                    continue;
                }
                if (line.contains("XIAOMI_PUSH_APPKEY") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[4] = line.split("=")[1];
                    continue;
                }
                if (line.contains("MEIZHU_PUSH_APPID") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[5] = line.split("=")[1];
                    continue;
                }
                if (line.contains("MEIZHU_PUSH_APPKEY") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[6] = line.split("=")[1];
                    continue;
                }
                if (line.contains("OPPO_PUSH_APPKEY") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[7] = line.split("=")[1];
                    continue;
                }
                if (line.contains("OPPO_PUSH_APPSECRET") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[8] = line.split("=")[1];
                    continue;
                }
                if (line.contains("Wechat_appid") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[9] = line.split("=")[1];
                    continue;
                }
                if (line.contains("Wechat_appSecret") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[10] = line.split("=")[1];
                    continue;
                }
                if (line.contains("app_LinkHost") && !line.contains("//") && line.split("=").length > 1) {
                    keyValues[11] = line.split("=")[1];
                    continue;
                }
                // Every kept line is preceded by a line break, so the output starts with an empty
                // line and ends without a trailing break.
                buildBW.newLine();
                buildBW.write(line);
                //写入配置
                if (line.contains("Mob_AppSecret")) {
                    BufferedReader keyBR = new BufferedReader(new FileReader("./key.txt"));
                    while ((line = keyBR.readLine()) != null) {
                        // Each key.txt line gives one output line. A line naming a key gets
                        // padding, ':', the value and ',' appended, and the padding differs per
                        // key: app_LinkHost with ' "x"' gives 'app_LinkHost       : "x",'. A line
                        // naming no key becomes an empty line.
                        buildBW.newLine();
                        if (line.contains("HUAWEI_PUSH_ID")) {
                            buildBW.write(line + "     :" + keyValues[0] + ",");
                            continue;
                        }
                        if (line.contains("VIVO_PUSH_APPID")) {
                            buildBW.write(line + "    :" + keyValues[1] + ",");
                            continue;
                        }
                        if (line.contains("VIVO_PUSH_APPKEY")) {
                            buildBW.write(line + "   :" + keyValues[2] + ",");
                            continue;
                        }
                        if (line.contains("XIAOMI_PUSH_APPID")) {
                            buildBW.write(line + "  :" + keyValues[3] + ",");
                            continue;
                        }
                        if (line.contains("XIAOMI_PUSH_APPKEY")) {
                            buildBW.write(line + " :" + keyValues[4] + ",");
                            continue;
                        }
                        if (line.contains("MEIZHU_PUSH_APPID")) {
                            buildBW.write(line + "  :" + keyValues[5] + ",");
                            continue;
                        }
                        if (line.contains("MEIZHU_PUSH_APPKEY")) {
                            buildBW.write(line + " :" + keyValues[6] + ",");
                            continue;
                        }
                        if (line.contains("OPPO_PUSH_APPKEY")) {
                            buildBW.write(line + "   :" + keyValues[7] + ",");
                            continue;
                        }
                        if (line.contains("OPPO_PUSH_APPSECRET")) {
                            buildBW.write(line + ":" + keyValues[8] + ",");
                            continue;
                        }
                        if (line.contains("Wechat_appid")) {
                            buildBW.write(line + "       :" + keyValues[9] + ",");
                            continue;
                        }
                        if (line.contains("Wechat_appSecret")) {
                            buildBW.write(line + "   :" + keyValues[10] + ",");
                            continue;
                        }
                        if (line.contains("app_LinkHost")) {
                            buildBW.write(line + "       :" + keyValues[11] + ",");
                        }
                    }
                    // The inner loop leaves line null, but the outer loop reads its next line
                    // before testing it, so copying build.gradle carries on.
                    keyBR.close();
                }
            }
            buildBR.close();
            buildBW.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to buildnew.gradle only the flavour section: the lines from an uncommented
     * productFlavors line up to, but not including, the next applicationVariants line.
     */
    private static void cutProductFlavors() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("./app/build.gradle"));
            BufferedWriter bw = new BufferedWriter(new FileWriter("./app/buildnew.gradle"));
            String line;
            boolean flavorsFlag = false;
            while ((line = br.readLine()) != null) {
                if (line.contains("productFlavors") && !line.contains("//")) {
                    flavorsFlag = true;
                }
                // This is tested after the start marker, so the applicationVariants line itself is
                // never written. A later productFlavors line without '//' turns copying back on.
                if (line.contains("android.applicationVariants.all")) {
                    flavorsFlag = false;
                }
                if (flavorsFlag) {
                    bw.newLine();
                    bw.write(line);
                }
            }
            br.close();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * build.gradle is left untouched; the copy also ends without a line break after its last line.
     */
    private static void copyBuildGradle() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("./app/build.gradle"));
            // Plain copy into buildnew1.gradle, with the same leading empty line as fillInKeys.
            BufferedWriter bw = new BufferedWriter(new FileWriter("./app/buildnew1.gradle"));
            String line;
            while ((line = br.readLine()) != null) {
                bw.newLine();
                bw.write(line);
            }
            br.close();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each entry under ./app/src/, copies res/drawable/yw_1222.jpg beside itself as
     * yw_1222_baichuan.jpg. Entries without the picture are skipped, and an existing copy is never
     * overwritten.
     */
    private static void aliPic() {
        //图片路径
        String srcPath = "./app/src/";
        // list() returns every entry, including plain files, but no picture path exists under
        // those, so they are skipped.
        String[] srcDirs = new File(srcPath).list();
        String picPath;

        for (int i = 0; i < srcDirs.length; i++) {
            picPath = "./app/src/" + srcDirs[i] + "/res/drawable/yw_1222.jpg";
            File picFile = new File(picPath);
            if (picFile.exists()) {
                try {
                    FileInputStream inputStream = new FileInputStream(picFile);
                    File copyFile = new File("./app/src/" + srcDirs[i] + "/res/drawable/yw_1222_baichuan.jpg");
                    if (!copyFile.exists()) {
                        FileOutputStream outputStream = new FileOutputStream(copyFile);
                        // Reads and writes one byte at a time, flushing after each, until read
                        // returns -1.
                        byte[] b = new byte[1];
                        while (inputStream.read(b) != -1) {
                            outputStream.write(b);
                            outputStream.flush();
                        }
                        outputStream.close();
                        System.out.println(copyFile.getName() + ": ok");
                    }
                    // Closed whether or not a copy was made, so a picture whose copy already
                    // exists does not keep its stream open.
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Inserts insertStr at a byte offset and shifts the rest of the file along. The tail after the
     * offset goes to a temporary file, insertStr is written at the offset, and then the tail is
     * written back after it. For 'abcdef', offset 2 and 'XY', the file becomes 'abXYcdef'. The
     * text is encoded with the platform default charset.
     */
    public static void insert(String filename,
                              long offset,
                              String insertStr)
            throws IOException {
        // 创建一个临时存储区
        File tmp = File.createTempFile("tmp", null);
        // The temporary copy is removed when the JVM exits, not when this method returns.
        tmp.deleteOnExit();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filename, "rw");
            // 创建临时文件的输出流，将原文件中插入点后的内容读入缓存
            FileOutputStream tmpOut = new FileOutputStream(tmp);
            // Opened before anything is written, it reads from the start of the temporary file. By
            // then the file holds the whole tail, because FileOutputStream writes without
            // buffering.
            FileInputStream tmpIn = new FileInputStream(tmp);
            raf.seek(offset);
            // 创建存储插入点后内容的字节数组
            byte[] bbuf = new byte[64];
            // 用于保存实际读取的字节数
            int hasRead = 0;
            // 使用循环方式读取插入点后的数据
            while ((hasRead = raf.read(bbuf)) > 0) {
                // 将读取的数据写入临时文件
                tmpOut.write(bbuf, 0, hasRead);
            }
            // 插入开始处
            raf.seek(offset);
            // 追加需要插入的内容
            raf.write(insertStr.getBytes());
            // 追加临时文件中的内容
            while ((hasRead = tmpIn.read(bbuf)) > 0) {
                raf.write(bbuf, 0, hasRead);
            }
            tmpOut.close();
            tmpIn.close();
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
    }

    /**
     * Splits build.gradle into three files at two markers. Head gets every line up to and
     * including the first line containing productFlavors, even a commented one. Body gets the
     * lines after that up to the applicationVariants line, dropping any line containing '//'.
     * Bottom gets that line and the rest.
     */
    private static void splitBuildGradle() {
        try {
            BufferedReader buildBR = new BufferedReader(new FileReader("./app/build.gradle"));
            BufferedWriter bodyBW = new BufferedWriter(new FileWriter("./app/buildBody.gradle"));
            BufferedWriter headBW = new BufferedWriter(new FileWriter("./app/buildHead.gradle"));
            BufferedWriter bottomBW = new BufferedWriter(new FileWriter("./app/buildBottom.gradle"));
            String line;
            boolean bodyFlag = false;
            boolean headFlag = true;
            boolean bottomFlag = false;
            while ((line = buildBR.readLine()) != null) {
                // Checked before the writes so the applicationVariants line lands in bottom and
                // not in body; bottom opens with a '    }' line written ahead of it.
                if (line.contains("android.applicationVariants.all")) {
                    bodyBW.close();
                    bottomBW.write("    }");
                    bottomBW.newLine();
                    bodyFlag = false;
                    headFlag = false;
                    bottomFlag = true;
                }
                if (headFlag) {
                    headBW.write(line);
                    headBW.newLine();
                }
                if (bodyFlag) {
                    if (!line.contains("//")) {
                        bodyBW.write(line);
                        bodyBW.newLine();
                    }
                }
                if (bottomFlag) {
                    bottomBW.write(line);
                    bottomBW.newLine();
                }
                // Checked after the writes so the productFlavors line itself ends the head instead
                // of starting the body.
                if (line.contains("productFlavors")) {
                    headBW.close();
                    bodyFlag = true;
                    headFlag = false;
                    bottomFlag = false;
                }
            }
            buildBR.close();
            // Head and body are closed here too when build.gradle lacks the line that ends them.
            headBW.close();
            bodyBW.close();
            bottomBW.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the file as buildGradle.gradle from the three parts written by splitBuildGradle,
     * which must have run first; build.gradle is not changed.
     */
    private static void joinBuildGradle() {
        try {
            BufferedReader bodyBR = new BufferedReader(new FileReader("./app/buildBody.gradle"));
            BufferedReader headBR = new BufferedReader(new FileReader("./app/buildHead.gradle"));
            BufferedWriter gradleBW = new BufferedWriter(new FileWriter("./app/buildGradle.gradle"));

            String line;
            while ((line = headBR.readLine()) != null) {
                gradleBW.write(line);
                gradleBW.newLine();
            }

            // Starts true, so body lines before the first '{' are kept. After a line with '}',
            // lines are dropped until the next line with '{'. With nested blocks the first inner
            // '}' stops copying, so lines between it and the next '{' are lost.
            boolean bodyFlag = true;
            while ((line = bodyBR.readLine()) != null) {
                if (line.contains("{")) {
                    // Prints the flavour name; the line itself is written with its brace.
                    flavorName = line.replace("{", "");
                    flavorName = flavorName.replace(" ", "");
                    System.out.println(flavorName);
                    bodyFlag = true;
                }
                if (bodyFlag) {
                    gradleBW.write(line);
                    gradleBW.newLine();
                }
                // A '{' turns copying on before the write and a '}' turns it off after, so both
                // brace lines are kept, including a line that holds both.
                if (bodyFlag && line.contains("}")) {
                    bodyFlag = false;
                }
            }
            // Its lines follow the filtered body unchanged, including the leading '    }' line
            // that splitBuildGradle wrote.
            BufferedReader bottomBR = new BufferedReader(new FileReader("./app/buildBottom.gradle"));
            while ((line = bottomBR.readLine()) != null) {
                gradleBW.write(line);
                gradleBW.newLine();
            }
            bottomBR.close();
            headBR.close();
            bodyBR.close();
            gradleBW.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Runs the job named by the first argument; with none or an unknown one, prints the commands. */
    public static void main(String[] args) throws IOException {
        // Paths in every job are relative to the working directory, so run this from the folder
        // that holds app/. func, deleteFile and insert read args[1] without a length check, and
        // insert also reads args[2] and args[3], so each needs all its arguments.
        switch (args.length > 0 ? args[0] : "") {
            case "func":
                deleteWXEntryActivityFiles(new File(args[1]));
                break;
            case "deleteFile":
                deleteFile(args[1]);
                break;
            case "func2":
                fillInKeys();
                break;
            case "func3":
                cutProductFlavors();
                break;
            case "func4":
                copyBuildGradle();
                break;
            case "aliPic":
                aliPic();
                break;
            case "insert":
                // The offset must parse as a long, or NumberFormatException ends the run before
                // the file is opened.
                insert(args[1], Long.parseLong(args[2]), args[3]);
                break;
            case "func5":
                splitBuildGradle();
                break;
            case "func6":
                joinBuildGradle();
                break;
            default:
                System.out.println("usage: DeleteFile func <folder> | deleteFile <path> | func2 | func3 | func4"
                        + " | aliPic | insert <file> <offset> <text> | func5 | func6");
        }
    }
}
