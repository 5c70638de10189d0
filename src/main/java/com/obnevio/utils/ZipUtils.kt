/*
 * Extracts a ZIP into a directory and builds ZIP archives from files or folders. unZip walks the
 * archive's entries and sends each name through resolveEntryFile before it creates folders or
 * copies bytes. The zip overloads open one ZipOutputStream and call zipFiles, which recurses
 * through folders and names each entry relative to its source's parent. The zip overloads return a
 * Single, so nothing is written until it is subscribed.
 */
package com.obnevio.utils

import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import timber.log.Timber

object ZipUtils {


  /**
   * 解压zip到指定的路径
   *
   * @param srcFile     ZIP文件
   * @param destDirPath 要解压缩路径
   */
  fun unZip(srcFile: File, destDirPath: String) {
    val time = System.currentTimeMillis()
    // A missing source only logs a warning and returns, so no exception reaches the caller.
    if (!srcFile.exists()) {
      Timber.w("file not found!")
      return
    }

    var zipFile: ZipFile? = null
    try {
      zipFile = ZipFile(srcFile)
      val entries = zipFile.entries()
      while (entries.hasMoreElements()) {
        val entry = entries.nextElement()
        println("解压" + entry.name)
        if (entry.isDirectory) {
          val dir = resolveEntryFile(destDirPath, entry.name)
          dir.mkdirs()
        } else {
          val targetFile = resolveEntryFile(destDirPath, entry.name)
          if (!targetFile.parentFile.exists()) {
            targetFile.parentFile.mkdirs()
          }
          targetFile.createNewFile()
          val `is` = zipFile.getInputStream(entry)
          val fos = FileOutputStream(targetFile)
          var len = -1
          val buf = ByteArray(1024)
          while (`is`.read(buf).also { len = it } != -1) {
            fos.write(buf, 0, len)
          }
          fos.close()
          `is`.close()
        }
      }
      println("解压完成，耗时：" + (System.currentTimeMillis() - time) + " ms")
    } catch (e: Exception) {
      Timber.e("upzip file error:" + e.message)
      // Any failure, including the IOException from resolveEntryFile, reaches the caller as a
      // RuntimeException.
      throw RuntimeException("unzip error from ZipUtils", e)
    } finally {
      try {
        zipFile?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }

  private fun resolveEntryFile(destDirPath: String, entryName: String): File {
    // Canonical paths resolve ".." segments, so an entry named ../x.txt lands outside basePath and
    // is rejected.
    val basePath = File(destDirPath + "/").canonicalPath
    val target = File(destDirPath + "/" + entryName)
    val targetPath = target.canonicalPath
    // Appending the separator stops /data/out from matching a sibling path such as
    // /data/output/x.txt.
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    if (targetPath != basePath && !targetPath.startsWith(prefix)) {
      throw IOException("Entry is outside of the target dir: $entryName")
    }
    return target
  }

  //压缩文件
  fun zip(srcFileString: String, zipFileString: String): Single<Unit> {
    return Single.fromCallable {
      // "backup" becomes backup.zip, and a name that already ends in .zip is used as it is.
      val zipFileName = if (!zipFileString.endsWith(".zip")) {
        "$zipFileString.zip"
      } else {
        zipFileString
      }
      //创建zip
      val outZip = ZipOutputStream(FileOutputStream(File(zipFileName)))
      //创建文件
      val file = File(srcFileString)
      // For /data/a/b the folder is /data/a/ and entry names start at b, so the archive keeps b as
      // its top folder.
      zipFiles(file.parent!! + File.separator, file.name, outZip)
      //完成和关闭
      outZip.finish()
      outZip.close()
    }
  }

  //压缩文件夹里的文件
  //起初不知道是压缩文件还是文件夹--recursion
  fun zipFiles(folderString: String, fileString: String, zipOutputSteam: ZipOutputStream?) {
    // With no stream, the call writes nothing.
    if (zipOutputSteam == null) return

    val file = File(folderString + fileString)

    if (file.isFile) {
      val zipEntry = ZipEntry(fileString)
      val inputStream = FileInputStream(file)
      zipOutputSteam.putNextEntry(zipEntry)

      var len = -1
      val buffer = ByteArray(4096)

      while (inputStream.read(buffer).also({ len = it }) != -1) {
        zipOutputSteam.write(buffer, 0, len)
      }
      inputStream.close()
      zipOutputSteam.closeEntry()
    } else {
      //文件夹
      val fileList = file.list()
      //没有子文件和压缩
      if (fileList!!.isEmpty()) {
        // An empty folder still gets an entry whose name ends in the separator, so it comes back
        // as a directory on extraction.
        val zipEntry = ZipEntry(fileString + File.separator)
        zipOutputSteam.putNextEntry(zipEntry)
        zipOutputSteam.closeEntry()
      }

      //子文件和递归
      for (i in fileList.indices) {
        // Children keep folderString as the base and extend fileString, for example from b to
        // b/c.txt, so entry names stay relative.
        zipFiles(folderString, fileString + "/" + fileList[i], zipOutputSteam)
      }//end of for
    }//end of if
  }

  //压缩文件
  fun zip(srcFileStrings: ArrayList<String>, zipFileString: String): Single<Unit> {
    return Single.fromCallable {
      val zipFileName = if (!zipFileString.endsWith(".zip")) {
        "$zipFileString.zip"
      } else {
        zipFileString
      }
      //创建zip
      val outZip = ZipOutputStream(FileOutputStream(File(zipFileName)))
      //创建文件
      srcFileStrings.forEach {
        val file = File(it)
        // Each source is named relative to its own parent, so two sources with the same name give
        // duplicate entry names, and ZipOutputStream rejects those with a ZipException.
        zipFiles(file.parent!! + File.separator, file.name, outZip)
      }
      //完成和关闭
      outZip.finish()
      outZip.close()
    }
  }
}
