/*
 * Keeps DGP files in one directory: it writes new ones, lists, counts and deletes them. Every
 * listing goes through listDgpFiles, which creates the directory first and takes files ending in
 * .pdgp or .dgp. A null listing, as File.listFiles returns on an I/O error, reads as no files.
 */
package com.quavatix.usagemonitor.android.dgp

import com.quavatix.usagemonitor.android.utils.ErrorLogger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DgpFileStore(private val directory: File) {

	private fun listDgpFiles() : Array<out File>? {
		directory.mkdirs()

		// Both extensions are matched, but save only ever writes .pdgp.
		return directory.listFiles { file, filename ->
			filename.endsWith(".pdgp") || filename.endsWith(".dgp")
		}
	}

	fun save(dgp: ByteArray, filename: String) {
		directory.mkdirs()

		// Find out if the filename exists. If so, iterate the suffix
		var file = File(directory, "$filename.pdgp")
		// The suffix starts at 0: if "a.pdgp" exists, "a_0.pdgp" is tried next, then "a_1.pdgp".
		var i = 0
		while (file.exists()) {
			file = File(
					directory,
					filename + String.format(Locale.US, "_%d", i) + ".pdgp"
			)
			i++
		}

		// write custom DGP file data format
		var bos: BufferedOutputStream? = null
		var saved = false
		try {
			bos = BufferedOutputStream(FileOutputStream(file))
			bos.write(dgp)
			bos.flush()
			// This is set only after write and flush succeed. A failure in close alone is logged
			// but leaves the file in place.
			saved = true
		}
		catch (e: Exception) {
			ErrorLogger.reportError("Exception writing to Dgp File", e)
		} finally {
			try {
				bos?.close()
			} catch (e: Exception) {
			    ErrorLogger.reportError("Exception writing to Dgp File", e)
			}
		}
		// A file that could not be written completely is removed
		if (!saved) {
			file.delete()
		}
	}

	fun clearAll() {
		val dgpFiles = listDgpFiles() ?: return
		for (file in dgpFiles) {
			file.delete()
		}
	}


	fun listFiles() : List<DgpFile> {
		val dgpFiles = listDgpFiles() ?: return ArrayList()
		val files = ArrayList<DgpFile>()
		for (file in dgpFiles) {
			files.add(DgpFile(file))
		}
		// Sorts by DgpFile.compareTo, that is by file name.
		files.sort()
		return files
	}

	fun count(): Int {
		val dgpFiles = listDgpFiles()
		return dgpFiles?.size ?: 0
	}

	private fun delete(file: DgpFile) {
		// The path is rebuilt from this store's directory and the name, so only a same-named file
		// here is removed.
		File(directory, file.name).delete()
	}

	fun deleteFiles(files: List<DgpFile>) {
		for (file in files) {
			delete(file)
		}
	}

	companion object {

		// Formats the current time as a timestamp
        fun currentTimestamp() : String {
            // A new formatter is made on each call, so no formatter instance is shared between
            // threads. The fields run from year down to milliseconds and are zero-padded, so the
            // strings sort in time order.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US)
            val date = Date()
            return dateFormat.format(date)
        }
	}
}
