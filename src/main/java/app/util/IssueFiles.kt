/*
 * Manages the app's issue files in external app storage. It builds and creates the Download and
 * issues folders, deletes issues and listed old folders, and measures free and used space. It also
 * hashes URLs to hex names, reads text files, and shows dialogs that list and display files for
 * one or two pages. Paths come from getIssuesDir, which builds Download/issues/<issueId> under the
 * external files directory, so path getters also create folders as a side effect. The list dialog
 * leads into the file dialog through openListedFile, and its Share button hands the file out
 * through a FileProvider URI.
 */
package app.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.StatFs
import android.text.Html
import android.util.Base64
import androidx.appcompat.R
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import at.apa.pdfwlclient.data.model.issue.Page
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.regex.Pattern
import timber.log.Timber

/**
 * Holds only the Context; every path is recomputed from it on each call, so nothing is cached
 * between calls.
 */
class IssueFiles(private val context: Context) {

    /**
     * Deletes bottom-up: each child file, and finally the directory itself, is renamed by
     * appending the current time in milliseconds and then deleted under that new name, so whether
     * anything is removed depends on the rename succeeding. A plain file passed in skips the loop
     * and gets the same rename-then-delete; a directory that cannot be listed is treated as having
     * no children.
     */
    private fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            val children = fileOrDirectory.listFiles()
            if (children != null) {
                for (child in children) {
                    if (child.isDirectory) {
                        deleteRecursively(child) //recurse with directories
                    } else if (child.isFile) {
                        val to = File(child.absolutePath + System.currentTimeMillis())
                        child.renameTo(to)
                        to.delete()
                    }
                }
            }
        }

        //delete directory
        val to = File(fileOrDirectory.absolutePath + System.currentTimeMillis())
        fileOrDirectory.renameTo(to)
        to.delete()
    }

    /**
     * Returns a byte estimate rounded to whole blocks. Only listable directories count: if
     * listFiles returns null, including when which is a plain file, the result is 0. Example with
     * blockSize 4096: a 5000-byte file counts as (5000/4096+1)*4096 = 8192, and an empty file
     * counts as 4096.
     */
    private fun measureDiskUsage(which: File, blockSize: Long): Long {
        var result = 0L

        val files = which.listFiles()

        if (files != null) {
            //the directory's own length is counted as well
            result = which.length()

            for (next in files) {
                result += if (next.isDirectory) {
                    measureDiskUsage(next, blockSize)
                } else {
                    //every file uses at least 1 block
                    (next.length() / blockSize + 1) * blockSize
                }
            }
        }

        return result
    }

    /**
     * Handles a tap in the list dialog, where which indexes the same sorted items list that was
     * shown, so that list must not change between showing and tapping. Names ending in .done are
     * ignored; any other name is resolved inside dir and opened in the file dialog.
     */
    private fun openListedFile(
        items: ArrayList<String>,
        dir: File,
        thisClass: IssueFiles,
        context: Context,
        dlg: DialogInterface,
        which: Int
    ) {
        val filename = items[which]
        if (filename.endsWith(".done")) {
            return;
        }

        val f = File(dir.toString() + File.separator + filename)
        thisClass.showFileDialog(context, f)
    }


    /**
     * For .jpg and .pdf the dialog shows only the absolute path; any other file is read whole as
     * text, with line breaks rewritten to \n by readLine. Any exception, such as a missing file,
     * is logged and no dialog appears.
     */
    private fun showFileDialog(context: Context, f: File) {
        try {
            val ad = AlertDialog.Builder(context, R.style.Theme_AppCompat)
            ad.setTitle(f.name)

            val thisClass = this

            if (f.name.endsWith(".jpg")) {
                ad.setMessage(f.absolutePath)

            } else if (f.name.endsWith(".pdf")) {
                ad.setMessage(f.absolutePath)

            } else {
                val br = BufferedReader(FileReader(f))
                val buf = StringBuilder()
                var line: String? = br.readLine()
                while (line != null) {
                    buf.append(line).append("\n")
                    line = br.readLine()
                }
                val msg = buf.toString()
                // The text is escaped first, so the <b>, <br /> and <font> tags added afterwards
                // are the only real markup; runs of two spaces become two non-breaking spaces so
                // indentation survives HTML rendering.
                if (f.name.endsWith(".html") || f.name.endsWith(".xml")) {
                    var json = msg.replace("<".toRegex(), "&lt;")
                    json = json.replace(">".toRegex(), "&gt;")
                    json = json.replace("\n".toRegex(), "<br />")
                    json = json.replace(" {2}".toRegex(), "\u00a0\u00a0")

                    // Now finds all start and end Tags
                    val startPattern = Pattern.compile("&lt;/?[a-zA-Z]*")
                    var startMatcher = startPattern.matcher(json)
                    // Tag openers are bolded before quoted text is colored, and the quote step
                    // runs last so the quotes inside the inserted font tag are not matched again.
                    // Example: <item id="a"> becomes <b>&lt;item</b> id=<font
                    // color="#009900"><i>"a"</i></font>&gt;.
                    if (startMatcher.find()) {
                        json = startMatcher
                            .replaceAll("<b>$0</b>")
                    }

                    // Now finds all quoted stuff
                    val stringPattern = Pattern.compile("\"[^\"]*\"")
                    startMatcher = stringPattern.matcher(json)
                    if (startMatcher.find()) {
                        json = startMatcher
                            .replaceAll("<font color=\"#009900\"><i>$0</i></font>")
                    }
                    ad.setMessage(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY))

                } else {
                    ad.setMessage(msg)
                }
            }

            // Share sends the file as a content URI from the FileProvider whose authority is the
            // package name plus .provider, so a provider with that authority must be declared. The
            // receiver gets read permission, and the path also goes along as plain text.
            ad.setPositiveButton(
                "Share"
            ) { _, _ ->
                val uri = FileProvider.getUriForFile(
                    thisClass.context,
                    thisClass.context.applicationContext.packageName + ".provider",
                    f
                )

                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, f.name)
                sharingIntent.putExtra(Intent.EXTRA_TEXT, f.absolutePath)
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)

                val intentShare = Intent.createChooser(sharingIntent, "Share")
                // Starting an activity from a context that may not be an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; assigning flags replaces any flags the chooser intent
                // already had.
                intentShare.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                thisClass.context.startActivity(intentShare)
            }

            ad.setNegativeButton(at.apa.pdfwlclient.whitelabel.R.string.cancel) { _, _ -> }
            ad.show()

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Formats the bytes as unsigned hex padded to two digits per byte, so leading zero bytes are
     * kept: a 20-byte SHA-1 digest uses the format %040x and gives exactly 40 characters.
     */
    private fun toHex(bytes: ByteArray): String {
        val bi = BigInteger(1, bytes)
        return String.format("%0" + (bytes.size shl 1) + "x", bi)
    }


    fun deleteFile(file: File) {
        Timber.d("deleteFileFromFileSystem: $file")
        deleteRecursively(file)
    }

    /**
     * getIssuesDir creates the issue folder first if it is missing, so the call also works for an
     * absent issue. An empty issueId resolves to the issues root itself, so the whole issues
     * folder is removed.
     */
    fun deleteIssue(issueId: String) {
        Timber.d("deleteIssueFromFileSystem: $issueId")
        val file = getIssuesDir(issueId)
        deleteRecursively(file)
    }


    /**
     * Takes a comma-separated list of names relative to the external files directory. Trailing
     * empty entries are dropped, so "a,b," deletes a and b; an empty string only logs a warning.
     */
    fun deleteOldDirs(oldDirectory: String) {
        Timber.d("deleteOldDirs: $oldDirectory")
        if (oldDirectory.isNotEmpty()) {
            val values = oldDirectory.split(",")
            val oldDirsToDelete = values.dropLastWhile { it.isEmpty() }
            oldDirsToDelete.forEach {
                val file = File(context.getExternalFilesDir(null), it)
                Timber.v("deleteOldDirs: dir to delete ${file.absolutePath}")
                this.deleteFile(file)
            }
        } else {
            Timber.w("deleteOldDirs: No Old Dirs to delete...")
        }
    }


    /**
     * Returns the free bytes on the volume holding the external files directory, computed as
     * available blocks times block size, or 0 when that directory is unavailable.
     */
    fun getAvailableSpace(): Long {
        var availableSpace = 0L
        val path: File = context.getExternalFilesDir(null) ?: return availableSpace
        val stats = StatFs(path.path)
        availableSpace = stats.availableBlocksLong * stats.blockSizeLong
        return availableSpace
    }


    // Callers read issue files under it as <dir>/<issueId>/<directory>/<file>: the issues root.
    fun getDownloadDir(): File = getIssuesDir()

    /**
     * Returns the Download folder under the external files directory and creates it if missing;
     * File(parent, child) resolves the leading slash relative to parent. The issues root from
     * getIssuesDir lies inside this folder, so sizes measured here include all issues.
     */
    fun getDownloadDir2(): File {
        val file = File(context.getExternalFilesDir(null), "/Download")
        if (!file.exists()) {
            file.mkdirs()
            Timber.logVerbose("getDownloadDir(): make " + file + ".absolutePath")
        }
        return file
    }

    /**
     * May be null when external storage is not available.
     */
    fun getCacheDir(): File? {
        return context.externalCacheDir
    }


    /**
     * Joins the page's issue folder and its directory name; the issue folder is created on the
     * way, but the page directory is not.
     */
    fun getPagePath(page: Page): String {
        return getIssuesDir(page.owningIssueId).toString() + File.separator + page.directory
    }


    /**
     * Without an id, or with an empty one, returns the issues root; otherwise it returns that
     * issue's folder. Either folder is created with mkdirs when missing.
     */
    fun getIssuesDir(issueId: String? = null): File {
        var path = "/Download/issues"
        if (issueId != null && issueId.isNotEmpty())
            path += File.separator + issueId

        val file = File(context.getExternalFilesDir(null), path)
        if (!file.exists()) {
            file.mkdirs()
            Timber.logVerbose("getIssuesDownloadDir(): make make " + file + ".absolutePath")
        }
        return file
    }


    /**
     * Hashes the Base64 form of the UTF-8 bytes, not the raw URL. Base64.DEFAULT adds line breaks,
     * including a trailing newline, and those bytes go into the digest, so changing the flags or
     * charset changes every result. Returns 40 lowercase hex characters.
     */
    @Throws(Exception::class)
    fun hashUrl(urlString: String): String {
        val digest = MessageDigest.getInstance("SHA1")
        val path64 = Base64.encode(urlString.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        val result = digest.digest(path64)
        return this.toHex(result)
    }


    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the getDownloadSize
     * function below.
     */
    val downloadSize: Long
        @JvmName("downloadSizeValue")
        get() = getDownloadSize()

    /**
     * Measures the Download folder using its file system's block size, so the result is the
     * block-rounded estimate from measureDiskUsage; both calls to getDownloadDir2 create the
     * folder if missing.
     */
    fun getDownloadSize(): Long {
        var result = 0L

        val stat = StatFs(this.getDownloadDir2().absolutePath)
        val blockSize = stat.blockSizeLong

        result = this.measureDiskUsage(this.getDownloadDir2(), blockSize)

        return result
    }


    /**
     * Returns the whole file unchanged, line endings included, read in 1024-character chunks with
     * the platform default charset; a missing or unreadable file throws IOException.
     */
    @Throws(IOException::class)
    fun readFile(filePath: String): String {
        val buff = StringBuffer(1000)
        val buf = CharArray(1024)
        var numRead = 0
        val fileReader = BufferedReader(FileReader(filePath))
        while (fileReader.read(buf).also { numRead = it } != -1) {
            val readData = String(buf, 0, numRead)
            buff.append(readData)
        }
        fileReader.close()

        val res = buff.toString()
        return res
    }


    /**
     * Shows a single .txt, .html or .xml path directly; otherwise lists the files in directory
     * whose names match the pages. The pattern is an alternation, for the left page and also the
     * right page when a left page exists, of each news item's first component, "_<number>." and
     * the page id; find() matches anywhere in the name. Example: left page number 3, id p3 and one
     * key n1 give (n1)|(_3\.)|(p3), which matches issue_3.xml. Without a left page every file is
     * listed.
     */
    fun showFilesForPages(
        context: Context,
        directory: String,
        leftPage: Page?,
        rightPage: Page?
    ) {

        var pattern: Pattern? = null
        if (leftPage != null) {
            val buf = StringBuilder()
            for ((key) in leftPage.newsItemList) {
                buf.append("(").append(key).append(")|")
            }
            buf.append("(_").append(leftPage.number).append("\\.)|")
            buf.append("(").append(leftPage.id).append(")")
            if (rightPage != null) {
                buf.append("|")
                for ((key) in rightPage.newsItemList) {
                    buf.append("(").append(key).append(")|")
                }
                buf.append("(_").append(rightPage.number).append("\\.)|")
                buf.append("(").append(rightPage.id).append(")")
            }
            pattern = Pattern.compile(buf.toString())
        }


        val dir = File(directory)
        if (dir.name.endsWith(".txt") || dir.name.endsWith(".html") || dir.name.endsWith(".xml")) {
            showFileDialog(context, dir)

        } else {
            val files = ArrayList<String>()

            if (dir.exists()) {
                val children = dir.listFiles()
                if (children != null) {
                    for (next in children) {
                        if (next.isFile) {
                            if (pattern != null) {
                                val matcher = pattern.matcher(next.name)
                                if (matcher.find()) {
                                    files.add(next.name)
                                }
                            } else {
                                files.add(next.name)
                            }
                        }
                    }
                }
            }
            // Sorting before the dialog is built keeps the shown order equal to the list passed to
            // openListedFile, so a tapped index picks the shown name. A missing directory gives an
            // empty list titled XmlFiles (0).
            files.sort()


            val ad = AlertDialog.Builder(context)
            ad.setTitle("XmlFiles (" + files.size + ")")
            val thisClass = this
            ad.setItems(files.toTypedArray()
            ) { dlg, which ->
                openListedFile(files, dir, thisClass, context, dlg, which)
            }

            ad.show()
        }
    }

    fun getPageDirectory(page: Page): String = getPagePath(page)

    fun showXml(context: Context, directory: String, leftPage: Page?, rightPage: Page?) =
        showFilesForPages(context, directory, leftPage, rightPage)

    /**
     * The JvmName keeps this getter from clashing with the getDownloadDir2 function; reading the
     * property creates the folder if missing.
     */
    val downloadDir2: File
        @JvmName("downloadDir2Value") get() = getDownloadDir2()
}
