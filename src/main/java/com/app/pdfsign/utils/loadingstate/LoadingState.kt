/*
 * Phases of background work that view models publish for the UI.
 */
package com.app.pdfsign.utils.loadingstate

enum class LoadingState {
    LOADING, LOADED, ERROR, PROCESSING, PROCESSING_FINISHED
}
