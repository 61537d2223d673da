/*
 * Loads and clears survey histograms kept in the histogram directory through KeyedFileStore. Each
 * stored string becomes a SurveyHistogram keyed by its id. Strings that fromString turns into null
 * are dropped, and when two histograms share an id, the one loaded later replaces the earlier one.
 */
package com.quavatix.usagemonitor.android.files

import com.quavatix.usagemonitor.android.surveys.SurveyHistogram

object SurveyHistogramFileStore : KeyedFileStore() {

    fun clearHistograms() {
        clearDirectory(InternalFileStore.SURVEY_HISTOGRAM_STORE_DIRECTORY)
    }

    fun loadHistograms(): HashMap<String, SurveyHistogram> {
        val histogramStrings: List<String> = loadAll(InternalFileStore.SURVEY_HISTOGRAM_STORE_DIRECTORY)
        // The size is only a capacity hint. The map can end up smaller when strings fail to parse
        // or ids repeat.
        val histograms = HashMap<String, SurveyHistogram>(histogramStrings.size)
        for(histogramString in histogramStrings){
            val histogram = SurveyHistogram.fromString(histogramString)
            if(histogram != null){
                val histogramId = histogram.id()
                histograms[histogramId] = histogram
            }
        }
        return histograms
    }
}
