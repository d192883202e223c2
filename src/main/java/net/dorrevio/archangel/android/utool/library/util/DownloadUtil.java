/*
 * Downloads a URL to a local file and can also fetch a zip and unpack it. downloadZipFile clears
 * both its temporary zip and its target file, then calls downloadFile to fetch the zip into the
 * app's files directory. It then copies the first zip entry into the target file and deletes the
 * temporary zip. downloadFile streams the response in 4096-byte chunks and returns a boolean
 * result instead of throwing.
 */
package net.dorrevio.archangel.android.utool.library.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

import net.dorrevio.archangel.android.utool.library.control.UtoolLog;

/**
 * ファイルをダウンロードするユーティリティクラス.
 */
public class DownloadUtil {
    private static final boolean DEBUG = true;
    private static final String TAG = "DownloadUtil";

    /**
     * ZIPファイルをダウンロードし、解凍するメソッド
     *
     * @param url      圧縮ファイルのURL
     * @param filename 解凍後ファイルの出力先
     */
    public static boolean downloadZipFile(Context context, String url, String filename) {

        UtoolLog.LogD(DEBUG, TAG, "filename=" + filename + " url=" + url);
        // ZIPファイルは ファイルディレクトリ（データフォルダ）に保存する
        File zipfile = new File(context.getFilesDir().getPath() + "/zip_dl");
        // Any temporary zip left by an earlier call is removed first, since every call uses the
        // same fixed path.
        if (zipfile.exists()) {
            zipfile.delete();
        }
        File outfile = new File(filename);
        // The old output must go before extraction because success is judged at the end only by
        // whether this file exists.
        if (outfile.exists()) {
            outfile.delete();
        }
        {
            // まずは圧縮ファイルを一時保存用のディレクトリにダウンロードする
            if (!DownloadUtil.downloadFile(url, zipfile.getPath(), true)) {
                return false;
            }
            if (zipfile.exists()) {
                // 解凍する
                ZipInputStream zipis = null;
                BufferedOutputStream buos = null;
                try {
                    //ZIPインプットストリームの生成
                    zipis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
                    //バッファクラスを介してファイル出力ストリームを生成する
                    buos = new BufferedOutputStream(new FileOutputStream(outfile));
                    //次のエントリに移動する
                    // A file that is not a zip has no entry; it fails like a broken zip.
                    if (zipis.getNextEntry() == null) {
                        throw new IOException("no zip entry");
                    }
                    // ZipInputStream.read returns -1 at the end of the current entry, so only the
                    // first entry is copied and any later entries are ignored.
                    int nBufferSize = 4096;
                    byte[] byteBuffer = new byte[nBufferSize];
                    for (; ; ) {
                        //出力先に書き込む
                        int nLength = zipis.read(byteBuffer);
                        if (nLength == -1) {
                            break;
                        }
                        buos.write(byteBuffer, 0, nLength);
                    }
                } catch (Exception ex) {
                    // Both streams are closed here so that the partial output file can be deleted
                    // below.
                    if (zipis != null) {
                        try {
                            zipis.close();
                        } catch (IOException error) {
                            return false;
                        }
                    }
                    if (buos != null) {
                        try {
                            buos.close();
                        } catch (IOException error) {
                            return false;
                        }
                    }
                    // A broken or cut-off zip leaves only part of the file, which is not kept.
                    outfile.delete();
                } finally {
                    // The finally block also runs after the catch block, so streams that were
                    // already closed are closed a second time. A close failure here makes the
                    // method return false.
                    if (zipis != null) {
                        try {
                            zipis.close();
                        } catch (IOException error) {
                            return false;
                        }
                    }
                    if (buos != null) {
                        try {
                            buos.close();
                        } catch (IOException error) {
                            return false;
                        }
                    }
                }
                // ダウンロードしたファイルを削除する
                if (zipfile.exists()) {
                    zipfile.delete();
                }
                // If extraction failed, the catch block deleted the output, so its absence is
                // reported as failure.
                if (!outfile.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * ファイルをダウンロードするメソッド
     *
     * @param filepath ダウンロードしたファイル出力先
     * @return 実行結果、true=正常、false=エラーあり
     */
    public static boolean downloadFile(String urlstr, final String filepath) {
        // Passes false, so a response with an unknown content length returns false even though the
        // file was written.
        return downloadFile(urlstr, filepath, false);
    }

    public static boolean downloadFile(String urlstr, final String filepath, boolean chk_length) {

        InputStream stream = null;
        DataOutputStream dos = null;
        try {
            URL url = new URL(urlstr);
            UtoolLog.LogD(DEBUG, TAG, "filename=" + filepath + " url=" + urlstr);
            URLConnection cnct = url.openConnection();

            stream = cnct.getInputStream();
            // URLConnection.getContentLength returns -1 when the length is not known.
            int contentLength = cnct.getContentLength();

            File outfile = new File(filepath);
            // FileOutputStream creates the file, or truncates it if it already exists.
            FileOutputStream fos = new FileOutputStream(outfile);
            DataInputStream dis = new DataInputStream(stream);
            dos = new DataOutputStream(new BufferedOutputStream(fos));
            int nBufferSize = 4096;
            byte[] byteBuffer = new byte[nBufferSize];
            for (; ; ) {
                int nLength = dis.read(byteBuffer);
                if (-1 == nLength) {
                    break;
                }
                dos.write(byteBuffer, 0, nLength);
            }
            dis.close();
            dos.close();

            // Worked case: if contentLength is -1 and chk_length is false, neither condition
            // holds, so control falls through to return false after a full copy.
            if ((contentLength >= 0) || (chk_length)) {
                return true;
            }

        } catch (IOException e) {
            // Any IOException from the URL, the connection or the copy is printed and ends in
            // false.
            e.printStackTrace();

        } finally {
            // This closes the streams again so that they are also released when an IOException
            // skipped the close() calls above.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    // 無視
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ex) {
                    // 無視
                }
            }
        }
        return false;
    }
}
