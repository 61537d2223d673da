/*
 * Saves survey images as PNG-named files, one per image id, and checks whether one exists.
 */
package com.quavatix.usagemonitor.android.files

object SurveyImageStore : InternalFileStore() {
    private const val dir = SURVEY_IMAGE_STORE_DIRECTORY

    /**
     * An id "logo" becomes "logo.png", and both hasImage and saveImage use this name.
     */
    private fun toPngName(imageId: String): String {
        return imageId + ".png"
    }
    fun hasImage(imageId: String) = fileExists(dir, toPngName(imageId))

    fun saveImage(imageId: String, buffer: ByteArray) {
        saveFile(dir, toPngName(imageId), buffer)
    }
}
