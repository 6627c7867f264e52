/*
 * File helpers for picking an output path that doesn't collide with an existing file, and for
 * deleting files or directory trees.
 */
package videomedia.mp3merger.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * Returns null if the folder or extension is empty; otherwise creates the folder if needed and
     * appends a number to the name until the path is free. With song.mp3 and song1.mp3 present, it
     * tries song1, then song2, and returns folder/song2.mp3.
     */
    public static String getUniqueFilePath(String folderPath, String fileName, String extension) {
        File folder, file;
        String filePath;

        if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(extension)) return null;

        if (TextUtils.isEmpty(fileName)) fileName = "";

        // making folder if not exists
        folder = new File(folderPath);
        if (!folder.exists() || (folder.exists() && !folder.isDirectory()))
            folder.mkdirs();

        if (!folderPath.endsWith(File.separator)) folderPath += File.separator;

        filePath = folderPath + fileName;

        file = new File(filePath + "." + extension);

        // if the file already exists
        if (file.exists()) {
            int num = 0;

            while (true) {
                num++;

                filePath += num;

                file = new File(filePath + "." + extension);

                // the file does not exist yet
                if (!file.exists()) return filePath + "." + extension;

                // Resets to the bare name so the numbers replace each other instead of piling up
                // (song2, not song12).
                filePath = folderPath + fileName;
            }

        }

        return filePath + "." + extension;
    }

    /**
     * Null, blank or missing paths count as deleted; the result reflects only the final delete of
     * the root, not failures inside the tree.
     */
    public static boolean deleteRecursively(String path) {
        if (path == null || path.trim().length() == 0) return true;

        File file = new File(path);

        if (!file.exists()) return true;

        // delete a file
        if (file.isFile())
            return file.delete();

        // delete a directory (recursive delete)
        if (file.isDirectory()) {
            for (File file1 : file.listFiles()) {
                // delete a file
                if (file1.isFile()) {
                    file1.delete();
                } else if (file1.isDirectory()) { // delete a directory
                    deleteRecursively(file1.getAbsolutePath());
                }
            }

            // delete root directory
            return file.delete();
        }

        return false;
    }
}
