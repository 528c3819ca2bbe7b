package app.util

import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Extracts zipFile into destDir, as [File.unzip] does.
 */
@JvmName("unzipFile")
fun unzip(zipFile: File, destDir: File) = zipFile.unzip(destDir)

/**
 * Extracts this zip file into destDir (created if missing). Entries that would land outside
 * destDir are refused with an IOException.
 */
fun File.unzip(destDir: File) {
    destDir.mkdirs()
    val destPath = destDir.canonicalPath + File.separator
    ZipInputStream(inputStream().buffered()).use { zip ->
        var entry = zip.nextEntry
        while (entry != null) {
            val target = File(destDir, entry.name)
            if (!target.canonicalPath.startsWith(destPath)) {
                throw IOException("Zip entry outside of target dir: ${entry.name}")
            }
            if (entry.isDirectory) {
                target.mkdirs()
            } else {
                target.parentFile?.mkdirs()
                target.outputStream().use { zip.copyTo(it) }
            }
            zip.closeEntry()
            entry = zip.nextEntry
        }
    }
}
