/*
 * Wraps a stored DGP file for reading and ordering. Two instances are equal when their absolute
 * paths match. Sorting goes by plain file name, which is what DgpFileStore.listFiles relies on.
 */
package com.quavatix.usagemonitor.android.dgp

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class DgpFile(private val file: File) : Comparable<DgpFile> {
    @Throws(FileNotFoundException::class)
    fun openStream(): InputStream {
        return FileInputStream(file)
    }

    val name: String
        get() = file.name


    fun length(): Long {
        return file.length()
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null) {
            return false
        }
        if (javaClass != obj.javaClass) {
            return false
        }
        val other = obj as DgpFile
        // Files are compared by absolute path, so relative and absolute File objects for the same
        // location count as equal.
        if (file.absolutePath != other.file.absolutePath) {
            return false
        }
        return true
    }


    override fun hashCode(): Int {
        val prime = 31
        var result = 1
        result = prime * result + file.hashCode()
        return result
    }

    override fun compareTo(other: DgpFile) : Int {
        // Names compare lexicographically. Zero-padded timestamp names, as from
        // DgpFileStore.currentTimestamp, therefore sort in time order.
        return name.compareTo(other.name)
    }

}
